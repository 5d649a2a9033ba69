/*
 * Shows a camera's stored identity and firmware details, plus a battery reading fetched live from
 * the device. onCreate resolves the "cid" extra to its device record through DevicePropsManager
 * and finishes early if there is none. Otherwise the record's sn becomes the did that the shared
 * TOCOPlayerHelper is pointed at, together with the bound phone. The static rows come from the
 * TOCOConfig passed in the intent. The name row is re-read on every resume, so a renamed alias
 * shows up. The battery is queried on a pool thread in onStart and rendered back on the UI thread.
 */
package com.talririo.smartcall.activity.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.talririo.smartcall.widget.CustomToolbar;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCODeviceInfoDetailActivity extends RootActivity {
    private static final String TAG = "TOCODetailActivity";
    CustomToolbar mCustomToolbar;
    ConfigItemLayout mItemInfoName;
    ConfigItemLayout mItemInfoSN;
    ConfigItemLayout mItemInfoDidNumber;
    ConfigItemLayout mItemInfoMac;
    ConfigItemLayout mItemInfoMcu;
    ConfigItemLayout mItemInfoFirmwareNumber;
    ConfigItemLayout mItemInfoBattery;
    private String mCid;
    private String mDid;
    /**
     * Taken from the "detail" extra; initView reads its fields without a null check, so any caller
     * starting this screen must supply it.
     */
    private TOCOConfig mTocoConfig;
    private TOCOPlayerHelper playerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_toco_device_info_detail);
        mCustomToolbar = findViewById(R.id.toolbar);
        mItemInfoName = findViewById(R.id.item_info_name);
        mItemInfoSN = findViewById(R.id.item_info_sn);
        mItemInfoDidNumber = findViewById(R.id.item_info_did_number);
        mItemInfoMac = findViewById(R.id.item_info_mac);
        mItemInfoMcu = findViewById(R.id.item_info_mcu);
        mItemInfoFirmwareNumber = findViewById(R.id.item_info_firmware_number);
        mItemInfoBattery = findViewById(R.id.item_info_battery);
        mTocoConfig = getIntent().getParcelableExtra("detail");
        mCid = getIntent().getStringExtra("cid");
        MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(mCid);
        // Returning here skips helper and view setup; Android runs onDestroy right after a
        // finish() in onCreate without calling onStart or onResume, so getBattery never runs with
        // a null playerHelper.
        if (cidDataByCid == null) {
           SLog. e(TAG + ": cid data is null ,finish it. cid is:" + mCid);
            finish();
            return;
        }
        // The record's sn serves as the did; initPlayer clears the helper's connected flag when
        // this did or the phone differs from the previous target.
        mDid = cidDataByCid.sn;
        playerHelper = TOCOPlayerHelper.getInstance();
        playerHelper.initPlayer(mDid, PreferenceUtil.getBindingPhone(this));
        mCustomToolbar.setTitle(R.string.EQUIPMENT_INFO);
        mCustomToolbar.setOnBackClickListener((view) -> finish());
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // TOCO_GetConfig is a blocking native call, so it runs on the pool; every return to the
        // foreground re-reads the battery.
        ThreadPoolUtils.execute(this::getBattery);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView already set the name once, but resuming after an edit elsewhere must pick up a
        // changed alias.
        refreshTitle();
    }

    private void refreshTitle() {
        mItemInfoName.setValueText(getFinalAlias());
    }


    private void initView() {
        mItemInfoName.setValueText(getFinalAlias());
        mItemInfoSN.setValueText(mCid);
        mItemInfoDidNumber.setValueText(mDid);
        mItemInfoMac.setValueText(mTocoConfig.mac);
        mItemInfoMcu.setValueText(String.valueOf(mTocoConfig.mcu_ver));
        mItemInfoFirmwareNumber.setValueText(mTocoConfig.sw_ver);
    }

    /**
     * Fills a 1024-byte buffer; trim() removes the trailing zero bytes because it strips every
     * char up to U+0020, leaving e.g. {"status":0,"percent":80}. A parse failure or a missing key
     * throws JSONException, which is only printed, so the battery row keeps its previous text.
     */
    private void getBattery(){
        byte[] buff = new byte[1024];
        TOCOPlayer.TOCO_GetConfig(playerHelper.getPlayer(), TOCOPlayer.DEVICETYPE.DeviceType_low_battery, buff);
        String statusJson = new String(buff).trim();
        try {
            JSONObject statusObj = new JSONObject(statusJson);
            int status = statusObj.getInt("status");
            int percent = statusObj.getInt("percent");
            Log.e(TAG, "getBattery: "+statusJson );
            // Views may only be touched on the UI thread, so the parsed ints are captured into the
            // posted lambda.
            runOnUiThread(()-> initBattery(status,percent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //toco 电量
    private void initBattery(int status,int percent) {
        // Status is compared against DEV_Battery_Status ordinals; e.g. the CHARGING ordinal with
        // percent 60 shows the CHARGING string followed by "60%". A status matching none of the
        // five ordinals leaves the row unchanged.
        if (status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_NORMAL.ordinal()||
                status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_LOW.ordinal()) {
            mItemInfoBattery.setValueText( percent+"%");
        }else if(status== TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_CHARGING.ordinal()||
                status== TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_CHARGED.ordinal()){
            mItemInfoBattery.setValueText( getString(R.string.CHARGING)+percent+"%");
        }else if(status == TOCOPlayer.DEV_Battery_Status.DEV_BATTERY_WIRE.ordinal()){
            mItemInfoBattery.setValueText(getString(R.string.battery_cam_USB_powered));
        }
    }

    private String getFinalAlias() {
        // The record is looked up fresh on each call so that alias edits are seen; a null or empty
        // alias falls back to the cid, and a missing record yields "".
        MsgCidData cidDataByCid = DevicePropsManager.getInstance().getCidDataByCid(mCid);
        String result;
        if (cidDataByCid != null) {
            result = TextUtils.isEmpty(cidDataByCid.alias) ? cidDataByCid.cid : cidDataByCid.alias;
        } else {
            result = "";
        }
        return result;
    }

}
