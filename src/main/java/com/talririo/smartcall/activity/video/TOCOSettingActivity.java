/*
 * Shows and edits the settings of one camera, identified by the "cid" intent extra. Device-side
 * options (LED, low power, anti-flicker frequency, night scene, flip, record mode, time zone, SD
 * format) are written straight to the device with TOCOPlayer.TOCO_SetConfig on a pool thread,
 * through the shared TOCOPlayerHelper player. Alias, scene/location and unbind go to the server as
 * websocket requests, and their replies arrive in handleMsgpackNotification. The mTocoConfig
 * snapshot starts from the "config" extra and is replaced when loadAllConfig completes after
 * onStart. initViewWithTocoConfig repaints the rows from that snapshot and from DevicePropsManager
 * on resume and after each load.
 */
package com.talririo.smartcall.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.RenameDialog;
import com.talririo.smartcall.activity.video.setting.BaseSettingActivity;
import com.talririo.smartcall.activity.video.setting.LocationActivity;
import com.talririo.smartcall.activity.video.setting.TimeZoneActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.engine.RequestMessage;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.entity.TimeZoneBean;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.entity.msg.req.MsgCidSetReq;
import com.talririo.smartcall.entity.msg.req.MsgSetCidAliasReq;
import com.talririo.smartcall.entity.msg.rsp.MsgSetCidAliasRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.talririo.smartcall.widget.CustomToolbar;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

/**
 * Listens to server replies through AppMsgManager from onCreate to onDestroy, and to player events
 * through TOCOPlayerHelper from onStart to onStop.
 */
