/*
 * Screen for a camera's motion-alarm switch and its sensitivity level. It points the shared
 * TOCOPlayerHelper at the did from the intent and registers as a listener while started. On each
 * start it loads the device's full config on a pool thread and fills the views on the UI thread.
 * Toggling the alarm writes pir_on as "2" or "0"; choosing a level in SensitiveActivity writes 1
 * to 3. Every write runs on a pool thread and updates the cached TOCOConfig only when the result
 * is 0. The alarm counts as on only when sd_stat is 0 and pir_on is above zero.
 */
package com.talririo.smartcall.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.setting.SensitiveActivity;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.talririo.smartcall.widget.CustomToolbar;
import com.ixretro.playlibrary.TOCOPlayer;

public class TOCOSafeSettingActivity extends RootActivity implements TOCOPlayerHelper.TOCOPlayListener {
    CustomToolbar mToolbar;
    ConfigItemLayout mAlarmConfigLayout;
    ConfigItemLayout mSensitivityConfigLayout;
    private String mDid;
    private String mCid;
    private String mUuid;
    private static final int TO_SET_SENS = 3;
    private static final String TAG = "TOCOSafeSetting";
    /**
     * Null until the first successful loadAllConfig, which makes it the gate for the sensitivity
     * click and the sd_stat check.
     */
    private TOCOConfig mTocoConfig;
    private TOCOPlayerHelper playerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_toco_safe_setting);
        mToolbar = findViewById(R.id.toolbar);
        mAlarmConfigLayout = findViewById(R.id.item_alarm);
        mSensitivityConfigLayout = findViewById(R.id.item_sensitivity);
        findViewById(R.id.item_sensitivity).setOnClickListener(v -> {
            Log.e(TAG, "onSensitivityClicked: ");
            if (mTocoConfig != null) {
                // Levels 1 to 3 are sent as a zero-based index, so pir_on 2 opens the picker at
                // index 1; taps before the config has loaded do nothing.
                startActivityForResult(new Intent(this, SensitiveActivity.class)
                        .putExtra(ClientConstants.SELECT_SENS_INDEX,
                                mTocoConfig.pir_on - 1), TO_SET_SENS);
            }
        });
        mDid=getIntent().getStringExtra("did");
        mCid=getIntent().getStringExtra("cid");
         mUuid= PreferenceUtil.getBindingPhone(this);
        playerHelper=TOCOPlayerHelper.getInstance();
        playerHelper.initPlayer(mDid,mUuid);
        mToolbar.setTitle(R.string.SECURE);
        mToolbar.setOnBackClickListener(this::onBackClicked);
        mAlarmConfigLayout.setOnCheckedChangeListener(this::onAlarmStateChanged);
        initViewWithTocoConfig();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so listener callbacks only arrive while the
        // screen is visible.
        playerHelper.addListener(this);
        // The config is reloaded on every start so that the views reflect the device after
        // returning from the picker or the background.
        ThreadPoolUtils.execute(this::loadDevInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerHelper.removeListener(this);
    }

    private void loadDevInfo() {
        // No fail action is passed, so a failed load leaves the current views and cache as they
        // are.
        playerHelper.loadAllConfig((tocoConfig) -> runOnUiThread(() -> {
            mTocoConfig=tocoConfig;
            initViewWithTocoConfig();
        }), null);
    }

    private void initViewWithTocoConfig() {
        if(mTocoConfig!=null){
            // Example: sd_stat 0 with pir_on 3 shows the switch on and "high"; any nonzero sd_stat
            // shows it off whatever pir_on is.
            boolean isOpen=mTocoConfig.sd_stat==0&&mTocoConfig.pir_on>0;
            mAlarmConfigLayout.setSwitchState(isOpen,false);
            mSensitivityConfigLayout.setVisibility(isOpen?View.VISIBLE:View.GONE);
            mSensitivityConfigLayout.setValueText(getSensitivityValueText(mTocoConfig.pir_on));
        }else{
            mAlarmConfigLayout.setSwitchState(false,false);
            mSensitivityConfigLayout.setVisibility(View.GONE);
        }
    }


    void onAlarmStateChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e(TAG, "onAlarmStateChanged: " + isChecked);
        // Enabling is refused while the config reports a nonzero sd_stat: the switch is flipped
        // back and a toast is shown. Turning the alarm off is always sent.
        if (mTocoConfig != null && mTocoConfig.sd_stat != 0&&isChecked) {
            mAlarmConfigLayout.setSwitchState(false,false);
            ToastUtil.showToast(this,getString(R.string.SD_ERR_2));
            return;
        }
        mSensitivityConfigLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
        ThreadPoolUtils.execute(()-> {
           // Enabling always writes level 2, the standard sensitivity, rather than restoring the
           // previous level.
           int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), isChecked ? "2" : "0",
                    TOCOPlayer.DEVICETYPE.DeviceType_pir_on.ordinal());
            Log.e(TAG, "onAlarmStateChanged: success:" + result );
            boolean success = result==0;
            runOnUiThread(() -> {
                if (success && mTocoConfig != null) mTocoConfig.pir_on = isChecked ? 2 : 0;
                // On success the switch keeps the chosen state. On failure it shows the opposite
                // of the request, and the row is hidden: a failed "off" puts the switch back on
                // with no sensitivity row.
                mAlarmConfigLayout.setSwitchState(success == isChecked,false);
                mSensitivityConfigLayout.setVisibility(!success||!isChecked? View.GONE:View.VISIBLE);
                ToastUtil.showToast(this,getString(success ? R.string.PWD_OK_2 : R.string.SETTINGS_FAILED));

            });

        });
        }



    /**
     * Any value outside 1 to 3, including 0 for off, is labelled standard.
     */
    private String getSensitivityValueText(int sensitivity) {
        if (sensitivity == 1) {
            return getString(R.string.SENSITIVI_LOW);
        } else if (sensitivity == 2) {
            return getString(R.string.SENSITIVI_STANDARD);
        } else if (sensitivity == 3) {
            return getString(R.string.SENSITIVI_HIGHT);
        }
        return getString(R.string.SENSITIVI_STANDARD);
    }

    /**
     * The connection callback is empty and the other three only log, so registering as a listener
     * has no visible effect on this screen.
     */
    @Override
    public void onConnectStateChanged(boolean connected) {

    }

    @Override
    public void recPlayOverCallback() {
        Log.e(TAG, "recPlayOverCallback: " );
    }

    @Override
    public void playAbnormalCallback() {
        Log.e(TAG, "playAbnormalCallback: " );
    }

    @Override
    public void gotIFrameCallback() {
        Log.e(TAG, "gotIFrameCallback: " );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == TO_SET_SENS) {
                // The picker's zero-based index is shifted to a pir_on level; a missing extra
                // defaults to 0, which becomes level 1. Picking the current level sends nothing.
                int sensIndex = data.getIntExtra(ClientConstants.SELECT_SENS_INDEX, 0) + 1;
                if (mTocoConfig != null && mTocoConfig.pir_on == sensIndex) return;
                setPirConfig(sensIndex);
            }
        }
    }

    private void setPirConfig(int selectIndex) {
        ThreadPoolUtils.execute(()-> {
            int result = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(),
                    String.valueOf(selectIndex), TOCOPlayer.DEVICETYPE.DeviceType_pir_on.ordinal());
            Log.e(TAG, "setPirConfig: "+result );
            runOnUiThread(()->{
                 if (result == 0) {
                    // The cached mTocoConfig.pir_on and the label are both set to the new level.
                    if (mTocoConfig != null) mTocoConfig.pir_on = selectIndex;
                    mSensitivityConfigLayout.setValueText(getSensitivityValueText(selectIndex));
                    ToastUtil.showToast(this,getString(R.string.PWD_OK_2));
                } else {
                     // On failure the cached level and the label keep their previous values.
                     ToastUtil.showToast(this,getString(R.string.SETTINGS_FAILED));
                 }
            });
        });
    }
}
