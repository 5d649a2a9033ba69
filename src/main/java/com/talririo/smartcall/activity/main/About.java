/*
 * Shows the About screen: app version, links to the terms, help, website and privacy pages, a
 * service hotline, and a manual update check. OEMConf flags hide some rows, and every visible row
 * goes through onClick. The update check sends an AppVersionReq over the websocket and arms a
 * 30-second timeout on AboutHandler. When the response arrives, handleMsgpackMsg cancels that
 * timeout and either reports the app as current or records an upgrade and offers the store page.
 * Call-permission results pass through a static helper to callPhone or to an authorization dialog.
 */
package com.talririo.smartcall.activity.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.activity.websupport.WebViewActivity;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.bind.UpdateDogState;
import com.talririo.smartcall.entity.msg.req.AppVersionReq;
import com.talririo.smartcall.entity.msg.rsp.AppversionRsp;
import com.talririo.smartcall.utils.AuthDialog;
import com.talririo.smartcall.utils.GooglePrivacyHelper;
import com.talririo.smartcall.utils.HtmlUrlGetter;
import com.talririo.smartcall.utils.MarketUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class About extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the update check, the response handler and the timeout, so whichever finishes
     * first dismisses it.
     */
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Message 0 on this handler is the update-check timeout.
     */
    private final AboutHandler handler = new AboutHandler(this);



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ly_about);
        setTitle(R.string.ABOUT);

        TextView versionTextView = (TextView) findViewById(R.id.version);
        versionTextView.setText(this.getString(R.string.version_hint, Utils.getVersion(this)));

        TextView agreements = (TextView) findViewById(R.id.agreement);
        LinearLayout net = (LinearLayout) findViewById(R.id.net);
        ImageView version = (ImageView) findViewById(R.id.new_version_remind);

        // The flag is set by handleMsgpackMsg when a check finds a newer version, so the marker
        // keeps showing on later visits.
        if (PreferenceUtil.getIsNeedUpgrade(this)) {
            version.setVisibility(View.VISIBLE);
        }

        agreements.setOnClickListener(this);
        net.setOnClickListener(this);
        findViewById(R.id.check_updata).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.service_hotline).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        // Hidden rows also lose their divider lines where one exists.
        if (!OEMConf.showCopyright()) {
            findViewById(R.id.copyrightEn).setVisibility(View.GONE);
        }
        if (!OEMConf.showWeb()) {
            findViewById(R.id.net).setVisibility(View.GONE);
            findViewById(R.id.net_line).setVisibility(View.GONE);
        }
        if (!OEMConf.showServelTel()) {
            findViewById(R.id.hotline_line).setVisibility(View.GONE);
            findViewById(R.id.service_hotline).setVisibility(View.GONE);
        }

        progressDialogUtil = new ProgressDialogUtil(this);
    }

    @Override
    public void handleMsgpackMsg(int command, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(command, header);
        // 17207: app version check response
        if (header.msgId == 17207) {
            // Cancels the pending timeout so requqestTimeout does not show a timeout toast after a
            // real answer.
            handler.removeMessages(0);
            if (progressDialogUtil.isShow()) {
                progressDialogUtil.dismissDialog();
            }
            AppversionRsp appversionRsp = (AppversionRsp) header;
            // A missing upgrade version, or one that versionCompare does not rank above the
            // installed version name, counts as up to date.
            if (TextUtils.isEmpty(appversionRsp.versionUpgrade) ||
                    UpdateDogState.versionCompare(appversionRsp.versionUpgrade, Utils.getAppVersionName(this)) <= 0) {
                ToastUtil.showToast(this, getString(R.string.NEW_VERSION));
            } else {
                // Persists the upgrade flag before offering the store, so the marker in onCreate
                // appears even if the dialog is declined.
                PreferenceUtil.setIsNeedUpgrade(this, true);
                PreferenceUtil.showUpgrade(this);
                showNoticeDialog();
            }

        }

    }

    private void showNoticeDialog() {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.UPGRADE_NOW, R.string.NEXT_TIME);
        dialog.setTitle(this.getString(R.string.UPGRADE));
        dialog.show(R.string.UPGRADE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button opens the store; both buttons close the dialog.
                switch (v.getId()) {
                    case R.id.confirm:
                        MarketUtils.toMarket(About.this, getPackageName());
                        dialog.dismiss();
                        break;
                    case R.id.cancel:
                        dialog.dismiss();
                        break;
                }
            }
        }, null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getUserPrivacy())
                        .putExtra("page_title", getString(R.string.TERM_OF_USE)));
                break;
            case R.id.service_hotline:
                GooglePrivacyHelper.callPhone(this, getString(R.string.service_phonenum));
                break;
            case R.id.layout_help:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getHelpPageUrl(this)));
                break;
            case R.id.net:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("load_from_cache", true)
                        .putExtra("web_url", HtmlUrlGetter.getOfficeWeb(this))
                        .putExtra("page_title", getString(R.string.WEB)));
                break;
            case R.id.check_updata:
                MtaManager.trackCustomEvent(this, "Android_Upgrade", "Android_Upgrade_About_CheckUpgrade");
                // Without a network the spinner is skipped, but the request is still sent and the
                // timeout still armed.
                if (Utils.isNetworkConnected(this))
                    progressDialogUtil.showDialog(R.string.PLEASE_WAIT);
                MyApp.wsRequest(new AppVersionReq().toBytes());
                // 30000 ms; if no 17207 response cancels it first, AboutHandler calls
                // requqestTimeout.
                handler.sendEmptyMessageDelayed(0, 30000);
                break;
            case R.id.privacy:
                OEMConf.openPrivacy(this);
        }
    }

    /**
     * Request code matched against permission results; results with any other code are ignored
     * here.
     */
    private static final int REQUEST_CALLPHONE = 5;
    private static final String[] PERMISSION_CALLPHONE = {Manifest.permission.CALL_PHONE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A grant places the call. A denial where the system no longer offers a rationale shows the
     * authorization dialog with no request, and any other denial does nothing.
     */
    static void onRequestPermissionsResult(About about, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CALLPHONE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                about.callPhone();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(about, PERMISSION_CALLPHONE)) {
                about.noAskPhone();
            }
        }
    }

    public void callPhone() {
        // ACTION_CALL places the call directly rather than opening the dialer, so it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.service_phonenum)));
        startActivity(intent);
    }

    public void showRationalePhone(PermissionRequest request) {
        SLog.e("showRationalePhone");
        // Passes the pending request on, unlike noAskPhone, which passes null.
        showAuth(request);
    }

    public void noAskPhone() {
        SLog.e("noAskPhone");
        showAuth(null);
    }

    private void showAuth(PermissionRequest request) {
        AuthDialog.show(this, request, getString(R.string.AUTHORIZE_PHONE));
    }

    /**
     * Dismisses the spinner only if it is still showing, then always shows the timeout toast.
     */
    void requqestTimeout() {
        if (progressDialogUtil != null && progressDialogUtil.isShow()) {
            progressDialogUtil.dismissDialog();
        }
        ToastUtil.showToast(this, getString(R.string.Request_TimeOut));
    }

    private static class AboutHandler extends Handler {
        /**
         * Weak so a pending 30-second message does not keep a finished activity alive; once the
         * reference is cleared the message does nothing.
         */
        private final WeakReference<About> instance;

        public AboutHandler(About about) {
            // The no-argument Handler constructor binds to the creating thread's looper, which is
            // the main thread because this runs while the activity is built.
            super();
            instance = new WeakReference<>(about);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                About about = instance.get();
                if (about != null) {
                    about.requqestTimeout();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout and any other queued message so none runs after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
