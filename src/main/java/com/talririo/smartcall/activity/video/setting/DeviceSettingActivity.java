/*
 * Shows and edits the settings of one bound device, chosen by the "CIDINFO" cid extra, on a single
 * scrolling screen of ConfigItemLayout rows. Values come from three places: a cached
 * MsgDeviceConfig that is refreshed by a MsgCidGetReq, per-feature data points fetched through
 * DPManager, and server push messages that arrive in handleMsgpackMsg. Edits go back by three
 * routes: submitSet sends one changed field of the config in a MsgCidSetReq, setDpData writes a
 * single data point, and some rows open child activities whose onActivityResult feeds the change
 * methods. Shared state lives in the fields dev, settings and a few cached values such as speed,
 * temperaturePushValue, oldTemperatureRange and currentMode. The change methods compare new
 * choices against these fields to skip requests that would change nothing.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.activity.doorbell.setwifi.SetDoorBellWifi;
import com.talririo.smartcall.activity.main.BindWechatTipsActivity;
import com.talririo.smartcall.activity.main.ChangeWechatActivity;
import com.talririo.smartcall.activity.main.RenameDialog;
import com.talririo.smartcall.activity.main.SdCardInfoActivity;
import com.talririo.smartcall.activity.upgrade.DeviceUpgradeManager;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.PingDevice;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.engine.RequestMessage;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.TimeZoneBean;
import com.talririo.smartcall.entity.msg.AccountInfo;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgCidSdcardFormat;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.MsgPush;
import com.talririo.smartcall.entity.msg.MsgSyncCidOffline;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;
import com.talririo.smartcall.entity.msg.MsgSyncSdcard;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.entity.msg.req.MsgCidGetReq;
import com.talririo.smartcall.entity.msg.req.MsgCidSetReq;
import com.talririo.smartcall.entity.msg.req.MsgDeviceHasMobileReq;
import com.talririo.smartcall.entity.msg.req.MsgGetAccountinfoReq;
import com.talririo.smartcall.entity.msg.req.MsgSetCidAliasReq;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSdcardFormatRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgRspTly;
import com.talririo.smartcall.entity.msg.rsp.MsgDevGYROCfgSet;
import com.talririo.smartcall.entity.msg.rsp.MsgDeviceHasMobileRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSetCidAliasRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.oss.CloudStatus;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.oss.OssJumper;
import com.talririo.smartcall.pty.PropertiesLoader;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DecimalUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.TimeZoneUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.talririo.smartcall.widget.DeBouncedOnClickListener;
import com.lordario.SLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeviceSettingActivity extends BaseActivity {
    /**
     * Category string for the analytics events sent when the LED, voltage, mobile-data and
     * timezone rows are changed.
     */
    private static final String MTATAG = "CameraSetting";
    Context ctx;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume always runs after onCreate, so the first switch states that setValues applies
        // are in place before these listeners exist, and they send no request.
        addChangeListener();
        // The cloud row's visibility is decided in initView. A successful lookup stores
        // service_status as the row's tag, which openCloudService reads. A failed lookup makes the
        // row unclickable, so openCloudService cannot run.
        if (lyCloud.getVisibility() == View.VISIBLE) {
            Oss.getInstance().getOssStatus(dev.cid,
                    new Oss.ResultCallback2<CloudStatus>() {
                        @Override
                        public void onResult(boolean success, CloudStatus cloudStatus, String msg) {
                            if (success) {
                                lyCloud.setClickable(true);
                                setOssValue(cloudStatus);
                            } else {
                                SLog.e("获取云存储状态失败 错误信息：" + msg);
                                lyCloud.setClickable(false);
                            }
                        }
                    });

        }
    }

    /**
     * The device is unregistered on every stop and registered in onCreate and again on restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // dev is given a value in onCreate even when the cid is unknown, so this guard only
        // matters if onStop runs before that point.
        if (dev == null)
            return;
        unregistDev(dev.cid);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (dev == null)
            return;
        // Registers again with the same share flag that onCreate uses, pairing with the unregister
        // in onStop.
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_set_new);
        // The cid extra is the only input. The device record itself is looked up from the
        // JFGDevices registry.
        String cid = getIntent().getStringExtra("CIDINFO");
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        // An unknown cid gets an empty placeholder record. finish() does not stop onCreate, so the
        // rest of this method still runs, against the empty MsgCidData.
        if (dev == null) {
            dev = new MsgCidData();
            finish();
        }
        lyAlias = (ConfigItemLayout) findViewById(R.id.ly_alias);
        lyScene = (ConfigItemLayout) findViewById(R.id.ly_scene);
        lyDevInfo = (ConfigItemLayout) findViewById(R.id.ly_devinfo);
        lyWifi = (ConfigItemLayout) findViewById(R.id.ly_wifi);
        lyMobile = (ConfigItemLayout) findViewById(R.id.ly_mobile);
        lyWired = (ConfigItemLayout) findViewById(R.id.ly_wired);
        tvNetTip = (TextView) findViewById(R.id.tv_net_tip);
        lyAutoRecord = (ConfigItemLayout) findViewById(R.id.ly_auto_record);
        lyCloud = (ConfigItemLayout) findViewById(R.id.ly_cloud);
        lySDCard = (ConfigItemLayout) findViewById(R.id.ly_sdcard);
        sdcardTip = (TextView) findViewById(R.id.tv_sdcard_tip);
        lyPerspective = (ConfigItemLayout) findViewById(R.id.ly_perspective);
        lyDirection = (ConfigItemLayout) findViewById(R.id.ly_direction);
        lyTimezone = (ConfigItemLayout) findViewById(R.id.ly_timezone);
        lyLed = (ConfigItemLayout) findViewById(R.id.ly_led);
        lyVoltage = (ConfigItemLayout) findViewById(R.id.ly_voltage);
        tvVoltageTip = (TextView) findViewById(R.id.tv_voltage_tip);
        progressBar = (ProgressBar) findViewById(R.id.init_sdcard_loading);
        lyInfrared = (ConfigItemLayout) findViewById(R.id.ly_infrared);
        wechatRecv = (ConfigItemLayout) findViewById(R.id.cil_wechat_recv);
        changeWechat = (ConfigItemLayout) findViewById(R.id.cil_change_wechat);
        shakingSpeed = (ConfigItemLayout) findViewById(R.id.shaking_speed);
        temperaturePushTypeView = (ConfigItemLayout) findViewById(R.id.temperature_push_type);
        temperatureRangeView = (ConfigItemLayout) findViewById(R.id.temperature_range);
        faceControlView = (ConfigItemLayout) findViewById(R.id.face_control);
        // Every row opens its own editor. The LED, voltage and mobile switches are wired
        // separately in addChangeListener, and the WeChat switch in initWechatRecv.
        findViewById(R.id.temperature_push_type).setOnClickListener(view -> temperaturePush());
        findViewById(R.id.temperature_range).setOnClickListener(view -> temperatureRange());

        findViewById(R.id.ly_alias).setOnClickListener(view -> modifyAlias());
        findViewById(R.id.ly_scene).setOnClickListener(view -> modifyScene());
        findViewById(R.id.ly_devinfo).setOnClickListener(view -> devInfo());
        findViewById(R.id.ly_wifi).setOnClickListener(view -> devWifi());
        findViewById(R.id.ly_auto_record).setOnClickListener(view -> modifyRecordType());
        findViewById(R.id.ly_cloud).setOnClickListener(view -> openCloudService());
        findViewById(R.id.ly_sdcard).setOnClickListener(view -> openSdcardInfo());
        findViewById(R.id.ly_perspective).setOnClickListener(view -> modifyPerspective());
        findViewById(R.id.ly_direction).setOnClickListener(view -> modifyDirection());
        findViewById(R.id.shaking_speed).setOnClickListener(view -> modifyShakingSpeed());
        findViewById(R.id.ly_timezone).setOnClickListener(view -> modifyTimezone());
        findViewById(R.id.ly_infrared).setOnClickListener(view -> changeInfraredType());
        findViewById(R.id.delete_device).setOnClickListener(view -> delDevice());
        // The capability flags are computed once from the device os and share account. initView
        // and setValues read them to decide which rows appear and which data points are queried.
        hasRemoteControl = DeviceParamUtil.hasRemoteControl(dev.os, dev.share_account);
        hasFaceControl = DeviceParamUtil.hasFaceControl(dev.os);
        hasTemperatureControl = DeviceParamUtil.hasTemperatureDetection(dev.os);
        ctx = this;
        setTitle(R.string.SETTINGS_1);
        // currentMode is the last perspective mode known here. sendPerspectiveMsg and the 1117
        // response both compare against it before acting.
        currentMode = PreferenceUtil.getPerspectiveMode(this, dev.cid);

        loader = PropertiesLoader.getInstance();
        // Cached account info is used for the first draw. The fresh request is answered as msgId
        // 1025, which replaces mAccountInfo and runs initWechatRecv again.
        mAccountInfo = (AccountInfo) CacheUtil.readObject(CacheUtil.getMSG_ACCOUNT_KEY());
        if (mAccountInfo == null) mAccountInfo = new AccountInfo();
        MyApp.wsRequest(new MsgGetAccountinfoReq().toBytes());
        // initData must run before initView, because initView calls initSDState, which calls
        // setRecordText, which reads settings, and initData is what fills settings.
        initData();
        initView();
        // devWifi needs wm to check whether phone Wi-Fi is on.
        wm = NetUtils.getWifiManager(this);
        if (dev == null) {
            onDevUnbinded("", false);
            return;
        }
        // setValues first draws from the cached settings. The MsgCidGetReq sent in initData is
        // answered as msgId 1059, which calls onSuc and then setValues again with fresh values.
        registerDev(dev.cid, DeviceParamUtil.isShareDev(dev.share_account, dev.os));
        setValues();
    }

    /**
     * The device value and the picker position differ for 1 and 2. Device value 0 opens the picker
     * at index 0, value 1 at index 2, and value 2 at index 1. changeTemperaturePushType reverses
     * this mapping.
     */
    public void temperaturePush() {
        switch (temperaturePushValue) {
            case 0:
                startActivityForResult(
                        new Intent(ctx, BaseSettingActivity.class)
                                .putExtra(ClientConstants.SELECT_INDEX, 0).putExtra("type", "temperature_push"),
                        SET_TEMPERATURE_PUSH_TYPE);
                break;
            case 1:
                startActivityForResult(
                        new Intent(ctx, BaseSettingActivity.class)
                                .putExtra(ClientConstants.SELECT_INDEX, 2).putExtra("type", "temperature_push"),
                        SET_TEMPERATURE_PUSH_TYPE);
                break;
            case 2:
                startActivityForResult(
                        new Intent(ctx, BaseSettingActivity.class)
                                .putExtra(ClientConstants.SELECT_INDEX, 1).putExtra("type", "temperature_push"),
                        SET_TEMPERATURE_PUSH_TYPE);
                break;
        }

    }

    /**
     * Passes the current threshold in whichever unit the user prefers, matching how querySingleDp
     * and setDpData store oldTemperatureRange. The editor returns a float under the same key.
     */
    public void temperatureRange() {
        startActivityForResult(
                new Intent(ctx, BaseSettingEditActivity.class)
                        .putExtra(ClientConstants.SETTING_EDIT_TEXT, oldTemperatureRange).putExtra("type", "temperature_range"),
                SET_TEMPERATURE_RANGE);
    }

    /**
     * The dialog is prefilled with the current alias. The request is only sent when logged in. Its
     * response, msgId 1021, updates the row, and handleMsgpackMsg dismisses the progress dialog.
     */
    public void modifyAlias() {
        SLog.i("modifyAlias");
        RenameDialog render = new RenameDialog(ctx, dev.getFinalAlias());
        render.setOnConfirmListener(new RenameDialog.Request() {
            @Override
            public void callback(String alias) {
                if (!MyApp.getIsLogin()) {
                    ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")"
                            + getString(R.string.GLOBAL_NO_NETWORK));
                    return;
                }
                MyApp.wsRequest(new MsgSetCidAliasReq(dev.cid, alias).toBytes());
                mProgressDialog.showDialog(getString(R.string.rename));
            }
        });
        // The dialog is not shown while the activity is finishing, for example after onCreate has
        // called finish for an unknown cid.
        if (!this.isFinishing()) {
            render.setFullScreen(this);
            render.show();
        }
    }

    /**
     * LocationActivity gets the current scene index. The chosen index comes back through
     * SET_MODIFY_SCENE to changedScene.
     */
    public void modifyScene() {
        SLog.i("modifyScene");
        startActivityForResult(
                new Intent(this, LocationActivity.class)
                        .putExtra(ClientConstants.SELECT_INDEX, settings.location),
                SET_MODIFY_SCENE);
    }

    public void devInfo() {
        SLog.i("devInfo");
        startActivity(
                new Intent(ctx, DeviceStateActivity.class).putExtra("CIDINFO",
                        dev.cid));
    }

    /**
     * Wi-Fi setup needs the phone's Wi-Fi on. Otherwise a toast is shown and nothing opens.
     */
    public void devWifi() {
        SLog.i("devWifi");
        if (!wm.isWifiEnabled()) {
            ToastUtil.showFailToast(this, getString(R.string.WIFI_OFF));
            return;
        }
        MtaManager.trackCustomEvent(this, "Wifi_set_clicked", "osType", dev.os + "");
        // A cid that starts with "65" goes straight to SetDoorBellWifi with the whole device
        // record. Any other device is pinged first, and SetCameraWifi opens only if the ping
        // succeeds.
        if (dev.cid.startsWith("65")) {
            startActivityForResult(new Intent(this, SetDoorBellWifi.class).putExtra("CIDINFO", dev), SET_WIFI);
        } else {
            mProgressDialog.showDialog(R.string.LOADING);
            fpingListener(false);
        }
    }

    /**
     * Pings the device and, on success, opens SetCameraWifi. On failure it builds the instructions
     * text. When system is true, which is the re-check after returning from the system Wi-Fi
     * screen, a failure only dismisses the progress dialog, so the settings dialog does not reopen
     * in a loop.
     */
    private void fpingListener(final boolean system) {
        PingDevice ping = new PingDevice(dev.cid);
        ping.setPingListener(new PingDevice.PingListener() {
            @Override
            public void onSuccess(BindUtils.DevicePortrait rsp) {
                SLog.i(rsp.toString());
                mProgressDialog.dismissDialog();
                startActivityForResult(
                        new Intent(ctx, SetCameraWifi.class).putExtra(
                                "CIDINFO", dev), SET_WIFI);
            }

            @Override
            public void onFailed(int nFailedCount) {
                SLog.w("ping " + dev.cid + " timeout!");
                mProgressDialog.dismissDialog();
                if (system) {
                    return;
                }
                int resId;
                StringBuilder sb = new StringBuilder();
                // With net equal to 1, the message names the device's current network, with its
                // double quotes removed.
                if (1 == dev.net) {
                    sb.append(String.format(
                            getString(R.string.setwifi_check1),
                            dev.netName.replaceAll("\"", "")));
                } else {
                    // Otherwise the indicator-light hint is chosen by os first (52 and 62, then
                    // 82), then by the cid prefix "50", with a generic hint as the fallback.
                    if (dev.os == 52 || dev.os == 62) {
                        resId = R.string.DOOR_BLUE_CONSTANTLY;
                    } else if (dev.os == 82) {
                        resId = R.string.CAMERA_BLUE_BLINKING;
                    } else {
                        if (dev.cid.startsWith("50")) {
                            resId = R.string.DOOR_BLUE_BLINKING;
                        } else {
                            resId = R.string.BLUE_BLINKING;
                        }
                    }
                    sb.append(getString(resId));
                    sb.append("\n");
                    // The SSID to join is the os-specific prefix plus the cid from its seventh
                    // character on. For example, a cid of "200000123456" contributes "123456".
                    String ssid = DeviceParamUtil.getSSIDByOS(dev.os)
                            + dev.cid.substring(6);
                    sb.append(String.format(
                            getString(R.string.DEVICES_TIPS_TEXT2), ssid));
                }
                final String msg = sb.toString();
                // The dialog is built through runOnUiThread, so it is created on the main thread
                // whichever thread delivers the ping callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSettingsDialog(msg);
                    }
                });
            }
        });
        ping.start();
    }

    /**
     * The dialog has only an OK button. It opens the system Wi-Fi settings under
     * FROM_WIFI_SETTING, and on return onActivityResult pings again with system set to true.
     */
    private void showSettingsDialog(String msg) {
        final NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.hideNegButton();
        dialog.show(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(
                                Settings.ACTION_WIFI_SETTINGS),
                        FROM_WIFI_SETTING);
            }
        }, null);
    }

    /**
     * Sends both motion-warning and auto-record values. The picker returns both, and changedRecord
     * submits them together as submitSet type 1.
     */
    public void modifyRecordType() {
        startActivityForResult(
                new Intent(ctx, SelectRecordTypeActivity.class).putExtra("warn_enable", settings.warn_enable)
                        .putExtra("auto_record", settings.auto_record)
                        .putExtra("CIDINFO", dev.cid),
                SET_VIDEO_MODEL);
    }

    /**
     * The tag is null until onResume's status lookup has succeeded, so a tap before that does
     * nothing.
     */
    public void openCloudService() {
        if (lyCloud.getTag() == null) {
            return;
        }
        // Status 0 starts activation in place. On success the row switches to "already opened"
        // with tag 2, so a later tap takes the normal path below.
        if ((int) lyCloud.getTag() == 0) {
            Oss.get().activityOssStatus(dev.cid, (aBoolean, integer, s) -> {
                if (aBoolean) {
                    lyCloud.setValueText(R.string.Cloud_Already_opened);
                    lyCloud.setTag(2);
                } else {
                    ToastUtil.showFailToast(this, getString(R.string.cloud_storage_activated_failed));
                }
            });
            return;
        }
        SLog.i("openCloudService");
        // The click is recorded with Oss before the network check, so it is recorded even when the
        // jump below is skipped.
        Oss.getInstance().setClick(dev.cid, "set");
        if (!Oss.getInstance().hasNetWord()) {
            return;
        }
        MtaManager.trackCustomEvent(this, "Function_Settings", "Function_Settings_CloudStorage_Service");
        new OssJumper.OssJumperBuilder(this).setPageType(4).setCid(dev.cid)
                .setTitle(dev.getFinalAlias()).build().jump();
    }

    /**
     * Nothing happens while the device is offline.
     */
    public void openSdcardInfo() {
        if (!DeviceParamUtil.isDevOnLine(dev.net)) {
            return;
        }
        SLog.i("openSdcardInfo");
        // There are three outcomes. With no card (sdcard 0), nothing happens. With a card and err
        // 0, the card info page opens. With a card and a non-zero err, a dialog offers to format
        // it.
        if (dev.sdcard == 0 || dev.err == 0) {
            if (dev.sdcard != 0) {
                startActivity(new Intent(this, SdCardInfoActivity.class).putExtra(
                        "CIDINFO", dev.cid));
            }
        } else {
            final NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.SD_INIT, R.string.CANCEL);
            dialog.show(R.string.SD_INFO_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Online and login are checked again when the user confirms, because either
                    // can change while the dialog is open.
                    if (!DeviceParamUtil.isDevOnLine(dev.net)) {
                        ToastUtil.showFailToast(ctx,
                                getString(R.string.RET_EUNONLINE_CID));
                        return;
                    }
                    if (!MyApp.getIsLogin()) {
                        ToastUtil.showFailToast(ctx,
                                "(-" + MyApp.getMsgID() + ")"
                                        + getString(R.string.GLOBAL_NO_NETWORK));
                        return;
                    }
                    // The row stays disabled with a spinner until the format response (msgId 119)
                    // arrives and handleMsgpackMsg restores it.
                    lySDCard.setEnabled(false);
                    progressBar.setVisibility(android.view.View.VISIBLE);
                    lySDCard.setValueText("");
                    MyApp.wsRequest(new MsgCidSdcardFormat(dev.cid).toBytes());
                    SLog.i("format sdcard... ");
                }
            }, null);
        }
    }

    /**
     * PerspectiveActivity saves its choice to preferences. On return, sendPerspectiveMsg reads it
     * from there, not from the result intent.
     */
    public void modifyPerspective() {
        SLog.i("modifyPerspective");
        startActivityForResult(
                new Intent(this, PerspectiveActivity.class).putExtra("CIDINFO",
                        dev.cid), SET_PERSPECTIVE);
    }

    /**
     * Sends the perspective mode only when the value saved in preferences differs from currentMode
     * and is not -1, the value that means nothing is stored.
     */
    private void sendPerspectiveMsg() {
        int dbMode = PreferenceUtil.getPerspectiveMode(this, dev.cid);
        if (currentMode != dbMode && dbMode != -1) {
            // currentMode is updated before the network check. With no network (type 0) nothing is
            // sent, and later calls compare against the new mode.
            currentMode = dbMode;
            if (NetUtils.getJfgNetType(getApplicationContext()) == 0)
                return;
            // This local variable is named dev and hides the dev field, so the field's cid is
            // reached through this.dev.
            MsgDevGYROCfgSet dev = new MsgDevGYROCfgSet();
            dev.key = "tly";
            dev.callee = this.dev.cid;
            dev.mode = currentMode + "";
            MyApp.wsRequest(dev.toBytes());

            ClientUDP.JFG_MSG_SET_MOUNT_MODE msg = new ClientUDP.JFG_MSG_SET_MOUNT_MODE(
                    this.dev.cid, (byte) currentMode);
            try {
                ClientUDP.getInstance().send(msg.getBytes(),
                        InetAddress.getByName("255.255.255.255"),
                        10008, 3);
            } catch (UnknownHostException e) {
                SLog.d("send mode: " + e.getLocalizedMessage());
            }
            // The success toast appears as soon as the messages are sent, without waiting for a
            // reply. A 1117 reply later confirms the mode and shows its own toast.
            ToastUtil.showSuccessToast(getApplication(), getString(R.string.PWD_OK_2));
        }
    }

    /**
     * The picker opens at the current direction index. changedDirection uses the returned index to
     * look up the directions array.
     */
    public void modifyDirection() {
        SLog.i("ly_direction");
        startActivityForResult(
                new Intent(ctx, BaseSettingActivity.class)
                        .putExtra(ClientConstants.SELECT_INDEX,
                                settings.direction).putExtra("type", "direction"),
                SET_DIRECTION);
    }

    /**
     * speed is 1-based and the picker index is 0-based, hence the minus one. Until the 549 query
     * fills speed, it is -1.
     */
    public void modifyShakingSpeed() {
        SLog.i("shaking_speed");
        startActivityForResult(
                new Intent(ctx, BaseSettingActivity.class)
                        .putExtra(ClientConstants.SELECT_INDEX,
                                speed - 1).putExtra("type", "shaking_speed"),
                SET_SHAKING_SPEED);
    }

    /**
     * A warning dialog comes first. Only "carry on" opens TimeZoneActivity, which gets
     * DEFAULT_TIMEZONE as the current position.
     */
    public void modifyTimezone() {
        SLog.i("modifyTimezone");
        MtaManager.trackCustomEvent(this, MTATAG, getString(R.string.SETTING_TIMEZONE));
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.CARRY_ON, R.string.CANCEL);
        dialog.show(R.string.TIMEZONE_INFO, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MtaManager.trackCustomEvent(ctx, "Timezone_clicked", "osType", dev.os + "");
                Intent intent = new Intent(ctx,
                        TimeZoneActivity.class).putExtra("TIMEZONE_SET_POS", DEFAULT_TIMEZONE).putExtra("CIDINFO",
                        dev.cid);
                startActivityForResult(intent, SET_TIMEZONE);
            }
        }, null);
    }

    /**
     * The first-use red dot is cleared, and the flag stored, before the picker opens. The picker
     * gets the current infrared type, which the 524 query fills.
     */
    public void changeInfraredType() {
        PreferenceUtil.setFirstInfrared(ctx, false);
        lyInfrared.showRedDot(false);
        startActivityForResult(
                new Intent(this, InfraferSelectActivity.class)
                        .putExtra("type", infraferType),
                SET_INFRAFER);
    }

    /**
     * Each switch writes its new state into settings as 1 or 0, then sends it with its own
     * submitSet type code: 4 for LED, 7 for voltage, 6 for mobile data.
     */
    public void addChangeListener() {
        lyLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SLog.i("changeLedListener: " + arg1);
                MtaManager.trackCustomEvent(ctx, MTATAG, getString(R.string.LED));
                settings.led = lyLed.isChecked() ? 1 : 0;
                submitSet(4);
            }

        });
        lyVoltage
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        SLog.i("modifyVoltageListener: " + arg1);
                        MtaManager.trackCustomEvent(ctx, MTATAG, getString(R.string.HZ_VOTE));
                        settings.isNTSC = lyVoltage.isChecked() ? 1 : 0;
                        submitSet(7);
                    }

                });
        lyMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SLog.i("changeMobileListener: " + arg1);
                MtaManager.trackCustomEvent(ctx, MTATAG, getString(R.string.MOBILE_DATA));
                settings.isMobile = lyMobile.isChecked() ? 1 : 0;
                submitSet(6);
            }
        });
    }

    /**
     * The button texts are passed as CANCEL then DELETE, so the delete handler is the third
     * argument of show. The unbind response is msgId 1019, and the preview cache for this phone
     * and cid is cleared as soon as the request is sent.
     */
    public void delDevice() {
        SLog.i("delDevice");
        final NotifyDialog dialog = new NotifyDialog(ctx);
        dialog.setButtonText(R.string.CANCEL, R.string.DELETE);
        dialog.setNegRedTheme(R.drawable.bg_dialogdel_selector,
                getResources().getColor(R.color.mycount_not_set));
        dialog.show(String.format(getString(R.string.SURE_DELETE_1), dev.getFinalAlias()), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MtaManager.trackCustomEvent(ctx, "deleteDeviceClicked", "osType", dev.os + "");
                if (!MyApp.getIsLogin()) {
                    ToastUtil.showFailToast(ctx, "(-" + MyApp.getMsgID() + ")"
                            + getString(R.string.GLOBAL_NO_NETWORK));
                    return;
                }
                mProgressDialog.showDialog(getString(R.string.DELETEING));
                MyApp.wsRequest(RequestMessage.getMsgUnbindCidReq(dev.cid)
                        .toBytes());
                MyImageLoader
                        .clearVideoPreviewCache(PreferenceUtil
                                .getBindingPhone(ctx) + dev.cid);
            }
        });
    }

    /**
     * The status is kept as the row tag for openCloudService. 0 shows the activation prompt, 1
     * means not purchased, 3 means expired, and any other value means already opened.
     */
    public void setOssValue(CloudStatus ossStatus) {
        lyCloud.setTag(ossStatus.service_status);
        if (ossStatus.service_status == 0) {
            lyCloud.setValueText(R.string.cloud_storage_activated_setting);
        } else if (ossStatus.service_status == 1) {
            lyCloud.setValueText(R.string.Cloud_Not_purchased);
        } else if (ossStatus.service_status == 3) {
            lyCloud.setValueText(R.string.Expired);
        } else {
            lyCloud.setValueText(R.string.Cloud_Already_opened);
        }
    }

    /**
     * Only os 4 is asked whether it has a mobile data module. The 1088 response shows or hides the
     * mobile row and its tip.
     */
    private void checkSimCard() {
        if (dev.os == 4) {
            MyApp.wsRequest(new MsgDeviceHasMobileReq(dev.cid).toBytes());
        }
    }

    /**
     * Rows are shown or hidden by os, using either PropertiesLoader properties or DeviceParamUtil
     * checks. The cloud row also needs a minimum firmware version.
     */
    private void initView() {
        int os = dev.os;
        lyWifi.setVisibility(loader.hasProperty(os, "WIFI") ? View.VISIBLE : View.GONE);
        checkSimCard();
        lyWired.setVisibility(loader.hasProperty(os, "WIREDMODE") ? View.VISIBLE : View.GONE);
        lyAutoRecord.setVisibility(loader.hasProperty(os, "AUTORECORD") ? View.VISIBLE : View.GONE);
        if (DeviceParamUtil.hasCloudStorage(os) && DeviceParamUtil.overMinCloudStorageVersion(dev.os, dev.version)) {
            lyCloud.setVisibility(View.VISIBLE);
        } else {
            lyCloud.setVisibility(View.GONE);
        }
        lySDCard.setVisibility(DeviceParamUtil.hasSDCard(os) ? View.VISIBLE : View.GONE);
        // The SD tip is made visible whenever the SD row is. initSDState, called next, may hide it
        // again when there is no card.
        if (lySDCard.getVisibility() == View.VISIBLE) {
            sdcardTip.setVisibility(View.VISIBLE);
        }
        initSDState();
        lyPerspective.setVisibility(loader.hasProperty(os, "VIEWANGLE") ? View.VISIBLE : View.GONE);
        lyDirection.setVisibility(loader.hasProperty(os, "HANGUP") ? View.VISIBLE : View.GONE);
        lyTimezone.setVisibility(loader.hasProperty(os, "TZ") ? View.VISIBLE : View.GONE);
        lyLed.setVisibility(loader.hasProperty(os, "LED") ? View.VISIBLE : View.GONE);
        lyVoltage.setVisibility(DeviceParamUtil.isLowVoltage(os) ? View.VISIBLE : View.GONE);
        shakingSpeed.setVisibility(hasRemoteControl ? View.VISIBLE : View.GONE);
        if (lyVoltage.getVisibility() == View.VISIBLE) {
            tvVoltageTip.setVisibility(View.VISIBLE);
        }
        initWechatRecv();
        initInfrared();
        // The face-control data point (532) is queried only for devices that have the feature. The
        // row is hidden otherwise.
        if (hasFaceControl) {
            querySingleDp(faceControlView, 532, null);
        }
        findViewById(R.id.face_control).setVisibility(hasFaceControl ? View.VISIBLE : View.GONE);
    }

    /**
     * A default text is shown before the asynchronous 524 query. The query result replaces it and
     * sets infraferType. An exception from setting up the query is only printed.
     */
    private void initInfrared() {
        if (loader.hasProperty(dev.os, "INFRARED_SWITCH")) {
            lyInfrared.setVisibility(View.VISIBLE);
            lyInfrared.showRedDot(PreferenceUtil.getFirstInfrared(ctx));
            lyInfrared.setValueText(R.string.Tap1_Camera_Video_Auto);
            SLog.i("未查询之前给红外个默认值： " + lyInfrared.value.getText().toString());
            try {
                querySingleDp(lyInfrared, 524, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lyInfrared.setVisibility(View.GONE);
        }
    }

    /**
     * Can run twice: from onCreate with cached account info, and again after the 1025 account
     * response. The change-WeChat row appears only when a WeChat openid is present, and the switch
     * starts on only in that case.
     */
    private void initWechatRecv() {
        if (DeviceParamUtil.showWechatRecv(this, dev.os)) {
            findViewById(R.id.ll_wechat_recv).setVisibility(View.VISIBLE);
            changeWechat.setVisibility(TextUtils.isEmpty(mAccountInfo.wechatOpenid) ? View.GONE : View.VISIBLE);
            wechatRecv.showRedDot(PreferenceUtil.getFistWeChatRecv(ctx));
            wechatRecv.setSwitchState(!TextUtils.isEmpty(mAccountInfo.wechatOpenid), false);
            wechatRecv.setBottomLinePadding(changeWechat.getVisibility() == View.VISIBLE ? 15 : 0);
            // Acting on ACTION_DOWN lets the first touch clear the red dot and check the binding
            // before the switch toggles.
            wechatRecv.tb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        PreferenceUtil.setFirstWechatRecv(ctx, false);
                        wechatRecv.showRedDot(false);
                        // Returning true consumes the touch. When WeChat is not bound, the switch
                        // does not flip and the bind tips page opens instead.
                        if (!bindWechat())
                            return true;
                    }
                    return false;
                }
            });
            // Each toggle writes data point 523 as a packed boolean. The toast shows only when the
            // write succeeds, and an error is logged. A packing failure is printed.
            wechatRecv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MtaManager.trackCustomEvent(ctx, "weChatClicked", "enable", isChecked ? "on" : "off");
                    try {
                        Disposable subscribe = DPManager.get().getTargetObservable(DPManager.get().setSingleDP(
                                dev.cid, 523L, MsgPackUtils
                                        .pack(isChecked)))
                                .subscribe(header -> {
                                    ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                                }, throwable -> SLog.e(throwable.toString()));
                        addDisposable(subscribe);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            changeWechat.setOnClickListener(new DeBouncedOnClickListener(500L) {
                @Override
                public void onDeBouncedClick(View v) {
                    startActivity(new Intent(ctx, ChangeWechatActivity.class));
                }
            });
        }
    }

    /**
     * 未绑定微信时打开绑定提示页并返回 false
     */
    private boolean bindWechat() {
        // Returns true when the switch is already on, so the user can always turn it off whatever
        // the binding state.
        if (wechatRecv.isChecked() || !TextUtils.isEmpty(mAccountInfo.wechatOpenid)) {
            return true;
        }
        startActivity(new Intent(this, BindWechatTipsActivity.class));
        return false;
    }

    /**
     * Last known perspective mode. 0 is shown as overlook and any other value as front.
     */
    int currentMode;
    private PropertiesLoader loader;
    /**
     * 1-based shaking speed read from data point 549. It stays -1 until that query succeeds.
     */
    private int speed = -1;
    /**
     * Push type as the device stores it (0 to 2), not the picker index. See temperaturePush for
     * the mapping.
     */
    private int temperaturePushValue = 0;
    /**
     * Temperature threshold in the user's chosen display unit (°F or °C). The device value itself
     * is always in Celsius.
     */
    private float oldTemperatureRange = 0;
    ConfigItemLayout lyAlias;
    ConfigItemLayout lyScene;
    ConfigItemLayout lyDevInfo;
    ConfigItemLayout lyWifi;
    ConfigItemLayout lyWired, lyAutoRecord;
    ConfigItemLayout lyCloud, lySDCard;
    ConfigItemLayout changeWechat, shakingSpeed;
    ConfigItemLayout temperaturePushTypeView, temperatureRangeView;
    ConfigItemLayout faceControlView;
    private boolean hasRemoteControl = false;
    private boolean hasFaceControl = false;
    private boolean hasTemperatureControl = false;

    ConfigItemLayout lyPerspective;
    ConfigItemLayout lyDirection;
    ConfigItemLayout lyTimezone;
    ConfigItemLayout lyMobile;
    ConfigItemLayout lyLed;
    ConfigItemLayout lyVoltage;
    ConfigItemLayout lyInfrared;
    ConfigItemLayout wechatRecv;
    TextView sdcardTip;
    TextView tvNetTip;
    TextView tvVoltageTip;
    ProgressBar progressBar;

    /**
     * The device config currently shown. It comes from the cache, then from the 1059 response. The
     * change methods edit it in place before calling submitSet.
     */
    MsgDeviceConfig settings;
    /**
     * Cache key for this cid's config, used both to read it in initData and to save it in the 1059
     * and 1057 handlers.
     */
    private String key;
    private NotifyDialog notifyDlg;
    AccountInfo mAccountInfo;
    /**
     * Display arrays loaded once in initData. directions, speeding and temperatureArray are
     * indexed by direction, speed minus one, and picker index.
     */
    private String[] directions = null;
    private String[] speeding = null;
    private String[] temperatureArray = null;
    /**
     * The device record shown. Push handlers in handleMsgpackMsg update its sdcard, err, net,
     * netName, version, alias and vid.
     */
    private MsgCidData dev;

    /**
     * Request codes for startActivityForResult. Each one selects a case in onActivityResult.
     */
    private static final int SET_WIFI = 1;
    private static final int SET_DIRECTION = 2;
    private static final int SET_TIMEZONE = 3;
    private static final int SET_VIDEO_MODEL = 4;
    private static final int SET_MODIFY_SCENE = 5;
    private static final int SET_PERSPECTIVE = 6;
    private static final int FROM_WIFI_SETTING = 7;
    private static final int SET_INFRAFER = 8;
    private static final int SET_SHAKING_SPEED = 9;
    private static final int SET_TEMPERATURE_PUSH_TYPE = 16;
    private static final int SET_TEMPERATURE_RANGE = 17;
    /**
     * Infrared mode last read from data point 524 or chosen in the picker. 1 shows as off, 2 as
     * on, and anything else as auto.
     */
    private int infraferType;
    /**
     * TimeZoneActivity returns a position. changedTimezone compares it with this value to skip an
     * unchanged choice.
     */
    private int DEFAULT_TIMEZONE = -1;//默认时区在数组中的位置

    /**
     * Same values as View.GONE and View.VISIBLE. handleMsgpackMsg uses these local copies.
     */
    private static final int GONE = 8;
    private static final int VISIBLE = 0;

    private WifiManager wm;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request other than FROM_WIFI_SETTING is ignored unless the result is RESULT_OK. The
        // return from the system Wi-Fi screen is handled whatever its result code.
        if (resultCode != RESULT_OK && requestCode != FROM_WIFI_SETTING)
            return;
        switch (requestCode) {
            case SET_WIFI:
                // After the Wi-Fi setup flow, this screen closes and hands the caller a
                // "unbindcid" handler extra.
                setResult(RESULT_OK, getIntent().putExtra("handler", "unbindcid"));
                finish();
                break;
            case SET_DIRECTION:
                // The current direction is the default, so a missing extra gives no change.
                changedDirection(data.getIntExtra(
                        ClientConstants.SELECT_INDEX, settings.direction));
                break;
            case SET_TIMEZONE:
                // A missing TimeZoneBean makes changedTimezone return without doing anything.
                changedTimezone(data.getIntExtra("timezone", -1),
                        (TimeZoneBean) data.getSerializableExtra("TimeZoneBean"));
                break;
            case SET_VIDEO_MODEL:
                int autoRecord = data.getIntExtra("auto_record",
                        settings.auto_record);
                int ignoredType = data.getIntExtra("warn_enable",
                        settings.warn_enable);
                changedRecord(autoRecord, ignoredType);
                break;
            case SET_MODIFY_SCENE:
                changedScene(data.getIntExtra(ClientConstants.SELECT_INDEX,
                        settings.location));
                break;
            case SET_PERSPECTIVE:
                sendPerspectiveMsg();
                break;
            case FROM_WIFI_SETTING:
                mProgressDialog.showDialog(R.string.LOADING);
                fpingListener(true);
                break;
            case SET_INFRAFER:
                // When the picker returns the same type, nothing is sent.
                int type = data.getIntExtra("type", infraferType);
                if (type == infraferType) {
                    return;
                }
                infraferType = type;
                lyInfrared.setValueText(type == 1 ? R.string.MAGNETISM_OFF : type == 2 ? R.string.OPEN : R.string.Tap1_Camera_Video_Auto);
                SLog.i("设置红外开关为：" + type + " ," + lyInfrared.value.getText().toString());
                ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                try {
                    // The data point write is not subscribed here, and the success toast has
                    // already been shown before sending.
                    DPManager.get().setSingleDP(dev.cid, 524L, MsgPackUtils.pack(type));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SET_SHAKING_SPEED:
                // A missing extra gives -1, which changeShakingSpeed then uses as an array index.
                int pos = data.getIntExtra(ClientConstants.SELECT_INDEX, -1);
                changeShakingSpeed(pos);
                break;
            case SET_TEMPERATURE_PUSH_TYPE:
                int type1 = data.getIntExtra(ClientConstants.SELECT_INDEX, 0);
                changeTemperaturePushType(type1);
                break;
            case SET_TEMPERATURE_RANGE:
                // The threshold falls back to 37.3 when the extra is missing.
                float range = data.getFloatExtra(ClientConstants.SETTING_EDIT_TEXT, 37.3f);
                changeTemperatureRange(range);
                break;
        }
    }

    /**
     * Stores the new zone id in settings, shows its name, remembers the position, and sends
     * submitSet type 3.
     */
    private void changedTimezone(int pos, TimeZoneBean timezoneBean) {
        if (pos == DEFAULT_TIMEZONE || timezoneBean == null) return;
        settings.timezonestr = timezoneBean.getTimezoneid();
        lyTimezone.setValueText(timezoneBean.getTimezonename());
        DEFAULT_TIMEZONE = pos;
        submitSet(3);
    }

    /**
     * Skips only when both values are unchanged. Otherwise both are stored, the record text is
     * redrawn, and the change goes out as submitSet type 1.
     */
    private void changedRecord(int recordType, int ignoredType) {
        if (settings.auto_record == recordType
                && settings.warn_enable == ignoredType)
            return;
        settings.auto_record = recordType;
        settings.warn_enable = ignoredType;
        setRecordText(recordType);
        submitSet(1);
    }

    /**
     * The picker index is also the direction value. Index 0 shows directions[0] and sends
     * direction 0 with submitSet type 2.
     */
    private void changedDirection(int pos) {
        if (pos == settings.direction)
            return;
        lyDirection.setValueText(directions[pos]);
        settings.direction = pos;
        submitSet(2);
    }

    /**
     * Turns the 0-based index back into a 1-based speed. For example, picker index 2 sends speed 3
     * and shows speeding[2]. speed is updated only after the write succeeds.
     */
    private void changeShakingSpeed(int pos) {
        if (pos + 1 == speed) {
            return;
        }
        setDpData(549, shakingSpeed, pos + 1, speeding[pos]);
    }

    /**
     * Maps picker indexes back to device values: index 0 sends 0, index 1 sends 2, and index 2
     * sends 1. Each case first compares the device value it would send with temperaturePushValue,
     * and skips the request when they match. The label is always temperatureArray at the picker
     * index.
     */
    private void changeTemperaturePushType(int type) {
        switch (type) {
            case 0:
                if (type == temperaturePushValue) {
                    return;
                }
                setDpData(554, temperaturePushTypeView, type, temperatureArray[type]);
                break;
            case 1:
                if (type + 1 == temperaturePushValue) {
                    return;
                }
                setDpData(554, temperaturePushTypeView, 2, temperatureArray[type]);
                break;
            case 2:
                if (type - 1 == temperaturePushValue) {
                    return;
                }
                setDpData(554, temperaturePushTypeView, 1, temperatureArray[type]);
                break;
        }
    }

    /**
     * The device value is always sent in Celsius. For example, an input of 99.14℉ sends (99.14 −
     * 32) / 1.8 = 37.3. The label keeps the unit the user typed in.
     */
    private void changeTemperatureRange(float range) {
        if (oldTemperatureRange == range) {
            return;
        }
        if (PreferenceUtil.getTempeartureUnit()) {
            setDpData(555, temperatureRangeView, (range - 32) / 1.8f, range + "℉");
        } else {
            setDpData(555, temperatureRangeView, range, range + "℃");
        }
    }

    /**
     * Also sets the location-changed flag in preferences, then sends the new index as submitSet
     * type 5.
     */
    private void changedScene(int pos) {
        if (settings.location == pos) {
            return;
        }
        settings.location = pos;
        lyScene.setValueText(JFGDevices.getInstance().getSceneName(pos));
        PreferenceUtil.setLocationisChange(this, true);
        submitSet(5);
    }

    /**
     * Sends a MsgCidSetReq in which only the field group chosen by type carries its settings
     * value. Every other numeric field is sent as -1, and the timezone as an empty string. Nothing
     * is sent when logged out.
     */
    private void submitSet(int type) {
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this,
                    "(-" + MyApp.getMsgID() + ")"
                            + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        MsgCidSetReq req = new MsgCidSetReq();
        req.cid = dev.cid;
        // Type codes: 1 is warn_enable plus auto_record, 2 is direction, 3 is timezone, 4 is led,
        // 5 is location, 6 is isMobile, and 7 is isNTSC.
        req.warn_enable = type == 1 ? settings.warn_enable
                : -1;
        req.warn_begin_time = -1;
        req.warn_end_time = -1;
        req.warn_week = -1;

        req.led = type == 4 ? settings.led : -1;
        req.sound = -1;
        req.direction = type == 2 ? settings.direction : -1;
        req.timezonestr = type == 3 ? settings.timezonestr : "";
        req.sound_long = -1;
        req.sensitivity = -1;
        req.auto_record = type == 1 ? settings.auto_record
                : -1;
        req.location = type == 5 ? settings.location : -1;
        req.isMobile = type == 6 ? settings.isMobile : -1;
        req.isNTSC = type == 7 ? settings.isNTSC : -1;
        MyApp.wsRequest(req.toBytes());
        SLog.i("set dev: " + req.toString());
    }

    /**
     * With motion warning off, the text is blank whatever the mode. With it on, text is shown only
     * when sdcard is exactly 1. Mode 0 also needs err 0 and isSomeoneMode(cid, 1) to be false,
     * mode 1 needs err 0, and mode 2 is always shown.
     */
    private void setRecordText(int autoRecord) {
        if (settings.warn_enable == 0) {
            lyAutoRecord.setValueText("");// 未开启移动侦测 默认显示
            return;
        }
        SLog.i(" record type: " + autoRecord);
        String text = "";
        if (dev.sdcard == 1) {
            switch (autoRecord) {
                case 0:
                    if (dev.sdcard != 0 && dev.err == 0 && !JFGDevices.getInstance().isSomeoneMode(dev.cid, 1)) {
                        text = getString(R.string.RECORD_MODE);
                    }
                    break;
                case 1:
                    if (dev.sdcard != 0 && dev.err == 0) {
                        text = getString(R.string.RECORD_MODE_1);
                    }
                    break;
                case 2:
                    text = getString(R.string.RECORD_MODE_2);
                    break;
            }
        }
        lyAutoRecord.setValueText(text);
    }

    /**
     * Reuses one dialog that has no negative button, created on first use. A new message is
     * dropped while that dialog is still showing.
     */
    void showNotify(String msg, int ret) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        if (notifyDlg.isShowing())
            return;
        notifyDlg.show(msg, ret);
    }

    /**
     * Called for a failed 1059 config response. It dismisses the progress dialog and toasts the
     * server message.
     */
    public void onError(String msg) {
        mProgressDialog.dismissDialog();
        ToastUtil.showFailToast(this, msg);
    }

    /**
     * Posted to the row so the text changes on the UI thread. It uses the same 0 means overlook
     * rule as setValues.
     */
    private void updateMode(final int m) {
        lyPerspective.post(new Runnable() {
            @Override
            public void run() {
                lyPerspective.setValueText(m == 0 ? R.string.Tap1_Camera_Overlook
                        : R.string.Tap1_Camera_Front);
            }
        });
    }

    /**
     * With a card present, err 0 shows the normal state and a non-zero err shows the formatted
     * error code. Either way the row stays enabled so the format dialog can open. With no card,
     * the row is disabled.
     */
    private void initSDState() {
        setRecordText(settings.auto_record);
        if (dev.sdcard == 1) {
            if (dev.err == 0) {
                lySDCard.setValueText(R.string.SD_NORMAL);
                lySDCard.value.setTextColor(getResources().getColor(
                        R.color.normal_text));
                sdcardTip.setText(R.string.SD_INFO);
                sdcardTip.setVisibility(android.view.View.VISIBLE);
                lySDCard.setEnabled(true);
            } else {
                lySDCard.setValueText(String.format(
                        getString(R.string.SD_INIT_ERR), dev.err));
                lySDCard.value.setTextColor(getResources().getColor(
                        R.color.mycount_not_set));
                sdcardTip.setText(R.string.VIDEO_SD_DESC);
                sdcardTip.setVisibility(android.view.View.VISIBLE);
            }
            // Re-enables the row for both card states, including the error state, so a card with
            // an error can still open the format dialog.
            lySDCard.setEnabled(true);
            lySDCard.setClickable(true);
        } else {
            lySDCard.setValueText(R.string.SD_NO);
            lySDCard.value.setTextColor(getResources().getColor(
                    R.color.normal_text));
            sdcardTip.setVisibility(android.view.View.GONE);
            lySDCard.setEnabled(false);
            lySDCard.setClickable(false);
        }

        // A wipe flagged within the last 120 000 ms keeps the spinner showing and the row
        // disabled. For example, a wipe started 90 s ago still shows progress, while one started
        // 150 s ago does not.
        boolean isWiping = PreferenceUtil.getWipeSdcardState(ctx, dev.cid);
        long wipeTime = PreferenceUtil.getWipeSdcardTime(ctx, dev.cid);
        boolean hasWipe = (System.currentTimeMillis() - wipeTime) < 120 * 1000;
        if (isWiping && hasWipe) {
            progressBar.setVisibility(android.view.View.VISIBLE);
            lySDCard.setValueText("");
            lySDCard.setEnabled(false);
        } else {
            lySDCard.setEnabled(true);
        }
    }

    /**
     * The arrays are loaded only when null. Cached settings or an empty config fill settings right
     * away, and the fresh config comes back later as msgId 1059.
     */
    private void initData() {
        if (directions == null)
            directions = getResources().getStringArray(R.array.video_direction);
        if (speeding == null)
            speeding = getResources().getStringArray(R.array.shaking_speed);
        if (temperatureArray == null)
            temperatureArray = getResources().getStringArray(R.array.temperature_push_type);

        key = CacheUtil.getMSG_VIDEO_CONFIG_KEY(dev.cid);
        settings = (MsgDeviceConfig) CacheUtil.readObject(key);
        if (null == settings)
            settings = new MsgDeviceConfig();

        MyApp.wsRequest(new MsgCidGetReq(dev.cid).toBytes());
    }


    /**
     * Replaces settings with the server config and redraws every row from it.
     */
    public void onSuc(MsgDeviceConfig rsp) {
        mProgressDialog.dismissDialog();
        this.settings = rsp;
        setValues();
    }

    /**
     * Redraws every row from dev and settings, then starts the data point queries for WeChat (os
     * 52 and 62 only), shaking speed, and temperature, depending on the capability flags.
     */
    private void setValues() {
        SLog.i(settings.toString());
        lyAlias.setValueText(dev.getFinalAlias());
        lyScene.setValueText(JFGDevices.getInstance().getSceneName(
                settings.location));
        lyDevInfo.setValueText(dev.version);
        boolean isNewVersion = DeviceParamUtil.showFirmwareUpgrade(dev.os, dev.share_account) && DeviceUpgradeManager.getInstance().isNewCidVersion(dev.cid);
        lyDevInfo.showRedDot(isNewVersion);
        // The mobile switch shows on only when the setting is 1 and the device is currently on
        // network type 3.
        lyMobile.setSwitchState(settings.isMobile == 1 && dev.net == 3, false);
        lyVoltage.setSwitchState(settings.isNTSC == 1, false);
        lyLed.setSwitchState(settings.led == 1, false);
        // When the wired row is shown and the device reports net 10, the Wi-Fi row shows "not
        // connected" and is disabled.
        if (lyWired.getVisibility() == View.VISIBLE && dev.net == 10) {
            lyWifi.setValueText(R.string.DOOR_NOT_CONNECT);
            lyWifi.setEnabled(false);
        } else {
            lyWifi.setValueText(dev.netName);
            lyWifi.setEnabled(true);
        }
        lyWired.setValueText(dev.net == 10 ? R.string.WIRED_MODE_CONNECTED : R.string.DOOR_NOT_CONNECT);
        lyLed.setSwitchState(settings.led == 1, false);

        lyMobile.setSwitchState(settings.isMobile == 1 && dev.net == 3, false);
        lyVoltage.setSwitchState(settings.isNTSC == 1, false);

        // Only directions 0 and 1 have labels. Any other value leaves the row blank, as set a few
        // lines below.
        if (settings.direction == 0 || settings.direction == 1) lyDirection.setValueText(directions[settings.direction]);
        lyTimezone.setValueText(TimeZoneUtils.getLocalTimeZoneName(this, settings.timezonestr));
        setRecordText(settings.auto_record);
        if (settings.direction == 0 || settings.direction == 1) {
            lyDirection.setValueText(directions[settings.direction]);
        } else {
            lyDirection.setValueText("");
        }
        lyTimezone.setValueText(TimeZoneUtils.getLocalTimeZoneName(this, settings.timezonestr));
        lyPerspective.setValueText(currentMode == 0 ? R.string.Tap1_Camera_Overlook
                : R.string.Tap1_Camera_Front);

        // Only os 52 and 62 query the WeChat data point here. Other devices show the switch from
        // the account binding alone.
        if (dev.os == 52 || dev.os == 62) {
            querySingleDp(wechatRecv, 523, null);
        }
        if (hasRemoteControl) {
            querySingleDp(shakingSpeed, 549, speeding);
        }
        temperaturePushTypeView.setVisibility(hasTemperatureControl ? View.VISIBLE : View.GONE);
        temperatureRangeView.setVisibility(hasTemperatureControl ? View.VISIBLE : View.GONE);
        if (hasTemperatureControl) {
            querySingleDp(temperaturePushTypeView, 554, temperatureArray);
            querySingleDp(temperatureRangeView, 555, null);
        }
    }

    /**
     * Queries one data point for this cid and decodes the first value in its list according to
     * dpid. The array argument supplies labels for 549 and 554. The subscription is added with
     * addDisposable, and errors are only logged.
     */
    private void querySingleDp(ConfigItemLayout layout, final int dpid, String[] array) {
        Disposable disGuide = DPManager
                .get()
                .getTargetObservable(DPManager.get().querySingleDP(dev.cid, dpid, now()))
                .subscribe(header -> {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    // When the value is missing, 554 shows the first label and 555 shows a default
                    // of 37.3℃, or its Fahrenheit form 99.14℉ (37.3 × 1.8 + 32). Other data points
                    // keep whatever the row already shows.
                    if (rsp.map.isEmpty() || rsp.map.get(dpid).isEmpty()) {
                        if (dpid == 554) {
                            layout.setValueText(array[0]);
                        } else if (dpid == 555) {
                            if (PreferenceUtil.getTempeartureUnit()) {
                                layout.setValueText("99.14℉");
                                oldTemperatureRange = 99.14f;
                            } else {
                                layout.setValueText("37.3℃");
                                oldTemperatureRange = 37.3f;
                            }
                        }
                        return;
                    }
                    switch (dpid) {
                        case 523:
                            // The stored boolean is shown only when WeChat is bound. Without an
                            // openid the switch stays off.
                            layout.setSwitchState(TextUtils.isEmpty(mAccountInfo.wechatOpenid) ? false : MsgPackUtils.unpackBoolean(
                                    rsp.map.get(523).get(0).value), false);
                            break;
                        case 524:
                            int type = MsgPackUtils.unpackInt(rsp.map.get(524).get(0).value);
                            layout.setValueText(type == 1 ? R.string.MAGNETISM_OFF :
                                    type == 2 ? R.string.OPEN : R.string.Tap1_Camera_Video_Auto);
                            infraferType = type;
                            SLog.i("查到的红外开关为：" + type + " ," + lyInfrared.value.getText().toString());
                            break;
                        case 549:
                            int value = MsgPackUtils.unpackInt(rsp.map.get(549).get(0).value);
                            // The value is 1-based, so speed 1 shows array[0].
                            layout.setValueText(array[value - 1]);
                            speed = value;
                            break;
                        case 532:
                            // Data point 532 holds a two-integer array, shown as "first/second". A
                            // null value shows blank text.
                            if (MsgPackUtils.unpackValue(rsp.map.get(532).get(0).value) == null) {
                                layout.setValueText("");
                            } else {
                                int value2 = MsgPackUtils.unpackValue(rsp.map.get(532).get(0).value)
                                        .asArrayValue().get(0).asIntegerValue().getInt();
                                int value3 = MsgPackUtils.unpackValue(rsp.map.get(532).get(0).value)
                                        .asArrayValue().get(1).asIntegerValue().getInt();
                                layout.setValueText(value2 + "/" + value3);
                            }
                            break;
                        case 554:
                            int type1 = MsgPackUtils.unpackInt(rsp.map.get(554).get(0).value);
                            // The same device-to-label mapping as temperaturePush: value 1 shows
                            // label 2, and value 2 shows label 1. The raw device value is kept,
                            // both here and in preferences.
                            switch (type1) {
                                case 0:
                                    layout.setValueText(array[type1]);
                                    break;
                                case 1:
                                    layout.setValueText(array[2]);
                                    break;
                                case 2:
                                    layout.setValueText(array[1]);
                                    break;
                            }
                            temperaturePushValue = type1;
                            PreferenceUtil.setTempearturePushType(type1);
                            break;
                        case 555:
                            // The stored value is Celsius. In Fahrenheit mode both the label and
                            // oldTemperatureRange are converted, for example 37.3 becomes 99.14.
                            float temperatureValue = MsgPackUtils.unpackFloat(rsp.map.get(555).get(0).value);
                            if (PreferenceUtil.getTempeartureUnit()) {
                                oldTemperatureRange = temperatureValue * 1.8f + 32;
                                layout.setValueText(DecimalUtil.decimalformatFahrenheit(temperatureValue) + "℉");
                            } else {
                                oldTemperatureRange = temperatureValue;
                                layout.setValueText(DecimalUtil.decimalformat(temperatureValue) + "℃");
                            }
                            break;
                    }
                }, throwable -> SLog.e(throwable.toString()));
        addDisposable(disGuide);
    }

    /**
     * 设置设备参数
     */
    private void setDpData(int dpId, ConfigItemLayout layout, Object object, String message) {
        // Writes one data point. Only after the write succeeds does it update the row text and
        // refresh the matching cached field, so a failed write leaves the old value for the next
        // change check. A packing failure is printed.
        try {
            Disposable subscribe = DPManager.get().getTargetObservable(DPManager.get()
                    .setSingleDP(dev.cid, dpId, MsgPackUtils.pack(object)))
                    .subscribe(header -> {
                        layout.setValueText(message);
                        ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                        switch (dpId) {
                            case 549:
                                // object here is the 1-based speed passed from changeShakingSpeed;
                                // the cast assumes an Integer was packed.
                                speed = (int) object;
                                break;
                            case 554:
                                temperaturePushValue = (int) object;
                                PreferenceUtil.setTempearturePushType(temperaturePushValue);
                                break;
                            case 555:
                                if (PreferenceUtil.getTempeartureUnit()) {
                                    // object is the Celsius value sent, so in Fahrenheit mode the
                                    // cached threshold is converted back to the display unit.
                                    oldTemperatureRange = (float) object * 1.8f + 32;
                                } else {
                                    oldTemperatureRange = (float) object;
                                }
                                break;
                        }
                    }, throwable -> SLog.e(throwable.toString()));
            addDisposable(subscribe);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles every server message this screen gets, matched by msgId. Most cases first check that
     * the message is for this cid and ignore it otherwise.
     */
    @Override
    public void handleMsgpackMsg(int what, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(what, header);
        // Dismissed for every incoming message, whatever its msgId, which ends the rename, delete
        // and loading dialogs.
        mProgressDialog.dismissDialog();
        RspMsgHeader basic = null;

        // Messages that are not RspMsgHeader leave basic null, and isOk treats a null basic as a
        // failure.
        try {
            basic = (RspMsgHeader) header;
        } catch (Exception ignored) {
        }

        // Any bad cast or null value inside a case is caught here and only logged, so one
        // malformed message does not crash the screen.
        try {
            switch (header.msgId) {
                // An SD card sync for this device updates the card and error fields, then redraws
                // the SD and record rows.
                case 114:
                    MsgSyncSdcard s = (MsgSyncSdcard) header;
                    if (dev.cid.equals(s.caller)) {
                        dev.sdcard = s.sdcard;
                        dev.err = s.err;
                        initSDState();
                    }
                    break;
                case 119:
                    // This is the format result. It ends the spinner that openSdcardInfo started,
                    // toasts success or failure based on err, and stores the new card state.
                    MsgCidSdcardFormatRsp sdr = (MsgCidSdcardFormatRsp) header;
                    if (!dev.cid.equals(sdr.caller)) {
                        return;
                    }
                    int sdcard = sdr.sdcard;
                    int err = sdr.err;
                    String cid = sdr.caller;

                    lySDCard.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    lySDCard.setEnabled(true);

                    ToastUtil.showSuccessToast(this, getString(err == 0 ? R.string.SD_INFO_3 : R.string.SD_ERR_3));
                    // Clearing the wipe flag stops initSDState from bringing the spinner back
                    // within its 120-second window.
                    PreferenceUtil.setWipeSdcardState(ctx, cid, false);
                    dev.sdcard = sdcard;
                    dev.err = err;
                    initSDState();
                    break;
                case 1066: // 推送
                    MsgPush data = (MsgPush) header;
                    if (!data.cid.equals(dev.cid))
                        return;
                    // Only push types 7 and 13 change the card state: 7 sets sdcard to 0 and 13
                    // sets it to 1. initSDState then redraws.
                    if (data.push_type != 7
                            && data.push_type != 13)
                        return;
                    // 推送上来的状态0未插入卡，1插入卡，用来判断录像模式是否可以点击
                    dev.sdcard = data.push_type == 7 ? 0
                            : 1;
                    dev.err = data.err;
                    initSDState();
                    break;
                case 1065: {
                    // An offline notice clears the network fields. For os 4 it also hides the
                    // mobile row and its tip.
                    MsgSyncCidOffline dt = (MsgSyncCidOffline) header;
                    if (dev != null && dt.cid.equals(dev.cid)) {
                        dev.net = 0;
                        dev.netName = "";
                        lyWifi.setValueText("");

                        if (dev.os == 4) {
                            lyMobile.setVisibility(GONE);
                            tvNetTip.setVisibility(GONE);
                        }
                    }
                }
                break;
                case 1064: {
                    // An online notice stores the network and version, asks again about the SIM
                    // for os 4, and redraws the Wi-Fi and wired rows. Net 10 means the wired
                    // connection is shown as connected.
                    MsgSyncCidOnline push = (MsgSyncCidOnline) header;
                    if (!dev.cid.equals(push.cid))
                        return;
                    dev.net = push.net;
                    dev.netName = push.name;
                    checkSimCard();
                    if (!TextUtils.isEmpty(push.version)) {
                        dev.version = push.version;
                        lyDevInfo.setValueText(dev.version);
                    }
                    if (dev.net == 10) {
                        lyWifi.setValueText(R.string.DOOR_NOT_CONNECT);
                    } else {
                        lyWifi.setValueText(dev.netName);
                    }
                    lyWired.setValueText(dev.net == 10 ? R.string.WIRED_MODE_CONNECTED : R.string.DOOR_NOT_CONNECT);
                }
                break;
                case 1019: {
                    // After a successful unbind of this device, both this screen and the video
                    // player are closed. A failure shows the server message.
                    if (!isOk(basic)) {
                        showNotify(basic.msg, basic.ret);
                        return;
                    }
                    MsgUnbindCidRsp msg = (MsgUnbindCidRsp) header;
                    if (msg.cid.equals(dev.cid)) {
                        AppManager.getAppManager().finishActivity(
                                DeviceSettingActivity.class);
                        AppManager.getAppManager().finishActivity(
                                PlayerVideoActivity.class);
                    }
                }
                break;
                case 1059:
                    // A successful config response for this cid is cached under key, then drawn
                    // through onSuc.
                    if (!isOk(basic)) {
                        onError(basic.msg);
                        return;
                    }

                    MsgDeviceConfig d1 = (MsgDeviceConfig) header;
                    if (d1.cid.equals(dev.cid)) {
                        SLog.i("save settings.....");
                        CacheUtil.saveObject(d1, key);
                        onSuc(d1);
                    }
                    break;
                case 1057: {
                    // A successful reply to submitSet saves that config under key and updates
                    // dev.vid. Its other fields are not applied to settings here.
                    if (!isOk(basic)) {
                        ToastUtil.showFailToast(ctx, basic.msg);
                        return;
                    }
                    MsgDeviceConfig d = (MsgDeviceConfig) header;
                    if (d.cid.equals(dev.cid)) {
                        dev.vid = d.vid;
                        CacheUtil.saveObject(d, key);
                        SLog.i(d.toString());
                        ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                    }
                }
                break;
                case 1021: {
                    if (!isOk(basic)) {
                        ToastUtil.showFailToast(ctx, basic.msg);
                    } else {
                        MsgSetCidAliasRsp rsp = (MsgSetCidAliasRsp) header;
                        dev.alias = rsp.alias;
                        //update UI now
                        lyAlias.setValueText(rsp.alias);
                    }
                    // Runs whether or not the rename succeeded: Oss gets the current final alias
                    // and logs in again, and the caller receives an "alias" result.
                    Oss.getInstance().setAlias(dev.getFinalAlias(), dev.cid);
                    Oss.getInstance().login(null);
                    setResult(RESULT_OK, getIntent().putExtra("handler", "alias").putExtra("alias", this.dev.getFinalAlias()));
                }
                break;
                case 1088: {
                    // When the device reports a mobile module, the mobile row and tip are shown,
                    // and the switch is turned on only if the device is on network type 3.
                    if (!isOk(basic)) {
                        ToastUtil.showFailToast(ctx, basic.msg);
                        break;
                    }
                    MsgDeviceHasMobileRsp rsp = (MsgDeviceHasMobileRsp) header;
                    if (rsp.isMobile == 1) {
                        if (dev.net == 3) {
                            lyMobile.setSwitchState(true, false);
                        }
                        lyMobile.setVisibility(VISIBLE);
                        tvNetTip.setVisibility(VISIBLE);
                    } else {
                        lyMobile.setVisibility(GONE);
                        tvNetTip.setVisibility(GONE);
                    }
                }
                break;
                case 1025:
                    // The account response replaces and caches mAccountInfo, then runs
                    // initWechatRecv again so the WeChat rows match the new binding.
                    if (basic.ret == 0) {
                        mAccountInfo = (AccountInfo) header;
                        CacheUtil.saveObject(mAccountInfo, CacheUtil.getMSG_ACCOUNT_KEY());
                        initWechatRecv();
                    }
                    break;
                case 1117:
                    // This is the perspective mode reply. A value that is not all digits, or one
                    // equal to currentMode, is ignored. Otherwise the mode is saved to preferences
                    // under the caller's cid and the row is updated.
                    if (!isOk(basic) || !(header instanceof MsgDevGYROCfgRspTly)) {
                        break;
                    }
                    MsgDevGYROCfgRspTly dev = (MsgDevGYROCfgRspTly) header;
                    if (dev.caller.equals(this.dev.cid)) {
                        if (!TextUtils.isDigitsOnly(dev.value))
                            break;
                        int value = Integer.parseInt(dev.value);
                        if (value == currentMode) {
                            break;
                        }
                        currentMode = value;
                        PreferenceUtil.setPerspectiveMode(ctx, dev.caller,
                                currentMode);
                        updateMode(currentMode);
                        ToastUtil.showSuccessToast(ctx, getString(R.string.PWD_OK_2));
                    }
                    break;
            }
        } catch (Exception e) {
            SLog.e(e.toString());
        }
    }

    /**
     * Success means basic is present and its ret is 0.
     */
    private boolean isOk(RspMsgHeader basic) {
        return basic != null && basic.ret == 0;
    }
}
