/*
 * Runs the device-binding flow in one container view, swapping fragments for searching, picking a
 * device, entering Wi-Fi details, showing the bind result, upgrading firmware and scanning a QR
 * code. onCreate builds a BinderHandler with this activity as its view; the handler then calls
 * back through the BindView methods (startScan, scanFinish, connectApResult, bindingState,
 * updateDogState and others), and each callback shows a progress dialog, a toast or the next page.
 * The fragments and this activity share state through the binder context's cache keys
 * ("key_full_cid", "key_cache_scan_result", "key_submit_object") and its state stack. A separate
 * QR path sends a random-report request over MyApp.wsRequest and routes the reply to the QR
 * fragment in handleMsgpackMsg. On finish the result is set and, if the phone is still on a camera
 * hotspot, it is switched back to the network that MyApp.getConnectNet returns.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.video.LightPromptActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.BindingState;
import com.talririo.smartcall.bind.ConnectApState;
import com.talririo.smartcall.bind.IBindState;
import com.talririo.smartcall.bind.PingDevice;
import com.talririo.smartcall.bind.SetWifiState;
import com.talririo.smartcall.bind.UpdateDogState;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.MyScanResult;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.msg.MsgClientPost;
import com.talririo.smartcall.entity.msg.req.ReportRandomReq;
import com.talririo.smartcall.entity.msg.rsp.ReportRandomRsp;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.AuthDialog;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.ErrorCodeUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import permissions.dispatcher.PermissionRequest;

public class BindDeviceActivity extends BaseActivity implements BindView, View.OnClickListener,
        SubmitWifiInfoFragment.OnSubmitWifiInfoListener,
        UpgradeFragment.OnUpgradeButtonClickListener, GuideToSetWifiFragment.GuideSuerInterface, SearchDeviceFragment.OnSearchDeviceListener {
    public static boolean ENTRANCE_FROM_HOME = true;
    /**
     * Page indexes passed to showFragment; each one also picks the page title by position from the
     * addvideo_title string array, so these values and that array's order must agree.
     */
    protected static final int PICK_PAGE = 1;
    protected static final int BINDING_PAGE = 3;
    protected static final int UPGRADE_USOC_PAGE = 4;
    protected static final int SEARCHING_PAGE = 0;
    protected static final int SETUP_WIFI_PAGE = 2;
    protected static final int OR_ADD_PAGE = 5;
    /**
     * Created in onCreate only after devType is known; every page that needs the binder context
     * reads it from here, and it is stopped in onDestroy and after a Wi-Fi restore.
     */
    protected BinderHandler binderHandler;
    protected ImageView mHelpView;
    public DevType devType;
    private NotifyDialog mUpgradeDialog;
    private SearchDeviceFragment searchDeviceFragment;
    /**
     * Guards against stacking the Wi-Fi guide page: set when the guide is shown after a failed
     * scan, cleared only when the user comes back from the Wi-Fi settings screen opened by onSuer.
     */
    private boolean wifiSettingView;
    /**
     * Carries the one-second delayed re-check after a manual hotspot connection; its callbacks are
     * cleared in onDestroy so the check cannot run after the activity is gone.
     */
    private Handler handler = new Handler();
    /**
     * Request code for the system Wi-Fi settings screen opened from the guide fragment;
     * onActivityResult then reads the SSID the phone joined and passes it to setwifi.
     */
    private static final int FROM_WIFI_SETTING = 0xff;
    private static final int FROM_GPS_SETTING = 7;
    private static final int FROM_LOCATION_SETTING = 6;
    private static final int LOCATION = 1;
    /**
     * Request code for the Wi-Fi settings screen opened from the connect-by-hand dialog; the
     * result is compared with the cached scan result's SSID.
     */
    private static final int RESULT_CONNECT_HAND = 19;
    private TextView tvUseQtcode;
    private WifiManager wifiManager;
    NotifyDialog connectByHandDialog;
    /**
     * Passed to setResult in finish. It keeps -1, the value of RESULT_OK, unless onBackPressed
     * sets RESULT_CANCELED, so giving up through the incomplete dialog still reports -1.
     */
    int resultCode = -1;
    private UpgradeFragment upgradeFragment;
    private NotifyDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A "from" value of "scan" opens the QR Wi-Fi page (index 5, OR_ADD_PAGE) directly; any
        // other value, including null, starts on the searching page.
        String from = getIntent().getStringExtra("from");
        devType = getIntent().getParcelableExtra("dev_serise");

        // finish() does not end onCreate, so a null devType must also return here before the
        // code below dereferences it.
        if (devType == null) {
            SLog.e("BindDeviceActivity:devType is null,will crash");
            finish();
            return;
        }
        // Must be built before showFragment below, because every page reads
        // binderHandler.getBinderContext() while it is being created.
        binderHandler = new BinderHandler(this, this, getPattern(), devType);
        if (from != null && from.equals("scan")) {
            showFragment(5);
        } else
            showFragment(SEARCHING_PAGE);

        SLog.d("this dev type : " + devType.toString() + " id is" + devType.getPreDevNameRes());
        mHelpView = (ImageView) findViewById(R.id.add_help);
        tvUseQtcode = (TextView) findViewById(R.id.tv_use_qtcode);
        // The help icon is hidden only for type id 2 combined with connect type 0; every other
        // combination shows it.
        mHelpView.setVisibility((devType.getTypeId() == 2 && devType.getConnectType() == 0) ? View.GONE : View.VISIBLE);
        mHelpView.setOnClickListener(this);
        showGuide();
        // Allocated here because OnSearchDevice clears and fills this list without a null check.
        wiredDevs = new ArrayList<>();
    }

    @Override
    public int getDeviceType() {
        return devType.getTypeId();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectByHandDialog != null && connectByHandDialog.isShowing())
            connectByHandDialog.dismiss();
        if (binderHandler != null)
            binderHandler.stop();
        // Drops the pending delayed connection re-check posted in onActivityResult.
        handler.removeCallbacksAndMessages(null);
        // Ends the wired-device discovery subscription from OnSearchDevice if it is still waiting
        // for replies or its timeout.
        if (null != dip && !dip.isDisposed()) dip.dispose();
        DevicePropsManager.getInstance().setDeviceListener(null);
    }

    protected Pattern getPattern() {
        return BindUtils.TALRIRIO_ALL;
    }

    /**
     * Builds the searching page with the device type id. For connect type 1 or QR-bound devices
     * the fragment reports back through OnSearchDevice; for all others it is given the binder
     * context instead and no listener is set.
     */
    private void showSearchDevFragment() {
        searchDeviceFragment = SearchDeviceFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("devType", devType.getTypeId());
        searchDeviceFragment.setArguments(bundle);
        Log.e("AAAAA", "showSearchDevFragment: " + devType.isQRBind());
        if (devType.getConnectType() == 1 || devType.isQRBind()) {
            searchDeviceFragment.setOnSearchDeviceListener(this);
        } else {
            searchDeviceFragment.setScanSate(binderHandler.getBinderContext());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rLayout_binding_container, searchDeviceFragment
                        , "searchingFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void showSetWifiFragment() {
        // Assumes the BaseActivity progress dialog exists, since it is called without a null
        // check, unlike toastMsg.
        if (mProgressDialog.isShow()) mProgressDialog.dismissDialog();
        showFragment(SETUP_WIFI_PAGE);
    }

    /**
     * Indexes outside 0 to 6 are ignored. The title is set from the string array before the
     * switch, so the array needs an entry for each accepted index; indexes 1 and 6 only change the
     * title.
     */
    private void showFragment(int index) {
        if (index < 0 || index > 6) {
            return;
        }
        SLog.d("show Fragment : " + index);
        setTitle(getResources().getStringArray(R.array.addvideo_title)[index]);
        switch (index) {
            case SEARCHING_PAGE: {
                showSearchDevFragment();
            }
            break;
            case PICK_PAGE:
                break;
            case SETUP_WIFI_PAGE: {
                tvUseQtcode.setVisibility(View.GONE);
                // A manual-connect prompt left open would cover the Wi-Fi form, so it is closed
                // first.
                if (null != connectByHandDialog && connectByHandDialog.isShowing()) {
                    connectByHandDialog.dismiss();
                }
                Fragment f = getSupportFragmentManager().findFragmentByTag("submitWifiInfoFragment");
                // A resumed form is left alone so typed input survives repeated connectApResult or
                // showSetWifiFragment calls.
                if (f != null && f.isResumed()) {
                    SLog.d("fragment is added");
                } else {
                    // The cached cid can be a plain String or a ScanResult; for a ScanResult its
                    // SSID with quotes stripped is used, and any other value leaves the cid empty.
                    Object cidObject = binderHandler.getBinderContext().getCache("key_full_cid");
                    String cid = "";
                    if (cidObject != null && cidObject instanceof String) {
                        cid = (String) cidObject;
                    } else if (cidObject != null && cidObject instanceof ScanResult) {
                        cid = NetUtils.removeDoubleQuotes(((ScanResult) cidObject).SSID);
                    }
                    SubmitWifiInfoFragment fragment = SubmitWifiInfoFragment.newInstance(cid, getIntent().getStringExtra("alias"), true);
                    fragment.setAContext(binderHandler.getBinderContext());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rLayout_binding_container, fragment
                                    , "submitWifiInfoFragment")
                            .commitAllowingStateLoss();
                    SLog.d("god not match");
                }
            }
            break;
            case BINDING_PAGE: {
                BindResultFragment fragment = BindResultFragment.newInstance();
                fragment.setaContext(binderHandler.getBinderContext());
                fragment.setSupportFoceBinding(devType.isSupportForceBind());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rLayout_binding_container, fragment
                                , "bindResultFragment")
                        .commitAllowingStateLoss();
            }
            break;
            case UPGRADE_USOC_PAGE: {
                // If the upgrade page is already on screen, the existing fragment held in
                // upgradeFragment restarts its update instead of a new page being committed.
                Fragment f = getSupportFragmentManager().findFragmentByTag("upgradeFragment");
                if (f != null && f.isResumed()) {
                    upgradeFragment.startUpdate();
                } else {
                    upgradeFragment = UpgradeFragment.newInstance();
                    upgradeFragment.setaContext(binderHandler.getBinderContext());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rLayout_binding_container, upgradeFragment
                                    , "upgradeFragment")
                            .commitAllowingStateLoss();
                }
            }
            break;
            case OR_ADD_PAGE: {
                QRSubmitWifiFragment();
            }
            break;
            default:
                break;
        }
    }

    protected void showGuide() {
        // The guide image shows only on the first add; the flag is cleared right away so later
        // visits skip it.
        if (PreferenceUtil.getFirstAddCarame(this)) {
            showUseGuideView(R.drawable.add_camera_guide, true);
            PreferenceUtil.setFirstAddCarame(this, false);
        }
    }

    @Override
    public void startScan() {
        toastMsg("startScan", getString(R.string.addvideo_searching));
    }


    /**
     * Shows the location-permission explanation dialog that carries the given permission request.
     */
    private void showPermissionDialog(PermissionRequest request) {

        AuthDialog.show(this, request,
                getString(R.string.AUTHORIZE_LOCATION));
    }

    @Override
    public void scanFailed(int reason) {
        // Reason -1 means Wi-Fi is off: only a failure toast is shown, and the method returns
        // before the progress dialog is dismissed.
        if (reason == -1) {
            SLog.d("FAILED_WIFI_DISABLED");
            simpleToast(0, getString(R.string.WIFI_OFF));
            return;
        } else if (reason == 0 || reason == 1 || reason == 2) {//FAILED_NO_RAW_LIST | FAILED_NO_DEVICES | FAILED_OVER_TIME:
            SLog.d("FAILED_NO_RAW_LIST | FAILED_NO_DEVICES | FAILED_OVER_TIME");
            // Called for its side effect of showing or hiding the "use QR code" text; its return
            // value is not used here.
            checkScanSupport();
            // Once the guide page is up, later failures only dismiss nothing further here until
            // the user returns from Wi-Fi settings and wifiSettingView is reset.
            if (wifiSettingView) return;
            wifiSettingView = true;
            Bundle extras = new Bundle();
            extras.putInt("devType", devType.getTypeId());
            Intent intent = getIntent();
            String cid = intent.getStringExtra("cid");
            String os = intent.getStringExtra("os");
            // cid and os are copied into the fragment arguments only when present, so the guide
            // fragment must cope with their absence.
            if (!TextUtils.isEmpty(cid)) extras.putString("cid", cid);
            if (!TextUtils.isEmpty(os)) extras.putString("os", os);
            GuideToSetWifiFragment guideToSetWifiFragment = GuideToSetWifiFragment.newInstance(extras);
            guideToSetWifiFragment.setLinsener(this);
            guideToSetWifiFragment.setBindHandler(binderHandler);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rLayout_binding_container, guideToSetWifiFragment
                            , "R.id.rLayout_binding_container")
                    .commitAllowingStateLoss();
            // Posted through a view so the title change runs on the UI thread after this callback
            // returns.
            mHelpView.post(() -> setTitle(R.string.DEVICES_TITLE_1));
        }
        dismissToast();
    }

    @Override
    public void scanFinish(List<MyScanResult> results) {
        dismissToast();
        // A device list already on screen is not replaced, so a second scanFinish with new results
        // is ignored while that page is resumed.
        Fragment f = getSupportFragmentManager().findFragmentByTag("chooseDeviceFragment");
        if (f != null && f.isResumed()) {
            SLog.d("fragment is already added");
        } else {
            boolean scanQR = checkScanSupport();
            SLog.d("是否支持扫码:" + scanQR);
            // In the QR-scan flow only results whose SSID contains the last six characters of the
            // "cid" extra are kept; for a cid ending in "123456", an SSID without "123456" is
            // removed. The cid must be at least six characters long.
            if (scanQR) {
                String cid = getIntent().getStringExtra("cid");
                String nick = cid.substring(cid.length() - 6);
                for (Iterator<MyScanResult> iterator = results.iterator(); iterator.hasNext(); ) {
                    MyScanResult myScanResult = iterator.next();
                    if (!myScanResult.scanResult.SSID.contains(nick)) {
                        iterator.remove();
                    }
                }
                // If filtering leaves nothing, the flow is handled as scan failure reason 0, which
                // shows the Wi-Fi guide page.
                if (results.size() == 0) {
                    scanFailed(0);
                    return;
                }
            }
            // The cast requires the caller to pass an ArrayList; another List type would throw
            // ClassCastException here.
            ChooseDeviceFragment fragment = ChooseDeviceFragment.newInstance((ArrayList<MyScanResult>) results);
            fragment.setaContext(binderHandler.getBinderContext());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rLayout_binding_container, fragment, "chooseDeviceFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when the activity was opened with "from" equal to "scan", non-empty "cid"
     * and "os" extras, and DeviceParamUtil accepts the parsed os value for that cid. When "from"
     * is not "scan" the text view is left untouched; otherwise it is shown or hidden to match the
     * result. A non-numeric "os" makes Integer.valueOf throw.
     */
    private boolean checkScanSupport() {
        String from = getIntent().getStringExtra("from");
        if (TextUtils.isEmpty(from) || !"scan".equals(from)) return false;
        String cid = getIntent().getStringExtra("cid");
        String openGlVersion = getIntent().getStringExtra("os");
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(openGlVersion) || !DeviceParamUtil.isSupportScanQR(Integer.valueOf(openGlVersion), cid)) {
            tvUseQtcode.setVisibility(View.GONE);
        } else {
            tvUseQtcode.setVisibility(View.VISIBLE);
            // Tapping the text hides it and replaces the page with the QR Wi-Fi form for this cid,
            // under the same tag that QRSubmitWifiFragment uses.
            tvUseQtcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvUseQtcode.setVisibility(View.GONE);
                    SubmitWifiInfoFragment fragment = SubmitWifiInfoFragment.newQrInstance(cid);
                    fragment.setAContext(binderHandler.getBinderContext());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rLayout_binding_container, fragment
                                    , "submitQrInfoFragment")
                            .commitAllowingStateLoss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same QR Wi-Fi form as the "use QR code" text opens, but built without a cid; it is the page
     * shown for OR_ADD_PAGE.
     */
    private void QRSubmitWifiFragment() {
        SubmitWifiInfoFragment fragment = SubmitWifiInfoFragment.newQrInstance();
        fragment.setAContext(binderHandler.getBinderContext());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rLayout_binding_container, fragment
                        , "submitQrInfoFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void startConnectAp() {
        toastMsg("startConnectAp", getString(R.string.connecting_ap));
    }

    private void toastMsg(String from, String msg) {
        // Posted to the UI thread because the binder callbacks that call this may arrive on other
        // threads; an already visible dialog keeps its old message and the "from" tag is only
        // logged.
        runOnUiThread(() -> {
            if (null != mProgressDialog && !mProgressDialog.isShow()) {
                mProgressDialog.showDialog(msg);
            }
        });
        SLog.i("from: " + from);
    }

    private void dismissToast() {
        SLog.d("dismissToast");
        if (mProgressDialog != null)
            runOnUiThread(() -> mProgressDialog.dismissDialog());
    }

    @Override
    public void connectApResult(int resultId) {
        // Result 1 offers a manual hotspot connection, 6 reports Wi-Fi off without dismissing the
        // progress dialog, and 7 moves to the Wi-Fi form; other values are ignored.
        switch (resultId) {
            case 1:
                dismissToast();
                showConnectByHand();
                break;
            case 6:
                simpleToast(0, getString(R.string.WIFI_OFF));
                break;
            case 7:
                dismissToast();
                runOnUiThread(() -> showFragment(SETUP_WIFI_PAGE));
                break;
            default:
                break;
        }
    }

    /**
     * 做一次最后的确认
     */
    private boolean lastTimeConfirm() {
        // Returns true only when the phone is connected over Wi-Fi to a network whose name, quotes
        // removed, starts with the OEM camera hotspot prefix and whose digits, as extracted by
        // BindUtils.getDigitsString, are exactly six characters long.
        ConnectivityManager conMan = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean result = false;
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            String extraInfo = mNetworkInfo.getExtraInfo();
            extraInfo = NetUtils.removeDoubleQuotes(extraInfo);
            extraInfo = NetUtils.removeDoubleQuotes(extraInfo);
            String preCid = BindUtils.getDigitsString(extraInfo);
            SLog.d("hello: " + extraInfo + " " + extraInfo + " " + preCid);
            if (!TextUtils.isEmpty(extraInfo) && extraInfo.startsWith(OEMConf.getDefaultCamApPrefix())
                    && !TextUtils.isEmpty(preCid) && preCid.length() == 6) {
                result = true;
            }
        }
        return result;
    }

    private void showConnectByHand() {
        // If the phone already sits on a camera hotspot, the automatic connection worked after all
        // and no manual prompt is needed.
        if (lastTimeConfirm()) {
            SLog.d("congratulation,you finally get on the bus");
            return;
        }
        SLog.d("Connect fail, try to showConnectByHand!");
        if (connectByHandDialog == null) {
            connectByHandDialog = new NotifyDialog(this);
        }
        // The dialog is created once and reused; while it is showing, repeated failures do not
        // open another.
        if (connectByHandDialog.isShowing()) return;
        // Without a cached ScanResult there is no hotspot name to show, so the prompt is skipped.
        Object cacheObject = binderHandler.getBinderContext().getCache("key_cache_scan_result");
        if (null == cacheObject || !(cacheObject instanceof ScanResult)) {
            SLog.d("cache is null");
            return;
        }
        String cid = NetUtils.removeDoubleQuotes(((ScanResult) cacheObject).SSID);
        // Wi-Fi is restored through BindUtils.finalRecoverWifi before the user is sent to the
        // system settings to join the hotspot by hand.
        BindUtils.finalRecoverWifi(binderHandler.getBinderContext(), wifiManager);
        connectByHandDialog.hideNegButton();
        connectByHandDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        String format;
        // The message text depends on device type: id 5, ids 20 and 21, and all others each get
        // their own string, formatted with the hotspot SSID.
        if (devType.getTypeId() == 5) {
            format = getString(R.string.connect_by_hand_TOSEE);
        } else if (devType.getTypeId() == 20 || devType.getTypeId() == 21) {
            format = getString(R.string.connect_hand);
        } else {
            format = getString(R.string.connect_by_hand);
        }
        connectByHandDialog.show(String.format(format, cid), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens system Wi-Fi settings; onActivityResult with RESULT_CONNECT_HAND checks
                // whether the user joined the right hotspot.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), RESULT_CONNECT_HAND);
                connectByHandDialog.dismiss();
            }
        }, null);
        // Counts each time the manual prompt is shown.
        addLog();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        String ssid;
        // The SSID is read for every request code, before the request code is checked; without
        // connection info it is empty.
        WifiInfo wifi = wifiManager.getConnectionInfo();
        if (wifi == null) {
            ssid = "";
        } else {
            ssid = NetUtils.removeDoubleQuotes(wifi.getSSID());
        }
        if (request == RESULT_CONNECT_HAND) {//对比wifi
            Object obj = binderHandler.getBinderContext().getCache("key_cache_scan_result");
            if (obj == null || !(obj instanceof ScanResult)) {
                SLog.d("cache is null");
                return;
            }
            // The phone is on the cached hotspot's SSID, so after one second action 7 is sent to
            // the current state, but only if it is still a ConnectApState by then.
            if (TextUtils.equals(ssid, NetUtils.removeDoubleQuotes(((ScanResult) obj).SSID))) {
                SLog.d("it may be a trap");
                handler.postDelayed(() -> {
                    IBindState state = binderHandler.getBinderContext().getCurrentState();
                    if (state instanceof ConnectApState)
                        binderHandler.onDoAction(state, 7);
                }, 1000);
            }
        } else if (request == FROM_WIFI_SETTING) {
            wifiSettingView = false;
            SLog.i("从wifi设置页面回来:" + ssid);
            setwifi(ssid);
        }

    }

    /**
     * Only non-empty SSIDs that BindUtils.isTalririoWifi accepts are handled; the ping runs on a
     * pool thread. On success the state stack is popped down to the target state, BindingState for
     * a wired device (net 2) or SetWifiState otherwise. The loop reads the current state each pass
     * and stops removing once the target is on top, and runs at most as many passes as the stack
     * held at the start. On failure only the progress dialog is dismissed.
     */
    private void setwifi(final String ssid) {
        if (!TextUtils.isEmpty(ssid) && BindUtils.isTalririoWifi(ssid)) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    toastMsg("onActivityResult", getString(R.string.addvideo_searching));
                    PingDevice pingDevice = new PingDevice(ssid, true);
                    pingDevice.setPingListener(new PingDevice.PingListener() {
                        @Override
                        public void onSuccess(BindUtils.DevicePortrait devicePortrait) {
                            int listSize = binderHandler.getBinderContext().getStateStack().size();
                            dismissToast();
                            SLog.i("确认是连接到设备的wifi：　" + devicePortrait.toString());
                            if (devicePortrait.net == 2) {//是网线直连
                                MsgClientPost.ArrayObject object = new MsgClientPost.ArrayObject();
                                // A wired device needs no Wi-Fi credentials, so empty SSID,
                                // password and frequency, security 0, and the device cid as both
                                // alias and cid are submitted.
                                object.ssid = "";
                                object.pwd = "";
                                object.security = 0;
                                object.frequency = "";
                                object.alias = devicePortrait.cid;
                                object.cid = devicePortrait.cid;
                                for (int i = 0; i < listSize; i++) {
                                    IBindState state = binderHandler.getBinderContext().getCurrentState();
                                    if (state == null || state instanceof BindingState)//排除掉绑定状态以后直接返回onSuccess的情况,绑定状态不能移除,否则导致在回调中判断绑定状态的代码无法执行
                                        continue;
                                    binderHandler.getBinderContext().removeState(state);
                                }
                                if (binderHandler.getBinderContext() != null) {
                                    // The submit object is cached before startAction so states
                                    // reading "key_submit_object" find it.
                                    binderHandler.getBinderContext().putCache("key_submit_object", object);
                                    binderHandler.getBinderContext().getCurrentState().startAction(object);
                                }
                            } else {//普通设备,确认连接到正确的热点以后,直接提交wifi信息
                                // The full cid is cached first because the Wi-Fi form reads
                                // "key_full_cid" when it is built.
                                binderHandler.getBinderContext().putCache("key_full_cid", devicePortrait.cid);
                                for (int i = 0; i < listSize; i++) {
                                    IBindState state = binderHandler.getBinderContext().getCurrentState();
                                    if (state == null || state instanceof SetWifiState) {
                                        continue;
                                    }
                                    binderHandler.getBinderContext().removeState(state);
                                }
                                showFragment(BindDeviceActivity.SETUP_WIFI_PAGE);
                            }
                        }

                        @Override
                        public void onFailed(int result) {
                            SLog.e(" time out!!!!" + result);
                            dismissToast();
                        }
                    });
                    pingDevice.start();
                }
            });
        }
    }

    /**
     * Reads the stored manual-configuration count, sends it with the current time in milliseconds
     * as "time_count", then stores the count plus one.
     */
    private void addLog() {
        int count = PreferenceUtil.getConfigByHandTotalCount(getApplicationContext());
        MtaManager.trackCustomEvent(getApplicationContext(), "key_config_wifi_hand", System.currentTimeMillis() + "_" + count);
        PreferenceUtil.setConfigByHandTotalCount(getApplicationContext(), ++count);
    }

    @Override
    public void setWifiFailed(int resultId) {
        // Result 6 shows a hotspot timeout and 8 shows Wi-Fi off; 7 returns at once and leaves the
        // progress dialog up, while all other values fall through to dismissing it.
        switch (resultId) {
            case 6:
                simpleToast(0, getString(R.string.conn_ap_overtime));
                break;
            case 7:
                return;
            case 8:
                simpleToast(0, getString(R.string.WIFI_OFF));
                break;
            default:
                break;
        }
        dismissToast();
    }

    @Override
    public void setWifiStart() {
        toastMsg("setWifiStart", getString(R.string.connecting_ap));
    }

    @Override
    public void startBinding() {
        dismissToast();
        // If the result page is already resumed it is kept, so a repeated startBinding does not
        // reset it.
        Fragment f = getSupportFragmentManager().findFragmentByTag("bindResultFragment");
        if (f != null && f.isResumed()) {
            SLog.d("bindResultFragment is already added");
        } else {
            runOnUiThread(() -> showFragment(BINDING_PAGE));
        }
    }

    @Override
    public void bindingState(int state) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("bindResultFragment");
        // Only a String cid is passed to the result page; any other cached value gives an empty
        // cid.
        Object cidObject = binderHandler.getBinderContext().getCache("key_full_cid");
        String cid = "";
        if (cidObject != null && cidObject instanceof String) {
            cid = (String) cidObject;
        }

        // When no result fragment exists yet, one is committed, carried out at once and then
        // looked up.
        if (f == null) {
            SLog.e("BindingState: fragment null");
            showFragment(BINDING_PAGE);
            getSupportFragmentManager().executePendingTransactions();
            ((BindResultFragment) getSupportFragmentManager().findFragmentByTag("bindResultFragment")).setState(state, cid);
        } else if (f.isResumed()) {
            // A result fragment that exists but is not resumed gets no update, so this state value
            // is dropped.
            SLog.d("BindingState: fragment is resumed");
            ((BindResultFragment) f).setState(state, cid);
        }
        // Only state 2 triggers this, and only when the device listener is set and has a cid;
        // false is what gets submitted.
        if (state == 2 && DevicePropsManager.getInstance().getDeviceListener() != null && DevicePropsManager.getInstance().getDeviceListener().getCid() != null) {//绑定成功以后设置人形检测
            String bindCid = DevicePropsManager.getInstance().getDeviceListener().getCid();
            SLog.i("=====绑定的cid是" + bindCid + " OS is:" + DevicePropsManager.getInstance().getOsByCid(bindCid));
            submitPersonDetect(bindCid, false);
        }
    }

    /**
     * Runs on the UI thread and reuses one dialog; while it is showing, new messages are ignored.
     * Confirming opens the upgrade page and sends an UpdateFile action to the current state;
     * cancelling only closes the dialog.
     */
    public void showUpdateUcosDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradeDialog == null) {
                    mUpgradeDialog = new NotifyDialog(BindDeviceActivity.this);
                } else if (mUpgradeDialog.isShowing()) {
                    return;
                }
                mUpgradeDialog.hideNegButton();
                mUpgradeDialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
                mUpgradeDialog.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpgradeDialog.dismiss();
                        showFragment(UPGRADE_USOC_PAGE);
                        binderHandler.getBinderContext().getCurrentState().startAction(new UpdateDogState.UpdateFile());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpgradeDialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void updateDogState(int state) {
        // State 5 starts the upgrade at once, 6 reports a missing IP address, 7 offers a retry and
        // stops the upgrade page's progress, and 8 finishes the upgrade; other values are ignored.
        switch (state) {
            case 5://升级ucos
                dismissToast();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
                            mUpgradeDialog.dismiss();
                        }
                        showFragment(UPGRADE_USOC_PAGE);
                        binderHandler.getBinderContext().getCurrentState().startAction(new UpdateDogState.UpdateFile());
                    }
                });
                break;
            case 6:
                simpleToast(0, "ip address is NULL");
                break;
            case 7:
                showUpdateUcosDialog(getString(R.string.UPDATE_FAIL));
                if (upgradeFragment != null)
                    upgradeFragment.stopUpdate();
                break;
            case 8:
                updateCompletely();
                break;
        }
    }

    @Override
    public void pingOverTime() {
        simpleToast(0, getString(R.string.conn_ap_overtime));
        dismissToast();
    }

    @Override
    public void deviceWifiChange(String result) {
        if (mProgressDialog != null)
            mProgressDialog.dismissDialog();
        // The string resource is formatted with the result text the binder passed in.
        simpleToast(0, getString(R.string.check_setwifi, result));
    }


    /**
     * The fragment is looked up on the calling thread, then checked on the UI thread; the button
     * is set only when a String cid is cached and the upgrade page is resumed. It reads SAVE if
     * the device is already bound to the account, otherwise RE_ADD_BUTTONG.
     */
    private void updateCompletely() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("upgradeFragment");
        SLog.d("updateCompletely: " + fragment + " " + (fragment != null && fragment.isResumed()));
        runOnUiThread(() -> {
            Object cidObject = binderHandler.getBinderContext().getCache("key_full_cid");
            if (null == cidObject || !(cidObject instanceof String)) {
                SLog.d("cidObject is null: " + cidObject);
                return;
            }
            String cid = (String) cidObject;
            if (fragment == null || !(fragment instanceof UpgradeFragment) || !fragment.isResumed()) {
                SLog.d("wrong: " + fragment);
                return;
            }
            ((UpgradeFragment) fragment).updateFinish(JFGDevices.getInstance().isHasBindDeviceByCid(cid) ? R.string.SAVE : R.string.RE_ADD_BUTTONG);
        });
    }

    private void simpleToast(int state, String msg) {
        SLog.d("state: " + state + " msg: " + msg);
        runOnUiThread(() -> {
            // State 0 means a failure toast; every other value shows a success toast.
            if (state == 0) {
                ToastUtil.showFailToast(getApplication(), msg);
            } else {
                ToastUtil.showSuccessToast(getApplication(), msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ico_back:
                onBackPressed();
                break;
            case R.id.add_help:
                startActivity(new Intent(this, LightPromptActivity.class).putExtra("type", devType.getTypeId()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back while searching, or after the result page reports it has ended, cancels and closes
        // at once; in every other case the user must confirm giving up.
        Fragment f = getSupportFragmentManager().findFragmentByTag("searchingFragment");
        if (f != null && f.isResumed()) {//如果是正在搜索页面,点击返回直接结束当前页面
            resultCode = RESULT_CANCELED;
            finishSelfAndStartMainActivity(false);
            return;
        }
        f = getSupportFragmentManager().findFragmentByTag("bindResultFragment");
        if (f != null && f instanceof BindResultFragment && ((BindResultFragment) f).getIsEnd()) {
            resultCode = RESULT_CANCELED;
            finishSelfAndStartMainActivity(false);
            return;
        }
        showUnCompleteDialog();
    }

    private void finishSelfAndStartMainActivity(boolean jump) {
        // With jump true, AppManager.finishAllOtherActivity is called with the MyVideos class
        // before this activity finishes.
        if (jump) {
            AppManager.getAppManager().finishAllOtherActivity(MyVideos.class);
        }
        finish();
    }

    private void showUnCompleteDialog() {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.CARRY_ON, R.string.GIVE_UP);
        // The second listener is the give-up action, which finishes with jump true; the first is
        // null.
        dialog.show(R.string.BIND_INFO, null, v -> {
            dialog.dismiss();
            finishSelfAndStartMainActivity(true);
        });
    }

    @Override
    public void finish() {
        // setResult must come before super.finish for the result to reach the caller. The Wi-Fi
        // restore runs afterwards; when onCreate finished early and binderHandler is null, the
        // exception this raises is caught and only logged.
        setResult(resultCode);
        super.finish();
        recoverWifiConfig("finish");
    }

    private void recoverWifiConfig(String tag) {
        SLog.d("reason: " + tag);
        try {
            WifiInfo wifiInfo = MyApp.getConnectNet();
            WifiInfo currentWifiInfo = binderHandler.getBinderContext().getWifiManager().getConnectionInfo();
            // If the phone is already on a network without the camera hotspot prefix, nothing
            // needs restoring.
            if (!TextUtils.isEmpty(currentWifiInfo.getSSID()) && !currentWifiInfo.getSSID().contains(OEMConf.getDefaultCamApPrefix())) {
                SLog.d("no need to recover wifi: " + currentWifiInfo.getSSID());
                return;
            }
            String preSsid = wifiInfo == null ? "" : wifiInfo.getSSID();
            int netWorkId = wifiInfo == null ? -1 : wifiInfo.getNetworkId();
            SLog.d("pre ssid: " + preSsid);
            // The saved network is not restored when it is missing, empty, itself a camera
            // hotspot, or has network id -1.
            if (TextUtils.isEmpty(preSsid) || preSsid.startsWith(OEMConf.getDefaultCamApPrefix()) || netWorkId == -1) {
                //如果之前没有连接到任何wifi,肯定不会重连,不需要恢复网络
                return;
            }
            SLog.d("netWorkId is :" + netWorkId);
            binderHandler.getBinderContext().getWifiManager().enableNetwork(netWorkId, true);//连接上之前的wifi(会断掉和摄像机的连接)
            // The binder is stopped after the switch, since the camera connection is gone.
            binderHandler.stop();
        } catch (Exception e) {
            SLog.e("recoverWifiConfig: " + e.toString());
        }
    }

    @Override
    public void submitWifiInfo(short state, String ssid, String password, String devId, List<String> files) {

    }

    @Override
    public void OnUpgradeButtonClick() {

    }

    @Override
    public void onSuer() {
        // Opens system Wi-Fi settings; coming back runs setwifi with the joined SSID through
        // FROM_WIFI_SETTING.
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), FROM_WIFI_SETTING);
    }

    @Override
    public void OnSearchDevice() {
        // QR-bound devices go straight to the Wi-Fi form built with devType, taking the cid from
        // the cache the same way as showFragment does.
        if (devType.isQRBind()) {
            Object cidObject = binderHandler.getBinderContext().getCache("key_full_cid");
            String cid = "";
            if (cidObject != null && cidObject instanceof String) {
                cid = (String) cidObject;
            } else if (cidObject != null && cidObject instanceof ScanResult) {
                cid = NetUtils.removeDoubleQuotes(((ScanResult) cidObject).SSID);
            }
            SubmitWifiInfoFragment fragment = SubmitWifiInfoFragment.newInstance(cid, getIntent().getStringExtra("alias"), devType);
            fragment.setAContext(binderHandler.getBinderContext());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.rLayout_binding_container, fragment
                            , "submitWifiInfoFragment")
                    .commitAllowingStateLoss();
            SLog.d("god not match");
        } else {
            if (!NetUtils.getWifiManager(this).isWifiEnabled()) {
                ToastUtil.showFailToast(this, getString(R.string.WIFI_OFF));
                return;
            }
            // Wired discovery: the list is cleared, the RxBus subscription is made, and then the
            // local ping is sent. A reply is kept only if its os supports wired binding, its net
            // value is 10 and an equal entry is not already in the list.
            toastMsg("startScan", getString(R.string.addvideo_searching));
            wiredDevs.clear();
            dip = RxBus.get().toObservable(PingDevice.LocalFPong.class).timeout(2, TimeUnit.SECONDS).subscribe(
                    localFPong -> {
                        SLog.i(" scan: " + localFPong.fpong.toString());
                        if (DeviceParamUtil.supportWireBind(localFPong.fpong.os) && localFPong.fpong.net == 10 && !wiredDevs.contains(localFPong))
                            wiredDevs.add(localFPong);
                    },
                    throwable -> {
                        dismissToast();
                        if (wiredDevs.size() == 0) {
                            simpleToast(0, getString(R.string.NO_DEVICE_1));
                        } else {
                            ChooseWiredDeviceFragment fragment = ChooseWiredDeviceFragment.newInstance(wiredDevs);
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.rLayout_binding_container, fragment, "chooseDeviceFragment")
                                    .commitAllowingStateLoss();
                        }
                    });
            new PingDevice("").getLocalFping(2, 100L);
        }
    }

    /**
     * Devices found by the current wired scan; read by the timeout handler to build the choice
     * page.
     */
    private ArrayList<PingDevice.LocalFPong> wiredDevs;
    /**
     * Subscription of the current wired scan; disposed in onDestroy.
     */
    Disposable dip;

    /**
     * Shows a wait dialog, builds a ReportRandomReq for the uuid, keeps its random value and sends
     * the packed bytes over MyApp.wsRequest; the reply arrives in handleMsgpackMsg.
     */
    public void httpRequest(String uuid) {
        if (!mProgressDialog.isShow()) {
            mProgressDialog.showDialog(R.string.PLEASE_WAIT);
        }
        ReportRandomReq req = new ReportRandomReq(uuid);
        random = req.random;
        MyApp.wsRequest(req.toBytes());
    }

    /**
     * Random value of the last request sent, handed to the QR page when the reply reports success.
     */
    private String random;

    @Override
    public void handleMsgpackMsg(int i, MsgpackMsg.MsgHeader msgHeader) {
        // Only message id 16223 is handled here, and its header is cast to ReportRandomRsp. A ret
        // of 0 or 206 counts as success and updates the QR page with the stored random; any other
        // code goes to ErrorCodeUtils with the reply's account.
        if (16223 == msgHeader.msgId) {
            if (mProgressDialog != null && mProgressDialog.isShow()) {
                mProgressDialog.dismissDialog();
            }
            ReportRandomRsp rsp = (ReportRandomRsp) msgHeader;
            if (rsp.ret != 0 && rsp.ret != 206) {
                ErrorCodeUtils.dealBindErrorCode(this, rsp.ret, rsp.account);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("scanqrcodefragment");
                if (null != fragment && fragment instanceof ScanQrcodeFragment) {
                    ((ScanQrcodeFragment) fragment).updateQRcode(random);
                }
            }
        }
    }

    /**
     * The fragment is committed under "scanqrcodefragment", the tag handleMsgpackMsg looks up to
     * push a new random into the QR code.
     */
    public void changeToQrcodePage(String md5, String cid, String otk) {
        setTitle(R.string.LENS_SCAN_CODE);
        mHelpView.setVisibility(View.GONE);
        ScanQrcodeFragment fragment = ScanQrcodeFragment.getInstance(md5, cid, otk, devType);
        fragment.setBinderHandler(binderHandler);
        getSupportFragmentManager().beginTransaction().replace(R.id.rLayout_binding_container, fragment, "scanqrcodefragment").commitAllowingStateLoss();
    }

    /**
     * 提交人形检测设置
     */
    public void submitPersonDetect(String cid, boolean mood) {
        // Sets data point 543 on the given cid to the msgpack-packed boolean; the subscription is
        // registered with RxBus under ContextUtils.getContext(). MsgPackUtils.pack can throw
        // IOException, which is only logged.
        try {
            Disposable disposable = DPManager.get().getTargetObservable(DPManager.get().setSingleDP(cid, 543L, MsgPackUtils.pack(mood)))
                    .subscribe(msg -> Log.i("BindDeviceActivity", "绑定完成后设置人形检测打开成功"),
                            throwable -> Log.i("BindDeviceActivity", "设置默认开启人形失败" + throwable.getMessage()));
            RxBus.get().addSubscription(ContextUtils.getContext(), disposable);
        } catch (IOException e) {
            e.printStackTrace();
            SLog.e("submitPersonDetect error:" + e.getMessage());
        }
    }
}
