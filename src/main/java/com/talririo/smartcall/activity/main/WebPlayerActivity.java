/*
 * Shows a cloud-storage page in a WebView, with a progress bar visible until loading completes. A
 * url extra is loaded directly. Otherwise, with from = 1 and a device, the screen first logs in to
 * cloud storage. The token from that login builds the device's play-page URL on the main thread.
 * Back walks the WebView history before leaving the screen, and the WebView is destroyed with the
 * activity.
 */
package com.talririo.smartcall.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.LanguageUtils;
import com.talririo.smartcall.utils.ToastUtil;

/**
 * Cloud-storage video page. Opened with extra url (a cloud-storage page to show as it is), or
 * with from = 1 and dev (the device, MsgCidData) and optionally timeFromPrePage (ms): then the
 * device's cloud play page is built after the cloud-storage login, starting at that time.
 */
public class WebPlayerActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);
        setTitle(R.string.Cloud_service);
        mWebView = findViewById(R.id.web_player_view);
        mProgress = findViewById(R.id.web_player_progress);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible for any progress below 100 and hides when loading
                // completes.
                mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra(WebViewActivity.URL);
        // A non-empty url wins: the device extras are not read at all.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
            return;
        }
        MsgCidData dev = (MsgCidData) getIntent().getSerializableExtra("dev");
        // Without from = 1 and a device the page stays blank.
        if (getIntent().getIntExtra("from", 0) != 1 || dev == null) {
            return;
        }
        setTitle(dev.getFinalAlias());
        long timeMs = getIntent().getLongExtra("timeFromPrePage", 0);
        // The login result is moved to the main thread before the WebView is touched. The result
        // is dropped when the screen is already finishing, and a null token shows a network error
        // instead of a page.
        Oss.getInstance().login(token -> runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (token == null) {
                ToastUtil.showFailToast(this, getString(R.string.NO_NETWORK_DOOR));
                return;
            }
            mWebView.loadUrl(playPageUrl(dev.cid, token.token, timeMs));
        }));
    }

    private static String playPageUrl(String cid, String token, long timeMs) {
        StringBuilder url = new StringBuilder(RobotAddressV2.get().getFinalAddress())
                .append("/oss/v1/get_play_page?sn=").append(cid)
                .append("&token=").append(token)
                .append("&lang=").append(LanguageUtils.getLanguageForOss());
        // The page takes seconds, so 90500 ms becomes time=90; zero or a negative value leaves the
        // parameter out.
        if (timeMs > 0) {
            url.append("&time=").append(timeMs / 1000);
        }
        return url.toString();
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the pages opened inside the WebView.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the superclass teardown, so the WebView is released while the activity
        // still exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
