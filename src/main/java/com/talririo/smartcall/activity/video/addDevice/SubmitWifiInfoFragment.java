/*
 * Fills the Wi-Fi name with the phone's home network. On submit it packs cid, alias, SSID,
 * password, a security code and the network's frequency from the last Wi-Fi scan into a
 * MsgClientPost.ArrayObject, and caches that object in the binding session. The ARG_QR flag,
 * chosen by the factory methods, then decides the path. QR mode asks BindDeviceActivity to show
 * the QR-code page; hotspot mode hands the object to the session's current state. setAContext must
 * be called before submit, or hotspot mode goes no further.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.NetUtils;
import com.talririo.publicApi.WifiUtils;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.bind.AContext;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.IBindState;
import com.talririo.smartcall.entity.msg.MsgClientPost;
import com.talririo.smartcall.utils.ToastUtil;

import java.util.List;

/**
 * The user enters the home Wi-Fi (name and password) the device is to join, and the device's
 * name. In hotspot mode the entry goes to the binding flow's set-Wi-Fi step; in QR-code mode a
 * QR code carrying it is shown for the device's camera.
 */
public class SubmitWifiInfoFragment extends Fragment {
    private static final String ARG_CID = "cid";
    private static final String ARG_ALIAS = "alias";
    private static final String ARG_QR = "qr";

    private BinderContext aContext;
    private EditText etSsid;
    private EditText etPwd;
    private EditText etAlias;

    /** Hotspot mode: the phone is on the device's hotspot (cid is the device's id). */
    public static SubmitWifiInfoFragment newInstance(String cid, String alias, boolean apMode) {
        // Hotspot mode means not QR: apMode true gives qr false.
        return create(cid, alias, !apMode);
    }

    /** For a model set up by QR code (devType.isQRBind()); other models use hotspot mode. */
    public static SubmitWifiInfoFragment newInstance(String cid, String alias, DevType devType) {
        return create(cid, alias, devType != null && devType.isQRBind());
    }

    /** QR-code mode for the device whose id the screen was opened with (extra "cid"). */
    public static SubmitWifiInfoFragment newQrInstance() {
        // With a null cid, deviceCid falls back to the activity's "cid" extra.
        return create(null, null, true);
    }

    public static SubmitWifiInfoFragment newQrInstance(String cid) {
        return create(cid, null, true);
    }

    private static SubmitWifiInfoFragment create(String cid, String alias, boolean qr) {
        SubmitWifiInfoFragment fragment = new SubmitWifiInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CID, cid);
        args.putString(ARG_ALIAS, alias);
        args.putBoolean(ARG_QR, qr);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAContext(BinderContext aContext) {
        this.aContext = aContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_wifi_info, container, false);
        etSsid = view.findViewById(R.id.et_wifi_ssid);
        etPwd = view.findViewById(R.id.et_wifi_pwd);
        etAlias = view.findViewById(R.id.et_device_alias);
        etSsid.setText(homeSsid());
        // Every factory method goes through create, so the arguments are set when the fragment is
        // built through one of them.
        String alias = getArguments().getString(ARG_ALIAS);
        if (!TextUtils.isEmpty(alias)) etAlias.setText(alias);
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        return view;
    }

    /** The network the phone was on before it joined the device hotspot. */
    private String homeSsid() {
        String ssid = NetUtils.removeDoubleQuotes(WifiUtils.getSSID(getContext()));
        // The current SSID is replaced by the one saved in MyApp when it is empty, unreadable
        // (Android's "<unknown ssid>") or a device hotspot, as it is while the phone is on the
        // device. If the saved one is unusable too, the field starts empty.
        if (TextUtils.isEmpty(ssid) || BindUtils.isTalririoWifi(ssid) || "<unknown ssid>".equals(ssid)) {
            WifiInfo pre = MyApp.getConnectNet();
            ssid = pre == null ? "" : NetUtils.removeDoubleQuotes(pre.getSSID());
            if (ssid == null || BindUtils.isTalririoWifi(ssid) || "<unknown ssid>".equals(ssid)) ssid = "";
        }
        return ssid;
    }

    private String deviceCid() {
        String cid = getArguments().getString(ARG_CID);
        // An empty argument falls back to the intent extra; with neither, the empty string is sent
        // as the cid.
        if (TextUtils.isEmpty(cid) && getActivity() != null) cid = getActivity().getIntent().getStringExtra("cid");
        return cid == null ? "" : cid;
    }

    private void submit() {
        String ssid = etSsid.getText().toString().trim();
        // The password is not trimmed, since spaces can be part of it; an empty password passes,
        // as an open network needs.
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showFailToast(getContext(), getString(R.string.please_choose_wifi));
            return;
        }
        MsgClientPost.ArrayObject object = new MsgClientPost.ArrayObject();
        object.cid = deviceCid();
        object.alias = etAlias.getText().toString().trim();
        object.ssid = ssid;
        object.pwd = pwd;
        // Looked up in the last scan results. A network that is out of range or not yet scanned
        // gives null, so frequency is empty and security is guessed from the password.
        ScanResult network = findNetwork(ssid);
        object.security = securityOf(network, pwd);
        object.frequency = network == null ? "" : String.valueOf(network.frequency);
        // Cached before either path, so the next steps can read the entry from the session.
        if (aContext != null) aContext.putCache(AContext.KEY_CACHE_SUBMIT_OBJECT, object);
        if (getArguments().getBoolean(ARG_QR)) {
            if (getActivity() instanceof BindDeviceActivity) {
                ((BindDeviceActivity) getActivity()).changeToQrcodePage(ssid, pwd, object.cid);
            }
        } else if (aContext != null) {
            IBindState state = aContext.getCurrentState();
            if (state != null) state.startAction(object);
        }
    }

    private ScanResult findNetwork(String ssid) {
        WifiManager wm = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the last finished scan, which may be old or empty; it does not
        // start a new scan.
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        if (results == null) return null;
        for (ScanResult result : results) {
            if (ssid.equals(NetUtils.removeDoubleQuotes(result.SSID))) return result;
        }
        return null;
    }

    /** 0 open, 1 WEP, 2 WPA, 3 WPA2; a network not in the scan counts as WPA2 when a password is given. */
    public static int securityOf(ScanResult network, String pwd) {
        // Without scan data, an empty or null password gives 0 and any password gives 3.
        if (network == null || network.capabilities == null) return TextUtils.isEmpty(pwd) ? 0 : 3;
        String caps = network.capabilities;
        if (caps.contains("WEP")) return 1;
        // WPA2 is tested before WPA because "WPA2" contains "WPA".
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives 3, "[WPA-PSK-TKIP][ESS]" gives 2, and "[ESS]"
        // gives 0.
        if (caps.contains("WPA2")) return 3;
        if (caps.contains("WPA")) return 2;
        return 0;
    }

    public interface OnSubmitWifiInfoListener {
        void submitWifiInfo(short state, String ssid, String password, String devId, List<String> files);
    }
}
