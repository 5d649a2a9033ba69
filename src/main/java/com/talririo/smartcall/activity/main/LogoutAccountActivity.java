/*
 * Shows an account-deletion agreement page in a WebView and sends the deletion request through a
 * bound service. On create, it registers itself as a SupportService callback, starts that service,
 * and binds MyService to get a WebSupport proxy. It then loads either the agreement page or, when
 * started with the logoutFail extra, a failure page. The logout button checks the network and the
 * proxy, then asks for confirmation, opens a failure instance of this activity, or sends a request
 * id through the proxy. Replies reach onMessageBack, which routes them by id to the verification
 * screen, the failure screen or a final confirmation dialog.
 */
package com.talririo.smartcall.activity.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.jiafeigou.WebSupport;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.activity.websupport.SupportCallback;
import com.talririo.smartcall.activity.websupport.SupportService;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.ToastUtil;

import java.util.Locale;

public class LogoutAccountActivity extends BaseActivity implements SupportCallback {

    WebView webContainer;
    LinearLayout webviewLayout;

    ProgressBar loadProgress;

    Button btRetry;

    TextView tvFailTips;
    RelativeLayout rlRetryTopLayout;
    RelativeLayout loadingLayout;

    Button btnLogoutAccout;


    private String TAG = "LogoutAccountActivity";
    /**
     * Set by onReceivedError, then read and cleared by onPageFinished, so an error affects only
     * the page load that raised it.
     */
    private boolean isError = false;

    private WebServiceConn webServiceConn;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect. logoutAccount checks
     * for null before any call and rebinds instead of proceeding.
     */
    private WebSupport webSupport;

    private boolean isFront = false;

