/*
 * Shows the manual Wi-Fi setup guide for adding a device and reports the confirm tap to a
 * registered listener. The device type is read from the arguments in onCreateView, where it
 * decides whether the help icon is shown. In onResume it is overwritten from the hosting
 * BindDeviceActivity when that activity is the host. That type then picks the step-one hint and a
 * Chinese or non-Chinese guide image, and step two names the app. The help icon opens
 * LightPromptActivity with the current type. A listener must be set through setLinsener before the
 * confirm tap matters.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.LightPromptActivity;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.LanguageUtils;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

public class GuideToSetWifiFragment extends Fragment {
    /**
     * Callback the host implements to learn that the user confirmed the guide steps.
     */
    public interface GuideSuerInterface {
        void onSuer();
    }

    ImageView ivWifiStyle;
    TextView mSetWiFiTips;
    TextView tvStep1;
    TextView tvStep2;
    ImageView mAddHelp;
    GuideSuerInterface listener;
    String cid;
    int devType;
    private BinderHandler mBinderHandler;

    /**
     * The bundle is expected to carry "cid", "os" as a numeric string and "devType" as an int. All
     * three are read later in considerShowQRBindStyle.
     */
    public static GuideToSetWifiFragment newInstance(Bundle bundle) {

        GuideToSetWifiFragment fragment = new GuideToSetWifiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_to_set_wifi, container, false);
        ivWifiStyle = (ImageView) view.findViewById(R.id.iv_guide_wifi_style);
        mSetWiFiTips = (TextView) view.findViewById(R.id.set_wifi_tips);
        tvStep1 = (TextView) view.findViewById(R.id.tv_guide_step_1);
        tvStep2 = (TextView) view.findViewById(R.id.tv_guide_step_2);
        mAddHelp = (ImageView) view.findViewById(R.id.add_help);
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> sure());
        view.findViewById(R.id.add_help).setOnClickListener(v -> clickedAddHelp());
        // Runs after the views are bound because it sets the help icon's visibility.
        considerShowQRBindStyle();
        return view;
    }


    /**
     * Reads the identifiers from the arguments. A non-numeric "os" throws NumberFormatException
     * inside the try, which is logged and swallowed. Without arguments, devType keeps its default
     * of 0.
     */
    void considerShowQRBindStyle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            cid = bundle.getString("cid");
            String os = bundle.getString("os");
            devType = bundle.getInt("devType");
            if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(os)) {
                try {
                    int isInsmartConfig = Integer.parseInt(os);
                    DeviceParamUtil.isSupportScanQR(isInsmartConfig, cid);
                } catch (Exception e) {
                    SLog.e(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Only type 2 hides the help icon. Missing arguments leave devType at 0, so the icon is
        // shown.
        mAddHelp.setVisibility(devType == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        String tips;
        // The host's type replaces the argument value. It therefore drives both the switch below
        // and the extra sent by clickedAddHelp.
        if (getActivity() instanceof BindDeviceActivity) {
            devType = ((BindDeviceActivity) getActivity()).devType.getTypeId();
        }

        // Each branch sets tips and loads a locale-specific guide image through Glide. For
        // example, devType 12 falls into the 11–13 group and gets the step-one text with
        // "DOG-ML-******".
        switch (devType) {
            case 11:
            case 12:
            case 13:
                tips = getString(R.string.WIFI_SET_VER_STEP1, "DOG-ML-******");
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_ml_zh).into(new DrawableImageViewTarget(ivWifiStyle));
                } else {
                    Glide.with(this).load(R.drawable.guide_add_ml).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                break;
            case 5:
            case 14:
                tips = getString(R.string.battery_cam_AP_connect);
                // Only types 5 and 14 hide the tips view, and no branch here makes it visible
                // again.
                mSetWiFiTips.setVisibility(View.GONE);
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_tosee_zh).into(new DrawableImageViewTarget(ivWifiStyle));

                } else {
                    Glide.with(this).load(R.drawable.guide_add_tosee).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                break;
            case 21:
                // The quotes are part of the inserted network name, so it shows quoted in the
                // formatted hint.
                tips = String.format(getString(R.string.connect_hand), "\"GREEN-PASS-SCAN-******\"");
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_greenvideo_ch).into(new DrawableImageViewTarget(ivWifiStyle));
                } else {
                    Glide.with(this).load(R.drawable.guide_add_greenvideo_en).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                break;
            case 6:
                tips = getString(R.string.adding_network);
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_canink_zh).into(new DrawableImageViewTarget(ivWifiStyle));
                } else {
                    Glide.with(this).load(R.drawable.guide_add_canink).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                break;
            case 20:
                tips = String.format(getString(R.string.connect_hand), "\"ME100-******\"");
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_me100_ch).into(new DrawableImageViewTarget(ivWifiStyle));
                } else {
                    Glide.with(this).load(R.drawable.guide_add_me100_en).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                break;
            // Any type not listed above, including 0, gets the default guide.
            default:
                if (LanguageUtils.isChinese()) {
                    Glide.with(this).load(R.drawable.guide_add_dog_zh).into(new DrawableImageViewTarget(ivWifiStyle));
                } else {
                    Glide.with(this).load(R.drawable.guide_add_dog).into(new DrawableImageViewTarget(ivWifiStyle));
                }
                tips = getString(R.string.WIFI_SET_VER_STEP1, "DOG-******");
                break;
        }
        tvStep1.setText(tips);
        tvStep2.setText(getString(R.string.WIFI_SET_VER_STEP2, Utils.getApplicationName(getActivity())));
    }

    /**
     * Does nothing if setLinsener was never called.
     */
    public void sure() {
        if (listener != null) {
            listener.onSuer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void setLinsener(GuideSuerInterface linsener) {
        this.listener = linsener;
    }

    public void setBindHandler(BinderHandler bindHandler) {
        this.mBinderHandler = bindHandler;
    }

    /**
     * Sends devType as it stands at tap time, which is the host-supplied value once onResume has
     * run.
     */
    void clickedAddHelp() {
        startActivity(new Intent(getActivity(), LightPromptActivity.class).putExtra("type", devType));
    }


}
