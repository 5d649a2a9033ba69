/*
 * Lets the user pick one auto-record setting, 15, 30 or 45 seconds or never, and returns the
 * choice as the activity result. onCreate reads the current value from the "mode" extra, wires the
 * four rows to onRecordItemClicked and marks the current row. Each pick goes through
 * setCheckedState, which moves the check mark and sets the result at once, so leaving by the
 * toolbar back button or system back returns the last pick with RESULT_OK.
 */
package com.talririo.smartcall.activity.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.widget.CustomToolbar;

/**
 * TOCO 自动录制设置
 */
public class TOCOAutoRecordSettingActivity extends RootActivity {
    private static final String TAG = "TOCOAutoRecordSettingActivity";

    /**
     * The constants are the durations in seconds rather than row indexes, so the value read from
     * "mode" and returned as "select" is that number of seconds, with 0 for never.
     */
    private static final int POSITION_NEVER   = 0; //从不
    private static final int POSITION_15_S    =  15; //15s
    private static final int POSITION_30_S    = 30; //30s
    private static final int POSITION_45_S    = 45; //45s

    CustomToolbar mCustomToolbar;
    TextView mRecord15S;
    TextView mRecord30S;
    /**
     * Holds the 45-second row, item_record_45s.
     */
    TextView mRecord40S;
    TextView mRecordNever;

    private int mPosition = POSITION_NEVER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_toco_auto_record_setting);

        mCustomToolbar = (CustomToolbar) findViewById(R.id.toolbar);

        mRecord15S = (TextView) findViewById(R.id.item_record_15s);
        mRecord30S = (TextView) findViewById(R.id.item_record_30s);
        mRecord40S = (TextView) findViewById(R.id.item_record_45s);
        mRecordNever = (TextView) findViewById(R.id.item_record_never);

        findViewById(R.id.item_record_15s).setOnClickListener(this::onRecordItemClicked);
        findViewById(R.id.item_record_30s).setOnClickListener(this::onRecordItemClicked);
        findViewById(R.id.item_record_45s).setOnClickListener(this::onRecordItemClicked);
        findViewById(R.id.item_record_never).setOnClickListener(this::onRecordItemClicked);

        mCustomToolbar.setTitle(R.string.SETTING_RECORD);
        mCustomToolbar.setOnBackClickListener(view -> finish());

        // A mode other than 0, 15, 30 or 45 leaves every row unchecked but is still sent back as
        // "select".
        int currentPosition = getIntent().getIntExtra("mode", POSITION_NEVER);
        mPosition = currentPosition;
        // Sets the result before any tap, so a caller whose user leaves without choosing gets its
        // own mode back.
        setCheckedState(mPosition);
    }

    /**
     * Each row shows the check drawable only when the position equals its constant and is cleared
     * otherwise, so at most one row is ever checked.
     */
    private void setCheckedState(int position) {
        mPosition = position;
        if(position == POSITION_15_S) {
           mRecord15S.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ico_wifi_selected, 0);
        } else {
            mRecord15S.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        if(position == POSITION_30_S) {
            mRecord30S.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ico_wifi_selected, 0);
        } else {
            mRecord30S.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        if(position == POSITION_45_S) {
            mRecord40S.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ico_wifi_selected, 0);
        } else {
            mRecord40S.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
        }

        if(position == POSITION_NEVER) {
            mRecordNever.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ico_wifi_selected, 0);
        } else {
            mRecordNever.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
        }

        // putExtra changes the launching intent and returns it, so "select" sits in the same
        // intent that carried "mode", and each pick overwrites the earlier value.
        setResult(Activity.RESULT_OK, getIntent().putExtra("select", mPosition));
    }

    /**
     * Maps the clicked row id to its duration; a view with any other id changes nothing.
     */
    void onRecordItemClicked(View view) {
        int id = view.getId();
        if (id == R.id.item_record_15s) {
            setCheckedState(POSITION_15_S);
        } else if (id == R.id.item_record_30s) {
            setCheckedState(POSITION_30_S);
        } else if (id == R.id.item_record_45s) {
            setCheckedState(POSITION_45_S);
        } else if (id == R.id.item_record_never) {
            setCheckedState(POSITION_NEVER);
        }
    }
}