    private String oem = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_loginout_account);
        // Registration lets SupportService deliver replies to onMessageBack. The matching removal
        // is in onDestroy.
        SupportService.addSupportCallBack(this);
        setTitle(R.string.LOGOUT_ACCOUNT);
        // Also overwrites the shared OEMConf.UseOEM. If the extra is missing, both keep their values.
        if (this.getIntent() != null && getIntent().hasExtra("oem"))
            OEMConf.UseOEM = oem = getIntent().getStringExtra("oem");
        webContainer = (WebView) findViewById(R.id.web_container);

        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
        loadProgress = (ProgressBar) findViewById(R.id.load_progress);
        btRetry = (Button) findViewById(R.id.bt_retry);
        tvFailTips = (TextView) findViewById(R.id.tv_fail_tips);
        rlRetryTopLayout = (RelativeLayout) findViewById(R.id.rl_retry_top_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        btnLogoutAccout = (Button) findViewById(R.id.btn_logout_account);
        // Retry puts the layouts back into the loading state and reloads the agreement page, even
        // in an instance opened with logoutFail.
        findViewById(R.id.bt_retry).setOnClickListener(v -> {
            loadingLayout.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.VISIBLE);
            btRetry.setVisibility(View.INVISIBLE);
            rlRetryTopLayout.setVisibility(View.INVISIBLE);
            load();
        });

        Intent start = new Intent(this, SupportService.class);
        startService(start);
        initView();
        initConnBridge();
        // An instance started with logoutFail true shows only the failure page. logoutAccount and
        // onMessageBack launch such instances on top of this one rather than reusing it.
        if (getIntent().getBooleanExtra("logoutFail", false)) {
            logoutFail();
            webviewLayout.setBackgroundColor(Color.WHITE);
        } else
            load();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    private void initView() {
        WebSettings webSettings = webContainer.getSettings();
        webSettings.setAllowFileAccess(false);
        // Cached copies are served whenever present, even if expired; the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webContainer.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so the flag decides between
                // hiding the overlay and turning it into the retry panel.
                if (!isError) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.INVISIBLE);
                    btRetry.setVisibility(View.VISIBLE);
                    rlRetryTopLayout.setVisibility(View.VISIBLE);
                    tvFailTips.setText(R.string.Item_LoadFail);
                }
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only records the failure; the visible switch happens when onPageFinished
                // follows.
                isError = true;
            }
        });

        btnLogoutAccout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAccount();
            }
        });
    }

    private void initConnBridge() {
        webServiceConn = new WebServiceConn();
        Intent i = new Intent();
        i.setClassName(getApplicationInfo().packageName, MyService.class.getName());
        // Binds by explicit class name within this app's own package. BIND_AUTO_CREATE creates
        // MyService if it is not running. webSupport stays unusable until onServiceConnected
        // assigns it asynchronously.
        bindService(i, webServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void releaseConn() {
        // Used to recover from a null proxy or a RemoteException: the old binding is dropped
        // before initConnBridge builds a fresh connection object.
        unbindService(webServiceConn);
        webServiceConn = null;
    }

    private class WebServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy, or returns the local object when the
            // service runs in the same process.
            webSupport = WebSupport.Stub.asInterface(service);
            Log.d("LogoutAccount", "链接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webSupport = null;
            Log.d("LogoutAccount", "链接断开");
        }
    }

    private void load() {
        // When OEMConf.isGecurity() is true, a single fixed page is used; otherwise the page name
        // gets the suffix from getLanguage.
        if (OEMConf.isGecurity()) {
            webContainer.loadUrl("https://www.vendor-docs.example/app/pr/logoutagreement_gecurity_kr.html");

        } else
            webContainer.loadUrl("https://www.vendor-docs.example/app/pr/logoutagreement" + getLanguage() + ".html");
    }

    private void logoutFail() {
        // The logout button is hidden because this instance only reports the failure.
        btnLogoutAccout.setVisibility(View.GONE);
        webContainer.clearHistory();
        if (OEMConf.isGecurity()) {
            webContainer.loadUrl("https://www.vendor-docs.example/app/lt/logoutfail_gecurity_kr.html");

        } else {
            webContainer.loadUrl("https://www.vendor-docs.example/app/lt/logoutfail" + getLanguage() + ".html");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with initConnBridge and addSupportCallBack from onCreate.
        releaseConn();
        SupportService.removeSupportCallback(this);
    }

    /**
     * Checks the default locale string, such as "pt_BR" or "zh_TW", in order, and the first match
     * wins. For "zh_TW", the lowercase "zh_cn" test fails, none of "en" through "tr" occur, and
     * the "zh_tw" test gives "_zh-hk". A locale matching nothing keeps "_en". Only the zh tests
     * ignore case.
     */
    public String getLanguage() {
        String language = java.util.Locale.getDefault()
                .toString();
        String postfix = "_en";
        // 获取语言版本 后缀
        if (language.toLowerCase().contains("zh_cn"))
            postfix = "_zh-rCN";
        else if (language.contains("en"))
            postfix = "_en";
        else if (language.contains("ru"))
            postfix = "_ru";
        else if (language.contains("pt"))
            postfix = "_pt";
        else if (language.contains("es"))
            postfix = "_es";
        else if (language.contains("ja"))
            postfix = "_ja";
        else if (language.contains("fr"))
            postfix = "_fr";
        else if (language.contains("de"))
            postfix = "_de";
        else if (language.contains("it"))
            postfix = "_it";
        else if (language.contains("tr"))
            postfix = "_tr";
        else if (language.toLowerCase().contains("zh_tw") || language.toLowerCase().contains("zh_hk"))
            postfix = "_zh-hk";
        else if (language.contains("vi"))
            postfix = "_vi";
        else if (language.contains("in"))
            postfix = "_en";
        else if (language.contains("pl"))
            postfix = "_pl";
        return postfix;
    }

    /**
     * Offline only shows a toast. A missing proxy only triggers a rebind, so the user must press
     * the button again once the service connects.
     */
    public void logoutAccount() {
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
            return;
        }
        try {
            if (webSupport == null) {
                releaseConn();
                initConnBridge();
                return;
            }
            //第三方登录账号需确认后注销
            if (webSupport.isOtherLoginType()) {
                // OK dismisses and sends request 16014 through sendLogoutmsg; cancel only
                // dismisses. Either way, the device check below is skipped.
                NotifyDialog dialog = new NotifyDialog(this);
                dialog.setButtonText(R.string.OK, R.string.CANCEL);
                dialog.show(getString(R.string.LOGOUT_ACCOUNT_OTHER_ACCOUNT),
                        v -> {
                            dialog.dismiss();
                            sendLogoutmsg();
                        },
                        v -> dialog.dismiss());
                return;
            }
            // With a device present, a failure instance of this activity opens and nothing is
            // sent; otherwise sendCode sends the request.
            if (webSupport.hasDevice())
                startActivity(new Intent(this, LogoutAccountActivity.class).putExtra("logoutFail", true));
            else
                sendCode();

        } catch (RemoteException e) {
            // A binder failure during the checks is handled by rebinding with no message to the
            // user, who must try again.
            releaseConn();
            initConnBridge();
        }
    }

    private void sendCode() {
        // Shows the base class progress dialog, which onMessageBack dismisses when any reply
        // arrives. The request id goes to the service unchanged.
        mProgressDialog.showDialog("");
        try {
            webSupport.setRequestByMain(16016);
        } catch (RemoteException e) {
            releaseConn();
            initConnBridge();
        }
    }

    private void sendLogoutmsg() {
        // Same pattern as sendCode, with a different request id.
        mProgressDialog.showDialog("");
        try {
            webSupport.setRequestByMain(16014);
        } catch (RemoteException e) {
            releaseConn();
            initConnBridge();
        }
    }

    @Override
    public void onMessageBack(int i, int errorCode, String data) {
        // Dismissed for every reply id before routing, so the spinner also clears for ids this
        // screen ignores.
        if (mProgressDialog.isShow())
            mProgressDialog.dismissDialog();
        if (i == 16017) {
            // The error code and the reply data go on as sendCodeResult and token. The
            // verification screen opens even when errorCode is non-zero.
            startActivity(new Intent(this, VarifyAccountActivity.class).putExtra("sendCodeResult", errorCode).putExtra("token", data));
        }
        if (i == 16015) {
            // A zero error code leads to the final confirmation dialog; any other value opens a
            // failure instance of this activity.
            if (errorCode != 0)
                startActivity(new Intent(this, LogoutAccountActivity.class).putExtra("logoutFail", true));
            else
                showLogoutTips();

        }
    }

    @Override
    public void handleMsgpackMsg(int type, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(type, header);
    }

    private void showLogoutTips() {
        final NotifyDialog notifyDialog = new NotifyDialog(this);
        notifyDialog.hideNegButton();
        // Neither back nor an outside tap closes the dialog, and there is no negative button, so
        // the confirm action is the only exit.
        notifyDialog.setCancelable(false);
        notifyDialog.setCanceledOnTouchOutside(false);
        notifyDialog.show(getString(R.string.LOGOUT_ACCOUNT_JFG_ACCOUNT),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // logoutConfirm runs before dismiss and finish. If it throws, the
                            // dialog stays open while the binding is rebuilt, and the user can
                            // press it again.
                            webSupport.logoutConfirm();
                            notifyDialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            releaseConn();
                            initConnBridge();
                        }
                    }
                }, null);
    }

}
