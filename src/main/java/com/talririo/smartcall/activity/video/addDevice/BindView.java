/*
 * Calls through which the binding flow has the screen show each step of adding a device (scanning,
 * joining the hotspot, sending Wi-Fi, binding) and the result codes, while getDeviceType lets the
 * flow read the model.
 */
package com.talririo.smartcall.activity.video.addDevice;

import com.talririo.smartcall.entity.MyScanResult;

import java.util.List;

/**
 * The add-device screen as the binding flow ({@link BinderHandler}) drives it. Codes are those
 * of the bind states (ScanState.FAILED_*, ConnectApState.MSG_*, BindingState.MSG_*, ...).
 */
public interface BindView {

    int getDeviceType();

    void showSetWifiFragment();

    void startScan();

    void scanFailed(int reason);

    void scanFinish(List<MyScanResult> results);

    void startConnectAp();

    void connectApResult(int resultId);

    void setWifiFailed(int resultId);

    void setWifiStart();

    void startBinding();

    void bindingState(int state);

    void updateDogState(int state);

    void pingOverTime();

    void deviceWifiChange(String ssid);
}
