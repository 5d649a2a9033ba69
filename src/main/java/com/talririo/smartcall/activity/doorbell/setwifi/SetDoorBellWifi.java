/*
 * Guides the phone through giving a doorbell a home Wi-Fi network. It scans for the doorbell's own
 * hotspot, joins it, pings the doorbell over ClientUDP, then sends the chosen network's name,
 * security type and password. A search page and a network-and-password page share one container,
 * and showPage swaps them. Each step runs as a numbered message on MessageHandler, where delayed
 * messages act as timeouts that later events cancel; WifiStateReceiver and UdpClient feed
 * broadcasts and UDP replies back into that handler. The network the phone was on at start is
 * reconnected when the screen finishes.
 */
package com.talririo.smartcall.activity.doorbell.setwifi;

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
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.google.gson.Gson;
import com.talririo.publicApi.WifiUtils;
import com.lordario.SLog;
import com.talririo.smartcall.activity.video.LightPromptActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.listener.UDPMessageListener;
import com.talririo.smartcall.entity.MyScanResult;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.EditDelText;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SetDoorBellWifi extends BaseActivity implements View.OnClickListener {
    private LinearLayout container;
    View layoutPb, layoutPassword;
    MsgCidData videoInfo;


    /**
     * Pages by index, filled in onCreate: 0 is the search page and 1 the network-and-password
     * page.
     */
    private List<ViewContainer> viewContainers = null;
    protected WifiManager wifiManager;
    /**
     * Receives every step message on the main thread. Whether a delayed message is still pending
     * also serves as a flag: 9 means a search is running, 6 a hotspot join, 5 a reply from the
     * doorbell is awaited.
     */
    Handler messageHandler = new MessageHandler(this);
    /**
     * The doorbell hotspot picked in connectTargetWifi. onConnectResult and WifiStateReceiver
     * compare the joined SSID against it with quotes stripped.
     */
    MyScanResult selectedResult;
    EditDelText deviceNameEdit;
    ImageView searchProgress;
    TextView searchPrompt;
    Button nextButton;
    ImageView helpButton;
    TextView wifiNameText;
    private EditDelText pwdEdit;
    Dialog wifiDialog;
    /**
     * Trimmed password from the password page, sent with the network name by sendSetWifi.
     */
    String wifiPassword;
    UdpClient udpClient;
    private WifiManager.WifiLock wifiLock;
    ProgressDialogUtil loadingDialog;
    AnimationDrawable searchAnim;
    /**
     * Network id the phone was on when onCreate ran; restoreNetwork reconnects to it.
     */
    private int savedNetworkId;
    /**
     * Raw results of the last handled scan, also used to fill the network list dialog when not
     * empty.
     */
    protected List<ScanResult> scanResults;
    /**
     * Doorbell hotspots from the last scan, handed over by message 0.
     */
    List<MyScanResult> scanResultList;
    boolean initialized = false;
    boolean firstSearch = true;
    boolean connecting = false;
    boolean connected = false;
    boolean dialogShown = false;
    /**
     * Connection at the moment a search starts; after a failed join its network is enabled again.
     */
    private WifiInfo connectionInfo;
    BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);


    /**
     * Shows the page at the given index and sets the container's tag to that page's tag (1 or 3).
     * An index outside the list leaves the container unchanged, because no loop step matches.
     */
    private void showPage(int index) {
        if (viewContainers != null) {
            for (int i = 0; i < viewContainers.size(); i++) {
                if (index == i) {
                    // Only one page is shown at a time, so the old one is removed before the new
                    // one is added.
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

    /**
     * Sends the new network to the doorbell addressed by the full cid from the intent. Quotes are
     * stripped from the SSID, and a null scan result sends an empty name. An exception is only
     * printed, so the caller's 5-second timer then reports failure.
     */
    private void sendSetWifi(short wifiType, ScanResult scanResult) {
        try {
            SLog.d("UDP  send--->JFG_SET_WIFI_REQ------currentwifi--->" + wifiManager.getConnectionInfo().getSSID());
            ClientUDP.getInstance().setCid(videoInfo.cid);
            ClientUDP.getInstance().toSendWifi(wifiType, scanResult == null ? "" : scanResult.SSID.replaceAll("\"", ""), wifiPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends a hotspot join. On failure, or if the phone is no longer on the selected hotspot, the
     * screen closes and the network from the start of the search is enabled again. On success UDP
     * listening starts and the doorbell is pinged; its pong leads to message 1 and the password
     * page.
     */
    private void onConnectResult(boolean isSuccess) {
        Log.e("big", "isSuccess-->" + isSuccess);
        Log.i("add_video", "isSuccess-->" + isSuccess);
        connecting = false;
        String currentwifi = wifiManager.getConnectionInfo().getSSID();
        Log.e("add", String.valueOf(isSuccess ? 1 : 0));
        // getConnectionInfo may report the SSID in double quotes, so both names are compared with
        // quotes removed.
        if (!isSuccess || !currentwifi.replaceAll("\"", "").equals(selectedResult.scanResult.SSID.replaceAll(
                "\"", ""))) {
            loadingDialog.dismissDialog();
            // finish also runs restoreNetwork, which reconnects the network saved in onCreate.
            finish();
            if (connectionInfo != null) {
                int netWorkId = connectionInfo.getNetworkId();
                wifiManager.enableNetwork(netWorkId, true);
            }
        } else {
            try {
                udpClient.setListening(true);
                Log.e("UDP", "send--->JFG_PING");
                // The ping is addressed by the part of the hotspot name after its 7-character
                // prefix, e.g. 123456 for DOG-ML-123456.
                ClientUDP.getInstance().setCid(toDeviceId(selectedResult.scanResult.SSID));
                ClientUDP.getInstance().sendPing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the network list dialog on the first call only and reuses it after that, so later
     * openings show the same list.
     */
    private void showWifiDialog() {
        List<ScanResult> sr;
        if (wifiDialog == null) {
            wifiDialog = new Dialog(this, R.style.func_dialog);
            View view = View.inflate(this, R.layout.dialog_selectwif, null);
            ImageView cancle = (ImageView) view.findViewById(R.id.cancle);
            cancle.setOnClickListener(new CancelClickListener(this));

            List<MyScanResult> wifiNames = new ArrayList<MyScanResult>();
            // Prefers the results of the last search. Otherwise it starts a scan and reads
            // whatever results the system already holds, because the new scan finishes later.
            if (scanResults != null && scanResults.size() > 0) {
                sr = scanResults;
            } else {
                wifiManager.startScan();
                sr = wifiManager.getScanResults();
            }
            for (int i = 0, length = sr.size(); i < length; i++) {
                MyScanResult msr = new MyScanResult();
                msr.scanResult = sr.get(i);
                // Duplicates are skipped by MyScanResult's own equality.
                if (!wifiNames.contains(msr))
                    wifiNames.add(msr);
            }

            ListView wifiList = (ListView) view.findViewById(R.id.wifi_list);
            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < wifiNames.size(); i++) {
                // Hidden and placeholder SSIDs are left out of the list.
                if (wifiNames.get(i).scanResult.SSID.replaceAll("\"", "").equals("") || wifiNames.get(i).scanResult.SSID.isEmpty() || wifiNames.get(i).scanResult.SSID.compareTo("0x") == 0 || wifiNames.get(i).scanResult.SSID.compareTo("<unknown ssid>") == 0 || wifiNames.get(i).scanResult.SSID.equals("NVRAM WARNING: Err = 0x10"))
                    continue;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Text", wifiNames.get(i).scanResult.SSID);
                mapList.add(map);
            }
            // Each row binds the map's Text entry to the wifi_name view.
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

    /**
     * Looks through the doorbell hotspots for the one whose 6-character id matches this doorbell,
     * and joins it. Example: cid 200000123456 gives 123456 from substring(6), which matches
     * hotspot DOG-ML-123456 through toDeviceId. Only the first match is used. With no match
     * nothing is joined and only the loading dialog closes.
     */
    final void connectTargetWifi() {
        if (0 != scanResultList.size() && scanResultList != null) {
            for (MyScanResult scanResult : scanResultList) {
                String ssid = scanResult.scanResult.SSID.replaceAll("\"", "");
                if (videoInfo.cid.substring(6).equals(toDeviceId(ssid))) {
                    selectedResult = scanResult;
                    // connect to selected wifi
                    WifiConfiguration config;
                    // Secured hotspots are configured with type code 2 and the fixed default
                    // password. Open ones get code 0 and an empty password.
                    if (scanResult.scanResult.capabilities.contains("WPA")
                            || scanResult.scanResult.capabilities.contains("WEP")) {
                        // WPA or WEP
                        String defaultPassword = "11111111";
                        config = WifiUtils.createConfig(scanResult.scanResult.SSID.replaceAll("\"", ""), defaultPassword, 2);
                    } else {
                        config = WifiUtils.createConfig(scanResult.scanResult.SSID.replaceAll("\"", ""), "", 0);
                    }
                    // The 120-second join timer is set only once, so a retry through message 8
                    // keeps the first deadline.
                    if (!messageHandler.hasMessages(6)) {
                        messageHandler.sendEmptyMessageDelayed(6, 120000L);
                    }
                    // If the join fails, Wi-Fi is switched off and the join is retried one second
                    // later through message 8, which switches Wi-Fi back on and calls this method
                    // again. This repeats until a join succeeds or message 6 fires.
                    connected = WifiUtils.connect(wifiManager, config);
                    if (!connected) {
                        wifiManager.setWifiEnabled(false);

                        Message message = messageHandler.obtainMessage(8, scanResult);
                        messageHandler.sendMessageDelayed(message, 1000L);
                    }
                    break;
                }
            }
            // The dialog closes once the attempt is made; the outcome arrives later through
            // WifiStateReceiver or message 6.
            loadingDialog.dismissDialog();
        } else {
            ToastUtil.showFailToast(this, getString(R.string.addvideo_no_new_device));
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Creates a new lock tagged with the package name on each call and acquires it if it is not
     * held.
     */
    final void acquireWifiLock() {
        wifiLock = wifiManager.createWifiLock(getPackageName());
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Reconnects to the network saved in onCreate unless the phone is already on it. Runs from
     * finish.
     */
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

    /**
     * Accepts only names that are exactly 13 characters after quotes are stripped: the 7-character
     * prefix plus 6 more.
     */
    protected boolean isValidDeviceId(String ssid) {
        return ssid.replaceAll("\"", "").startsWith("DOG-ML-") && ssid.replaceAll("\"", "").length() == 13;
    }

    /**
     * Drops the first 7 characters. A shorter name makes substring throw, which is why onCreate
     * checks the length first.
     */
    protected String toDeviceId(String ssid) {
        return ssid.substring(7);
    }

    /**
     * Remembers the current connection, starts a scan and arms the 60-second search timer. While
     * that timer is pending, WifiStateReceiver passes scan results to handleScanResults.
     */
    protected void startSearch() {
        connectionInfo = wifiManager.getConnectionInfo();
        firstSearch = false;
        // refresh wifi
        wifiManager.startScan();
        messageHandler.sendEmptyMessageDelayed(9, 60000L);
    }

    /**
     * Keeps only doorbell hotspot names from the latest scan and posts them as message 0. An empty
     * list is still posted, and connectTargetWifi then shows the no-device toast.
     */
    protected void handleScanResults() {
        if (scanResults != null && scanResults.size() > 0)
            scanResults.clear();

        scanResults = wifiManager.getScanResults();
        SLog.i("SCAN_WIFILIST--->" + new Gson().toJson(scanResults));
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

    /**
     * Stops UDP listening and restores the saved network before the activity closes. As a result,
     * every path through finish, success or failed join, leaves the phone on its earlier network.
     */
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
                    loadingDialog.showDialog(getString(R.string.addvideo_searching));
                    startSearch();
                } else {
                    ToastUtil.showFailToast(this, getString(R.string.please_open_wifi));
                }
                break;
            case R.id.add_help:
                startActivity(new Intent(getApplicationContext(), LightPromptActivity.class).putExtra("type", 11));
                overridePendingTransition(R.anim.slide_down_in, 0);
                break;
            // Sends the network named on the password page to the doorbell.
            case R.id.start:
                String name = wifiNameText.getText().toString();
                wifiPassword = pwdEdit.getText().toString().trim();
                if (StringUtils.isEmptyOrNull(name)) {
                    ToastUtil.showFailToast(this, getString(R.string.please_choose_wifi));
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                ScanResult scanResult = null;
                // The name must appear in the phone's current scan results, which supply its
                // security type. The match is exact, so a name missing from the results ends in
                // the wifi_hasnot toast.
                for (ScanResult sr : wifiManager.getScanResults()) {
                    if (sr.SSID.equals(name)) {
                        scanResult = sr;
                        break;
                    }
                }
                if (scanResult != null) {
                    short wifiType;
                    String sr = scanResult.capabilities;
                    // WPA2 is tested before WPA because a WPA2 capability string also contains
                    // WPA. For example, [WPA2-PSK-CCMP][ESS] gives 3, [WPA-PSK-TKIP] gives 2 and
                    // [ESS] gives 0.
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
                    loadingDialog.showDialog(getString(R.string.submiting));
                    // The doorbell has 5 seconds to answer; UdpClient cancels this timer when its
                    // reply arrives.
                    messageHandler.sendEmptyMessageDelayed(5, 5000L);
                } else {
                    ToastUtil.showToast(this, getString(R.string.wifi_hasnot));
                }
                break;
            // Opens the list of networks to pick from.
            case R.id.layout_wifi_name:
                ImageView iv = (ImageView) findViewById(R.id.wifi_name_arrow);
                iv.setImageResource(R.drawable.btn_wiflist_expand);
                showWifiDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the doorbell's data from the CIDINFO extra, builds both pages, registers for scan and
     * connection broadcasts and picks the first page to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvideo);

        // videoInfo must be present, since its cid and netName are used right away.
        videoInfo = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");

        udpClient = new UdpClient(this, videoInfo.cid);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        container = (LinearLayout) findViewById(R.id.container_layout);
        helpButton = (ImageView) findViewById(R.id.add_help);
        helpButton.setOnClickListener(this);
        setTitle(R.string.wifi_peizhi);

        // Uses the base activity's progress dialog and makes it non-cancelable, so the user waits
        // for each step's outcome.
        loadingDialog = mProgressDialog;
        loadingDialog.setIsCancelable(false);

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
        // The name field starts with the network name carried in the intent.
        wifiNameText.setText(videoInfo.netName);
        deviceNameEdit = (EditDelText) layoutPassword.findViewById(R.id.device_name);

        layoutPassword.findViewById(R.id.device_name_layout).setVisibility(View.GONE);
        layoutPassword.findViewById(R.id.search_delver1).setVisibility(View.GONE);
        layoutPassword.findViewById(R.id.search_delver2).setVisibility(View.GONE);
        ((TextView) layoutPassword.findViewById(R.id.search_desc)).setText("");
        Button btnStart = (Button) layoutPassword.findViewById(R.id.start);
        btnStart.setText(R.string.doorbell_setwifi_connect);
        btnStart.setOnClickListener(this);

        viewContainers = new ArrayList<>();
        // Index 0 is the search page with tag 1; index 1 is the password page with tag 3.
        viewContainers.add(new ViewContainer(layoutPb, 1));
        viewContainers.add(new ViewContainer(layoutPassword, 3));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);

        // If the phone is already on this doorbell's hotspot, the search is skipped and the
        // password page shown. The length check keeps toDeviceId from throwing on short names.
        String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        if (ssid.length() >= 7 && videoInfo.cid.substring(6).equals(toDeviceId(ssid))) {
            showPage(1);
        } else {
            showPage(0);
        }
        // Records the network in use at start; restoreNetwork returns to it.
        saveNetworkId();

    }


    /**
     * Releases the UDP listener and the receiver, and drops all pending step messages so no
     * timeout fires after the screen is gone.
     */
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

    /** One page of the screen: its view and its tag. */
    static class ViewContainer {
        private final View mView;
        private final int tag;

        ViewContainer(View view, int tag) {
            this.mView = view;
            this.tag = tag;
        }

        View getmView() {
            return mView;
        }

        int getTag() {
            return tag;
        }
    }

    /**
     * The screen's steps: 0 scan list ready (obj: the doorbell hotspots), 1 the doorbell answered
     * the ping, 2 the doorbell took the new Wi-Fi, 5 it refused it or did not answer in time, 6
     * joining the hotspot timed out, 8 join again after Wi-Fi was switched off and on (obj: the
     * hotspot), 9 the search timed out.
     */
    static class MessageHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep a closed activity alive.
         */
        private final WeakReference<SetDoorBellWifi> ref;

        MessageHandler(SetDoorBellWifi activity) {
            // Bound to the main looper, so every step touches views on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }

        /**
         * Messages for an activity that is gone or finishing are dropped.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            SetDoorBellWifi a = ref.get();
            if (a == null || a.isFinishing()) return;
            switch (msg.what) {
                case 0:
                    // The search ended in time, so its 60-second timeout is cancelled.
                    removeMessages(9);
                    a.scanResultList = (List<MyScanResult>) msg.obj;
                    a.connectTargetWifi();
                    break;
                case 1:
                    // The doorbell answered, so the join timeout no longer applies.
                    removeMessages(6);
                    a.loadingDialog.dismissDialog();
                    a.showPage(1);
                    break;
                case 2:
                    a.loadingDialog.dismissDialog();
                    ToastUtil.showSuccessToast(a, a.getString(R.string.doorbell_setwifi_done));
                    // RESULT_OK tells the caller the doorbell took the network.
                    a.setResult(RESULT_OK);
                    a.finish();
                    break;
                case 5:
                    a.loadingDialog.dismissDialog();
                    ToastUtil.showFailToast(a, a.getString(R.string.SETTINGS_FAILED));
                    break;
                case 6:
                    // A retry waiting with Wi-Fi switched off is cancelled, and Wi-Fi is turned
                    // back on before the failure is reported.
                    if (hasMessages(8)) {
                        removeMessages(8);
                        a.wifiManager.setWifiEnabled(true);
                    }
                    a.onConnectResult(false);
                    break;
                case 8:
                    a.wifiManager.setWifiEnabled(true);
                    a.connectTargetWifi();
                    break;
                case 9:
                    // No scan was handled within 60 seconds of starting the search.
                    a.loadingDialog.dismissDialog();
                    ToastUtil.showFailToast(a, a.getString(R.string.addvideo_no_new_device));
                    break;
            }
        }
    }

    /**
     * Scan results during a search, and the phone joining the doorbell's hotspot while a join is
     * pending.
     */
    static class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Weak, so a registered receiver does not keep a destroyed activity alive.
         */
        private final WeakReference<SetDoorBellWifi> ref;

        WifiStateReceiver(SetDoorBellWifi activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SetDoorBellWifi a = ref.get();
            if (a == null) return;
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Scan results count only while the search timer is pending. Message 0 cancels
                // that timer, so only the first result after each search is used.
                if (a.messageHandler.hasMessages(9)) a.handleScanResults();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a completed connection during a pending join (timer 6) is of interest.
                if (info == null || !info.isConnected() || a.selectedResult == null) return;
                if (!a.messageHandler.hasMessages(6)) return;
                WifiInfo wifi = a.wifiManager.getConnectionInfo();
                // Missing connection info gives an empty name, which matches no hotspot.
                String ssid = wifi == null ? "" : wifi.getSSID().replaceAll("\"", "");
                if (ssid.equals(a.selectedResult.scanResult.SSID.replaceAll("\"", ""))) {
                    // The timer is removed first so that a late timeout cannot report failure for
                    // this join.
                    a.messageHandler.removeMessages(6);
                    a.onConnectResult(true);
                }
            }
        }
    }

    /** The close icon of the network list. */
    static class CancelClickListener implements View.OnClickListener {
        private final SetDoorBellWifi a;

        CancelClickListener(SetDoorBellWifi activity) {
            a = activity;
        }

        @Override
        public void onClick(View v) {
            a.wifiDialog.dismiss();
        }
    }

    /** Picking a network of the list fills in its name. */
    static class WifiItemClickListener implements AdapterView.OnItemClickListener {
        private final SetDoorBellWifi a;
        private final List<Map<String, Object>> items;

        WifiItemClickListener(SetDoorBellWifi activity, List<Map<String, Object>> items) {
            a = activity;
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's SSID becomes the name that the connect button looks up in the scan
            // results.
            a.wifiNameText.setText(String.valueOf(items.get(position).get("Text")));
            a.wifiDialog.dismiss();
        }
    }

    /** A tap beside the list closes it. */
    static class DialogClickListener implements View.OnClickListener {
        private final SetDoorBellWifi a;

        DialogClickListener(SetDoorBellWifi activity) {
            a = activity;
        }

        @Override
        public void onClick(View v) {
            a.wifiDialog.dismiss();
        }
    }

    /**
     * Hears the doorbell over ClientUDP: its pong (it is reachable on its hotspot) and its answer
     * to the new Wi-Fi.
     */
    static class UdpClient implements UDPMessageListener {
        private final WeakReference<SetDoorBellWifi> ref;
        /**
         * cid of the doorbell being set up; only its last six characters are used to match
         * replies.
         */
        private final String cid;

        UdpClient(SetDoorBellWifi activity, String cid) {
            ref = new WeakReference<>(activity);
            this.cid = cid;
        }

        /**
         * Adds or removes this listener on the shared ClientUDP instance. It is added only after a
         * hotspot join succeeds.
         */
        void setListening(boolean listening) {
            if (listening) ClientUDP.getInstance().addUDPMsgListener(this);
            else ClientUDP.getInstance().removeUDPMsgListener(this);
        }

        void close() {
            setListening(false);
        }

        /**
         * Matches when the sender's cid ends with the last 6 characters of ours. For example, ours
         * 200000123456 accepts 123456 and 200000123456. A null cid or one shorter than 6 never
         * matches.
         */
        private boolean isMine(String deviceCid) {
            return deviceCid != null && cid != null && cid.length() >= 6 && deviceCid.endsWith(cid.substring(cid.length() - 6));
        }

        @Override
        public void JfgMsgPong(ClientUDP.JFG_PONG pong) {
            SetDoorBellWifi a = ref.get();
            // A pong from this doorbell shows it is reachable on its hotspot, which moves the
            // screen to the password page.
            if (a != null && isMine(pong.mCid)) a.messageHandler.sendEmptyMessage(1);
        }

        @Override
        public void JfgMsgSetWifiRsp(ClientUDP.JFG_RESPONSE response) {
            SetDoorBellWifi a = ref.get();
            if (a != null && isMine(response.mCid)) {
                // The reply arrived, so the 5-second timeout is cancelled. A return code of 0
                // means success (message 2); any other value gives the failure toast (message 5).
                a.messageHandler.removeMessages(5);
                a.messageHandler.sendEmptyMessage(response.mRet == 0 ? 2 : 5);
            }
        }

        /**
         * Other doorbell messages are ignored on this screen.
         */
        @Override
        public void JfgMsgFPong(ClientUDP.JFG_F_PONG fPong) {
        }

        @Override
        public void JfgMsgFAck(ClientUDP.JFG_F_ACK ack) {
        }

        @Override
        public void JfgMsgBellPress(ClientUDP.JFG_DOORBELL_PRESS press) {
        }
    }
}
