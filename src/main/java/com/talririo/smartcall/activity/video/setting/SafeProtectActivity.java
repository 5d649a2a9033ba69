/*
 * onCreate shows the cached MsgDeviceConfig at once, asks the server for a fresh one and, for
 * devices with voice, queries the alarm sound record. showValues redraws every row from settings,
 * prefs and alarmSound and runs after each change. Row taps open picker screens under request
 * codes. onActivityResult stores a picked sensitivity or period in prefs and then sends it with
 * submit. Server replies come back through handleMsgpackMsg, which replaces and caches settings;
 * of its fields only warn_enable is shown.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.AlarmInfo;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.req.MsgCidGetReq;
import com.talririo.smartcall.entity.msg.req.MsgCidSetReq;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;

import java.util.ArrayList;

/**
 * Security settings of a camera ("CIDINFO" MsgCidData): the motion alarm switch, and, as the device supports them, its sensitivity, the alarm
 * time period, the detection area and a custom alarm sound. The switch, sensitivity and period
 * go to the server in MsgCidSetReq (1056 → 1057); the area and the sound are device DPs set by
 * their own screens. The server does not report sensitivity and period back, so the last values
 * set from this phone are kept in preferences to show them.
 */
public class SafeProtectActivity extends BaseActivity {
    /**
     * The request codes tell onActivityResult which picker answered.
     */
    private static final int SET_SENSITIVITY = 1;
    private static final int SET_ALARM_TIME = 2;
    private static final int SET_AREA = 3;
    private static final int SET_SOUND = 4;

