/*
 * Runnable that subscribes one device id to the tosee FCM push service. The channel comes from
 * ToseePushHelper.getCh, and success or failure, with the return code, is only logged.
 */
package com.talririo.smartcall.push;

import com.lordario.SLog;
import com.ixretro.listener.OnSubListener;
import com.ixretro.tocopush.TOCOPushFCM;

public class RegisterToFcmTask implements Runnable {
    private String did;
    private TOCOPushFCM mTocoPushFCM;

    public RegisterToFcmTask(String did, TOCOPushFCM tocoPushFCM) {
        this.did = did;
        mTocoPushFCM = tocoPushFCM;
    }

    @Override
    public void run() {
        int ch = ToseePushHelper.getCh(did);
        mTocoPushFCM.tocoPushSubscribe(did, ch, new OnSubListener() {
            @Override
            public void onSubResult(boolean success, int ret) {
                // ch is captured from the enclosing run, which is legal because it is effectively
                // final.
                SLog.e("did:" + did + " ch:" + ch + " 注册FCM" + (success ? "成功" : "失败 ret:" + ret));
            }
        });
    }
}
