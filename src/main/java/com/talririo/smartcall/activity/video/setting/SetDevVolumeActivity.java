/*
 * Shows and changes one numeric volume setting of a device. The device id comes from the "cid"
 * intent extra, and getDPValue queries the current value and fills the label. Tapping the label
 * opens a reused dialog with a 0 to 100 seekbar. Confirming writes the chosen value back through
 * setVoluemDP. The index field is the state shared by the query, the seekbar and the confirm
 * button.
 */
package com.talririo.smartcall.activity.video.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.DPManager;
import com.lordario.SLog;

import java.io.IOException;

public class SetDevVolumeActivity extends BaseActivity implements View.OnClickListener {
    Dialog mSettingDialog;
    String mCid = "";
    private TextView valueText;
    private TextView titleText;

    /**
     * Value shown in the label and sent on confirm; it stays 80 until the query answers or the
     * user moves the seekbar.
     */
    private int index = 80;
    private int preIndex = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_set_dev_lan);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.greenpass_audio));
        valueText = (TextView) findViewById(R.id.language_text);
        valueText.setOnClickListener(this);

        setTitle(R.string.greenpass_audiosetting);
        mCid = getIntent().getStringExtra("cid");

        // An empty cid skips the query, so the label keeps its layout text and index stays 80.
        if ("".equals(mCid)) return;
        getDPValue();
    }

    private void getDPValue() {
        // 574 is the device volume DP id
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(mCid, 574L, now())).subscribe(header -> {
            DP.QueryDPRsp rsp = MsgPackUtils.unpack(header.source, DP.QueryDPRsp.class);
            boolean isContain = DP.hasDpById(rsp.map, 574);

            if (isContain) {
                DP.MapArray mArryay = rsp.map.get(574);
                // If the id is present but its array is empty or null, e stays -1, so index
                // becomes -1 and the label shows "-1".
                int e = -1;
                if (mArryay != null && mArryay.size() != 0) {
                    e = MsgPackUtils.unpackInt(mArryay.get(0).value);
                }

                final int ev = e;
                index = ev;
                valueText.setText(String.valueOf(ev));
            } else {
                // If the id is absent from the response map, the value falls back to 80.
                preIndex = 80;
                index = 80;
                valueText.setText(String.valueOf(preIndex));
            }
        }, throwable -> SLog.e(throwable.toString())));
    }

    @Override
    public void onClick(View v) {
        if (v == valueText) {
            pickupVolume(index);
        }
    }

    void pickupVolume(int volume) {
        // The dialog is built only on the first call, so the volume argument seeds the seekbar and
        // its text only then; later calls just show the existing dialog.
        if (null == mSettingDialog) {
            mSettingDialog = new Dialog(this, R.style.func_custom_dialog);
            View mInflate = View.inflate(this, R.layout.dialog_pickup_volume, null);

            mInflate.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSettingDialog.dismiss();
                }
            });
            TextView seekbarValue = (TextView) mInflate.findViewById(R.id.seekbar_value);
            seekbarValue.setText(String.valueOf(volume));
            SeekBar seekbar = (SeekBar) mInflate.findViewById(R.id.seekbar);
            seekbar.setMax(100);
            seekbar.setMin(0);
            seekbar.setProgress(volume);
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // index changes only when the finger lifts, because onProgressChanged is
                    // empty, so the label does not follow the thumb while dragging.
                    int select = seekBar.getProgress();
                    index = select;
                    valueText.setText(String.valueOf(index));
                    seekbarValue.setText(String.valueOf(index));
                }
            });

            TextView mConfirm = (TextView) mInflate.findViewById(R.id.confirm);
            mConfirm.setOnClickListener(view -> {
                // Sends the last value set by the seekbar, or the queried value if the seekbar was
                // not touched.
                setVoluemDP(index);
                mSettingDialog.dismiss();
            });
            mSettingDialog.setContentView(mInflate);
            mSettingDialog.setOwnerActivity(this);
            mSettingDialog.setCanceledOnTouchOutside(true);
        }

        // The width is set after show(), stretching the dialog to the full display width; any
        // exception here is only logged.
        try {
            mSettingDialog.show();

            Display display = getWindowManager().getDefaultDisplay();

            WindowManager.LayoutParams p = mSettingDialog.getWindow().getAttributes();

            p.width = display.getWidth();
            mSettingDialog.getWindow().setAttributes(p);
        } catch (Exception e) {
            SLog.e(e.toString());
        }
    }

    private void setVoluemDP(int volume) {
        // The volume is packed as a MsgPack int for the same id; an IOException from packing is
        // only printed.
        try {
            DPManager.get().getTargetObservable(DPManager.get().setSingleDP(mCid, 574L,
                    MsgPackUtils.pack(volume)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
