/*
 * Start screen that holds the user at a terms and privacy agreement on first run and shows a
 * splash ad on later runs. Without the stored "isAgree" flag it shows a panel with clickable
 * links. Agreeing starts the ad SDK, stores the flag and moves on. With the flag set, it
 * initialises the SDK, loads the "splash" page ad into ad_layout, and posts message 0x21 after 5
 * seconds as a fallback. Every path ends in nextPage, which the openMainPage flag lets run once,
 * whichever trigger comes first.
 */
package com.talririo.smartcall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.talririo.ad.ADState;
import com.talririo.ad.AdTool;
import com.talririo.ad.InitState;
import com.talririo.jiafeigou.R;
import com.talririo.publicApi.CrashHandler;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.PreferencesUtils;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ToastUtils;
import com.talririo.smartcall.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordario.SLog;

//启动页面
public class SplashActivity extends FragmentActivity {
    /**
     * Guards nextPage so the ad dismissal, the timeout and the init failure cannot each open the
     * next screen.
     */
    private boolean openMainPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 内容延伸到状态栏下，状态栏透明
        View decorView = getWindow().getDecorView();
        // Lets the layout draw under the status bar; together with the transparent colour the
        // splash fills the screen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_splash);

        // The stored agreement flag decides between the ad screen and the agreement panel.
        if (PreferencesUtils.getBoolean(this, "isAgree")) {
            showADLayout();
        } else {
            showContent();
        }
    }

    private void showContent() {
        findViewById(R.id.first).setVisibility(View.VISIBLE);
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        String text = tvAgreement.getText().toString();
        String userPad = getString(R.string.TERM_OF_USE);
        String privacyPad = getString(R.string.Privacy_Policy);
        // The agreement text from the layout is used as a format string and filled with the two
        // localized link titles.
        text = String.format(text, userPad, privacyPad);

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(SplashActivity.this, WebViewActivity.class)
                        .putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getUserPrivacy())
                        .putExtra("page_title", getString(R.string.TERM_OF_USE)));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                OEMConf.openPrivacy(SplashActivity.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // Both titles must appear in the formatted text. Only their first occurrence gets a span,
        // and an index of -1 would make setSpan throw.
        int start1 = text.indexOf(userPad);
        int start2 = text.indexOf(privacyPad);

        int color = getColor(R.color.colorPrimary);

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(userSpan, start1, start1 + userPad.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, start2, start2 + privacyPad.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The colour spans cover the same ranges as the clickable spans, so the links show in the
        // primary colour.
        spannableString.setSpan(new ForegroundColorSpan(color), start1, start1 + userPad.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start2, start2 + privacyPad.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tvAgreement.setMovementMethod(new LinkMovementMethod());
        tvAgreement.setText(spannableString);

        findViewById(R.id.btn_exit).setOnClickListener(view -> finish());

        Button btnAgree = findViewById(R.id.btn_agree);
        // The SDK init result is ignored here. The flag is saved before nextPage so the next
        // launch goes straight to the ad screen.
        btnAgree.setOnClickListener(view -> {
            AdTool.Companion.getGet().initSDK(state -> {
            });
            PreferencesUtils.putBoolean(this, "isAgree", true);
            nextPage();
        });

        CheckBox cbAgree = findViewById(R.id.cb);
        // The agree button follows the checkbox, so agreeing needs the box ticked.
        cbAgree.setOnCheckedChangeListener((compoundButton, check) -> btnAgree.setEnabled(check));
    }

    /**
     * Main-looper handler; message 0x21 is the ad timeout that forces nextPage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x21:
                    nextPage();
                    break;
            }
        }
    };

    private void showADLayout() {
        SLog.w("显示广告布局!");
        // Reset so a fresh ad flow can still reach nextPage.
        openMainPage = false;
        FrameLayout layout = findViewById(R.id.ad_layout);
        layout.setVisibility(View.VISIBLE);
        AdTool.Companion.getGet().initSDK(state -> {
            if (state == InitState.Success) {
                // 广告初始化成功
                runOnUiThread(() -> AdTool.Companion.getGet().loadPageAd("splash", layout, (state1, view) -> {
                    // Any ad state cancels the timeout, so once the ad reports anything only a
                    // Dismiss state moves on.
                    handler.removeMessages(0x21);
                    if (state1 == ADState.Dismiss) {
                        // 广告消失，正常流程处理
                        SLog.w("关闭开屏广告，显示正常页面!");
                        nextPage();
                    }
                    return null;
                }));
            } else {
                // On init failure the timeout is dropped and the next page opens at once.
                handler.removeMessages(0x21);
                // 初始化失败，直接进入下一页
                SLog.e("广告初始化失败，直接显示正常页面。");
                nextPage();
            }
        });
        // Posted after the init call. If init fails first, this message still fires later, but the
        // openMainPage guard makes that call a no-op.
        handler.sendEmptyMessageDelayed(0x21, 5000);
    }


    private void nextPage() {
        if (openMainPage) {
            return;
        }
        openMainPage = true;
        SLog.e("进入主页");

        // Ad config download and cache setup run on a worker thread so the screen switch is not
        // delayed.
        HandlerThreadUtils.post(() -> {
            AdTool.Companion.getGet().downloadADConfig();
            initCache();
        });

        // A logged-out state or an empty session id opens SmartCall; otherwise MyVideos opens.
        if (PreferenceUtil.getIsLogout(this) || TextUtils.isEmpty(PreferenceUtil.getSessionId(SplashActivity.this))) {
            startActivity(new Intent(SplashActivity.this, SmartCall.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MyVideos.class));
        }
        // Disables the switch animation, and finish() removes the splash from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onStart() {
        SLog.i("打开 SplashActivity！");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        SLog.w("关闭 SplashActivity !");
        // Drops a pending timeout so nextPage cannot run after the activity is destroyed.
        handler.removeMessages(0x21);
        super.onDestroy();
    }


    /**
     * Clears the image loader memory and disk caches and CacheUtil when the stored version name is
     * empty or differs from the app version, then stores the current one. For example, stored
     * "1.0" and current "1.1" clear the caches and store "1.1", so the next launch clears nothing.
     */
    private void initCache() {
        ToastUtils.init(getApplicationContext());
        CrashHandler.getInstance(null).init(getApplicationContext());
        if (StringUtils.isEmptyOrNull(PreferenceUtil.getVersionName(this))
                || !Utils.getAppVersionName(this).equals(PreferenceUtil.getVersionName(this))) {
            ImageLoader.getInstance().getMemoryCache().clear();
            ImageLoader.getInstance().getDiskCache().clear();
            CacheUtil.clear();
        }
        PreferenceUtil.setVersionName(this, Utils.getAppVersionName(this));
    }
}
