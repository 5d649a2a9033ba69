/*
 * Shows one device's SD card usage as a pie chart with two size labels, and lets the user format
 * the card. onCreate builds the views, draws a placeholder chart and initializes the player helper
 * with the device id from the intent and the bound phone as uuid. onStart loads the device config
 * on a pool thread when none is held yet, and the callback stores it and redraws on the UI thread.
 * A confirmed format request sends a config command in the background, then reloads the config on
 * success or shows a toast on failure.
 */
package com.talririo.smartcall.activity.video;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.ixretro.playlibrary.TOCOPlayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class TOCOSdCardInfoActivity extends BaseActivity{

    private static final String TAG = "TOCOSdCardInfoActivity";
    PieChartView mSdCardPieChartView;
    TextView mSdCardUsed, mScCardFree;//sd卡已经使用 总容量


    private PieChartData pieChartData;
    /**
     * One list is reused for every redraw: it is cleared and refilled, then handed to pieChartData
     * again.
     */
    private ArrayList<SliceValue> values = new ArrayList<>();

    private NotifyDialog dialog;

    /**
     * Stays null until the first config load completes; onStart and the format click both check
     * it.
     */
    private TOCOConfig mTocoConfig;
    private String mDid;
    private String mUuid;
    private TOCOPlayerHelper playerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_sdcard_info);
        mSdCardPieChartView = findViewById(R.id.pcv_sdcard);
        mSdCardUsed = findViewById(R.id.tv_used);
        mScCardFree = findViewById(R.id.tv_free);
        findViewById(R.id.lLayout_format_sd).setOnClickListener(v -> onFormatSdCardClicked());
        setTitle(R.string.SETTING_SD);
        initPicChart();
        mDid = getIntent().getStringExtra("did");
        mUuid = PreferenceUtil.getBindingPhone(this);

        playerHelper = TOCOPlayerHelper.getInstance();
        playerHelper.initPlayer(mDid, mUuid);
    }

    void onFormatSdCardClicked() {
        Log.e(TAG, "onFormatSdCardClicked:");

        // A network type of 0 is treated as no connection.
        int jfgNetType = NetUtils.getJfgNetType(getApplicationContext());
        if (jfgNetType == 0) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }

        // A null config does not block this check, so a click before the first load completes
        // still reaches the dialog.
        if (mTocoConfig != null && mTocoConfig.sd_used == 0) {
            ToastUtil.showToast(this, getString(R.string.Clear_SDCARD_tips3));
            return;
        }

        // Returns without any toast when the player is not connected.
        if (!playerHelper.isConnected()) return;

        showDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, but the config is fetched only while none is
        // held; after a format, loadDevInfo is called directly instead.
        if (mTocoConfig == null) {
            ThreadPoolUtils.execute(this::loadDevInfo);
        }
    }

    private void initPicChart() {
        pieChartData = new PieChartData();
        pieChartData.setHasCenterCircle(true);
        pieChartData.setCenterCircleScale(0.6f);
        pieChartData.setCenterText1(getString(R.string.SDCARD_TotalCapacity));
        pieChartData.setCenterText1Color(0xff666666);
        pieChartData.setCenterText1FontSize(15);
        pieChartData.setCenterText2("0.00GB");
        pieChartData.setCenterText2Color(0xff333333);
        pieChartData.setCenterText2FontSize(15);
        pieChartData.setSlicesSpacing(0);

        mSdCardPieChartView.setChartRotationEnabled(false);
        mSdCardPieChartView.setValueTouchEnabled(false);
        mSdCardPieChartView.setAlpha(0.9f);
        if (values != null)
            values.clear();

        // Placeholder ring: one 0.99 slice and one empty slice in the same light colour, so the
        // chart draws as a single ring before any data arrives.
        values.add(new SliceValue(0.99f, 0xffBBDEFB));
        values.add(new SliceValue(0, 0xffBBDEFB));

        pieChartData.setValues(values);
        mSdCardPieChartView.setPieChartData(pieChartData);
    }


    private void loadDevInfo() {
        // loadDevInfo runs off the UI thread, so the result is posted back with runOnUiThread
        // before any view is touched.
        playerHelper.loadAllConfig(config -> runOnUiThread(() -> {
            mTocoConfig = config;
            initViewWithTocoConfig();
        }), null);
    }


    private void initViewWithTocoConfig() {
        // Despite its name, free holds sd_total, and both fall back to 0 when no config is loaded.
        int used = 0, free;
        if (mTocoConfig != null) {
            used = mTocoConfig.sd_used;
            free = mTocoConfig.sd_total;
        } else {
            free = 0;
        }
        // Each size is scaled by 1024 and divided by Utils.getGBUnit, then shown with two
        // decimals; the second label and the centre text both show the total.
        mSdCardUsed.setText(new DecimalFormat("#0.00").format(used * 1024f / Utils.getGBUnit()) + "GB");
        mScCardFree.setText(new DecimalFormat("#0.00").format(free * 1024f / Utils.getGBUnit()) + "GB");
        pieChartData.setCenterText2(new DecimalFormat("#0.00").format(free * 1024f / Utils.getGBUnit()) + "GB");

        if (values != null)
            values.clear();

        // A zero sd_total (or a null config) shows the placeholder slices instead of dividing by it.
        if (free > 0) {
            // Slices are fractions of the total: used 30 and total 120 give a dark 0.25 slice and
            // a light 0.75 slice.
            values.add(new SliceValue((float) used / free, 0xff42A5F5));
            values.add(new SliceValue((float) (free - used) / free, 0xffBBDEFB));
        } else {
            values.add(new SliceValue(0.99f, 0xffBBDEFB));
            values.add(new SliceValue(0, 0xffBBDEFB));
        }

        pieChartData.setValues(values);
        mSdCardPieChartView.setPieChartData(pieChartData);
    }


    private void showDialog() {
        if (dialog == null) {
            dialog = new NotifyDialog(this);
        }
        // The dialog is created once and reused, and repeated taps do not stack a second copy.
        if (dialog.isShowing()) {
            return;
        }
        dialog.setButtonText(R.string.CANCEL, R.string.CARRY_ON);
        dialog.setNegRedTheme(0, getResources().getColor(R.color.mycount_not_set));
        dialog.show(R.string.Clear_SDCARD_tips, v -> {
            dialog.dismiss();
        }, v -> {
            dialog.dismiss();
            // The format command goes to the device as value "0" with the sd_format type's
            // ordinal, off the UI thread; a return of 0 counts as success.
            ThreadPoolUtils.execute(() -> {
                int ret = TOCOPlayer.TOCO_SetConfig(playerHelper.getPlayer(), "0", TOCOPlayer.DEVICETYPE.DeviceType_sd_format.ordinal());
                if (ret == 0) {
                    // Safe to call from this pool thread, because loadDevInfo posts its own UI
                    // work to the main thread.
                    TOCOSdCardInfoActivity.this.loadDevInfo();
                } else {
                    runOnUiThread(() -> ToastUtil.showToast(TOCOSdCardInfoActivity.this, getString(R.string.Clear_SDCARD_tips4)));
                }
            });


        });
        dialog.show();
    }


    /**
     * These player callbacks only log.
     */
    public void recPlayOverCallback() {
        Log.e(TAG, "recPlayOverCallback: ");
    }


    public void playAbnormalCallback() {
        Log.e(TAG, "playAbnormalCallback: ");
    }


    public void gotIFrameCallback() {
        Log.e(TAG, "gotIFrameCallback: ");
    }

}
