/*
 * An activity that edits one alarm period's start time, end time and name, then hands the period
 * back to the screen that opened it. The intent supplies the period, the list of existing periods
 * and a "type" extra, and type 1 opens a naming dialog as soon as the screen appears. Tapping the
 * start or end row opens one shared wheel time picker. Its confirm button writes to whichever row
 * flag selects. The OK button runs checkTimeAvailable against the other periods, and only a
 * passing check sets isValid, so that onBackPressed copies the shown times into the period and
 * returns it with RESULT_OK.
 */
package com.talririo.smartcall.activity.video.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.AlarmInfo;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.NotifyEditDialog;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.wheel.OnWheelChangedListener;
import com.talririo.smartcall.widget.wheel.OnWheelClickedListener;
import com.talririo.smartcall.widget.wheel.WheelView;
import com.talririo.smartcall.widget.wheel.adapters.MyNumercWheelAdapter;
import com.lordario.SLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlarmSetting extends BaseActivity implements View.OnClickListener {

    /**
     * Views are bound before the extras are read, because onAlarmChange and editNotify write into
     * them. For type 1 the naming dialog receives a fixed default name when the list is empty, and
     * otherwise WARN_TIME followed by the list size; with two periods in the list it receives
     * WARN_TIME plus "2".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_alarm_item);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mCheckBox.setVisibility(View.GONE);

        mTitle = (TextView) findViewById(R.id.title);
        setRightBtn(R.string.OK, this);
        setTitle(R.string.TIME);
        setBackBtnOnClickListener(this);
        mDaysText = (TextView) findViewById(R.id.alarm_days);
        findViewById(R.id.alarm_start).setOnClickListener(this);
        findViewById(R.id.alarm_end).setOnClickListener(this);
        mStartTime = (TextView) findViewById(R.id.alarm_start_time);
        mEndTime = (TextView) findViewById(R.id.alarm_end_time);
        info = getIntent().getParcelableExtra(ClientConstants.MULTI_ALARMINFO);
        infoList = getIntent().getParcelableArrayListExtra(ClientConstants.MULTI_ALARMINFO_LIST);
        // The "type" extra defaults to -1 when absent, which matches neither 1 nor 2, so no naming
        // dialog opens and checkTimeAvailable removes no entry.
        operateType = getIntent().getIntExtra("type", -1);
        // Skipped when the extra is missing.
        if (info != null && !info.alarmTitle.isEmpty())
            mTitle.setText(info.alarmTitle);
        if (info != null) {
            onAlarmChange();
        }

        if (operateType == 1) {
            editNotify((infoList.size() == 0 ? "默认时间段" : getResources().getString(R.string.WARN_TIME) + infoList.size()));
        }
    }

    private static final int TO_SET_DAYS = 0;
    TextView mDaysText;
    TextView mStartTime;
    TextView mEndTime;
    private AlarmInfo.MultiAlarmInfo info;

    private CheckBox mCheckBox;
    private WheelView hours;
    private WheelView mins;
    private Dialog mTimeDialog;
    /**
     * Selects the row the shared picker writes on confirm: 0 for start, 1 for end. onClick sets it
     * each time it opens the picker.
     */
    private int flag = 0;
    private NotifyDialog mWarnEnableDialog;
    /**
     * The periods that already exist. They are compared for overlap, and their count chooses the
     * default name and the next-day rule.
     */
    private ArrayList<AlarmInfo.MultiAlarmInfo> infoList;
    private TextView mTitle;
    private NotifyEditDialog mEditNotifyDialog;
    /**
     * Set only by the OK button. While it is true, onBackPressed returns the edited period to the
     * caller.
     */
    private boolean isValid = false;
    /**
     * A value of 1 opens the naming dialog on entry. A value of 2 means editing, so the entry at
     * the "position" extra is left out of the overlap check.
     */
    private int operateType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ico_back:
                this.onBackPressed();
                break;
            // OK leaves through onBackPressed so the result is built in one place. A failed check
            // keeps the screen open and shows an error dialog instead.
            case R.id.right_btn:
                if (checkTimeAvailable(mStartTime.getText().toString(), mEndTime.getText().toString(), infoList)) {
                    isValid = true;
                    onBackPressed();
                } else {
                    isValid = false;
                    notify(R.string.SECURE_ALARM_TIMES_MULTI_SECTION_SELECTED_ERR_TIPS_3_4_1);
                }
                return;
            case R.id.alarm_start:
                // The start text is expected as plain HH:mm, as set by onAlarmChange or the
                // picker, so splitting on the colon gives the hour and minute for the wheels.
                String endt = mStartTime.getText().toString();
                pickupTime(Integer.parseInt(endt.split(":")[0]), Integer.parseInt(endt.split(":")[1]));
                // Setting flag after the picker is shown still works, since the confirm handler
                // reads flag only when it is tapped.
                flag = 0;
                break;
            case R.id.alarm_end:
                String endTime = mEndTime.getText().toString();
                // The end may carry the TOW next-day prefix added by the picker. Keeping the last
                // five characters leaves only HH:mm, so "TOW 06:30" becomes "06:30".
                if (endTime.startsWith(getString(R.string.TOW)))
                    endTime = endTime.substring(endTime.length() - 5, endTime.length());
                String[] split = endTime.split(":");
                // The hour piece is cut to its last two characters, or to its only character when
                // it has one digit, which drops anything still left before the colon. "06" gives 6
                // and the minute piece "30" gives 30.
                pickupTime(Integer.parseInt(split[0].length() > 1 ? split[0].substring(split[0].length() - 2, split[0].length()) : split[0].substring(split[0].length() - 1, split[0].length())), Integer.parseInt(split[1]));
                flag = 1;
                break;
        }
    }

    /**
     * Receives the start and end exactly as shown on screen, next-day prefix included. It returns
     * true only when the range is not empty, is not next-day while the list holds at most one
     * period, and clashes with no other period. Any exception, such as a ParseException from text
     * that does not match HH:mm, lands in the catch and yields false.
     */
    private boolean checkTimeAvailable(String info, String nowInfo, ArrayList<AlarmInfo.MultiAlarmInfo> infoList) {
        DateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            /* 起止时间相同，或只有不超过一个时间段时跨天，均无效 */
            if ((infoList.size() <= 1 && nowInfo.contains(getResources().getString(R.string.TOW))) || info.equals(nowInfo)) {
                return false;
            }
            // With an empty list nothing is compared, so any same-day range whose start differs
            // from its end passes.
            if (infoList.size() >= 1) {
                ArrayList<AlarmInfo.MultiAlarmInfo> others = new ArrayList<>(infoList);
                // When editing, the entry at "position" (default 0) is this period itself.
                // Removing it from a copy stops the period from clashing with its own old times,
                // and the caller's list stays untouched.
                if (operateType == 2)
                    others.remove(getIntent().getIntExtra("position", 0));
                for (AlarmInfo.MultiAlarmInfo alarmInfo : others) {
                    // A clash is another period whose start or end lies strictly inside this
                    // range, one that lies wholly within it or contains it, or one with identical bounds. Ranges
                    // that only touch, such as 08:00-09:00 and 09:00-10:00, pass. Any next-day end
                    // on screen also rejects once another period exists.
                    if ((sdf.parse(info).getTime() < sdf.parse(alarmInfo.startTime).getTime()
                            && sdf.parse(alarmInfo.startTime).getTime() < sdf.parse(nowInfo).getTime()) ||
                            (sdf.parse(info).getTime() < sdf.parse(alarmInfo.endTime).getTime()
                                    && sdf.parse(alarmInfo.endTime).getTime() < sdf.parse(nowInfo).getTime()) ||
                            (sdf.parse(info).getTime() < sdf.parse(alarmInfo.startTime).getTime()) &&
                                    sdf.parse(alarmInfo.endTime).getTime() < sdf.parse(nowInfo).getTime() ||
                            (sdf.parse(alarmInfo.startTime).getTime() <= sdf.parse(info).getTime()
                                    && sdf.parse(nowInfo).getTime() <= sdf.parse(alarmInfo.endTime).getTime()) ||
                            (sdf.parse(info).getTime() == sdf.parse(alarmInfo.startTime).getTime()) &&
                                    sdf.parse(nowInfo).getTime() == sdf.parse(alarmInfo.endTime).getTime() || mEndTime.getText().toString().contains(getResources().getString(R.string.TOW))) {

                        // Example: against an existing 08:00-09:00, a new 08:30-10:00 meets the
                        // second clause because 08:30 < 09:00 < 10:00, so the method returns false
                        // at the first clash it finds.
                        return false;
                    }
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the period's stored times into the two rows. It needs info to be non-null, which
     * onCreate checks before calling it.
     */
    public void onAlarmChange() {
        mStartTime.setText(info.startTime);
        mEndTime.setText(info.endTime);
    }

    public void onError(String errMsg) {
        ToastUtil.showFailToast(this, errMsg);
    }

    /**
     * One NotifyDialog is reused across calls, and a call made while it is showing is ignored, so
     * repeated OK taps do not stack dialogs. With both buttons hidden, the dialog closes through
     * the listener passed to show, the back key or a tap outside.
     */
    private void notify(int resId) {
        if (mWarnEnableDialog == null) {
            mWarnEnableDialog = new NotifyDialog(AlarmSetting.this);
        }
        if (mWarnEnableDialog.isShowing()) {
            return;
        }
        mWarnEnableDialog.hideNegButton();
        mWarnEnableDialog.hidePosButton();
        mWarnEnableDialog.setCancelable(true);
        mWarnEnableDialog.setCanceledOnTouchOutside(true);
        mWarnEnableDialog.show(resId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWarnEnableDialog.dismiss();
            }

        }, null);
    }

    /**
     * The name dialog ignores outside taps but can still be cancelled with back. Confirm applies
     * the text to the title and to info and then closes, but only when the field is not empty;
     * otherwise the dialog stays open. The TextWatcher writes every edit into info.alarmTitle, so
     * typed text is kept in info even when the dialog is cancelled.
     */
    private void editNotify(String cancelName) {
        if (mEditNotifyDialog == null) {
            mEditNotifyDialog = new NotifyEditDialog(AlarmSetting.this);
        }
        if (mEditNotifyDialog.isShowing()) {
            return;
        }
        mEditNotifyDialog.hideNegButton();
        mEditNotifyDialog.setCancelable(true);
        mEditNotifyDialog.setCanceledOnTouchOutside(false);
        mEditNotifyDialog.show(cancelName,
                v -> {
                    if (!"".equals(mEditNotifyDialog.getEditText())) {
                        mTitle.setText(mEditNotifyDialog.getEditText());
                        mEditNotifyDialog.dismiss();
                        info.alarmTitle = mEditNotifyDialog.getEditText();
                    }

                }, null,
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        info.alarmTitle = s.toString();
                    }
                }
        );
    }

    /**
     * The dialog and its two wheels are built only on the first call and kept in fields; later
     * calls only reposition the wheels and show the dialog again. Both adapters start at 0, so
     * confirm formats each wheel's current index directly as the hour or minute.
     */
    void pickupTime(int defaultHour, int defaultMins) {

        if (mTimeDialog == null) {
            mTimeDialog = new Dialog(this, R.style.func_custom_dialog);
            View v = View.inflate(this, R.layout.dialog_pickup_time, null);
            TextView cancle = (TextView) v.findViewById(R.id.cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTimeDialog.dismiss();
                }
            });
            TextView comfirm = (TextView) v.findViewById(R.id.confirm);

            comfirm.setOnClickListener(v1 -> {
                mTimeDialog.dismiss();
                if (flag == 0)
                    mStartTime.setText(String.format("%02d", hours.getCurrentItem()) + ":"
                            + String.format("%02d", mins.getCurrentItem()));
                else {
                    String startTime = mStartTime.getText().toString();
                    String endTime = String.format("%02d", hours.getCurrentItem()) + ":" + String.format("%02d", mins.getCurrentItem());
                    // When AlarmInfo.parseTime gives the start a larger value than the chosen end,
                    // the end is shown with the TOW text and a space in front. onClick strips that
                    // prefix again, and checkTimeAvailable treats it as a next-day end.
                    mEndTime.setText((AlarmInfo.parseTime(startTime) > AlarmInfo.parseTime(endTime) ? getString(R.string.TOW) + " " : "") + endTime);
                }
            });
            hours = (WheelView) v.findViewById(R.id.hour);
            // Each wheel tells its adapter the new current index and refreshes it whenever the
            // value changes, so the adapter can redraw its items around the selection.
            hours.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // 当前值改变的时候
                    if (hours.getViewAdapter() != null) {
                        ((MyNumercWheelAdapter) hours.getViewAdapter()).setCurrent(newValue);
                        ((MyNumercWheelAdapter) hours.getViewAdapter()).notifyDataSetChanged();
                    }
                }
            });
            hours.setViewAdapter(new MyNumercWheelAdapter(this, 0, 23, "%02d"));

            mins = (WheelView) v.findViewById(R.id.mins);
            mins.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // 当前值改变的时候
                    if (mins.getViewAdapter() != null) {
                        ((MyNumercWheelAdapter) mins.getViewAdapter()).setCurrent(newValue);
                        ((MyNumercWheelAdapter) mins.getViewAdapter()).notifyDataSetChanged();
                    }
                }
            });
            mins.setViewAdapter(new MyNumercWheelAdapter(this, 0, 59, "%02d"));

            // One click listener serves both wheels. Tapping an item scrolls that wheel to it with
            // animation.
            OnWheelClickedListener click = new OnWheelClickedListener() {
                @Override
                public void onItemClicked(WheelView wheel, int itemIndex) {
                    wheel.setCurrentItem(itemIndex, true);
                }

            };
            hours.addClickingListener(click);

            mins.addClickingListener(click);

            mTimeDialog.setContentView(v);
            mTimeDialog.setOwnerActivity(AlarmSetting.this);
            mTimeDialog.setCanceledOnTouchOutside(true);
        }
        // This runs on every call, so the wheels open on the time currently shown in the tapped
        // row.
        hours.setCurrentItem(defaultHour);
        mins.setCurrentItem(defaultMins);
        try {
            // The window width is set after show so the dialog spans the full display width. Any
            // exception here is only logged.
            mTimeDialog.show();
            Display d = this.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = mTimeDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
            mTimeDialog.getWindow().setAttributes(p);
        } catch (Exception e) {
            SLog.e(e.toString());
        }
    }

    /**
     * Handles both the back key and the OK path. Only while isValid is true are the shown texts,
     * including any TOW prefix on the end, copied into info and returned on the launching intent
     * under MULTI_ALARMINFO with RESULT_OK. Otherwise no result is set before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (isValid) {
            Intent intent = this.getIntent();
            info.startTime = mStartTime.getText().toString();
            info.endTime = mEndTime.getText().toString();
            setResult(RESULT_OK, intent.putExtra(ClientConstants.MULTI_ALARMINFO, info));
        }
        super.onBackPressed();
    }
}