public class TOCOSettingActivity extends RootActivity
        implements AppMsgManager.MsgpackNotificationListener, TOCOPlayerHelper.TOCOPlayListener {

    /**
     * The request codes below are passed to startActivityForResult and matched again in
     * onActivityResult to route each child screen's result.
     */
    private static final String TAG = "TOCOSettingActivity";
    private static final int SET_DIRECTION = 0x02;
    private static final int SET_TIMEZONE = 0x03;
    private static final int SET_MODIFY_SCENE = 0x05;
    private static final int SET_RECORD_MODE = 0x06;
    CustomToolbar mToolbar;
    ConfigItemLayout mSceneConfigItemLayout;
    ConfigItemLayout mAliasConfigItemLayout;
    ConfigItemLayout mDeviceInfoConfigLayout;
    ConfigItemLayout mAutoRecordConfigLayout;
    ConfigItemLayout mSdcardConfigLayout;
    ConfigItemLayout mDirectionConfigLayout;
    ConfigItemLayout mTimezoneConfigLayout;
    ConfigItemLayout mInfraredConfigLayout;
    ConfigItemLayout mRedConfigLayout;
    ConfigItemLayout mVoltageConfigLayout;
    ProgressBar mSdcardLoadingBar;
    ConfigItemLayout m110vVoltage;
    ProgressDialogUtil mProgressDialog = null;
    /**
     * Device configuration snapshot; it is replaced on the UI thread by the loadDevInfo callback
     * and read by the click handlers and initViewWithTocoConfig.
     */
    private TOCOConfig mTocoConfig;//设备的配置信息
    private String mCid;
    /**
     * Bound phone read from preferences, passed with the serial to initPlayer.
     */
    private String mUuid;
    /**
     * Device serial from the cid record; it initialises the player and is handed to the SD card
     * info screen.
     */
    private String mDid;
    private TOCOPlayerHelper playerHelper;
    /**
     * Created lazily and reused, so at most one unbind-failure dialog is on screen at a time.
     */
    private NotifyDialog notifyDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the unbind reply close this screen with
        // finishActivity(TOCOSettingActivity.class).
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_toco_video_setting);
        mToolbar = (CustomToolbar) findViewById(R.id.toolbar);
        mAliasConfigItemLayout = (ConfigItemLayout) findViewById(R.id.ly_alias);
        mSceneConfigItemLayout = (ConfigItemLayout) findViewById(R.id.ly_scene);
        mDeviceInfoConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_devinfo);
        mAutoRecordConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_auto_record);
        mSdcardConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_sdcard);
        mDirectionConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_direction);
        mTimezoneConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_timezone);
        mInfraredConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_infrared);
        mRedConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_led);
        mVoltageConfigLayout = (ConfigItemLayout) findViewById(R.id.ly_voltage);
        mSdcardLoadingBar = (ProgressBar) findViewById(R.id.init_sdcard_loading);
        m110vVoltage = (ConfigItemLayout) findViewById(R.id.ly_110v);
        mCid = getIntent().getStringExtra("cid");
        MsgSceneData sceneByCid = DevicePropsManager.getInstance().getSceneByCid(mCid);
        MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(mCid);
        // Both the scene and the cid record are needed to fill the rows. Calling finish() inside
        // onCreate makes Android go straight to onDestroy, so onStart, which uses playerHelper,
        // does not run.
        if (sceneByCid == null || cidDataByCid == null) {
            SLog.e("TOCOSettingActivity: scene data or cid data is null ,finish it. cid os:" + mCid + ",scene data is:" + sceneByCid + ",cid data is:" + cidDataByCid);
            finish();
            return;
        }
        mProgressDialog = new ProgressDialogUtil(this);
        // Initial snapshot handed over by the launching screen; loadDevInfo later overwrites it
        // with fresh device values.
        mTocoConfig = getIntent().getParcelableExtra("config");
        mDid = cidDataByCid.sn;
        mUuid = PreferenceUtil.getBindingPhone(this);
        playerHelper = TOCOPlayerHelper.getInstance();
        Log.e(TAG, "onCreate: " + cidDataByCid);
        // The player must be initialised here, before onStart's loadDevInfo and the setting
        // handlers use playerHelper.getPlayer().
        playerHelper.initPlayer(mDid, mUuid);
        mToolbar.setTitle(R.string.SETTINGS_1);
        mToolbar.setOnBackClickListener(v -> finish());

        // Each switch listener pushes its new state to the device on a pool thread; see the
        // on...Changed handlers below.
        mInfraredConfigLayout.setOnCheckedChangeListener(this::onDeviceInfraredChanged);
        mInfraredConfigLayout.setChecked(false);

        mRedConfigLayout.setOnCheckedChangeListener(this::onDeviceLedChanged);
        mRedConfigLayout.setChecked(false);

        mVoltageConfigLayout.setOnCheckedChangeListener(this::onDeviceLowPowerModeChanged);
        mVoltageConfigLayout.setChecked(false);

        m110vVoltage.setOnCheckedChangeListener(this::on110vVoltageChanged);
        m110vVoltage.setChecked(false);

        mAliasConfigItemLayout.setOnClickListener(this::onDeviceAliasClicked);
        // Opens the location picker with the current scene_id preselected; the chosen index comes
        // back in changedScene under SET_MODIFY_SCENE.
        findViewById(R.id.ly_scene).setOnClickListener(v -> {
            Log.e(TAG, "onSelectSceneClicked: ");
            MsgSceneData scene = DevicePropsManager.getInstance().getSceneByCid(mCid);
            if (scene != null) {
                startActivityForResult(new Intent(this, LocationActivity.class)
                        .putExtra(ClientConstants.SELECT_INDEX, scene.scene_id), SET_MODIFY_SCENE);
            } else
                SLog.e("TOCOSettingActivity:enter location activity error:scene data is null");
        });
        findViewById(R.id.ly_auto_record).setOnClickListener(v -> {
            Log.e(TAG, "onAutoRecordClicked: ");
            // Passes the current rec_on value as "mode"; the returned "select" value is compared
            // with rec_on in changedRecordMode before anything is sent.
            startActivityForResult(new Intent(this, TOCOAutoRecordSettingActivity.class).putExtra("mode",
                    mTocoConfig.rec_on), SET_RECORD_MODE);
        });
        // The time zone row only logs on click.
        findViewById(R.id.ly_timezone).setOnClickListener(v -> {
            Log.e(TAG, "modifyTimezone: ");
        });
        // Deletion is confirmed in a dialog that names the device by its alias. The unbind result
        // arrives later as message 1019.
        findViewById(R.id.delete_device).setOnClickListener(v -> {
            Log.e(TAG, "onDeleteDeviceClicked: ");
            final NotifyDialog dialog = new NotifyDialog(this);
            dialog.setButtonText(R.string.CANCEL, R.string.DELETE);
            dialog.setNegRedTheme(R.drawable.bg_dialogdel_selector, getResources().getColor(R.color.mycount_not_set));
            dialog.show(String.format(getString(R.string.SURE_DELETE_1), getFinalAlias()),
                    null, v1 -> {
                        dialog.dismiss();
                        MtaManager.trackCustomEvent(TOCOSettingActivity.this, "deleteDeviceClicked", "osType", "1010");
                        // When offline, it shows the no-network toast prefixed with the app
                        // message id and sends nothing.
                        if (!MyApp.getIsLogin()) {
                            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                            return;
                        }
                        // The progress dialog stays up until the 1019 reply dismisses it.
                        mProgressDialog.showDialog(getString(R.string.DELETEING));
                        MyApp.wsRequest(RequestMessage.getMsgUnbindCidReq(mCid).toBytes());
                    });
        });
        findViewById(R.id.ly_sdcard).setOnClickListener(v -> {
            // Taps are ignored while the player has no connection to the device.
            if (!playerHelper.isConnected())
                return;
            // Trace: sd_total 0 does nothing; sd_total 32 with sd_stat 0 opens the SD info screen;
            // sd_total 32 with sd_stat 1 offers formatting.
            if (mTocoConfig.sd_total == 0 || mTocoConfig.sd_stat == 0) {
                if (mTocoConfig.sd_total != 0)
                    startActivity(new Intent(this, TOCOSdCardInfoActivity.class).putExtra("CIDINFO", mCid).putExtra("did", mDid));
            } else {
                final NotifyDialog dlg = new NotifyDialog(this);
                dlg.setButtonText(R.string.SD_INIT, R.string.CANCEL);
                dlg.show(R.string.SD_INFO_1, v1 -> {
                    dlg.dismiss();
                    // Connectivity is checked again because the dialog may have stayed open while
                    // the connection dropped.
                    if (!playerHelper.isConnected()) {
                        ToastUtil.showFailToast(this, getString(R.string.RET_EUNONLINE_CID));
                        return;
                    }
                    // The row is disabled and the spinner shown during formatting, and both are
                    // restored in the UI callback whether the format succeeded or failed.
                    mSdcardConfigLayout.setEnabled(false);
                    mSdcardLoadingBar.setVisibility(View.VISIBLE);
                    mSdcardConfigLayout.setValueText("");
                    ThreadPoolUtils.execute(() -> {
                        // Sends value "0" with the sd_format config type. Only a result of exactly
                        // 0 counts as success here.
                        int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), "0", TOCOPlayer.DEVICETYPE.DeviceType_sd_format.ordinal());
                        boolean success = result == 0;
                        runOnUiThread(() -> {
                            mSdcardLoadingBar.setVisibility(View.GONE);
                            mSdcardConfigLayout.setEnabled(true);
                            ToastUtil.showSuccessToast(this, getString(success ? R.string.SD_INFO_3 : R.string.SD_ERR_3));
                        });
                    });
                    SLog.i("format sdcard... ");
                }, null);
            }
        });
        findViewById(R.id.ly_direction).setOnClickListener(v -> {
            if (mTocoConfig == null) return;
            Log.e(TAG, "modifyDirection: " + mTocoConfig.flip_angle);
            // flip_angle 2 maps to index 1 and any other value to 0; changedDirection maps the
            // returned index back (0 to "0", otherwise "2").
            startActivityForResult(new Intent(this, BaseSettingActivity.class)
                    .putExtra(ClientConstants.SELECT_INDEX, mTocoConfig.flip_angle == 2 ? 1 : 0)
                    .putExtra("type", "direction"), SET_DIRECTION);
        });
        findViewById(R.id.ly_devinfo).setOnClickListener(v -> {
            Log.e(TAG, "onDevInfoClicked: ");
            // The whole snapshot is parcelled to the detail screen, so nothing opens until a
            // config exists.
            if (mTocoConfig != null)
                startActivity(new Intent(this, TOCODeviceInfoDetailActivity.class).putExtra("detail", mTocoConfig).putExtra("cid", mCid));
        });
        AppMsgManager.getInstance().addListener(this);
    }

    /**
     * Dismisses the dialog, records the analytics event, then opens TimeZoneActivity with position
     * -1; the pick returns under SET_TIMEZONE.
     */
    private void onTimezoneDialogConfirmed(NotifyDialog dialog, View v) {
        dialog.dismiss();
        MtaManager.trackCustomEvent(this, "Timezone_clicked", "osType", "1010");
        startActivityForResult(new Intent(this, TimeZoneActivity.class).putExtra("TIMEZONE_SET_POS", -1).putExtra("CIDINFO", mCid), SET_TIMEZONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerHelper.addListener(this);
        // Reloads the device config off the UI thread on every start, so returning from a child
        // screen refreshes the values.
        ThreadPoolUtils.execute(this::loadDevInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints from whatever snapshot is held now; the loadDevInfo callback repaints again
        // once fresh values arrive.
        initViewWithTocoConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerHelper.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppMsgManager.getInstance().removeListener(this);
    }

    private void loadDevInfo() {
        // The lambda parameter shadows the field, so the explicit this. assigns the loaded config.
        // The assignment and repaint run on the UI thread.
        playerHelper.loadAllConfig(mTocoConfig -> runOnUiThread(() -> {
            this.mTocoConfig = mTocoConfig;
            initViewWithTocoConfig();
        }), null);
    }

    private String getAlias(String alias, String defaultAlias) {
        // Falls back to the default when the alias is null or empty, e.g. no alias gives the cid
        // itself.
        return TextUtils.isEmpty(alias) ? defaultAlias : alias;
    }

    private void initViewWithTocoConfig() {
        MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(mCid);
        MsgSceneData sceneByCid = DevicePropsManager.getInstance().getSceneByCid(mCid);
        if (cidDataByCid != null)
            mAliasConfigItemLayout.setValueText(getAlias(cidDataByCid.alias, cidDataByCid.cid));
        if (sceneByCid != null)
            mSceneConfigItemLayout.setValueText(sceneByCid.scene_name);
        if (mTocoConfig != null) {
            // flip_angle 0 shows normal; any other value, such as 2, shows 180 degrees.
            mDirectionConfigLayout.setValueText(mTocoConfig.flip_angle == 0 ? R.string.DIRECTION_NORMAL : R.string.DIRECTION_180);
            mTimezoneConfigLayout.setValueText(mTocoConfig.tz);
            // Infrared shows on only for scene 3, the same value onDeviceInfraredChanged sends
            // when switched on.
            mInfraredConfigLayout.setSwitchState(mTocoConfig.scene == 3);
            mRedConfigLayout.setSwitchState(mTocoConfig.led_on, false);
            mVoltageConfigLayout.setSwitchState(mTocoConfig.low_power_mode, false);
            // 60 Hz turns the switch on and 50 Hz turns it off, matching on110vVoltageChanged; any
            // other value leaves the switch as it was.
            if (60 == mTocoConfig.anti_freq) {
                m110vVoltage.setSwitchState(true, false);
            } else if (50 == mTocoConfig.anti_freq) {
                m110vVoltage.setSwitchState(false, false);
            }

            // The SD row is enabled when sd_stat is 0 or a card is present, and shows as normal
            // only when sd_stat is 0.
            mSdcardConfigLayout.setEnabled(mTocoConfig.sd_stat == 0 || mTocoConfig.sd_total != 0);
            mSdcardConfigLayout.setValueText(mTocoConfig.sd_stat == 0 ? R.string.SD_NORMAL : R.string.SD_NO);
        }
    }

    /**
     * Connection changes are ignored here; the SD handler queries isConnected directly instead.
     */
    @Override
    public void onConnectStateChanged(boolean stat) {
    }

    /**
     * The playback callbacks below only log; this screen shows no video.
     */
    @Override
    public void gotIFrameCallback() {
        Log.e(TAG, "gotIFrameCallback: ");
    }

    @Override
    public void recPlayOverCallback() {
        Log.e(TAG, "recPlayOverCallback: ");
    }

    @Override
    public void playAbnormalCallback() {
        Log.e(TAG, "playAbnormalCallback: ");
    }

    /**
     * Sends "1" or "0" with the led_on type; any non-negative result is reported as success.
     */
    void onDeviceLedChanged(CompoundButton view, boolean isChecked) {
        Log.e(TAG, "onDeviceLedChanged: " + isChecked);
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), isChecked ? "1" : "0", TOCOPlayer.DEVICETYPE.DeviceType_led_on.ordinal());
            boolean success = result >= 0;
            ToastUtil.showToast(ContextUtils.getContext(), getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));
            Log.e(TAG, "onDeviceLedChanged,change success:" + result);
        });
    }

    /**
     * Sends "1" or "0" with the low_power_mode type, then toasts on the UI thread; success means
     * result >= 0.
     */
    void onDeviceLowPowerModeChanged(CompoundButton view, boolean isChecked) {
        Log.e(TAG, "onDeviceLowPowerModeChanged: " + isChecked);
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), isChecked ? "1" : "0", TOCOPlayer.DEVICETYPE.DeviceType_low_power_mode.ordinal());
            runOnUiThread(() -> {
                boolean success = result >= 0;
                ToastUtil.showToast(ContextUtils.getContext(), getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));
            });
            Log.e(TAG, "onDeviceLowPowerModeChanged,change success:" + result);
        });
    }

    /**
     * Switch on sends "60" and off sends "50" with the anti_freq type, the same values
     * initViewWithTocoConfig reads back.
     */
    void on110vVoltageChanged(CompoundButton view, boolean isChecked) {
        Log.e(TAG, "on110vVoltageChanged: " + isChecked);
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), isChecked ? "60" : "50", TOCOPlayer.DEVICETYPE.DeviceType_anti_freq.ordinal());
            runOnUiThread(() -> {
                boolean success = result >= 0;
                ToastUtil.showToast(ContextUtils.getContext(), getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));
            });
            Log.e(TAG, "on110vVoltageChanged,change success:" + result);
        });
    }

    /**
     * On sends scene "3" and off sends "0"; success means result >= 0.
     */
    void onDeviceInfraredChanged(CompoundButton view, boolean isChecked) {
        Log.e(TAG, "onDeviceInfraredChanged: " + isChecked);
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), isChecked ? "3" : "0", TOCOPlayer.DEVICETYPE.DeviceType_scene.ordinal());
            runOnUiThread(() -> {
                boolean success = result >= 0;
                ToastUtil.showToast(ContextUtils.getContext(), getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));
            });
            Log.e(TAG, "onDeviceInfraredChanged,change success: " + result);
        });
    }

    /**
     * Opens a rename dialog filled with the current alias. A confirmed name is sent to the server,
     * and reply 1021 writes it into the row.
     */
    void onDeviceAliasClicked(View view) {
        Log.e(TAG, "onDeviceAliasClicked:");
        RenameDialog dlg = new RenameDialog(this, getFinalAlias());
        dlg.setOnConfirmListener(alias -> {
            if (!MyApp.getIsLogin()) {
                ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                return;
            }
            MyApp.wsRequest(new MsgSetCidAliasReq(mCid, alias).toBytes());
            mProgressDialog.showDialog(getString(R.string.rename));
        });
        // The dialog is shown only while the activity is not finishing, to avoid attaching a
        // window to a closing screen.
        if (!isFinishing()) {
            dlg.setFullScreen(this);
            dlg.show();
        }
    }

    /**
     * Returns an empty string when no cid record is cached, otherwise the alias or the cid as
     * fallback.
     */
    private String getFinalAlias() {
        MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(mCid);
        if (cidDataByCid != null)
            return getAlias(cidDataByCid.alias, cidDataByCid.cid);
        return "";
    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        // Handles three reply ids (1021 rename, 1019 unbind, 1057 device parameters); all others
        // are ignored.
        int msgId = notification.msgId();
        Log.e(TAG, "handleMsgpackNotification: " + notification.msgId());
        if (msgId == 1021){//重命名
            mProgressDialog.dismissDialog();
            // isSafe picks the success branch; on success the row shows the alias returned by the
            // server rather than the one typed.
            if (MsgpackNotificationHelper.isSafe(notification)) {
                MsgSetCidAliasRsp rsp = (MsgSetCidAliasRsp) notification.getNotification();
                this.mAliasConfigItemLayout.setValueText(rsp.alias);
            } else {
                ToastUtil.showFailToast(this, notification.getDescription());
            }
        }else if (msgId == 1019){//解绑设备
            // On an unbind failure the progress dialog is dismissed and the notify dialog is
            // shown.
            if (MsgpackNotificationHelper.isSafe(notification)) {
                mProgressDialog.dismissDialog();
                MsgUnbindCidRsp rsp = (MsgUnbindCidRsp) notification.getNotification();
                // An unbind reply for another cid only dismisses the progress dialog.
                if (rsp.cid.equals(mCid)) {
                    // Closes this screen and the player screen, both looked up by class in
                    // AppManager.
                    AppManager.getAppManager().finishActivity(TOCOSettingActivity.class);
                    AppManager.getAppManager().finishActivity(TOCOPlayerVideoActivity.class);
                }
            } else {
                mProgressDialog.dismissDialog();
                showNotify(notification.getDescription(), notification.msgCode());
            }
        }else if (msgId == 1057){//设定设备参数
            // 1057 answers the MsgCidSetReq sent by submitSet for a scene change.
            mProgressDialog.dismissDialog();
            if (MsgpackNotificationHelper.isSafe(notification)) {
                ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
            } else {
                ToastUtil.showFailToast(this, notification.getDescription());
            }
        }
    }

    /**
     * The negative button is hidden once, at creation. A message that arrives while the dialog is
     * already showing is dropped.
     */
    void showNotify(String msg, int mCode) {
        if (notifyDlg == null) {
            notifyDlg = new NotifyDialog(this);
            notifyDlg.hideNegButton();
        }
        if (!notifyDlg.isShowing())
            notifyDlg.show(msg, mCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == SET_TIMEZONE) {
                // timezone defaults to -1 when absent, which makes changedTimezone send nothing.
                changedTimezone(data.getIntExtra("timezone", -1),
                        (TimeZoneBean) data.getSerializableExtra("TimeZoneBean"));
            } else if (requestCode == SET_DIRECTION) {
                changedDirection(data.getIntExtra(ClientConstants.SELECT_INDEX, 0));
            } else if (requestCode == SET_MODIFY_SCENE) {
                changedScene(data.getIntExtra(ClientConstants.SELECT_INDEX, -1));
            } else if (requestCode == SET_RECORD_MODE) {
                changedRecordMode(data.getIntExtra("select", 0));
            }
        }
    }

    private void changedRecordMode(int mode) {
        // Skips the device call when nothing changed, e.g. rec_on 1 and selection 1. With no
        // snapshot held, the value is always sent.
        if (mTocoConfig != null && mTocoConfig.rec_on == mode) return;
        ThreadPoolUtils.execute(() -> {
            // Only a result of exactly 0 is reported as success for the record mode.
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), String.valueOf(mode), TOCOPlayer.DEVICETYPE.DeviceType_rec_on.ordinal());
            Log.e(TAG, "changedRecordMode: " + mode + ",success:" + result);
            runOnUiThread(() ->
                    ToastUtil.showToast(ContextUtils.getContext(), ContextUtils.getContext().getString(result == 0 ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED))
            );
        });
    }

    /**
     * Nothing is sent when no scene record exists or the same scene was chosen. Otherwise the row
     * text changes before the server confirms.
     */
    private void changedScene(int sceneId) {
        MsgSceneData sceneByCid = DevicePropsManager.getInstance().getSceneByCid(mCid);
        if (sceneByCid != null) {
            if (sceneByCid.scene_id != sceneId) {
                mSceneConfigItemLayout.setValueText(JFGDevices.getInstance().getSceneName(sceneId));
                submitSet(sceneId);
            }
        }
    }

    /**
     * Sends the scene id as the location through the server, not through the player.
     */
    private void submitSet(int location) {
        // The login check comes before showing progress, so no dialog is left waiting for a reply
        // that was never requested.
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        mProgressDialog.showDialog(R.string.SETTING);
        MsgCidSetReq req = new MsgCidSetReq();

        // -1 / empty leaves the corresponding setting unchanged; only the location is set
        req.cid = mCid;
        req.warn_enable = -1;
        req.warn_begin_time = -1;
        req.warn_end_time = -1;
        req.warn_week = -1;
        req.led = -1;
        req.sound = -1;
        req.direction = -1;
        req.timezonestr = "";
        req.sound_long = -1;
        req.sensitivity = -1;
        req.auto_record = -1;
        req.location = location;
        req.isMobile = -1;
        req.isNTSC = -1;
        // The progress dialog shown above is dismissed by the 1057 reply.
        MyApp.wsRequest(req.toBytes());
        SLog.i("set dev: " + req.toString());

    }

    /**
     * Index 0 sends "0" and any other index sends "2" with the photo_flip type. The row is updated
     * only when the result is 0; on failure the old text stays and no toast is shown.
     */
    private void changedDirection(int direction) {
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), direction == 0 ? "0" : "2", TOCOPlayer.DEVICETYPE.DeviceType_photo_flip.ordinal());
            Log.e(TAG, "changedDirection: " + direction + ",success:" + result);
            if (result == 0) runOnUiThread(() -> mDirectionConfigLayout.setValueText(direction == 0 ? R.string.DIRECTION_NORMAL : R.string.DIRECTION_180));
        });
    }


    private void changedTimezone(int timezone, TimeZoneBean timeZoneBean) {
        // Returns early when the chosen zone string equals the device's current tz, so no request
        // or dialog appears.
        if (mTocoConfig != null && timeZoneBean != null && TextUtils.equals(mTocoConfig.tz, timeZoneBean.getTimezone()))
            return;
        // Both a valid position and a bean are needed, because the zone string sent comes from the
        // bean.
        if (timezone != -1 && timeZoneBean != null) {
            mProgressDialog.showDialog(R.string.SETTING);
            ThreadPoolUtils.execute(() -> {
                int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), timeZoneBean.getTimezone(), TOCOPlayer.DEVICETYPE.DeviceType_tz.ordinal());
                boolean success = result == 0;
                runOnUiThread(() -> {
                    // The dialog is dismissed whatever the result, then the outcome is toasted.
                    mProgressDialog.dismissDialog();
                    ToastUtil.showToast(ContextUtils.getContext(), ContextUtils.getContext().getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));
                });
            });
        }
    }

}
