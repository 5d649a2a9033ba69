/*
 * Process-wide singleton that owns one native TOCO player handle and the connection state for the
 * single device it currently targets. Callers set the target with initPlayer. connect() then dials
 * under a class-wide lock, making up to three attempts, and reports the state to the registered
 * listeners. disconnect, destroy, reconnect and the auto-connect runnable all change the shared
 * mConnected/mConnecting flags; the runnable re-arms itself every three seconds while a connect is
 * still in flight. The handle is created lazily and reused until destroy. The helper also starts
 * and stops local MP4 recording and offers static helpers that build a Wi-Fi QR payload or push
 * Wi-Fi settings over SocketUtil.
 */
package com.talririo.smartcall.activity.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.smartcall.entity.TOCOConfig;
import com.talririo.smartcall.utils.HandlerThreadUtils;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.ixretro.playlibrary.SocketUtil;
import com.ixretro.playlibrary.TOCOPlayer;
import com.ixretro.playlibrary.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class TOCOPlayerHelper {
    private static TOCOPlayerHelper instance = new TOCOPlayerHelper();
    /**
     * Iteration runs over a snapshot, so listeners can be added or removed while a notify loop is
     * running; addIfAbsent keeps each listener registered once.
     */
    private CopyOnWriteArrayList<TOCOPlayListener> mPlayListener = new CopyOnWriteArrayList<>();
    private boolean mConnected;
    private boolean mConnecting;
    /**
     * -1 means no native player exists; getPlayer creates one on demand and destroy resets the
     * handle to -1.
     */
    private long mTocoPlayer = -1;
    private String mDid;
    private String mUuid;
    /**
     * Path of the most recently started recording, read back by stopRecordVideo to register the
     * file with the media scanner.
     */
    private String recordFilePaht;
    /**
     * Removes its own pending posts first, then on a pool thread either dials if idle or, while a
     * connect is in progress, checks again in 3 s. It posts itself again only in that connecting
     * case, not after its own connect attempt.
     */
    private Runnable mAutoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            HandlerThreadUtils.mHandler.removeCallbacks(this);
            ThreadPoolUtils.execute(() -> {
                if (!mConnected && !mConnecting) {
                    connect();
                } else if (!mConnected) {
                    HandlerThreadUtils.mHandler.postDelayed(this, 3 * 1000);
                }
            });
        }
    };
    private static final String TAG = "TOCOPlayerHelper";

    TOCOPlayerHelper() {
    }

    public static TOCOPlayerHelper getInstance() {
        return instance;
    }

    /**
     * Lazily creates the player, passing this helper to TOCO_CreatePlayer; later calls return the
     * same handle until destroy.
     */
    public long getPlayer() {
        if (mTocoPlayer == -1) {
            mTocoPlayer = TOCOPlayer.TOCO_CreatePlayer(this);
            Log.i(TAG, "getPlayer TOCO_CreatePlayer" + mTocoPlayer);
        }
        return mTocoPlayer;
    }

    public long initPlayer(String did, String uuid) {
        // Switching did or phone clears mConnected so the next connect() dials the new target; no
        // TOCO_DisConnect is issued for the old one here.
        if(!TextUtils.equals(mDid,did)||!TextUtils.equals(mUuid,uuid)){
            mConnected=false;
        }
        mDid = did;
        mUuid = uuid;
        return getPlayer();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void connect() {
        // The class-wide lock serialises concurrent dialers such as the auto-connect runnable,
        // processTocoRetCode and loadAllConfig; a second caller waits and then takes the
        // already-connected branch.
        synchronized (TOCOPlayerHelper.class) {
           if(!mConnected){
               mConnecting = true;
               // Listeners receive the current mConnected value, which is false at this point.
               notifyConnectState(false);
               int reCon = -1;
               // up to three connection attempts
               for (int i = 0; i < 3 && reCon < 0; i++) {
                   Log.e(TAG, "connect: did:"+mDid+",uuid:"+mUuid );
                   long playid = getPlayer();
                   // Success is 0; since the loop runs only while reCon < 0, a positive code also
                   // ends it and counts as a failure below. Example: -3, -3, 0 connects on the
                   // third try.
                   reCon = TOCOPlayer.TOCO_Connect(playid, mDid, null,
                           mUuid, "1.0.0", null, null);
                   Log.i(TAG, "conRect is: "+reCon+"send to connect player is:" + playid);
                   if (reCon == 0) {
                       break;
                   }
               }
               mConnected = (reCon == 0);
               if (mConnected) {
                   Log.i(TAG, "after connect set connected ");
                   // mConnecting is cleared after success; the auto-connect task checks mConnected
                   // first, so it will not start a second connect while connected.
                   mConnecting = false;
                   notifyConnectState(mConnected);
               } else {
                   mConnecting = false;
                   notifyConnectState(mConnected);
               }
           }else{
               notifyConnectState(mConnected);
               Log.i(TAG, "mConnected is connected set connected ");
           }
        }
    }

    /**
     * For these four codes it drops the session and reconnects synchronously on the caller's
     * thread, blocking for up to three connect attempts. Any other code is ignored.
     */
    public void processTocoRetCode(int ret) {
        switch (ret) {
            case -13:
            case -3:
            case -25:
            case -11:
                mConnected = false;
                if(mTocoPlayer!=-1)
                TOCOPlayer.TOCO_DisConnect(mTocoPlayer);
                connect();
                break;
        }
    }

    private void notifyConnectState(boolean connected) {
        for (TOCOPlayListener callback : mPlayListener) {
            callback.onConnectStateChanged(mConnected);
        }
    }

    public void disconnect() {
        // Auto-connect is cancelled first so the runnable cannot redial after the flags are
        // cleared; the native handle is kept for reuse.
        setAutoConnect(false);
        if (mConnected) {
            TOCOPlayer.TOCO_DisConnect(getPlayer());
        }
        mConnecting = false;
        mConnected = false;
    }

    public void destroy() {
        // Unlike disconnect, this also frees the native player, so the next getPlayer creates a
        // fresh handle.
        setAutoConnect(false);
        mConnected = false;
        if(mTocoPlayer!=-1){
            TOCOPlayer.TOCO_DisConnect(mTocoPlayer);
            TOCOPlayer.TOCO_DestroyPlayer(mTocoPlayer);
        }
        mTocoPlayer = -1;
    }

    //录像
    public int recordVideo() {
        //文件路径
        String path = Environment.getExternalStorageDirectory() + File.separator +
                "DCIM" + File.separator + "Camera" + File.separator;
        // Produces <external storage>/DCIM/Camera/<did>_<epoch millis>.mp4, giving each recording
        // a unique name.
        recordFilePaht = path + mDid + "_"+System.currentTimeMillis()+".mp4";
        return TOCOPlayer.TOCO_StartLocalRecoder(mTocoPlayer,recordFilePaht);
    }

    /**
     * 停止录像
     */
    public int stopRecordVideo(Context mContext) {
        int ret = TOCOPlayer.TOCO_StopLocalRecoder(mTocoPlayer);
        // Only on a 0 result is the file handed both to MediaScannerConnection and to a scan
        // broadcast, so gallery apps list the new video.
        if (ret == 0) {
            MediaScannerConnection.scanFile(mContext,
                    new String[]{recordFilePaht},
                    new String[]{"video/mp4"},
                    null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(recordFilePaht));
            intent.setData(uri);
            mContext.sendBroadcast(intent);
        }
        return ret;
    }


    public void reconnect() {
        // disconnect cancels auto-connect, so after reconnect it stays off; connect then blocks
        // the calling thread.
        disconnect();
        connect();
    }


    public void setAutoConnect(boolean autoReconnect) {
        // Removing any pending run first keeps at most one scheduled; passing false only cancels,
        // and nothing is armed while already connected.
        HandlerThreadUtils.mHandler.removeCallbacks(mAutoConnectRunnable);
        if (autoReconnect&&!mConnected) {
            HandlerThreadUtils.mHandler.postDelayed(mAutoConnectRunnable, 3 * 1000);
        }
    }

    /**
     * Connects synchronously if needed; if still not connected, neither callback fires. Otherwise
     * a 2049-byte buffer is trimmed and parsed into TOCOConfig, and a null parse calls failAction
     * with -1. Callbacks run on the caller's thread.
     */
    public void loadAllConfig(TOCOAction<TOCOConfig> succesAction,
                              TOCOAction<Integer> failAction) {
        if(!mConnected){
            connect();
        }
        if(mConnected){
            byte[] buff = new byte[2049];
            TOCOPlayer.TOCO_GetAllConfigs(getPlayer(), buff);
            String statusJson = new String(buff).trim();
            TOCOConfig tocoConfig = StringUtils.fromJson(statusJson, TOCOConfig.class);
            if (tocoConfig != null && succesAction != null) {
                succesAction.onActionDone(tocoConfig);
            } else if (tocoConfig == null && failAction != null) {
                failAction.onActionDone(-1);
            }
            Log.e(TAG, "statusJson : " + statusJson);
        }
    }

    public void addListener(TOCOPlayListener listener) {
        mPlayListener.addIfAbsent(listener);
    }

    public void removeListener(TOCOPlayListener listener) {
        mPlayListener.remove(listener);
    }


    private void gotIFrameCallback() {
        for (TOCOPlayListener callback : mPlayListener) {
            callback.gotIFrameCallback();
        }
    }

    private void recPlayOverCallback() {
        for (TOCOPlayListener callback : mPlayListener) {
            callback.recPlayOverCallback();
        }
    }

    private void playAbnormalCallback() {
        // mConnected is cleared before setAutoConnect(true), because setAutoConnect only schedules
        // while not connected.
        mConnected = false;
        setAutoConnect(true);
        for (TOCOPlayListener callback : mPlayListener) {
            callback.playAbnormalCallback();
        }
    }

    public static String TOCO_QRCode_GetCode(String ssid, String pwd, String uuid,
                                       TOCOPlayer.DEV_LANG_TYPE lang_type, String time_zone){
        String qrCode;
        // Joins the values into a query-style string, e.g. ssid "home", pwd "pw", uuid "u1",
        // language ordinal 0, zone "UTC" gives "s=home&p=pw&u=u1&l=0&t=UTC".
        qrCode = "s=" + ssid + "&p=" + pwd + "&u=" + uuid + "&l=" + lang_type.ordinal() + "&t=" + time_zone;
        LogUtil.LOGI("TOCOPlayer", " qrCode for ssid : " + ssid);
        return qrCode;
    }

    public static int TOCO_SetWifiConfig(String ssid, String pwd, String admin_pwd, String uuid,
                                         String time_zone, TOCOPlayer.DEV_LANG_TYPE lang_type,byte[] result){
        // Waits a second, then opens the socket; a -1 from socketConn returns straight away
        // without sending anything.
        SystemClock.sleep(1000);
        int ret = SocketUtil.socketConn(true) ;
        if (ret == -1) {
            return ret;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("ssid", ssid);
        map.put("pwd", pwd);
        map.put("admin_pwd", admin_pwd);
        map.put("uuid", uuid);
        map.put("tz", time_zone);
        // The language is sent as its enum ordinal; HashMap leaves the key order in the JSON
        // unspecified.
        map.put("lang", lang_type.ordinal());
        JSONObject jsonObj  = new JSONObject(map);
        String initStr = jsonObj.toString().trim();

        LogUtil.LOGI("TOCOPlayer", "initStr for ssid : " + ssid);
        if (SocketUtil.socketSent(initStr)) {
            // A reply of up to 512 is read; its bytes are copied into result, so result must be at
            // least that long or arraycopy throws IndexOutOfBoundsException. The socket is closed
            // on both the 0 and -1 paths.
            String str = SocketUtil.socketReceive(512);
            if (str != null){
                byte[]b = str.getBytes();
                System.arraycopy(b,0,result,0,b.length);
                SocketUtil.socketClose();
                return 0;
            }
        }
        SocketUtil.socketClose();
        return -1;
    }

    /**
     * Implementers receive connection changes and player events; notify loops call them on
     * whichever thread triggered the event.
     */
    public interface TOCOPlayListener {
        void onConnectStateChanged(boolean connected);

        void recPlayOverCallback();

        void playAbnormalCallback();

        void gotIFrameCallback();
    }

    /**
     * Single-method callback used by loadAllConfig for its success and failure results.
     */
    public interface TOCOAction<T> {
        void onActionDone(T param);
    }

}
