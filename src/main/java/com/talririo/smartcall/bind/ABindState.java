/*
 * Base for binding states: it stores the AContext a state runs in, and gives each Wi-Fi broadcast
 * callback, handleMsg and onPong a default that only logs or does nothing. A concrete state
 * overrides just the events it needs. AContext.getCurrentState passes itself to the top state
 * through setAContext before returning it.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.listener.RequestCallback;

public abstract class ABindState implements IBindState, IWifiState, RequestCallback {
    /**
     * Filled in through setAContext, which AContext.getCurrentState calls on each lookup.
     */
    private AContext context;

    public AContext getAContext() {
        return context;
    }

    @Override
    public void setAContext(AContext context) {
        this.context = context;
    }

    @Override
    public void onScanResult(Context context, Intent intent) {
        Log.d("IBindState", "onScanResult :");
    }

    @Override
    public void onNetworkStateChanged(Context context, Intent intent) {
        Log.d("IBindState", "onNetworkStateChanged :");
    }

    @Override
    public void onRssiChanged(Context context, Intent intent) {
        Log.d("IBindState", "onRssiChanged :");
    }

    @Override
    public void onNetworkIdChanged(Context context, Intent intent) {
        Log.d("IBindState", "onNetworkIdChanged :");
    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {
        // Logs the wifi_state extra, falling back to 1 when the intent lacks it.
        Log.d("IBindState", "onWifiStateChanged :" + intent.getIntExtra("wifi_state", 1));
    }

    @Override
    public void onSupplicantStateChanged(Context context, Intent intent) {
        Log.d("IBindState", "onSupplicantStateChanged state: " + intent.getIntExtra("supplicantError", 1));
        Log.d("IBindState", "onSupplicantStateChanged newState: " + intent.getParcelableExtra("newState"));
    }

    @Override
    public void handleMsg(int what, Object obj) {

    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER header, byte[] data) {

    }
}
