/*
 * Shows one web address in a WebView under the common title bar, set up entirely from the launch
 * extras. onCreate reads the extras, sets the title, applies the JavaScript, DOM storage and cache
 * settings, installs the link and progress handlers, optionally stores the session cookie, and
 * then loads the page. Back and destruction later act on the same WebView. A title given by the
 * caller wins over the page's own title for the whole life of the screen.
 */
package com.talririo.smartcall.activity.websupport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;

/**
 * The app's generic web page (terms, privacy, help, web site, cloud-storage pages, ads).
 * Extras: web_url (page to load), page_title (bar title; without it the page's own title is
 * shown), load_from_cache (prefer the cached copy), muti_page (Back walks back through the pages
 * opened inside before it closes the screen), session_str (the cloud-storage session cookie, a
 * raw Set-Cookie value, given to the page).
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgress;
    private boolean mMultiPage;
    /**
     * True when the caller passed a title; onReceivedTitle then never overwrites it.
     */
    private boolean mHasTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websupport_web);
        mWebView = findViewById(R.id.web_view);
        mProgress = findViewById(R.id.web_progress);

        String url = getIntent().getStringExtra("web_url");
        String title = getIntent().getStringExtra("page_title");
        boolean fromCache = getIntent().getBooleanExtra("load_from_cache", false);
        mMultiPage = getIntent().getBooleanExtra("muti_page", false);
        String session = getIntent().getStringExtra("session_str");

        mHasTitle = !TextUtils.isEmpty(title);
        // setContentView has already run, so the bar's title view exists and is written at once;
        // an empty string leaves the bar blank until the page reports a title.
        setTitle(mHasTitle ? title : "");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // With load_from_cache a stored copy is shown even if it is stale, and the network is used
        // only when nothing is cached.
        settings.setCacheMode(fromCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // http(s) links open inside this page; other schemes are left to the system.
                return !(link.startsWith("http://") || link.startsWith("https://"));
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                // Progress runs from 0 to 100, so the bar disappears only when loading is complete
                // and shows again when the next page starts.
                mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Titles beginning with "http", such as a bare address, are skipped, so the bar
                // keeps its previous text.
                if (!mHasTitle && pageTitle != null && !pageTitle.startsWith("http")) {
                    setTitle(pageTitle);
                }
            }
        });

        // Without an address the screen stays blank, with its title and settings already in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(session)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The cookie is stored before loadUrl so the very first request for url already
            // carries it.
            cookieManager.setCookie(url, session);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Without muti_page, Back always closes the screen even after the user has followed links
        // inside it.
        if (mMultiPage && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading is stopped and the WebView destroyed before the activity's own teardown, so
            // no page work outlives the screen.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
