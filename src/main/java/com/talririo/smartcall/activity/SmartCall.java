/*
 * Drives login through two app-wide listeners. login stores the credentials, raises mWaiting and
 * asks AppConnector to log in; the session listener then ends the wait with success, or either
 * listener ends it with failure. mWaiting keeps both listeners from acting on session changes or
 * refusals this screen did not start. onLoginSuccess and onLoginFailed clear it, so only the first
 * outcome counts. Both listeners are added in onCreate and removed in onDestroy, because the
 * singletons holding them outlive the activity.
 */
package com.talririo.smartcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.login.AccountRecordManager;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.entity.msg.req.ClientLoginReq;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.entity.msg.rsp.LoginRsp;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.MsgTypeMap;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;

/**
 * Login screen: account and password (with the saved-accounts picker). AppConnector logs in with
 * what is stored in the preferences, so the account and the plain password are stored first (the
 * hashed one cleared, AppConnector hashes the plain one). A session coming up opens the main
 * screen; a refused login is shown and its password dropped, so it is not sent again.
 */
public class SmartCall extends FragmentActivity {

    private EditText mAccount;
    private EditText mPassword;
    private ProgressDialogUtil mProgress;
    /** A login was started from this screen and has not been answered yet. */
    private boolean mWaiting;

    /**
     * Called for every session change; available true means the login this screen started went
     * through.
     */
    private final AppConnector.SessionChangedListener mSessionListener = (session, available, code, desc) -> {
        if (!mWaiting) {
            return;
        }
        if (available) {
            onLoginSuccess();
        } else {
            // The session stayed down without a server answer: no server address or no network.
            onLoginFailed("(-" + code + ")" + getString(R.string.GLOBAL_NO_NETWORK));
        }
    };

    private final AppMsgManager.MsgpackNotificationListener mRefusalListener = notification -> {
        int code = notification.msgCode();
        // OK replies are left to the session listener; only error codes end the wait here.
        if (!mWaiting || code == AppMsgManager.MSG_CODE_OK) {
            return;
        }
        // 161 (wrong password) and 182 (no such account) may come on any login reply id.
        boolean loginReply = MsgTypeMap.getMsgType(notification.msgId()) == LoginRsp.class;
        if (loginReply || code == 161 || code == 182) {
            PreferenceUtil.setUnencodePSW(this, "");
            PreferenceUtil.setPSW(this, "");
            // Replies with a result code keep the error text in their header, not in the description.
            Object reply = notification.getNotification();
            String desc = reply instanceof RspMsgHeader ? ((RspMsgHeader) reply).msg : notification.getDescription();
            // Falls back to the generic failure text when the reply carries no message.
            onLoginFailed(TextUtils.isEmpty(desc) ? getString(R.string.main_login_failed) : desc);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_call);
        mAccount = findViewById(R.id.login_account);
        mPassword = findViewById(R.id.login_password);
        mProgress = new ProgressDialogUtil(this);
        // Starts with the last stored account, which login writes before every attempt.
        mAccount.setText(PreferenceUtil.getBindingPhone(this));
        // Picking a saved account fills both fields; releaseView in onDestroy lets go of these
        // views again.
        AccountRecordManager.getInstance().bindEdittext(findViewById(R.id.login_account_list), mAccount, mPassword);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
        AppConnector.getInstance().addSessionListener(mSessionListener);
        AppMsgManager.getInstance().addListener(mRefusalListener);
    }

    @Override
    protected void onDestroy() {
        AppConnector.getInstance().removeSessionListener(mSessionListener);
        AppMsgManager.getInstance().removeListener(mRefusalListener);
        AccountRecordManager.getInstance().releaseView();
        // Dismissed here too, because the activity can be destroyed while a login is still
        // pending.
        if (mProgress.isShow()) {
            mProgress.dismissDialog();
        }
        super.onDestroy();
    }

    private void login() {
        // The account is trimmed, but the password is taken exactly as typed, spaces included.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.main_login_empty_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, getString(R.string.main_login_empty_password));
            return;
        }
        PreferenceUtil.setBindingPhone(this, account);
        PreferenceUtil.setUnencodePSW(this, password);
        // Written before loginToServer, so the stored values the connector reads already belong to
        // this attempt.
        PreferenceUtil.setPSW(this, "");
        // The pair goes to the saved-accounts manager now, but its apply is only called from
        // onLoginSuccess.
        AccountRecordManager.getInstance().onAccountSubmit(account, password);
        // Raised before the request, so an answer that arrives quickly from either listener is not
        // ignored.
        mWaiting = true;
        mProgress.showDialog(getString(R.string.main_login_progress), true);
        AppConnector.getInstance().loginToServer(account, password, ClientLoginReq.LoginType.Login);
    }

    private void onLoginSuccess() {
        mWaiting = false;
        AccountRecordManager.getInstance().apply();
        if (mProgress.isShow()) {
            mProgress.dismissDialog();
        }
        startActivity(new Intent(this, MyVideos.class));
        // finish takes the login screen off the back stack, so going back from the main screen
        // does not return here.
        finish();
    }

    private void onLoginFailed(String message) {
        mWaiting = false;
        if (mProgress.isShow()) {
            mProgress.dismissDialog();
        }
        ToastUtil.showFailToast(this, message);
    }
}
