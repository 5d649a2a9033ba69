/*
 * Runnable that subscribes one device id to DPS push. The channel comes from
 * ToseePushHelper.getCh, and the subscription result is only logged, with no retry.
 */
package com.talririo.smartcall.push;

import android.util.Log;

import com.lordario.SLog;
import com.ixretro.listener.OnSubListener;
import com.ixretro.tocopush.TOCOPushDPS;

public class RegisterDpsTask implements Runnable {
    private static final String TAG = RegisterDpsTask.class.getSimpleName();
    private final String did;
    private TOCOPushDPS mTocoPushDPS;

    public RegisterDpsTask(String did, TOCOPushDPS TOCOPush) {
        this.did = did;
        mTocoPushDPS = TOCOPush;
    }

    @Override
    public void run() {
        int ch = ToseePushHelper.getCh(did);
        Log.d(TAG, "run: register to dps : did = " + did + " ; ch =" + ch);
        // The listener receives success and a return code; both are written to the log only.
        mTocoPushDPS.tocoPushSubscribe(did, ch, new OnSubListener() {

            @Override
            public void onSubResult(boolean success, int ret) {
                SLog.e("did: 注册DPS" + (success ? "成功" : "失败 ret:" + ret));

            }
        });
    }
}
