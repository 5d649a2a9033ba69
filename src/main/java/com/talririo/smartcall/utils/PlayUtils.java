/*
 * Drives playback from one device as a lazily created singleton. It starts and stops the native
 * remote render view, and it connects either through the native peer (WAN) connection or over the
 * LAN, where a UDP play request goes to the device once a ping answers and native media receive
 * then starts. connectToPeer stores the pinged device portrait and a random call id in instance
 * fields, and disconnect later reads them to address a UDP stop packet before the native
 * disconnect. The render token and the current cid are static fields.
 */
package com.talririo.smartcall.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talririo.panorama.CameraParam;
import com.talririo.publicApi.JniPlay;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.PingDevice;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.msg.rsp.Details;
import com.lordario.SLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PlayUtils {
    private static final String TAG = "PlayUtils";
    private static PlayUtils instance;

    private PlayUtils() {
    }

    public static PlayUtils getInstance() {
        if (instance == null) {
            instance = new PlayUtils();
        }
        return instance;
    }

    /**
     * Set only by a successful LAN ping in connectToPeer. disconnect reads it to pick the target
     * ip and mac for the stop packet.
     */
    private BindUtils.DevicePortrait devicePortrait;
    /**
     * Drawn from Utils.getRandom(10000, 20000) on each LAN connect. The same id goes into the play
     * request, StartFactoryMediaRecv and the later stop request, so they must match.
     */
    private int callId;
    /**
     * Token of the view that rendering was last started for. stopRender compares against it.
     */
    private static String currentToken;
    private static String currentCID;

    /**
     * Stops whatever is rendering before switching, so at most one remote view renders. The token
     * is recorded before the new render starts.
     */
    public void startRender(String token, View view) {
        // 切换到当前正在使用token时，需要先终结
        JniPlay.StopRendeRemoteView();
        currentToken = token;
        JniPlay.StartRendeRemoteView(0, view);
    }


    /**
     * Stops only when the caller owns the current token or no token was ever set. A stop from a
     * screen whose token has since been replaced is ignored.
     */
    public void stopRender(String token) {
        if (TextUtils.equals(token, PlayUtils.currentToken) || PlayUtils.currentToken == null) {
            JniPlay.StopRendeRemoteView();
        }

    }

    /**
     * Runs on a pool thread and always drops any previous peer connection first. History playback
     * goes straight to the native WAN connection, while live playback tries a LAN ping and falls
     * back to WAN only if the ping fails.
     */
    public void connectToPeer(String cid, boolean isHistory, int os) {
        ThreadPoolUtils.execute(() -> {
            JniPlay.DisconnectFromPeer();
            Log.e(TAG, "connectToPeer peer:" + cid + ",history:" + isHistory + ",peerOS:" + os);
            PlayUtils.currentCID = cid;
            if (isHistory) {
                JniPlay.ConnectToPeer(cid, true, 0, isHistory, os, new int[0], false, DeviceParamUtil.isFastP2P(os));
                SLog.i("play video by wan " + cid);
                return;
            }
            PingDevice p = new PingDevice(cid);
            // After 1000 ms without a reply the ping reports failure, which routes to the WAN
            // fallback in onFailed.
            p.setTimeout(1000L);
            p.setPingListener(new PingDevice.PingListener() {
                @Override
                public void onSuccess(BindUtils.DevicePortrait portrait) {
                    Log.e(TAG, "onSuccess DevicePortrait:" + portrait);
                    devicePortrait = portrait;
                    // A new id is chosen per successful ping. For example, callId 12345 puts the
                    // string "12345:8880" into the play request.
                    callId = Utils.getRandom(10000, 20000);
                    ClientUDP.JFG_F_PLAY f_play = new ClientUDP.JFG_F_PLAY(cid, portrait.mac, String.format("%s:8880", callId), callId);
                    try {
                        InetAddress address = null;
                        // With an empty ip the address stays null and is still passed to send
                        // below.
                        if (!TextUtils.isEmpty(portrait.ip)) {
                            address = InetAddress.getByName(portrait.ip);
                        } else {
                            SLog.d("ping empty ip address");
                        }
                        //发送数据到目标设备
                        ClientUDP.getInstance().send(f_play.getBytes(), address, 10008);
                        JniPlay.StartFactoryMediaRecv(callId);
                        SLog.w("play video by lan , " + callId + " ," + portrait.toString());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int code) {
                    SLog.i("play video by wan " + cid);
                    // LAN ping failed, so the call connects through the native peer connection
                    // with the same arguments the history path uses.
                    boolean success = JniPlay.ConnectToPeer(cid, true, 0, isHistory, os, new int[0], false, DeviceParamUtil.isFastP2P(os));
                    Log.e(TAG, "onFailed: " + code + ",success:" + success + ",peer:" + cid + ",history:" + isHistory + ",peerOS:" + os + ",isFastP2P:" + DeviceParamUtil.isFastP2P(os));
                }
            });
            p.start();
        });
    }

    public void disconnect(String cid) {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                // The 300 ms pause runs on the pool thread, not the caller's.
                SystemClock.sleep(300);
                // The UDP stop is sent only when cid matches the device that last answered a ping.
                // The native disconnect below runs in every case.
                if (devicePortrait != null && TextUtils.equals(cid, devicePortrait.cid)) {
                    try {
                        InetAddress address = null;
                        if (!TextUtils.isEmpty(devicePortrait.ip)) {
                            address = InetAddress.getByName(devicePortrait.ip);
                        } else {
                            SLog.d("ping empty ip address");
                        }
                        ClientUDP.JFG_F_STOP stop = new ClientUDP.JFG_F_STOP(devicePortrait.cid, devicePortrait.mac, callId);
                        //发送数据到目标设备
                        ClientUDP.getInstance().send(stop.getBytes(), address, 10008);
                        SLog.i("disconnect by f_play_stop");
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                JniPlay.DisconnectFromPeer();
            }
        });
    }

    /**
     * For pid 52 the nr value is reduced by 25 (for example, 500 becomes 475). The last argument
     * is always 180.
     */
    public CameraParam getCameraParam(Details details, int pid) {
         return new CameraParam(
                details.nx,
                details.ny,
                pid == 52 ? details.nr - 25 : details.nr,
                details.videoWidth,
                details.videoHeight,
                180);
    }
}
