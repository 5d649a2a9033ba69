/*
 * Shows a full-screen ad image with a countdown, then forwards a logged-in user to the video list
 * and anyone else to SmartCall. The countdown view reports its state to a listener, and state 2
 * triggers the forward. Tapping the image instead opens the saved ad link in WebViewActivity and
 * stops the countdown; the forward then happens once that page returns. Every creation also raises
 * the stored count of ad showings by one.
 */
package com.talririo.smartcall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.widget.AdCountDownView;

import io.reactivex.disposables.Disposable;

public class AdActivity extends Activity {
    private Handler handler = new Handler();
    private AdCountDownView adCountDownView;
    ImageView adImage;
    private Disposable disposable;
    private boolean jumped = false;
    /**
     * Request code for the web page; onActivityResult matches it to forward once the user comes
     * back.
     */
    private int BACK_FROM_WEB = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        adImage = (ImageView) findViewById(R.id.ad_image);
        adCountDownView = (AdCountDownView) findViewById(R.id.count_down_view);
        adCountDownView.setOnCountDownListener(new AdCountDownView.OnCountDownListener() {
            @Override
            public void onCountDownState(int state) {
                // Only state 2 forwards; any other state the countdown reports is ignored.
                if (state == 2) {
                    startAcitivity();
                }
            }
        });
        adCountDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动点击后取消时间
                adCountDownView.stop();
            }
        });
        String imgePath = PathGetter.getAdimagePaht();
        // Skipping both the disk and the memory cache makes Glide read the file at this path on
        // every showing, so a newer ad saved at the same path is not hidden by a cached copy.
        Glide.with(this).load(imgePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = PreferenceUtil.getAdHrefUrl(AdActivity.this);
                // With no saved link the tap does nothing and the countdown keeps running.
                if (content != null) {
                    MtaManager.trackCustomEvent(AdActivity.this, "Advertising_page", "Advertising_page");
                    Intent intent = new Intent(AdActivity.this, WebViewActivity.class);
                    intent.putExtra("web_url", content);
                    startActivityForResult(intent, BACK_FROM_WEB);
                    // Ending the countdown keeps it from forwarding while the web page is open;
                    // onActivityResult forwards instead.
                    adCountDownView.onDestory();
                }
            }
        });
        // Counts one showing per onCreate, so a recreated activity also adds one.
        int times = PreferenceUtil.getAdShowTimes(this);
        PreferenceUtil.setAdShowTimes(this, times + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also ends the countdown so it cannot fire after the activity is gone.
        adCountDownView.onDestory();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void startAcitivity() {
        Intent intent = null;
        // Both conditions must hold: a user not marked as logged out but with an empty session id
        // still goes to SmartCall.
        if (!PreferenceUtil.getIsLogout(this) && !TextUtils.isEmpty(PreferenceUtil.getSessionId(this))) {
            intent = new Intent(this, MyVideos.class);
        } else {
            intent = new Intent(AdActivity.this, SmartCall.class);
        }
        startActivity(intent);
        // Finishing removes the ad from the back stack, so pressing Back on the next screen does
        // not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BACK_FROM_WEB) {
            startAcitivity();
        }
    }
}
