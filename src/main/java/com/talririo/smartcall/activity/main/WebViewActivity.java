/*
 * Hosts a WebView for cloud storage and payment pages, configured from intent extras (url, sn,
 * page, pagetype, title) and restored after process death together with the Oss token and
 * RobotAddressV2 address list. onCreate builds the view, settings and clients, replaces the cookie
 * store with the saved OSS cookie and loads the url. A page finishing at about:blank starts the
 * login chain: ossLogin or nextUrl, then a delayed message to mHandler, then getJumpUrl, then a
 * new load. shouldOverrideUrlLoading routes every navigation: error pages, payment app schemes,
 * exit URLs and the player screen. The page, pagetype, current_url and pageError fields are shared
 * across these callbacks.
 */
package com.talririo.smartcall.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.cloud.cloudevent.WebViewUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.oss.CloudToken;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";

    /**
     * Keys for intent extras; the same keys store the fields in onSaveInstanceState and read them
     * back in onCreate.
     */
    public static final String SN = "sn";
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String PAGE = "page";
    public static final String PAGETYPE = "pagetype";
    public static final String COOKIE = "cookie";
    public static final String TITLE_BG_COLOR = "TITLE_BG_COLOR";
    public static final String SHOW_TITLE = "show";
    public static final String SHOW_ACCEPT = "SHOW_ACCEPT";
    /**
     * Same value as the literal message what that mHandler acts on.
     */
    public static final int OSS_LOGIN_SUCCESS = 1;

    /**
     * Only this page type shows the retry view on load errors; the other types show a toast and
     * finish.
     */
    public static final String PAGE_TYPE_ACTIVITY = "5";

    /**
     * 隐私条款
     */
    public static final String PAGE_TYPE_PRIVACY = "6";
    RelativeLayout nav;
    ImageView back;
    ImageView close;
    WebView mWebView;
    Button retry;
    Context ctx;
    private boolean needShowTitle;
    private String sn;
    private String page;
    private String pagetype;
    private String url;
    /**
     * Starts empty so setTitle and the privacy title path get a non-null string when no extra is
     * supplied.
     */
    private String title = "";
    ProgressBar progressBar;
    private String cookies;
    /**
     * Filled by the Oss.getOssStatus callback in nextUrl and read by mHandler when it builds the
     * jump URL; stays empty for page types that skip the status query.
     */
    private String oss_status = "";
    /**
     * Zero means the current load has no error. onPageStarted resets it, onReceivedError sets it
     * to the WebView error code, showSource sets -404404 for a 404 page, and onPageFinished reads
     * it to choose between hiding the overlay and showing the retry child.
     */
    private int pageError = 0;
    private String errorUrl = "";
    /**
     * URL of the last non-blank page that finished loading; onResume checks it for an order page
     * to ask about payment.
     */
    String current_url = "";
    /**
     * Recorded whenever a navigation to an oss/v1/get_order URL is intercepted.
     */
    String pay_return_url = "";

    /**
     * Overlay over the web content: child 0 is shown when a page starts loading, child 1 on
     * timeout or error.
     */
    ViewSwitcher mVideoSwitcher;
    FrameLayout mVideoContainer;
    //加载超时
    private long TIME_OUT_DURATION = 30 * 1000;
    /**
     * Posted in onPageStarted and removed in onPageFinished, so it only runs when a non-blank page
     * has not finished within TIME_OUT_DURATION.
     */
    private Runnable timeoutRunnable = () -> {
        mVideoSwitcher.setVisibility(View.VISIBLE);
        mVideoSwitcher.setDisplayedChild(1);
    };
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the full-screen view has
     * been released.
     */
    WebChromeClient.CustomViewCallback mCallBack;


    /**
     * Creates the WebView itself rather than inflating it, using the application context, and
     * places it at index 0 so the other children of web_container draw above it. Must run before
     * anything touches mWebView; setWebSettings calls it first.
     */
    private void initWebView() {
        RelativeLayout wrapper = findViewById(R.id.web_container);
        mWebView = new WebView(MyApp.getContext());
        RelativeLayout.LayoutParams screenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A null page also passes this test. When it passes, the nav bar is shown and the WebView
        // gets a top margin equal to the nav bar's layout height so the two do not overlap.
        if (!"".equals(page)) {
            nav = findViewById(R.id.nav);
            nav.setVisibility(View.VISIBLE);
            screenLayoutParams.setMargins(0, nav.getLayoutParams().height, 0, 0);
        }
        wrapper.addView(mWebView, 0, screenLayoutParams);
        // Retry reloads whatever url holds at the time of the click, which mHandler may have
        // replaced with a jump URL.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(url);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no history. If the current URL contains page, the
                // user is back on the entry page and the activity closes. For example, page
                // "get_price" with current ".../get_price?id=1" finishes; any other URL goes back
                // one step.
                if (mWebView.canGoBack()) {
                    final String url = mWebView.getUrl();
                    if (url.contains(page)) {
                        finish();
                    } else {
                        mWebView.goBack();
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    private void decideOption() {
        if (PAGE_TYPE_ACTIVITY.equals(pagetype)) {
            if (!TextUtils.isEmpty(current_url) && current_url.contains("")) {

            }
        }

    }

    @Override
    protected void onNewIntent(Intent oldIntent) {
        super.onNewIntent(oldIntent);
        final Bundle bundle = oldIntent.getExtras();
        if (bundle != null) {
            url = bundle.getString(URL, "");
            sn = bundle.getString(SN, "");
            page = bundle.getString(PAGE, "");
            pagetype = bundle.getString(PAGETYPE, "");
        }
        mWebView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new WebView(this).destroy();
        //进程被回收后恢复数据
        if (savedInstanceState != null) {
            SLog.d("WebViewActivity:restore data");
            url = savedInstanceState.getString(URL);
            sn = savedInstanceState.getString(SN, "");
            page = savedInstanceState.getString(PAGE, "");
            pagetype = savedInstanceState.getString(PAGETYPE, "");
            title = savedInstanceState.getString(TITLE, "");
            Oss.getInstance().cloudToken = new CloudToken();
            Oss.getInstance().cloudToken.token = savedInstanceState.getString("ossToken");
            Oss.getInstance().cloudToken.account = savedInstanceState.getString("account");
            Oss.getInstance().cloudToken.time = savedInstanceState.getLong("time");
            ArrayList<String> address = savedInstanceState.getStringArrayList("address");
            RobotAddressV2.get().init(address);
        }
        super.onCreate(savedInstanceState);
        SLog.d("WebViewActivityoncreate");
        // Extras of the launching intent are read after the saved state, so they overwrite the
        // restored url, sn, page, pagetype and title. needShowTitle defaults to true only when
        // extras exist; with no extras it keeps the field default false.
        final Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            url = localBundle.getString(URL, "");
            sn = localBundle.getString(SN, "");
            page = localBundle.getString(PAGE, "");
            pagetype = localBundle.getString(PAGETYPE, "");
            title = localBundle.getString(TITLE, "");
            needShowTitle = localBundle.getBoolean(SHOW_TITLE, true);
        }

        setContentView(R.layout.fg_comment_webview);

        ctx = this;
        back = (ImageView) findViewById(R.id.back);
        close = (ImageView) findViewById(R.id.close);
        retry = (Button) findViewById(R.id.web_view_retry);
        cookies = PreferenceUtil.getOssCookie(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.progress);

        mVideoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        mVideoSwitcher = (ViewSwitcher) findViewById(R.id.video_switcher);
        /*隐私条款未同意退出*/
        if (TextUtils.equals(pagetype, PAGE_TYPE_PRIVACY)) {
            setResult(Activity.RESULT_CANCELED);
        }
        setBaseTitlebarVisbitly(needShowTitle);
        setTitle(title);
        // setWebSettings creates mWebView through initWebView, so every mWebView call below
        // depends on this line running first.
        setWebSettings();
        enableDebug();
        // Removes these interface names from the WebView so pages cannot reach Java objects under
        // them.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");

        progressBar.setVisibility(View.VISIBLE);
        initWebClient();
        setWebChrome();
        // The cookie must be in place before loadUrl so the first request carries it.
        syncCookie(this.url, cookies);
        mWebView.loadUrl(this.url);
    }

    /**
     * Shows progress, then needs a server address. Without one it toasts and finishes. Otherwise a
     * non-null token from the login callback continues with nextUrl, and a null token runs
     * showToast, which closes the activity.
     */
    public void ossLogin() {
        progressBar.setVisibility(View.VISIBLE);
        //oss login、获取用户和服务状态等信息
        String finalAddress = RobotAddressV2.get().getFinalAddress();
        if (TextUtils.isEmpty(finalAddress)) {
            Toast.makeText(ctx, getString(R.string.NO_NETWORK_DOOR), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Oss.getInstance().login(cloudToken -> {
            if (cloudToken != null) {
                nextUrl();
            } else {
                showToast();
            }
        });
    }

    private void nextUrl() {
        // pagetype is matched by substring, so "24" also needs the status. Both paths remove any
        // pending message 1 before posting a new one with a 1000 ms delay, so repeated calls
        // within a second lead to a single load.
        if (pagetype.contains("2") || pagetype.contains("4")) {
            Oss.getInstance().getOssStatus(sn, new Oss.ResultCallback() {
                @Override
                public void onResult(String s) {
                    oss_status = s;
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            });
        } else {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    /**
     * Both runnables are posted to the WebView so they run on the UI thread whatever thread the
     * login callback uses. The finish is delayed 2000 ms so the failure toast can be seen first.
     */
    private void showToast() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showFailToast(ctx, getString(R.string.NO_NETWORK_DOOR));
            }
        });
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Created during field initialisation, so it is bound to the thread constructing the activity.
     * Message 1 replaces url with the jump URL, which later retry clicks and key handling then
     * use.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override

        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                url = getJumpUrl(oss_status);
                mWebView.loadUrl(url);
            }
            return true;
        }
    });


    /**
     * Branches test pagetype by substring in the order 1, 2, 3, 4, and the first match wins; for
     * example "21" takes the "1" branch. The status string is compared only for types 2 and 4.
     */
    private String getJumpUrl(String oss_status) {
        String jump_url = "ablout:blank";
        if ("".equals(oss_status)) {

        }
        if (pagetype.contains("1")) {

        } else if (pagetype.contains("2")) {
            if ("0".equals(oss_status)) {

            }
        } else if (pagetype.contains("3")) {

        } else if (pagetype.contains("4")) {
            if ("1".equals(oss_status)) {

            }
        }

        return jump_url;
    }

    private void enableDebug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
    }

    private void setWebChrome() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String accountUrl = mWebView.getUrl();
                if (accountUrl.contains("about:blank") || title.indexOf("https://") != -1) {
                    return;
                }
                TextView textView = (TextView) findViewById(R.id.text);
                //如果是隐私条款显示它传过来的title
                boolean isPrivacy = "6".equals(pagetype);
                if (isPrivacy) {
                    textView.setText(WebViewActivity.this.title);
                } else {
                    if (mWebView.getUrl().indexOf("/oss/v1/") == -1) {
                        textView.setText("");
                    } else {
                        textView.setText(title);
                    }
                }
            }


            /**
             * 解决 js 中打印alter或者prompt 而不显示的问题
             *
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Shows the prompt in a custom dialog with the default value preselected.
                // Returning true tells the WebView the app will resolve the JsPromptResult, which
                // showDialog does on every exit path.
                View view1 = View.inflate(ctx, R.layout.share_addr_prompt_layout, null);
                ((TextView) view1.findViewById(R.id.message)).setText(message);
                ((EditText) view1.findViewById(R.id.share_addr)).setText(defaultValue);
                ((EditText) view1.findViewById(R.id.share_addr)).selectAll();
                showDialog(result, view1, defaultValue);
                return true;

            }

            /**
             * 以下为全屏播放支持
             */
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Moves the page's full-screen video view into mVideoContainer, hides the WebView
                // and keeps the callback. fullScreen then switches to landscape.
                super.onShowCustomView(view, callback);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mVideoContainer.buildDrawingCache();
                mWebView.setVisibility(View.GONE);
                mCallBack = callback;
                fullScreen();
            }

            @Override
            public void onHideCustomView() {
                // fullScreen toggles from the current orientation, so called here it returns a
                // landscape screen to portrait. The callback and view cleanup follow so the
                // WebView gets its video view back.
                fullScreen();
                if (mCallBack != null)
                    mCallBack.onCustomViewHidden();
                mWebView.setVisibility(View.VISIBLE);
                mVideoContainer.removeAllViews();
                mVideoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        });
    }

    /**
     * Toggles purely by the current orientation. Portrait becomes landscape with the full-screen
     * window flag; anything else becomes portrait with the flag cleared.
     */
    private void fullScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The dialog title depends on which substring the stored IP contains, checked in order "yf",
     * "test", "yun", with an empty title otherwise; for example an IP containing "test" gets the
     * second host. OK copies defaultValue (not the edited field) to the clipboard and confirms the
     * prompt with it. Cancel and back both cancel the prompt.
     */
    private void showDialog(final JsPromptResult result, View view, final String defaultValue) {
        AlertDialog.Builder build = new AlertDialog.Builder(ctx);
        String ip = PreferenceUtil.getIP(ctx);
        String tips;
        if (ip.contains("yf")) {
            tips = "https://apiyf.service.example";
        } else if (ip.contains("test")) {
            tips = "https://apitest.service.example";
        } else if (ip.contains("yun")) {
            tips = "https://api.service.example";
        } else {
            tips = "";
        }
        build.setTitle(tips);
        build.setView(view);
        build.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(defaultValue);
                Toast.makeText(ctx, R.string.has_copy, Toast.LENGTH_LONG).show();
                result.confirm(defaultValue);
            }
        });
        build.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        build.create().show();
    }

    /**
     * Builds the WebView through initWebView, then enables JavaScript and DOM storage and
     * wide-viewport overview layout. It also exposes InJavaScriptLocalObj to page scripts under
     * the name local_obj.
     */
    private void setWebSettings() {
        initWebView();
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    }

    /**
     * Plain message dialog whose single button has no listener and only dismisses it.
     */
    public void showDialog(Context context, String title, String message, String tips, String positiveName) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(title).setMessage(message).setPositiveButton(positiveName, null).create().show();
    }

    /**
     * Below API 21 a CookieSyncManager instance is created before CookieManager is used.
     * removeAllCookie empties the whole WebView cookie store, not just this URL's cookies, before
     * the saved cookie string is set for url.
     */
    public void syncCookie(String url, String cookies) {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(ctx);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookies);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only when the starting url contains "robotscloud", the key is back and there is
        // history. On a URL containing page, the activity finishes, except on the play page in
        // landscape, where the key falls through to super. Away from page it goes back, except on
        // the play page in landscape. The key is consumed either way, so back in landscape on the
        // player does nothing here.
        if (url.contains("robotscloud")) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                final String nurl = mWebView.getUrl();
                if (nurl.contains(page)) {
                    if (mWebView.getUrl().contains("get_play_page")) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                            finish();

                    } else {
                        finish();
                    }

                } else {
                    if (mWebView.getUrl().contains("get_play_page")) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mWebView.goBack();
                        }
                    } else {
                        mWebView.goBack();
                    }
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // current_url still points at the order page when the user returns from an external
        // payment app. Yes with more than two history entries and a device_list entry at index 1
        // reloads entry 0 and opens WebPlayerActivity on entry 2's URL; any other history
        // finishes. Both buttons dismiss the dialog.
        if (current_url.contains("get_order")) {
            final NotifyDialog notifyDialog = new NotifyDialog(this);
            notifyDialog.setButtonText(R.string.Button_Yes, R.string.Button_No);
            notifyDialog.show(R.string.COMPLETED_PAYMENT_POP, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //返回到套餐信息页面
                    WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                    if (backForwardList.getSize() > 2 && backForwardList.getItemAtIndex(1).getUrl().contains("device_list")) {
                        ((WebViewActivity) ctx).mWebView.loadUrl(backForwardList.getItemAtIndex(0).getUrl());
                        //进入套餐信息页面
                        Intent intent = new Intent(ctx, WebPlayerActivity.class);
                        intent.putExtra(WebViewActivity.URL, backForwardList.getItemAtIndex(2).getUrl());
                        startActivity(intent);

                    } else {
                        WebViewActivity.this.finish();
                    }
                    notifyDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDialog.dismiss();
                }
            });

        }
    }

    private void initWebClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Error state is reset per load so an earlier failure does not affect this page.
                pageError = 0;
                errorUrl = "";
                // The blank page is the login trigger and gets no overlay or timeout. Every other
                // page re-arms the 30 s timeout and shows the loading child and progress bar.
                if (url.contains("about:blank")) {

                } else {
                    mHandler.removeCallbacks(timeoutRunnable);
                    mHandler.postDelayed(timeoutRunnable, TIME_OUT_DURATION);
                    mVideoSwitcher.setVisibility(View.VISIBLE);
                    mVideoSwitcher.setDisplayedChild(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "url==>" + url);
                // Finishing about:blank runs the login chain: ossLogin when not logged in,
                // otherwise nextUrl directly. Both end in mHandler loading a jump URL.
                if (url.contains("about:blank")) {
                    if (!Oss.getInstance().isLogin()) {
                        SLog.d("WebViewActivitylogin oss");
                        ossLogin();
                    } else {
                        SLog.d("WebViewActivityoss had login");
                        nextUrl();
                    }
                } else {
                    if (url.contains("/oss/v1")) {
                        ((TextView) findViewById(R.id.text)).setText(view.getTitle());
                    }
                    current_url = url;
                    // With no error the overlay and progress bar are hidden. An activity page with
                    // an error shows the retry child instead. The timeout is cancelled in both
                    // cases.
                    if (pageError == 0) {
                        mVideoSwitcher.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (PAGE_TYPE_ACTIVITY.equals(pagetype)) {//只有活动页需要显示重试
                            mVideoSwitcher.setVisibility(View.VISIBLE);
                            mVideoSwitcher.setDisplayedChild(1);
                        }
                    }
                    mHandler.removeCallbacks(timeoutRunnable);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Always returns true below, so every navigation is loaded or dropped by this
                // code, never by the WebView's default handling.
                if (url.contains("404.html")) {
                    if (PAGE_TYPE_ACTIVITY.equals(pagetype)) {
                        mVideoSwitcher.setVisibility(View.VISIBLE);
                        mVideoSwitcher.setDisplayedChild(1);
                    } else {
                        Toast.makeText(ctx, R.string.NO_NETWORK_DOOR, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    if (url.contains("oss/v1/get_order")) {
                        pay_return_url = url;
                    }
                    // The download listener is installed before reloading in the same view, so if
                    // the WebView treats the image or video response as a download,
                    // MyWebViewDownLoadListener saves it.
                    if (url.contains(".jpg") || url.contains(".mp4")) {
                        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
                        view.loadUrl(url);
                        return true;
                    } else if (url.contains("alipays://platformapi/startApp")) {
                        if (checkAliPayInstalled(ctx)) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        } else {
                            String ok = getResources().getString(R.string.OK);
                            String tips = ctx.getResources().getString(R.string.INSTALL_ALIPAY);
                            String title = getResources().getString(R.string.TIPS);
                            showDialog(ctx, title, tips, "", ok);
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    } else if (url.startsWith("weixin://wap/pay?")) {                    //微信H5支付
                        // Opens the pay URL in an external app when the package check passes,
                        // toasting if no activity takes it. goBack then leaves the page that
                        // redirected here.
                        boolean wxInstall = isWxInstall(ctx);
                        if (wxInstall) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showToast(ctx, getString(R.string.INSTALL_WeChat));
                            }
                        } else {
                            ToastUtil.showToast(ctx, getString(R.string.INSTALL_WeChat));
                        }
                        view.goBack();
                        return true;
                    } else if (url.contains("wx.tenpay")) {
                        // Loaded with a Referer header set to the current server address instead
                        // of the default one.
                        String referer = RobotAddressV2.get().getFinalAddress();
                        Map<String, String> map = new HashMap<>(16);
                        map.put("Referer", referer);
                        view.loadUrl(url, map);
                        return true;
                    } else if ((TextUtils.equals(url, "ossapi://"))
                            ||//购买完成后返回ossapi页面,直接回到第一次进入订单页面，即购买页面
                            (TextUtils.equals(page, "get_play_page") && url.contains("get_play_page") && !url.contains("from=set") && !WebViewActivity.this.url.contains("get_play_page") && !WebViewActivity.this.url.contains("get_price"))
                            ||//购买完成后返回到点击升级从设置页面进入升级时的购买页面
                            //返回到套餐详情页面，过滤，不处理
                            (TextUtils.equals(page, "get_service_status") && url.contains("get_play_page")  //购买成功回到主页
                                    && !url.contains("from=set") && WebViewActivity.this.url.contains("get_service_status") &&
                                    !mWebView.getUrl().contains("get_order"))
                            || //客户端接口
                            (TextUtils.equals(page, "get_service_status") && url.contains("device_list") && !url.contains("from=set")  //设备管理点击购买页面
                                    && WebViewActivity.this.url.contains("get_price"))
                            ||//购买完成后返回到购买页面 客户端接口
                            (TextUtils.equals(page, "get_price") && url.contains("device_list")) ||//购买完成后返回到回到主页面
                            (TextUtils.equals(page, "get_play_page") && url.contains("device_list") && WebViewActivity.this.url.contains("get_service_status")) ||
                            //客户端接口,直接回到第一次进入订单页面，即购买页面,在处理支付成功后的退出事件，放在onresume里
                            ("ossapi://".equals(url) && TextUtils.equals(page, "device_list")))//查看套餐信息页面
                    {
                        finish();
                    } else if (url.contains("get_play_page")) {
                        // Play pages open in WebPlayerActivity. When the newest history entry is a
                        // get_price page, the event is tracked, history cleared and about:blank
                        // loaded, which sends onPageFinished into the login chain again.
                        Intent intent = new Intent(ctx, WebPlayerActivity.class);
                        intent.putExtra(WebViewActivity.URL, url);
                        startActivity(intent);
                        WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                        int length = backForwardList.getSize();
                        if (length > 0) {
                            for (int i = 0; i < backForwardList.getSize(); i++) {
                                Log.e("hisotryurl", "url =>" + backForwardList.getItemAtIndex(i).getUrl());
                            }
                            WebHistoryItem item = backForwardList.getItemAtIndex(length - 1);
                            if (item.getUrl().contains("get_price")) {
                                MtaManager.trackCustomEvent((Activity) ctx, "CloudStorage_Paid", "Pop-CloudStorage_Open");
                                view.clearHistory();
                                view.loadUrl("about:blank");
                            }
                        }

                    } else {
                        view.loadUrl(url);     // 在当前的webView中跳转到新的url
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("WebActivity", "onReceivedError: " + errorCode + ",:" + description + ",:" + failingUrl + "," + pagetype);
                pageError = errorCode;
                errorUrl = failingUrl;
                if (PAGE_TYPE_ACTIVITY.equals(pagetype) && (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT)) {
                    mVideoSwitcher.setVisibility(View.VISIBLE);
                    mVideoSwitcher.setDisplayedChild(1);
                } else {
                    if (!failingUrl.contains("ossapi") && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                        if (!failingUrl.contains("alipays://platformapi/startApp")) {
                            Toast.makeText(ctx, R.string.NO_NETWORK_DOOR, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }
            }
        });
    }

    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @SuppressWarnings("deprecation")
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            String CLOSE = "<head><head></head><body></body></head>";
            // Skips the empty-document markup so blank pages are neither logged nor checked.
            if (CLOSE.equals(html))
                return;
            Log.e("yunload", html);
            // A "ret": 100 in the page source drops the Oss token and reloads about:blank on the
            // UI thread, which sends onPageFinished into the login check again.
            if (html.contains("\"ret\": 100")) {
                //WebView 操作必须在主线程进行
                Oss.getInstance().cloudToken = null;
                runOnUiThread(() -> mWebView.loadUrl("about:blank"));
            }
            // Marks a page titled 404 with a sentinel error code so onPageFinished treats it as
            // failed.
            if (html.contains("<title>404</title>")) {
                pageError = -404404;
            }
        }

        @JavascriptInterface
        public void openWeixin() {
            WebViewUtils.launchWeixin();
        }

        @JavascriptInterface
        public void openFaceBook() {
            WebViewUtils.launchFacebook();
        }

        @JavascriptInterface
        //获取当前语言
        public void showLanguage(String html) {
            SLog.e("当前语言:" + html);
        }

        @JavascriptInterface
        public void agreePrivacy() {
            /*隐私条款同意*/
        }


    }

    /**
     * Scans every installed package for the literal package name and returns false when the list
     * is null. On newer Android versions the list only contains packages visible to this app.
     */
    public static boolean isWxInstall(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if ("com.tencent.mm".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback through page JavaScript when the activity stops on a play page.
        if (mWebView != null) {
            final String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("get_play_page")) {
                mWebView.loadUrl("javascript:pauseVideo()");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears cache, form data, history and web storage for every origin of the app. The
        // WebView is detached from its parent before destroy, since a WebView must be removed from
        // the view hierarchy first.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearSslPreferences();
        mWebView.clearView();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.removeAllViews();
        mWebView.removeAllViewsInLayout();
        mWebView.removeCallbacks(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        WebStorage.getInstance().deleteAllData();
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        SLog.e("Oss webview close");
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            String[] split_url = url.split("/");
            String fileName = split_url[split_url.length - 1];
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);

            request.setMimeType(mimeType);
            request.setVisibleInDownloadsUi(true);

            request.setDestinationInExternalPublicDir("Pictures", fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
            ToastUtil.showToast(ctx, getString(R.string.SAVED_PHOTOS), Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(URL, url);
        outState.putString(SN, sn);
        outState.putString(PAGE, page);
        outState.putString(PAGETYPE, pagetype);
        outState.putString(TITLE, title);
        CloudToken token = Oss.getInstance().cloudToken;
        if (token != null) {
            outState.putString("ossToken", token.token);
            outState.putString("account", token.account);
            outState.putLong("time", token.time);
        }
        List<String> addrs = RobotAddressV2.get().addrs;
        if (addrs != null && addrs.size() != 0) {
            outState.putStringArrayList("address", new ArrayList<>(addrs));
        }
        super.onSaveInstanceState(outState);
    }


}
