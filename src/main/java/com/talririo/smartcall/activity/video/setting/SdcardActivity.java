/*
 * Lets the user wipe a device's SD card: a tap on the wipe row opens a confirm dialog, and
 * confirming sends a format request over the app's websocket channel for the cid carried in the
 * intent's MsgCidData. The reply comes back through handleMsgpackMsg, which hides the progress
 * dialog shown at send time and copies the sdcard and err fields into mData when the reply's
 * caller matches. A toast is then posted when err is 0. Nothing is sent, and a failure toast is
 * shown instead, when the device's net value is 0 or -3 or the app is not logged in.
 */
package com.talririo.smartcall.activity.video.setting;

import android.os.Bundle;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgCidSdcardFormat;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSdcardFormatRsp;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

public class SdcardActivity extends BaseActivity {

    private NotifyDialog dialog;
    /**
     * Device record from the "CIDINFO" extra; an empty MsgCidData replaces a missing one, so later
     * field reads never hit null.
     */
    private MsgCidData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (mData == null)
            mData = new MsgCidData();
        setContentView(R.layout.activity_sdcard);
        setTitle(R.string.SETTING_SD);
        findViewById(R.id.lLayout_wipe_sdcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        // The dialog is created once and reused; a second tap while it is showing returns early,
        // so its buttons are not bound again.
        if (null == dialog)
            dialog = new NotifyDialog(this);
        if (dialog.isShowing())
            return;
        dialog.setButtonText(R.string.CANCEL, R.string.CARRY_ON);
        dialog.show(R.string.Clear_SDCARD_tips,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // These checks run only when the user confirms, so the net value and login
                        // state are read at that moment, not when the page opened.
                        if (mData.net == 0 || mData.net == -3) {
                            ToastUtil.showFailToast(SdcardActivity.this, getString(R.string.RET_EUNONLINE_CID));
                        } else {
                            if (!MyApp.getIsLogin()) {
                                ToastUtil.showFailToast(SdcardActivity.this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
                            } else {
                                // The progress dialog stays up until handleMsgpackMsg runs for the
                                // next incoming message.
                                mProgressDialog.showDialog("");
                                MsgCidSdcardFormat msgCidSdcardFormat = new MsgCidSdcardFormat(mData.cid);
                                MyApp.wsRequest(msgCidSdcardFormat.toBytes());
                                SLog.i("send MsgCidSdcardFormat msg-->" + msgCidSdcardFormat.toString());
                            }
                        }
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void handleMsgpackMsg(int seq, MsgpackMsg.MsgHeader msgHeader) {
        // Dismissed before the id check, so any message, not only the format reply, hides the
        // progress dialog.
        mProgressDialog.dismissDialog();
        // 119: sdcard format response
        if (119 == msgHeader.msgId) {
            MsgCidSdcardFormatRsp rsp_msgCidSdcardFormat = (MsgCidSdcardFormatRsp) msgHeader;
            int sd = rsp_msgCidSdcardFormat.sdcard;
            int err = rsp_msgCidSdcardFormat.err;
            // Only a reply whose caller equals this device's cid updates mData; the err test below
            // reads mData, so for other callers it uses whatever err was already stored.
            if (rsp_msgCidSdcardFormat.caller.equals(mData.cid)) {
                mData.sdcard = sd;
                mData.err = err;
            }
            // The toast is posted to the decor view so it runs on the UI thread; it appears only
            // when mData.err is 0.
            if (mData.err == 0 && getWindow() != null && getWindow().getDecorView() != null)
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showFailToast(SdcardActivity.this, getString(R.string.SCENE_SAVED));
                    }
                });
        }
    }
}
