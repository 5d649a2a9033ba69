/*
 * Runs the verification step before the logged-in account is deleted. The user asks for a code
 * with DeactivateCodeReq, then enters it, and CheckCodeReq sends it together with the stored
 * account and the current token. If the check succeeds and the user confirms, DeactivateAccountReq
 * is sent with the same token. Every reply arrives through handleMsgpackMsg, which picks the
 * branch by msgId. The token comes first from the launching intent and is replaced each time a
 * code is sent successfully. A 180-second countdown keeps the send button disabled between
 * requests.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.req.CheckCodeReq;
import com.talririo.smartcall.entity.msg.req.DeactivateAccountReq;
import com.talririo.smartcall.entity.msg.req.DeactivateCodeReq;
import com.talririo.smartcall.entity.msg.rsp.CheckCodeRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateAccountRsp;
import com.talririo.smartcall.entity.msg.rsp.DeactivateCodeRsp;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;

public class VarifyAccountActivity extends BaseActivity {

    TextView tvSendCodeTips;
    EditText etVarifyCode;
    Button btnSendCode;
    ImageView ivClearIcon;

    private CountDownTimer countDownTimer;

    private String localAccount; // 本地登录账号
    /**
     * Read from the "token" intent extra and replaced by the token in each successful send-code
     * reply. CheckCodeReq and DeactivateAccountReq both use it.
     */
    private String token; // 注销请求token
    /**
     * Captured and trimmed when confirm is clicked, just before requestVarifyCode reads it.
     */
    private String varifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_varify_account);
        tvSendCodeTips = (TextView) findViewById(R.id.send_code_tips);
        etVarifyCode = (EditText) findViewById(R.id.varify_code_input);
        btnSendCode = (Button) findViewById(R.id.btn_send_code);
        ivClearIcon = (ImageView) findViewById(R.id.iv_clear_icon);

        etVarifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the input has text, so an empty field never
                // offers a clear action.
                ivClearIcon.setVisibility(TextUtils.isEmpty(String.valueOf(s)) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.iv_clear_icon).setOnClickListener(v -> {
            etVarifyCode.setText("");
        });
        findViewById(R.id.btn_send_code).setOnClickListener(v -> {
            // Offline clicks stop here with a toast, so no request is sent and no progress dialog
            // is left open waiting for a reply.
            if (!NetUtil.isNetworkAvailable(VarifyAccountActivity.this)) {
                ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
                return;
            }

            sendCode();
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (!NetUtil.isNetworkAvailable(VarifyAccountActivity.this)) {
                ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR_1));
                return;
            }

            varifyCode = etVarifyCode.getText().toString().trim();

            // Input is rejected on the device when it is empty or shorter than 6 characters. For
            // example, "12345" shows the code-error toast and sends nothing, while any input of 6
            // or more characters is sent to the server.
            if (TextUtils.isEmpty(varifyCode) || varifyCode.length() < 6) {
                ToastUtil.showToast(this, getString(R.string.RET_ELOGIN_VCODE_ERROR));
                return;
            }

            requestVarifyCode();
        });

        setTitle(R.string.LOGOUT_ACCOUNT_VERIFY);

        token = getIntent().getStringExtra("token");

        initVIew();
    }

    private void initVIew() {
        // The bound account feeds both the tip text and CheckCodeReq. An "@" in it selects the
        // mailbox wording instead of the phone wording.
        localAccount = PreferenceUtil.getBindingPhone(this);
        if (localAccount.contains("@"))
            tvSendCodeTips.setText(getString(R.string.CODE_SENT_MAILBOX) + " " + localAccount);
        else
            tvSendCodeTips.setText(getString(R.string.CODE_SENT_PHONE) + " " + localAccount);

        // With no "sendCodeResult" extra, the default of -1 fails sendCodeSuc. That shows the
        // send-failed toast and leaves the button enabled so the user can request a code.
        if (sendCodeSuc(getIntent().getIntExtra("sendCodeResult", -1))) {
            startCountDown();
        } else {
            String sendText = getString(R.string.SEND) + getString(R.string.ENTER_CODE);
            btnSendCode.setEnabled(true);
            btnSendCode.setText(sendText);
        }
    }

    private void startCountDown() {
        // An earlier timer is cancelled first, so two timers never write to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btnSendCode.setEnabled(false);
        // Counts down for 180000 ms and ticks every 1000 ms. Each tick shows whole seconds by
        // integer division, so 45500 ms remaining shows 45.
        countDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendCode.setText(getString(R.string.SECOND, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btnSendCode.setEnabled(true);
                btnSendCode.setText(R.string.ANEW_SEND);
            }
        };
        countDownTimer.start();
    }

    public void clearInput() {
        etVarifyCode.setText("");
    }

    private void requestVarifyCode() {
        // The dialog shown here is closed in handleMsgpackMsg when the next reply arrives.
        mProgressDialog.showDialog("");
        CheckCodeReq checkCodeReq = new CheckCodeReq(localAccount, varifyCode, token);
        MyApp.wsRequest(checkCodeReq.toBytes());
    }

    private void sendCode() {
        mProgressDialog.showDialog("");
        DeactivateCodeReq deactivateCodeReq = new DeactivateCodeReq(this);
        MyApp.wsRequest(deactivateCodeReq.toBytes());
    }

    private void deactivateAccount() {
        mProgressDialog.showDialog("");
        DeactivateAccountReq deactivateAccountReq = new DeactivateAccountReq(token);
        MyApp.wsRequest(deactivateAccountReq.toBytes());
    }

    @Override
    public void handleMsgpackMsg(int seq, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(seq, header);
        // The dialog is dismissed for every incoming message before any msgId check, including
        // messages this screen does not handle.
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }

        if (16005 == header.msgId) {
            // A ret of 0 asks the user to confirm. OK closes the dialog and starts deactivation,
            // and cancel only closes it. Any other ret shows the code-error toast.
            CheckCodeRsp rsp = (CheckCodeRsp) header;
            if (rsp.ret == 0) {
                NotifyDialog dialog = new NotifyDialog(this);
                dialog.setButtonText(R.string.OK, R.string.CANCEL);
                dialog.show(getString(R.string.VERIFY_SUCCESS), v -> {
                    dialog.dismiss();
                    deactivateAccount();
                }, v -> dialog.dismiss());
            } else {
                ToastUtil.showToast(this, getString(R.string.RET_ELOGIN_VCODE_ERROR));
            }
        } else if (16017 == header.msgId) {
            DeactivateCodeRsp rsp = (DeactivateCodeRsp) header;
            // On success the old input is cleared, the countdown restarts, and the reply's token
            // replaces the old one for later check and deactivate requests. On failure sendCodeSuc
            // has already shown its message, and the button is re-enabled as resend.
            if (sendCodeSuc(rsp.ret)) {
                clearInput();
                startCountDown();
                token = rsp.token;
            } else {
                btnSendCode.setEnabled(true);
                btnSendCode.setText(R.string.ANEW_SEND);
            }
        } else if (16015 == header.msgId) {
            DeactivateAccountRsp rsp = (DeactivateAccountRsp) header;

            if (rsp.ret == 0) {
                // The stored binding and both password values are cleared before the final dialog,
                // which cannot be cancelled.
                PreferenceUtil.setBindingPhone(this, "");
                PreferenceUtil.setPSW(this, "");
                PreferenceUtil.setUnencodePSW(this, "");

                NotifyDialog notifyDialog = new NotifyDialog(this);
                notifyDialog.hideNegButton();
                notifyDialog.setCancelable(false);
                notifyDialog.setCanceledOnTouchOutside(false);
                notifyDialog.show(getString(R.string.LOGOUT_ACCOUNT_JFG_ACCOUNT), 22);
            } else {
                // On failure the flow goes to LogoutAccountActivity with "logoutFail" set to true,
                // and this screen closes.
                startActivity(new Intent(this, LogoutAccountActivity.class).putExtra("logoutFail", true));
                finish();
            }
        }
    }

    /**
     * Returns true only when ret is 0. When ret is 192, a non-cancelable GetCode_FrequentlyTips
     * dialog is shown. Any other value shows the send-failed toast. Both of those cases return
     * false.
     */
    private boolean sendCodeSuc(int ret) {
        if (ret == 0) return true;
        if (ret == 192) {
            NotifyDialog notifyDialog = new NotifyDialog(this);
            notifyDialog.hideNegButton();
            notifyDialog.setCancelable(false);
            notifyDialog.setCanceledOnTouchOutside(false);
            notifyDialog.show(getString(R.string.GetCode_FrequentlyTips), ret);
        } else ToastUtil.showToast(this, getString(R.string.AUTH_CODE_SENT_FAIL));
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen through AppManager instead of calling the default handler.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from updating the button after the screen is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

}
