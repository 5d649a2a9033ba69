/*
 * Keeps the shared accounts in memory and in a string set under the camera's cid, and changes them
 * only when the server confirms. share and confirmUnshare both go through send, which checks login
 * and shows a progress dialog; the caller then records pendingAccount. handleMsgpackMsg matches
 * the next 1047 or 1049 to that account, updates the list, saves it and refreshes the view. One
 * request is tracked at a time, so a second send replaces the pending account.
 */
package com.talririo.smartcall.activity.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.adapter.ShareAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shares a camera ("CIDINFO") with other accounts (phone number or email) and takes shares back.
 * The server answers a share with 1047 and an unshare with 1049; the accounts shared from this
 * phone are listed (kept per camera in preferences), and a tap on one offers to stop sharing.
 */
public class NearSharedActivity extends BaseActivity {
    private MsgCidData dev;
    /**
     * One preference file for all cameras; each camera's accounts are a string set under its cid.
     */
    private SharedPreferences prefs;
    private final List<String> accounts = new ArrayList<>();
    private ShareAdapter adapter;
    private EditText accountEdit;
    private View emptyView;
    /**
     * The account of the request waiting for its answer.
     */
    private String pendingAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_share);
        setTitle(R.string.SHARE);
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null) {
            finish();
            return;
        }
        prefs = getSharedPreferences("video_near_share", Context.MODE_PRIVATE);
        // A set keeps no order, so the list order after a restart can differ from the order the
        // shares were made.
        accounts.addAll(prefs.getStringSet(dev.cid, new HashSet<>()));
        accountEdit = findViewById(R.id.et_share_account);
        emptyView = findViewById(R.id.tv_share_empty);
        ListView list = findViewById(R.id.lv_shared);
        adapter = new ShareAdapter(this, accounts);
        list.setAdapter(adapter);
        // position indexes accounts directly because the adapter was given this same list.
        list.setOnItemClickListener((parent, view, position, id) -> confirmUnshare(accounts.get(position)));
        findViewById(R.id.btn_share).setOnClickListener(v -> share());
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void share() {
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showFailToast(this, getString(R.string.video_share_account_empty));
            return;
        }
        // Refuses the signed-in account and accounts already listed before any request is sent.
        if (account.equals(PreferenceUtil.getLoginAccount(this)) || accounts.contains(account)) {
            ToastUtil.showFailToast(this, getString(R.string.video_share_account_exists));
            return;
        }
        // pendingAccount is set only when the request actually went out.
        if (send(new MsgShareReq(dev.cid, account))) {
            pendingAccount = account;
        }
    }

    private void confirmUnshare(String account) {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        // OK dismisses the dialog before sending; Cancel only dismisses it.
        dialog.show(getString(R.string.video_share_cancel_confirm, account), v -> {
            dialog.dismiss();
            if (send(new MsgUnshareReq(dev.cid, account))) {
                pendingAccount = account;
            }
        }, v -> dialog.dismiss());
    }

    private boolean send(MsgpackMsg.MsgHeader req) {
        // When not logged in, shows a toast without a dialog or request and returns false, so
        // callers leave pendingAccount alone.
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return false;
        }
        mProgressDialog.showDialog(getString(R.string.LOADING));
        MyApp.wsRequest(req.toBytes());
        return true;
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(msgId, header);
        // Other messages, and 1047 or 1049 with nothing pending, pass through untouched.
        if ((msgId != 1047 && msgId != 1049) || pendingAccount == null) return;
        mProgressDialog.dismissDialog();
        String account = pendingAccount;
        // Cleared before checking the result, so a failed request does not block the next one.
        pendingAccount = null;
        RspMsgHeader rsp = header instanceof RspMsgHeader ? (RspMsgHeader) header : null;
        // Anything but a RspMsgHeader with ret 0 counts as failure; the server's msg is shown when
        // present.
        if (rsp == null || rsp.ret != 0) {
            ToastUtil.showFailToast(this, rsp == null || TextUtils.isEmpty(rsp.msg) ? getString(R.string.SETTINGS_FAILED) : rsp.msg);
            return;
        }
        // The reply id, not the request sent, decides whether to add or remove.
        if (msgId == 1047) {
            accounts.add(account);
            accountEdit.setText("");
            ToastUtil.showSuccessToast(this, getString(R.string.video_share_done));
        } else {
            accounts.remove(account);
            ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2));
        }
        // Copied into a set for storage; share refuses accounts already listed, so no entries are
        // lost.
        Set<String> saved = new HashSet<>(accounts);
        prefs.edit().putStringSet(dev.cid, saved).apply();
        refresh();
    }

    /**
     * Shares a camera with an account: [1046, caller, callee, cid, account].
     * Request 1046, answered by MsgShareRsp 1047.
     */
    @Message
    public static class MsgShareReq extends MsgpackMsg.MsgHeader {
        @Index(3)
        public String cid;
        @Index(4)
        public String account;

        public MsgShareReq() {
            super(1046);
        }

        public MsgShareReq(String cid, String account) {
            super(1046);
            this.cid = cid;
            this.account = account;
        }
    }

    /**
     * Stops sharing a camera with an account: [1048, caller, callee, cid, account].
     * Request 1048, answered by MsgUnshareRsp 1049.
     */
    @Message
    public static class MsgUnshareReq extends MsgpackMsg.MsgHeader {
        @Index(3)
        public String cid;
        @Index(4)
        public String account;

        public MsgUnshareReq() {
            super(1048);
        }

        public MsgUnshareReq(String cid, String account) {
            super(1048);
            this.cid = cid;
            this.account = account;
        }
    }
}
