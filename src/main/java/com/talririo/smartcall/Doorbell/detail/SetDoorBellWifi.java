package com.talririo.smartcall.Doorbell.detail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.PingRequest;
import com.talririo.publicApi.SetWifiRequest;
import com.talririo.publicApi.WifiUtil;
import com.talririo.smartcall.Base.BaseActivity;
import com.talririo.smartcall.Doorbell.AddDoorBellHelpActivity;
import com.talririo.smartcall.Entity.MyScanResult;
import com.talririo.smartcall.Entity.VideoInfo;
import com.talririo.smartcall.Entity.ViewContainer;
import com.talririo.smartcall.Widget.EditDelText;
import com.talririo.smartcall.util.AppLogger;
import com.talririo.smartcall.util.LoadingDialog;
import com.talririo.smartcall.util.SettingsHelper;
import com.talririo.smartcall.util.StringUtil;
import com.talririo.smartcall.util.ToastHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SetDoorBellWifi extends BaseActivity implements View.OnClickListener {
    private LinearLayout container;
    View layoutPb, layoutPassword;
    VideoInfo videoInfo;


    private List<ViewContainer> viewContainers = null;
    protected WifiManager wifiManager;
    Handler messageHandler = new MessageHandler(this);
    MyScanResult selectedResult;
    EditDelText deviceNameEdit;
    ImageView searchProgress;
    TextView searchPrompt;
    Button nextButton;
    ImageView helpButton;
    TextView wifiNameText;
    private EditDelText pwdEdit;
    Dialog wifiDialog;
    String wifiPassword;
    UdpClient udpClient;
    private WifiManager.WifiLock wifiLock;
    LoadingDialog loadingDialog;
    AnimationDrawable searchAnim;
    private int savedNetworkId;
    protected List<ScanResult> scanResults;
    List<MyScanResult> scanResultList;
    boolean initialized = false;
    boolean firstSearch = true;
    boolean connecting = false;
    boolean connected = false;
    boolean dialogShown = false;
    private WifiInfo connectionInfo;
    BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);


    private void showPage(int index) {
        if (viewContainers != null) {
            for (int i = 0; i < viewContainers.size(); i++) {
                if (index == i) {
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    container.addView(viewContainers.get(i).getmView(), params);
                    container.setTag(viewContainers.get(i).getTag());
                    setTitle(R.string.wifi_peizhi);
                }
            }
        }
    }

    private void sendSetWifi(short wifiType, ScanResult scanResult) {
        try {
            AppLogger.debug("UDP  send--->JFG_SET_WIFI_REQ------currentwifi--->" + wifiManager.getConnectionInfo().getSSID());
            SetWifiRequest setWifiRequest = new SetWifiRequest(Objects.requireNonNull(udpClient), videoInfo.mCId, wifiType, scanResult == null ? "" : scanResult.SSID.replaceAll("\"", ""), wifiPassword,
                    SettingsHelper.getConfig(this));
            udpClient.send(setWifiRequest.toBytes(), InetAddress.getByName("255.255.255.255"), 10008);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onConnectResult(boolean isSuccess) {
        Log.e("big", "isSuccess-->" + isSuccess);
        Log.i("add_video", "isSuccess-->" + isSuccess);
        connecting = false;
        String currentwifi = wifiManager.getConnectionInfo().getSSID();
        Log.e("add", String.valueOf(isSuccess ? 1 : 0));
        if (!isSuccess || !currentwifi.replaceAll("\"", "").equals(selectedResult.scanResult.SSID.replaceAll(
                "\"", ""))) {
            loadingDialog.dismiss();
            finish();
            if (connectionInfo != null) {
                int netWorkId = connectionInfo.getNetworkId();
                wifiManager.enableNetwork(netWorkId, true);
            }
        } else {
            try {
                udpClient.setListening(true);
                Log.e("UDP", "send--->JFG_PING");
                PingRequest pingRequest = new PingRequest(Objects.requireNonNull(udpClient), toDeviceId(selectedResult.scanResult.SSID));
                udpClient.send(pingRequest.toBytes(), InetAddress.getByName("255.255.255.255"), 10008);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showWifiDialog() {
        List<ScanResult> sr;
        if (wifiDialog == null) {
            wifiDialog = new Dialog(this, R.style.func_dialog);
            View view = View.inflate(this, R.layout.dialog_selectwif, null);
            ImageView cancle = (ImageView) view.findViewById(R.id.cancle);
            cancle.setOnClickListener(new CancelClickListener(this));

            List<MyScanResult> wifiNames = new ArrayList<MyScanResult>();
            if (scanResults != null && scanResults.size() > 0) {
                sr = scanResults;
            } else {
                wifiManager.startScan();
                sr = wifiManager.getScanResults();
            }
            for (int i = 0, length = sr.size(); i < length; i++) {
                MyScanResult msr = new MyScanResult();
                msr.scanResult = sr.get(i);
                if (!wifiNames.contains(msr))
                    wifiNames.add(msr);
            }

            ListView wifiList = (ListView) view.findViewById(R.id.wifi_list);
            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < wifiNames.size(); i++) {
                if (wifiNames.get(i).scanResult.SSID.replaceAll("\"", "").equals("") || wifiNames.get(i).scanResult.SSID.isEmpty() || wifiNames.get(i).scanResult.SSID.compareTo("0x") == 0 || wifiNames.get(i).scanResult.SSID.compareTo("<unknown ssid>") == 0 || wifiNames.get(i).scanResult.SSID.equals("NVRAM WARNING: Err = 0x10"))
                    continue;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Text", wifiNames.get(i).scanResult.SSID);
                mapList.add(map);
            }
            SimpleAdapter sa = new SimpleAdapter(this, mapList, R.layout.layout_wifilist_item, new String[]{"Text"}, new int[]{R.id.wifi_name});
            wifiList.setAdapter(sa);
            wifiList.setOnItemClickListener(new WifiItemClickListener(this, mapList));
            view.setOnClickListener(new DialogClickListener(this));
            wifiDialog.setContentView(view);
            wifiDialog.setCanceledOnTouchOutside(true);

        }
        try {
            wifiDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void connectTargetWifi() {
        if (0 != scanResultList.size() && scanResultList != null) {
            for (MyScanResult scanResult : scanResultList) {
                String ssid = scanResult.scanResult.SSID.replaceAll("\"", "");
                if (videoInfo.mCId.substring(6).equals(toDeviceId(ssid))) {
                    selectedResult = scanResult;
                    // connect to selected wifi
                    WifiConfiguration config;
                    if (scanResult.scanResult.capabilities.contains("WPA")
                            || scanResult.scanResult.capabilities.contains("WEP")) {
                        // WPA or WEP
                        String defaultPassword = "11111111";
                        config = WifiUtil.createConfig(scanResult.scanResult.SSID.replaceAll("\"", ""), defaultPassword, 2);
                    } else {
                        config = WifiUtil.createConfig(scanResult.scanResult.SSID.replaceAll("\"", ""), "", 0);
                    }
                    connected = WifiUtil.connect(wifiManager, config);
                    if (!connected) {
                        wifiManager.setWifiEnabled(false);

                        Message message = messageHandler.obtainMessage(8, scanResult);
                        messageHandler.sendMessageDelayed(message, 1000L);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(6, 120000L);
                    }
                    break;
                }
            }
            loadingDialog.dismiss();
        } else {
            ToastHelper.getInstance().showError(this, getString(R.string.addvideo_no_new_device));
            loadingDialog.dismiss();
        }
    }

    final void acquireWifiLock() {
        wifiLock = wifiManager.createWifiLock(getPackageName());
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    final void restoreNetwork() {
        int networkId;
        WifiInfo wi = wifiManager.getConnectionInfo();
        networkId = wi.getNetworkId();
        if (networkId != savedNetworkId) {
            wifiManager.disconnect();
            wifiManager.enableNetwork(savedNetworkId, true);
            wifiManager.reconnect();
        }
    }

    private void saveNetworkId() {
        WifiInfo wi = wifiManager.getConnectionInfo();
        savedNetworkId = wi.getNetworkId();
    }

    protected boolean isValidDeviceId(String ssid) {
        return ssid.replaceAll("\"", "").startsWith("DOG-ML-") && ssid.replaceAll("\"", "").length() == 13;
    }

    protected String toDeviceId(String ssid) {
        return ssid.substring(7);
    }

    protected void startSearch() {
        connectionInfo = wifiManager.getConnectionInfo();
        firstSearch = false;
        // refresh wifi
        wifiManager.startScan();
        messageHandler.sendEmptyMessageDelayed(9, 60000L);
    }

    protected void handleScanResults() {
        if (scanResults != null && scanResults.size() > 0)
            scanResults.clear();

        scanResults = wifiManager.getScanResults();
        AppLogger.info("SCAN_WIFILIST--->" + new com.a.a.j().a(scanResults));
        List<MyScanResult> wifiList = new ArrayList<MyScanResult>();
        if (scanResults != null && !scanResults.isEmpty()) {
            if (0 < wifiList.size()) {
                wifiList.clear();
            }

            MyScanResult msr = null;
            for (ScanResult scanResult : scanResults) {
                msr = new MyScanResult();
                msr.scanResult = scanResult;
                if (isValidDeviceId(msr.scanResult.SSID)) {
                    wifiList.add(msr);
                }
            }
        }
        Message message = messageHandler.obtainMessage(0);
        message.obj = wifiList;
        messageHandler.sendMessage(message);
    }

    @Override
    public void finish() {
        if (udpClient != null) {
            udpClient.setListening(false);
            udpClient.close();
        }
        restoreNetwork();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // search
                if (wifiManager.isWifiEnabled()) {
                    loadingDialog.show(getString(R.string.addvideo_searching));
                    startSearch();
                } else {
                    ToastHelper.getInstance().showError(this, getString(R.string.please_open_wifi));
                }
                break;
            case R.id.add_help:
                startActivity(new Intent(getApplicationContext(), AddDoorBellHelpActivity.class));
                overridePendingTransition(R.anim.slide_down_in, 0);
                break;
            case R.id.start:
                String name = wifiNameText.getText().toString();
                wifiPassword = pwdEdit.getText().toString().trim();
                if (StringUtil.isEmpty(name)) {
                    ToastHelper.getInstance().showError(this, getString(R.string.please_choose_wifi));
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                ScanResult scanResult = null;
                for (ScanResult sr : wifiManager.getScanResults()) {
                    if (sr.SSID.equals(name)) {
                        scanResult = sr;
                        break;
                    }
                }
                if (scanResult != null) {
                    short wifiType;
                    String sr = scanResult.capabilities;
                    if (sr.contains("WEP")) {
                        wifiType = 1;
                    } else if (sr.contains("WPA2")) {
                        wifiType = 3;
                    } else if (sr.contains("WPA")) {
                        wifiType = 2;
                    } else {
                        wifiType = 0;
                    }
                    Log.i("addinfo", "toSendSetWifi");
                    sendSetWifi(wifiType, scanResult);
                    pwdEdit.clearFocus();
                    loadingDialog.show(getString(R.string.submiting));
                    messageHandler.sendEmptyMessageDelayed(5, 5000L);
                } else {
                    ToastHelper.getInstance().showToast(this, getString(R.string.wifi_hasnot));
                }
                break;
            case R.id.layout_wifi_name:
                ImageView iv = (ImageView) findViewById(R.id.wifi_name_arrow);
                iv.setImageResource(R.drawable.btn_wiflist_expand);
                showWifiDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvideo);

        videoInfo = getIntent().getParcelableExtra("data");

        udpClient = new UdpClient(this, videoInfo.mCId);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        container = (LinearLayout) findViewById(R.id.container_layout);
        helpButton = (ImageView) findViewById(R.id.add_help);
        helpButton.setOnClickListener(this);
        setTitle(R.string.wifi_peizhi);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        layoutPb = inflater.inflate(R.layout.layout_pb, null);
        layoutPassword = inflater.inflate(R.layout.layout_search_edit_pwd, null);

        searchProgress = (ImageView) layoutPb.findViewById(R.id.seach_pb);
        searchProgress.setImageResource(R.drawable.doorbell_sureing);
        searchAnim = (AnimationDrawable) searchProgress.getDrawable();
        searchAnim.start();
        nextButton = (Button) layoutPb.findViewById(R.id.btn_next);
        nextButton.setText(this.getString(R.string.add_doorbell_search_btn));
        nextButton.setOnClickListener(this);
        searchPrompt = (TextView) layoutPb.findViewById(R.id.search_prompt);
        searchPrompt.setText(R.string.add_doorbell_search_prompt);

        layoutPassword.findViewById(R.id.layout_wifi_name).setOnClickListener(this);
        wifiNameText = (TextView) layoutPassword.findViewById(R.id.wifi_name);
        pwdEdit = (EditDelText) layoutPassword.findViewById(R.id.wifi_pwd);
        wifiNameText.setText(videoInfo.mNetName);
        deviceNameEdit = (EditDelText) layoutPassword.findViewById(R.id.device_name);

        layoutPassword.findViewById(R.id.device_name_layout).setVisibility(View.GONE);
        layoutPassword.findViewById(R.id.search_delver1).setVisibility(View.GONE);
        layoutPassword.findViewById(R.id.search_delver2).setVisibility(View.GONE);
        ((TextView) layoutPassword.findViewById(R.id.search_desc)).setText("");
        Button btnStart = (Button) layoutPassword.findViewById(R.id.start);
        btnStart.setText(R.string.doorbell_setwifi_connect);
        btnStart.setOnClickListener(this);

        viewContainers = new ArrayList<>();
        viewContainers.add(new ViewContainer(layoutPb, 1));
        viewContainers.add(new ViewContainer(layoutPassword, 3));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        if (ssid.length() >= 7 && videoInfo.mCId.substring(6).equals(toDeviceId(ssid))) {
            showPage(1);
        } else {
            showPage(0);
        }
        saveNetworkId();

    }


    @Override
    protected void onDestroy() {
        Log.d("big", "AddVideoActivity destroy");
        try {
            searchAnim.stop();


            if (udpClient != null) {
                udpClient.close();
            }

            unregisterReceiver(wifiStateReceiver);
            messageHandler.removeCallbacksAndMessages(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
