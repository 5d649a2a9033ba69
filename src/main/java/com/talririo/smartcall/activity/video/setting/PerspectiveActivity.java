/*
 * Lets the user choose one of two view angles for the camera named by the "CIDINFO" extra, and
 * stores the choice per device through PreferenceUtil. onCreate looks up the device in JFGDevices.
 * initView then reads the stored mode and puts the check mark on the matching row. Tapping a row
 * saves the new mode at once and moves the check mark. Back returns RESULT_OK with no data, so the
 * caller reads the preference again itself.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.PreferenceUtil;

public class PerspectiveActivity extends BaseActivity implements View.OnClickListener {
    private MsgCidData mData;
    /**
     * Copy of the mode read in initView; -1 means no mode was read, for example when the cid
     * matched no device.
     */
    private int tmpMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perspective);
        String cid = getIntent().getStringExtra("CIDINFO");
        mData = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        setTitle(getString(R.string.Tap1_Camera_ViewAngle));
        initView();
    }

    private void initView() {
        // With no matching device the rows get no click listeners and neither check mark changes,
        // so the screen stays inert.
        if (mData == null) {
            return;
        }
        int perspectiveMode = PreferenceUtil.getPerspectiveMode(getApplicationContext(), mData.cid);
        tmpMode = perspectiveMode;
        // Mode 0 is vertical and 1 is horizontal; any other stored value leaves both marks hidden.
        findViewById(R.id.imv_perspective_vertical_check).setVisibility(perspectiveMode == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.imv_perspective_horizontal_check).setVisibility(perspectiveMode == 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.rLayout_perspective_vertical).setOnClickListener(this);
        findViewById(R.id.rLayout_perspective_horizontal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ico_back:
                onBackPressed();
                break;
            case R.id.rLayout_perspective_horizontal:
                findViewById(R.id.imv_perspective_horizontal_check).setVisibility(View.VISIBLE);
                findViewById(R.id.imv_perspective_vertical_check).setVisibility(View.INVISIBLE);
                // Saved on the tap itself, with no confirm step, so leaving the screen keeps the
                // last row tapped.
                PreferenceUtil.setPerspectiveMode(getApplicationContext(), mData.cid, 1);
                break;
            case R.id.rLayout_perspective_vertical:
                PreferenceUtil.setPerspectiveMode(getApplicationContext(), mData.cid, 0);
                findViewById(R.id.imv_perspective_vertical_check).setVisibility(View.VISIBLE);
                findViewById(R.id.imv_perspective_horizontal_check).setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
