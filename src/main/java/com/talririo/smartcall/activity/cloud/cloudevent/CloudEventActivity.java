/*
 * Shows a web page in a WebView, with a loading dialog, the page title in a text view and a retry
 * button. onCreate sets the view client and chrome client before the first load. Page start shows
 * the dialog and page finish dismisses it. A host-lookup, connect or timeout error shows the retry
 * button and a failure toast. Retry hides the button again and reloads the same cloudEventUrl.
 */
package com.talririo.smartcall.activity.cloud.cloudevent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;

public class CloudEventActivity extends RootActivity {

    private String cloudEventUrl;

    WebView cloudEventWebView;
    TextView webViewTitle;
    Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_event);

        cloudEventWebView = (WebView) findViewById(R.id.cloud_event_web_view);
        webViewTitle = (TextView) findViewById(com.bytedance.R.id.text);
        btnRetry = (Button) findViewById(R.id.retry);
        btnRetry.setOnClickListener(view -> onRetryClicked());

        // Must exist before loadWebViewContent below, since onPageStarted calls showDialog on it
        // during the first load.
        progressDialogUtil = new ProgressDialogUtil(this);

        // Both clients are set before the first load so that its start, finish, error and title
        // callbacks all reach this activity.
        cloudEventWebView.setWebViewClient(webViewClient);
        cloudEventWebView.setWebChromeClient(webChromeClient);

        loadWebViewContent();
    }

    void onRetryClicked() {
        // Hidden again so it reappears only if the reload fails with one of the three handled
        // error codes.
        btnRetry.setVisibility(View.INVISIBLE);
        loadWebViewContent();
    }

    public void loadWebViewContent() {
        cloudEventWebView.loadUrl(cloudEventUrl);
    }

    private ProgressDialogUtil progressDialogUtil;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebViewUtils decides whether the WebView or the app handles each navigation.
            return WebViewUtils.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressDialogUtil.showDialog("");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialogUtil.dismissDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Only these three codes reveal the retry button; any other error code leaves it as it
            // is and shows no toast.
            switch (errorCode) {
                case ERROR_HOST_LOOKUP:
                    btnRetry.setVisibility(View.VISIBLE);
                    ToastUtil.showFailToast(CloudEventActivity.this, "连接服务器失败");
                    break;
                case ERROR_CONNECT:
                    btnRetry.setVisibility(View.VISIBLE);
                    ToastUtil.showFailToast(CloudEventActivity.this, "无网络连接");
                    break;
                case ERROR_TIMEOUT:
                    btnRetry.setVisibility(View.VISIBLE);
                    ToastUtil.showFailToast(CloudEventActivity.this, "网络连接超时");
                    break;
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Copies each title the page reports into the header text view.
            webViewTitle.setText(title);
        }
    };
}
