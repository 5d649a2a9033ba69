/*
 * Shows a QR code that the device camera scans to receive Wi-Fi credentials during binding, and
 * advances the binding state machine when the user confirms. For type 5 the code content comes
 * from TOCOPlayerHelper, built from the SSID, password, bound phone, a language and the short
 * timezone name. Otherwise reportRandom asks the host BindDeviceActivity for a random code over
 * HTTP, and updateQRcode packs that code into JSON with the server address, port and credentials.
 * A Handler fires a 30-second timeout for that request and re-requests the code after
 * Constants.QRcode_validate_time. The QR ImageView's tag is 0 before any code was drawn and 1
 * after, which chooses the failure text. The screen is kept on and brightened while this shows,
 * and the earlier brightness is restored on destroy.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.Constants;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.activity.video.TOCOPlayerHelper;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.SetWifiState;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lordario.SLog;
import com.ixretro.playlibrary.TOCOPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrcodeFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "SCAN_QR_CODE";
    private String wifissid = null;
    private String password = null;
    private ImageView ivQrcodeImg;
    private TextView tvRefreshTips;
    private TextView tvNeedHelp;
    private Button btnConfirm;
    private Bitmap bitmap;
    private ImageView ivGuideView;
    private BinderHandler binderHandler;
    /**
     * System brightness (0–255) read in init and restored in onDestroy. It stays 0 when the
     * setting cannot be read.
     */
    private int originBrige;
    private String cid;
    private DevType devType;
    private TextView tvTips;
    /**
     * Last code received by updateQRcode.
     */
    private String random;


    /**
     * Without a device type, devType stays null after onCreate, so init takes the server
     * random-code path.
     */
    public static ScanQrcodeFragment getInstance(String wifissid, String password, String cid) {
        ScanQrcodeFragment mfragment = new ScanQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", wifissid);
        bundle.putString("password", password);
        bundle.putString("cid", cid);
        mfragment.setArguments(bundle);
        return mfragment;
    }

    public static ScanQrcodeFragment getInstance(String wifissid, String password, String cid, DevType devType) {
        ScanQrcodeFragment mfragment = new ScanQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", wifissid);
        bundle.putString("password", password);
        bundle.putString("cid", cid);
        // Stored under "dev_serise", the same key onCreate reads back.
        bundle.putParcelable("dev_serise", devType);
        mfragment.setArguments(bundle);
        return mfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            wifissid = bundle.getString("ssid");
            password = bundle.getString("password");
            cid = bundle.getString("cid");
            devType = bundle.getParcelable("dev_serise");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.binddev_show_qrcode_fragment, container, false);
        ivQrcodeImg = (ImageView) view.findViewById(R.id.iv_qrcode);
        tvNeedHelp = (TextView) view.findViewById(R.id.tv_need_help);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        ivGuideView = (ImageView) view.findViewById(R.id.iv_guide_pic);
        tvRefreshTips = (TextView) view.findViewById(R.id.tv_refresh_tips);
        tvTips = (TextView) view.findViewById(R.id.tv_tips);
        tvNeedHelp.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvRefreshTips.setOnClickListener(this);
        ivQrcodeImg.setTag(0);//表示未创建过
        ivGuideView.setKeepScreenOn(true);
        init();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MtaManager.trackCustomEvent(getContext(), "Add_Device_Use_QR");
        // The tip text follows the host's type (13, 5 or other), not the argument devType. Nothing
        // changes if the host is not a BindDeviceActivity.
        if (getActivity() instanceof BindDeviceActivity) {
            if (((BindDeviceActivity) getActivity()).devType.getTypeId() == 13) {
                tvTips.setText(R.string.DOORBELL_ACCESS_QR_TIPS);
            } else if (((BindDeviceActivity) getActivity()).devType.getTypeId() == 5) {
                tvTips.setText(R.string.battery_cam_QR_lens);
                btnConfirm.setText(R.string.BLINKING);
                tvNeedHelp.setVisibility(View.INVISIBLE);
            } else {
                tvTips.setText(R.string.LENS_SCAN_CODE_TIPS);
            }
        }
    }

    public void init() {
        // devType comes only from the arguments. It is null if the three-argument getInstance was
        // used, and in that case the server random-code path is taken.
        if (devType != null && devType.getTypeId() == 5) {
            createToseeBitmapSettingImg();
        } else {
            reportRandom();
        }
        // Animated guide showing the lens scanning the code.
        Glide.with(getContext())
                .load(R.raw.lens_scan_code)
                .into(ivGuideView);
        try {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                // Saved so onDestroy can put the window back to this level after the forced
                // brightening below.
                originBrige = Settings.System.getInt(fragmentActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // 204 / 255 gives a window brightness of 0.8 for easier scanning.
        changeAppBrightness(204);
    }

    /**
     * Blocks a pool thread in the native wait using the bound phone. Only a result of 0 advances
     * binding, and any other result leaves the screen as it is.
     */
    private void waitForDeviceConnectSuccessful() {
        ThreadPoolUtils.execute(() -> {
            int result = TOCOPlayer.TOOC_QRCode_WaitingForConnect(PreferenceUtil.getBindingPhone(ContextUtils.getContext()));
            if (result == 0) {
                next(true);
            }
        });
    }

    /**
     * Message 0 is the request timeout. The same handler also runs the refresh runnable posted by
     * updateQRcode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reportTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When offline, the failure view shows at once and no timeout is armed. The HTTP request and
     * the 30-second timeout only happen when the context is a BindDeviceActivity.
     */
    private void reportRandom() {
        if (!NetUtil.isNetworkAvailable(getContext())) {
            showInvalidateORCreatfails();
            return;
        }
        if (getContext() instanceof BindDeviceActivity) {
            ((BindDeviceActivity) getContext()).httpRequest(cid);
            handler.sendEmptyMessageDelayed(0, 30000);//30s后还没获取到就上报超时
        }
    }

    /**
     * Closes the host's progress dialog if it is showing, then shows the failure text chosen by
     * the image tag.
     */
    public void reportTimeout() {
        if (getActivity() instanceof BindDeviceActivity && ((BindDeviceActivity) getActivity()).mProgressDialog.isShow())
            ((BindDeviceActivity) getActivity()).mProgressDialog.dismissDialog();
        showInvalidateORCreatfails();
        handler.removeCallbacksAndMessages(0);
    }

    /**
     * Clears the pending timeout and any earlier refresh, draws the new code, then schedules a
     * fresh request after the validity period. This keeps the code renewing for as long as the
     * fragment lives.
     */
    public void updateQRcode(String code) {
        //更新
        SLog.d("上报随机数：" + code);
        handler.removeCallbacksAndMessages(null);
        random = code;
        createBitmapSettoImg(code);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                reportRandom();
            }
        }, Constants.QRcode_validate_time);
    }

    /**
     * The language comes from the lowercased locale: zh_CN becomes "zh_cn" and maps to simplified
     * Chinese, zh_TW or zh_HK map to traditional, and anything else maps to English.
     */
    private void createToseeBitmapSettingImg() {
        String timezoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
        String lang = Locale.getDefault().toString().toLowerCase();
        TOCOPlayer.DEV_LANG_TYPE languageTypeIndex;
        Log.e(TAG, "createToseeBitmapSettingImg: " + lang);
        if (lang.contains("zh_cn")) {
            languageTypeIndex = TOCOPlayer.DEV_LANG_TYPE.DEV_LANG_CN_SIM;
        } else if (lang.contains("zh_tw") || lang.contains("zh_hk")) {
            languageTypeIndex = TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_CN_TRAN;
        } else {
            languageTypeIndex = TOCOPlayer.DEV_LANG_TYPE.DEVICE_LANG_EN;
        }
        Log.e(TAG, "createToseeBitmapSettingImg: " + languageTypeIndex);
        String qrCode = TOCOPlayerHelper.TOCO_QRCode_GetCode(wifissid, password, PreferenceUtil.getBindingPhone(ContextUtils.getContext()), languageTypeIndex, timezoneName);
        bitmap = createZxingqrCode(qrCode);
        if (bitmap != null) {
            ivQrcodeImg.setImageBitmap(bitmap);
            ivQrcodeImg.setTag(1);
            btnConfirm.setAlpha(1.0f);
            btnConfirm.setEnabled(true);
            tvRefreshTips.setVisibility(View.GONE);
        } else {
            showInvalidateORCreatfails();
        }
    }

    /**
     * Keys A and PORT carry the saved server address, S and P the Wi-Fi credentials, and C the
     * random code. A JSONException is only printed, and whatever keys were already put are still
     * encoded.
     */
    private void createBitmapSettoImg(String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("A", PreferenceUtil.getIP(getContext()));
            object.put("PORT", PreferenceUtil.getPort(getContext()));
            object.put("S", wifissid);
            object.put("P", password);
            object.put("C", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bitmap = createZxingqrCode(object.toString());
        if (bitmap != null) {
            ivQrcodeImg.setImageBitmap(bitmap);
            ivQrcodeImg.setTag(1);
            btnConfirm.setAlpha(1.0f);
            btnConfirm.setEnabled(true);
            tvRefreshTips.setVisibility(View.GONE);
        } else {
            showInvalidateORCreatfails();
        }
    }

    /**
     * Blanks the code with white. Tag 0 shows the generate-failed text and tag 1 shows the expired
     * text, and confirm is dimmed to 0.3 and disabled until a new code draws.
     */
    public void showInvalidateORCreatfails() {
        ivQrcodeImg.setImageDrawable(new ColorDrawable(Color.WHITE));
        tvRefreshTips.setVisibility(View.VISIBLE);
        tvRefreshTips.setText((int) ivQrcodeImg.getTag() == 0 ? R.string.QR_GENERATE_FAIL : R.string.QR_EXPIRED);
        btnConfirm.setAlpha(0.3f);
        btnConfirm.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh_tips://刷新二维码
                // Resets the tag so that a failure on this retry reads as a generation failure
                // rather than an expiry.
                ivQrcodeImg.setTag(0);//标记质量二维码已消失
                reportRandom();
                break;
            case R.id.tv_need_help:
                startActivity(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrlOpenFolder(getContext(), "#sf")));
                break;
            case R.id.btn_confirm:
                next(true);
                break;
        }
    }

    /**
     * Pops states until the current one is a SetWifiState, then runs that state's action with cid.
     * A SetWifiState must be on the state machine for the loop to end. Nothing happens if
     * setBinderHandler was not called.
     */
    private void next(boolean toRotateLayout) {
        if (binderHandler != null) {
            BinderContext mBinderStateMachine = binderHandler.getBinderContext();
            while (!(mBinderStateMachine.getCurrentState() instanceof SetWifiState)) {
                mBinderStateMachine.removeState(mBinderStateMachine.getCurrentState());
            }
            Log.e(TAG, "onClick: " + mBinderStateMachine.getCurrentState());
            binderHandler.onDoAction(mBinderStateMachine.getCurrentState(), cid);
        }
    }

    /**
     * Encodes UTF-8 text at error correction level M with a 2-module margin into a 300×300 matrix.
     * Each module is painted opaque black or white into an ARGB bitmap. Any encoding exception
     * returns null, which both callers turn into the failure view.
     */
    public Bitmap createZxingqrCode(String url) {
        SLog.d(TAG + " createZxingqrCode");
        int width = 300;
        // 生成二维码图片的格式
        BarcodeFormat format = BarcodeFormat.QR_CODE;
        Map<EncodeHintType, Object> hints = new HashMap<>(16);
        //内容所使用编码
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        //二维码的纠错级别(排错率),4个级别：
        // L (7%)、
        // M (15%)、
        // Q (25%)、
        // H (30%)
        // 纠错信息同样存储在二维码中，纠错级别越高，纠错信息占用的空间越多，能存储的有用讯息就越少（纠错信息都是额外添加的），同时还会影响到二维码的密度（这个影响二维码的扫描速度）
        hints.put(EncodeHintType.MARGIN, 2);
        //二维码外边框
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(url, format, width, width, hints);
            //生成矩阵
            int bitMatrixW = bitMatrix.getWidth();
            int bitMatrixH = bitMatrix.getHeight();
            int[] pix = new int[bitMatrixW * bitMatrixH];
            for (int y = 0; y < bitMatrixH; y++) {
                for (int x = 0; x < bitMatrixW; x++) {
                    if (bitMatrix.get(x, y)) {
                        //二维码黑色部分
                        pix[y * bitMatrixW + x] = 0xff000000;
                    } else {
                        //二维码白色部分
                        pix[y * bitMatrixW + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitMatrixW, bitMatrixH, Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap
            bitmap.setPixels(pix, 0, width, 0, 0, bitMatrixW, bitMatrixH);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout and refresh so none of them run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        changeAppBrightness(originBrige);
    }

    /**
     * -1 hands brightness back to the system. Other negatives are raised to 1, and values are
     * scaled by 255, so 204 becomes 0.8 and a saved 0 becomes 0.0.
     */
    private void changeAppBrightness(int brightness) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness < 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255.0f;
        }
        window.setAttributes(lp);
    }

    public void setBinderHandler(BinderHandler binderHandler) {
        this.binderHandler = binderHandler;
    }
}