    /**
     * Its cid keys the cache, the prefs and every request; its os decides which rows may appear.
     */
    private MsgCidData dev;
    /**
     * The last known config, replaced by each matching successful reply; only warn_enable is read
     * from it.
     */
    private MsgDeviceConfig settings;
    /**
     * One preference file shared by all devices, keyed per device as "<cid>_sensitivity",
     * "<cid>_alarm_begin" and "<cid>_alarm_end".
     */
    private SharedPreferences prefs;
    private ConfigItemLayout alarmItem;
    private ConfigItemLayout sensitivityItem;
    private ConfigItemLayout alarmTimeItem;
    private ConfigItemLayout areaItem;
    private ConfigItemLayout soundItem;
    /**
     * Null until the DP query answers. type 1 means a recorded custom sound whose url is handed to
     * the recorder screen.
     */
    private DP.DPCustomizedRecord alarmSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_protect);
        setTitle(R.string.SECURE);
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null) {
            finish();
            return;
        }
        prefs = getSharedPreferences("video_safe_protect", Context.MODE_PRIVATE);
        alarmItem = findViewById(R.id.item_safe_alarm);
        sensitivityItem = findViewById(R.id.item_safe_sensitivity);
        alarmTimeItem = findViewById(R.id.item_safe_alarm_time);
        areaItem = findViewById(R.id.item_safe_area);
        soundItem = findViewById(R.id.item_safe_sound);

        // The cached config gives the switch a state before the server answers. When nothing is
        // cached, a new MsgDeviceConfig is used.
        settings = (MsgDeviceConfig) CacheUtil.readObject(CacheUtil.getMSG_VIDEO_CONFIG_KEY(dev.cid));
        if (settings == null) settings = new MsgDeviceConfig();
        // The reply is picked up in handleMsgpackMsg.
        MyApp.wsRequest(new MsgCidGetReq(dev.cid).toBytes());

        // The picker opens on the stored level, so it shows the current row.
        sensitivityItem.setOnClickListener(v -> startActivityForResult(new Intent(this, BaseSettingActivity.class)
                .putExtra("type", "decibel_sensitivity")
                .putExtra(ClientConstants.SELECT_INDEX, getSensitivity()), SET_SENSITIVITY));
        alarmTimeItem.setOnClickListener(v -> editAlarmTime());
        areaItem.setOnClickListener(v -> startActivityForResult(new Intent(this, AreaCheckActivity.class)
                .putExtra("CIDINFO", dev.cid), SET_AREA));
        // Passes recordType 1 and the sound url when a custom recording exists, otherwise 0 and an
        // empty path.
        soundItem.setOnClickListener(v -> {
            boolean recorded = alarmSound != null && alarmSound.type == 1;
            startActivityForResult(new Intent(this, RecordAlarmActivity.class)
                    .putExtra("cid", dev.cid)
                    .putExtra("recordType", recorded ? 1 : 0)
                    .putExtra("audioPath", recorded ? alarmSound.url : ""), SET_SOUND);
        });
        // Drawing first shows the rows at once with the default sound label; queryAlarmSound
        // redraws when its answer arrives.
        showValues();
        queryAlarmSound();
    }

    /**
     * Rows follow the alarm switch: with the alarm off only the switch is shown.
     */
    private void showValues() {
        boolean on = settings.warn_enable == 1;
        // The listener is detached before the state is set, so setting the switch from code does
        // not fire submit. It is then attached again.
        alarmItem.setOnCheckedChangeListener(null);
        alarmItem.setSwitchState(on, false);
        alarmItem.setOnCheckedChangeListener((b, isChecked) -> {
            // settings is updated locally first, so the showValues call below shows or hides the
            // dependent rows before the server replies.
            settings.warn_enable = isChecked ? 1 : 0;
            // Only warn_enable is sent; -1 leaves sensitivity and the period untouched.
            submit(isChecked ? 1 : 0, -1, -1, -1);
            showValues();
        });
        sensitivityItem.setVisibility(on && DeviceParamUtil.hasSensitivity(dev.os) ? View.VISIBLE : View.GONE);
        alarmTimeItem.setVisibility(on && DeviceParamUtil.hasAlarmPeriod(dev.os) ? View.VISIBLE : View.GONE);
        areaItem.setVisibility(on && DeviceParamUtil.hasAreaDetection(dev.os) ? View.VISIBLE : View.GONE);
        soundItem.setVisibility(on && DeviceParamUtil.hasVoice(dev.os) ? View.VISIBLE : View.GONE);
        // The stored level indexes show_sensitive directly; the default 1 picks the second entry.
        sensitivityItem.setValueText(getResources().getStringArray(R.array.show_sensitive)[getSensitivity()]);
        // With nothing stored this shows "00:00-23:59".
        alarmTimeItem.setValueText(getAlarmBegin() + "-" + getAlarmEnd());
        soundItem.setValueText(getString(alarmSound != null && alarmSound.type == 1
                ? R.string.video_alarm_sound_custom : R.string.video_alarm_sound_default));
    }

    /**
     * 0 low, 1 standard, 2 high.
     */
    private int getSensitivity() {
        // Defaults to 1, standard, when nothing was set from this phone.
        return prefs.getInt(dev.cid + "_sensitivity", 1);
    }

    private String getAlarmBegin() {
        // "00:00" together with the end default "23:59" covers the whole day.
        return prefs.getString(dev.cid + "_alarm_begin", "00:00");
    }

    private String getAlarmEnd() {
        return prefs.getString(dev.cid + "_alarm_end", "23:59");
    }

    /**
     * Opens the period editor on the current period, as the only period of the list.
     */
    private void editAlarmTime() {
        AlarmInfo.MultiAlarmInfo info = new AlarmInfo.MultiAlarmInfo();
        info.startTime = getAlarmBegin();
        info.endTime = getAlarmEnd();
        info.alarmTitle = getString(R.string.WARN_TIME);
        ArrayList<AlarmInfo.MultiAlarmInfo> list = new ArrayList<>();
        list.add(info);
        // The single period is passed both on its own and as a one-element list, with position 0
        // pointing at it.
        startActivityForResult(new Intent(this, AlarmSetting.class)
                .putExtra(ClientConstants.MULTI_ALARMINFO, info)
                .putParcelableArrayListExtra(ClientConstants.MULTI_ALARMINFO_LIST, list)
                .putExtra("type", 2)
                .putExtra("position", 0), SET_ALARM_TIME);
    }

    /**
     * Sends the changed fields; -1 leaves a setting as it is. Times are minutes since midnight.
     */
    private void submit(int warnEnable, int sensitivity, int beginTime, int endTime) {
        // When not logged in, a failure toast shows the message id and nothing is sent. Values the
        // caller already wrote to prefs or settings are kept.
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        MsgCidSetReq req = new MsgCidSetReq();
        req.cid = dev.cid;
        req.warn_enable = warnEnable;
        req.warn_begin_time = beginTime;
        req.warn_end_time = endTime;
        // Every other field is set to -1, and timezonestr to empty, so the request only carries
        // the values passed in.
        req.warn_week = -1;
        req.led = -1;
        req.sound = -1;
        req.direction = -1;
        req.timezonestr = "";
        req.sound_long = -1;
        req.sensitivity = sensitivity;
        req.auto_record = -1;
        req.location = -1;
        req.isMobile = -1;
        req.isNTSC = -1;
        MyApp.wsRequest(req.toBytes());
    }

    private void queryAlarmSound() {
        if (!DeviceParamUtil.hasVoice(dev.os)) return;
        // Asks for DP 552 of this camera. The answer is read as the alarm sound record. The
        // subscription is registered through addDisposable.
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(dev.cid, 552, now()))
                .subscribe(header -> {
                    DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
                    // With no record in the reply, alarmSound keeps its value and the label does
                    // not change.
                    if (rsp.map == null || rsp.map.get(552) == null || rsp.map.get(552).isEmpty()) return;
                    // Only the first value in the list is used.
                    alarmSound = MsgPackUtils.unpack(rsp.map.get(552).get(0).value, DP.DPCustomizedRecord.class);
                    // The redraw is posted to the UI thread because the views may only be touched
                    // there.
                    runOnUiThread(this::showValues);
                }, e -> {
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing and skips the redraw.
        if (resultCode != RESULT_OK) return;
        if (requestCode == SET_SENSITIVITY && data != null) {
            int level = data.getIntExtra(ClientConstants.SELECT_INDEX, getSensitivity());
            // An unchanged level writes nothing, sends nothing and returns before the redraw.
            if (level == getSensitivity()) return;
            prefs.edit().putInt(dev.cid + "_sensitivity", level).apply();
            submit(-1, level, -1, -1);
        } else if (requestCode == SET_ALARM_TIME && data != null) {
            AlarmInfo.MultiAlarmInfo info = data.getParcelableExtra(ClientConstants.MULTI_ALARMINFO);
            if (info == null) return;
            // The "HH:mm" strings are stored for display. The server gets minutes from
            // AlarmInfo.parseTime, so 08:30 goes out as 510.
            prefs.edit().putString(dev.cid + "_alarm_begin", info.startTime)
                    .putString(dev.cid + "_alarm_end", info.endTime).apply();
            submit(-1, -1, AlarmInfo.parseTime(info.startTime), AlarmInfo.parseTime(info.endTime));
        } else if (requestCode == SET_AREA) {
            // The area screen sets its own DP, so only a success toast is shown here.
            ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
        } else if (requestCode == SET_SOUND && data != null && data.getBooleanExtra("shouldRefresh", false)) {
            // The sound is queried again only when the recorder reports shouldRefresh.
            queryAlarmSound();
        }
        // Redraws after any OK result that did not return early.
        showValues();
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(msgId, header);
        // Only MsgDeviceConfig replies with id 1059 or 1057 are handled; 1057 answers submit.
        if ((msgId == 1059 || msgId == 1057) && header instanceof MsgDeviceConfig) {
            MsgDeviceConfig config = (MsgDeviceConfig) header;
            // Replies for other cameras are dropped.
            if (!dev.cid.equals(config.cid)) return;
            // A non-zero ret shows the server's message and leaves settings as it was.
            if (config.ret != 0) {
                ToastUtil.showFailToast(this, config.msg);
                return;
            }
            settings = config;
            // Updates the cache, so the next open starts from this state.
            CacheUtil.saveObject(config, CacheUtil.getMSG_VIDEO_CONFIG_KEY(dev.cid));
            // The toast is shown only for 1057, so the fetch started in onCreate refreshes
            // silently.
            if (msgId == 1057) ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
            showValues();
        }
    }
}
