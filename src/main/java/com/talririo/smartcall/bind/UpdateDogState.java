/*
 * Decides whether a pinged device needs a firmware upgrade and, if it does, runs that upgrade over
 * UDP. When startAction has no arguments, it compares the bundled version with the version the
 * device reported, then tells the action listener MSG_NEED_TO_UPDATE_UCOS or ACTION_DONE. When
 * startAction is called with an UpdateFile, it registers for UDP replies, copies the bundled image
 * out of assets, sends the device a URL on this phone's local address, and arms a 60-second
 * timeout. The outcome comes either as a matching ack in onPong or as the timeout in
 * handleMessage. Both paths report to the action listener and cache the result under the same key.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.utils.CIDCheck;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

import java.io.IOException;

public class UpdateDogState extends ABindState implements Handler.Callback {
    /**
     * These are the codes passed to onDoAction. MSG_UPDATE_OVER_TIME is used both for timeouts and
     * for failed acks.
     */
    public static final int MSG_NEED_TO_UPDATE_UCOS = 5;
    public static final int MSG_FAILED_IP_NULL = 6;
    public static final int MSG_UPDATE_OVER_TIME = 7;
    public static final int MSG_UCOS_UPDATE_COMPLETELY = 8;
    public static final int ACTION_DONE = 9;
    private static final long UCOS_UPDATE_TIME_OUT = 60000;
    private static final String TAG = "UpdateDogState";
    private static final String UPDATE_S = "updateSuccess";
    private static final String UPDATE_F = "updateFailed";
    private Handler handler;

    public UpdateDogState() {
        HandlerThread ht = new HandlerThread("update_thread");
        ht.start();
        // Timeout messages are handled on this dedicated thread, so handleMessage runs apart from
        // the thread that called startAction.
        handler = new Handler(ht.getLooper(), this);
    }

    AContext.CidPingInfo info;

    @Override
    public void startAction(Object... objects) {
        info = getAContext().getCidPingInfo();
        // Both pong records are required: jfgPong supplies the ID checked in handleVersion, and
        // jfgFPong supplies the version, MAC and ID used for the upgrade. Without them the state
        // silently does nothing.
        if (info == null || info.jfgPong == null || info.jfgFPong == null) {
            SLog.d("UpdateDogState info is null....");
            return;
        }
        if (objects == null || objects.length == 0) {
            SLog.d("object is null and handleVersion");
            handleVersion();
            return;
        }
        Object o = objects[0];
        // Only an UpdateFile marker starts the upgrade; any other first argument is ignored.
        if (o instanceof UpdateFile) {
            getAContext().getSetWifiListener().setWifiResultListener(this);
            // Listeners are registered before the upgrade is sent so that the device's ack can
            // reach onPong.
            getAContext().getClientUdp().addIUdpListener(this);
            sendUpdateFile();
        }
    }

    private void sendUpdateFile() {
        Context context = getAContext().getContext();
        try {
            String localIp = Utils.getlocalip(context);
            if (TextUtils.isEmpty(localIp)) {
                //IP 异常
                getAContext().getActionListener().onDoAction(this, MSG_FAILED_IP_NULL);
                return;
            }
            // The image is copied out of assets before the URL is built, and the URL names that
            // same file on this phone's local address.
            Utils.copyAssetFile(context, "JFG1W-2.4.6.35.bin");
            String url = "http://" + localIp + ":8998/" + "JFG1W-2.4.6.35.bin";
            SLog.i("upgrade url-->" + url + " " + info);
            getAContext().getClientUdp().setCid(info.jfgFPong.mCid);
            getAContext().getClientUdp().sendUpgrade(url);
            // Removing any pending timeout first leaves only one pending timeout if the upgrade is
            // sent again.
            handler.removeMessages(MSG_UPDATE_OVER_TIME);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_OVER_TIME, UCOS_UPDATE_TIME_OUT);
        } catch (IOException e) {
            e.printStackTrace();
            handler.removeMessages(MSG_UPDATE_OVER_TIME);
            // A copy failure goes through the same timeout path right away, so the listener sees
            // MSG_UPDATE_OVER_TIME on the handler thread.
            handler.sendEmptyMessage(MSG_UPDATE_OVER_TIME);
        }
    }

    @Override
    public void stopAction() {
        handler.removeMessages(MSG_UPDATE_OVER_TIME);
        handler.removeCallbacksAndMessages(null);
        if (getAContext() != null && getAContext().getClientUdp() != null)
            getAContext().getClientUdp().removeIUdpListener(this);
    }

    private boolean isOtherDevices(ClientUDP.JFG_F_ACK jfgFAck) {
        SLog.d("info:" + info + " \n" + jfgFAck);
        // An ack counts as foreign only when its MAC differs from the pinged device's MAC. With no
        // pong info, every ack is accepted.
        return info != null && info.jfgFPong != null && !TextUtils.equals(info.jfgFPong.mac, jfgFAck.mMac);
    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER header, byte[] data) {
        //ucos update result
        if (header.mMsgid == 4099) {
            ClientUDP.JFG_F_ACK jfgFAck = new ClientUDP.JFG_F_ACK(data);
            if (isOtherDevices(jfgFAck)) {
                return;
            }
            SLog.d(" result ack: " + jfgFAck.toString());
            // Stopping first cancels the pending timeout and detaches the UDP listener before the
            // result is reported.
            stopAction();
            // A result of 0 is success. Any other value is reported and cached as
            // MSG_UPDATE_OVER_TIME.
            if (jfgFAck.mResult == 0) {//success
                getAContext().getActionListener().onDoAction(this, MSG_UCOS_UPDATE_COMPLETELY);
                MtaManager.trackCustomEvent(getAContext().getContext(), UPDATE_S);
                getAContext().putCache("key_update_dog_result", MSG_UCOS_UPDATE_COMPLETELY);
            } else {//faile see jfgFAck.mResult
                getAContext().getActionListener().onDoAction(this, MSG_UPDATE_OVER_TIME);
                MtaManager.trackCustomEvent(getAContext().getContext(), UPDATE_F);
                getAContext().putCache("key_update_dog_result", MSG_UPDATE_OVER_TIME);
            }
        }
    }

    @Override
    public void onWifiStateChanged(Context context, Intent intent) {

    }

    private void handleVersion() {
        boolean needToUPdate = CIDCheck.isUcos(info.jfgPong.mCid)
                && versionCompare("2.4.6.35", info.jfgFPong.version) > 0;
        SLog.d("check version: " + needToUPdate + " " + "2.4.6.35" + " " + info);
        // When entered from home, ACTION_DONE is reported even if an upgrade would be needed.
        getAContext().getActionListener().onDoAction(this,
                !BindDeviceActivity.ENTRANCE_FROM_HOME && needToUPdate ?
                        MSG_NEED_TO_UPDATE_UCOS : ACTION_DONE);
    }


    public static int versionCompare(String str1, String str2) {
        try {
            String[] vals1 = str1.split("\\.");
            String[] vals2 = str2.split("\\.");

            int i = 0;
            while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
                i++;
            }
            if (i < vals1.length && i < vals2.length) {
                int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
                return Integer.signum(diff);
            } else {
                return Integer.signum(vals1.length - vals2.length);
            }
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only the timeout is acted on, but returning true marks every message as consumed.
        switch (message.what) {
            case MSG_UPDATE_OVER_TIME:
                getAContext().getActionListener().onDoAction(this, MSG_UPDATE_OVER_TIME);
                MtaManager.trackCustomEvent(getAContext().getContext(), UPDATE_F);
                getAContext().putCache("key_update_dog_result", MSG_UPDATE_OVER_TIME);
                break;
        }
        return true;
    }

    public static class UpdateFile {
    }
}
