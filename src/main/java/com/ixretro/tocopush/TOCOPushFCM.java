/*
 * Subscribes, unsubscribes and checks push registrations for a device ID and channel through the
 * NDT/PPCS peer library. All network work runs on one background thread. Each public request
 * stores a listener and queues a runnable on a single-thread executor, so requests run one at a
 * time in the order they were submitted. Subscribe, unsubscribe and check first pick a server
 * group (0 or 1) from the DID text. They then run a query that fills that group's server list,
 * server count and server clock. Next they send an encrypted key=value command to servers in
 * rotating order and parse the decrypted reply. Server times, the last receive time, query flags,
 * handles and a timeout counter are instance fields shared by every request, and results reach the
 * listeners on the executor thread.
 */
package com.ixretro.tocopush;

import android.content.Context;
import android.os.SystemClock;

import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.WiPN_StringEncDec;
import com.ixretro.listener.OnChkListener;
import com.ixretro.listener.OnInitListener;
import com.ixretro.listener.OnSubListener;
import com.ixretro.listener.OnUnSubListener;
import com.ixretro.pushlibrary.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TOCOPushFCM {
    private static final String TAG = "PushFCM";

    /**
     * Single shared instance. The first call to getFCMInstance creates it and fixes its context,
     * app name and token.
     */
    private static TOCOPushFCM mPushFCM = null;
    /**
     * Single-thread executor that runs every queued task in turn. The instance fields that those
     * tasks read and write have no other locking, so they rely on this one thread.
     */
    private ExecutorService mSingleService;

    private Context mContext;
    /**
     * Device token sent as INFO= in every command. When it is null or empty, subscribe,
     * unsubscribe and check return without queueing work, and their listener is never called.
     */
    private static String FCM_Token = "";
    private String fcm_appName;

    /**
     * Each public call replaces the stored listener. A task reports through whichever listener is
     * stored when it finishes, so two queued subscribes both report to the listener of the later
     * call.
     */
    private OnInitListener mOnFCMInitListener;
    private OnSubListener mOnFCMSubListener;
    private OnUnSubListener mOnFCMUnSubListener;
    private OnChkListener mOnFCMChkListener;

    private TOCOPushFCM(Context context, String appName, String deviceToken) {
        mContext = context;

        fcm_appName = appName;
        FCM_Token = deviceToken;

        if (mSingleService == null) {
            mSingleService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Double-checked creation under the class lock. Arguments on any call after the first are
     * ignored, so a new token passed later does not replace the stored one.
     */
    public static TOCOPushFCM getFCMInstance(Context context, String appName, String deviceToken) {

        if(mPushFCM == null) {
            synchronized (TOCOPushFCM.class) {
                if (mPushFCM == null) {
                    mPushFCM = new TOCOPushFCM(context, appName, deviceToken);
                }
            }
        }

        return mPushFCM;
    }

    /**
     * Initialization runs asynchronously, and the listener receives the outcome from the executor
     * thread.
     */
    public void tocoPushInit(OnInitListener onInitListener) {
        mOnFCMInitListener = onInitListener;

        mSingleService.execute(new InitRunnable());
    }

    /**
     * The DID must be non-null, because the task calls contains() on it and a null DID throws on
     * the executor thread.
     */
    public void tocoPushSubscribe(String did, int ch, OnSubListener onSubListener) {
        mOnFCMSubListener = onSubListener;

        if (FCM_Token != null && !FCM_Token.equals("")) {
            mSingleService.execute(new SubscribeRunnable(did, ch));
        }
    }

    public void tocoPushUnSubscribe(String did, int ch, OnUnSubListener onUnSubListener) {
        mOnFCMUnSubListener = onUnSubListener;

        if (FCM_Token != null && !FCM_Token.equals("")) {
            mSingleService.execute(new UnSubscribeRunnable(did, ch));
        }
    }

    public void tocoPushChkSubscribe(String did, int ch, OnChkListener onChkListener) {
        mOnFCMChkListener = onChkListener;

        if (FCM_Token != null && !FCM_Token.equals("")) {
            mSingleService.execute(new ChkRunnable(did, ch));
        }
    }

    /**
     * Runs at once on the caller's thread rather than through the executor, so it is not ordered
     * after tasks that are already queued.
     */
    public void tocoPushDeInit() {
        NDT_API.NDT_PPCS_DeInitialize();
    }

    public static String tocoSDKVersion() {
        return "1.0.3";
    }


    /**
     * Makes up to three attempts to initialize the library, 100 ms apart. A return of 0 or -1
     * counts as success. For example, returns of -5, -5 and -5 end the loop with result false and
     * ret -5, which is what the listener receives.
     */
    private class InitRunnable implements Runnable {

        @Override
        public void run() {
            boolean result = false;
            int ret = 0;

            int times = 0;

            while (result != true) {
                if (times >= 3) {
                    break;
                }

                ret = NDT_API.NDT_PPCS_Initialize(TOCOPush.getIEES(),0, null, TOCOPush.getAEE128K());
                LogUtil.LOGI(TAG, String.format("NDT_API.NDT_PPCS_Initialize(%s, 0, null, ***) , ret : %d", TOCOPush.getIEES(), ret));

                if (ret == ERROR_PPCS_SUCCESSFUL || ret == -1) {
                    LogUtil.LOGI(TAG, " NDT_PPCS_Initialize Success");
                    result = true;
                } else {
                    LogUtil.LOGE(TAG, " NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true);
                    times++;
                    SystemClock.sleep(100);
                }
            }

            // Reports the return code of the last attempt, whether it succeeded or not.
            if (mOnFCMInitListener != null) {
                mOnFCMInitListener.onInitResult(result, ret);
            }
        }
    }

    /**
     * Holds the DID and channel so the work can run later on the executor thread.
     */
    private class SubscribeRunnable implements Runnable {

        private String mDid;
        private int mCH;

        private SubscribeRunnable(String did, int ch) {
            mDid = did;
            mCH = ch;
        }

        @Override
        public void run() {
            Subscribe(mDid, mCH);
        }
    }

    private class UnSubscribeRunnable implements Runnable {

        private String did;
        private int mCH;

        private UnSubscribeRunnable(String did, int ch) {
            this.did = did;
            mCH = ch;
        }

        @Override
        public void run() {
            UnSubscribe(did, mCH);
        }
    }

    /**
     * Queries the DID's server group if needed, asks a server which DID:channel pairs this token
     * holds, and reports them as a map.
     */
    private class ChkRunnable implements Runnable {

        private String mDid = "";
        private int mCH = 0;
        private ChkRunnable(String did, int ch) {
            mDid = did;
            mCH = ch;
        }

        @Override
        public void run() {
            int ret = 0;

            int mInfo = 0;

            boolean QueryResult;

            // Chooses the group by substring. "TOSEE" is tested first, so a DID containing both
            // words gets group 0, and a DID containing neither also falls back to 0.
            if (mDid.contains("TOSEE"))
            {
                mInfo = 0;
            }
            else if(mDid.contains("TOUSA"))
            {
                mInfo = 1;
            }
            else
            {
                mInfo = 0;
            }

            if(mInfo == 0)
            {
                // The query repeats up to three times, but only while the group's flag is false.
                // Once a query has succeeded for a group, later requests skip it and reuse the
                // cached server list and clock.
                for(int i = 0; (!isTOSEEQuery)&&(i < 3); i++) {
                    query(mInfo,mDid);
                }
            }
            else if(mInfo == 1)
            {
                for(int i = 0; (!isTOUSAQuery)&&(i < 3); i++) {
                    query(mInfo,mDid);
                }
            }

            if(mInfo == 0)
            {
                QueryResult = isTOSEEQuery;
            }
            else if(mInfo == 1)
            {
                QueryResult = isTOUSAQuery;
            }
            else
            {
                QueryResult = false;
            }

            // Stays empty unless the query succeeded and the check returned a non-negative code.
            Map<String, String> mResult = new HashMap<>();

            // Sent even when the query failed. With no cached server list the server count is 0,
            // so WiPN_ChkSubscribe sends nothing and returns 0, and the listener gets an empty map
            // with 0.
            ret = WiPN_ChkSubscribe(mDid,FCM_Token,mInfo,mCH);

            if (QueryResult == true && ret >= 0)
            {
                // putAll copies the entries into a new map, so the next check clearing
                // gSubscribed_DID_CH does not change what this listener received.
                Map<String, String> subscribed_did_ch = gSubscribed_DID_CH;

                mResult.putAll(subscribed_did_ch);
            }

            if(mOnFCMChkListener != null){
                mOnFCMChkListener.onChkResult(mResult, ret);
            }
        }
    }

    /**
     * Runs on the executor thread. It ensures the DID's server group has been queried, then hands
     * off to sendScribeCmd, which reports the final result itself.
     */
    private void Subscribe(String did,int CH)
    {
        boolean QueryResult;
        int mInfo = 0;

        if (did.contains("TOSEE"))
        {
            mInfo = 0;
        }
        else if (did.contains("TOUSA"))
        {
            mInfo = 1;
        }
        else
        {
            mInfo = 0;
        }

        // 此处query是为了连接上与did相对应的服务器
        if(mInfo == 0)
        {
            for(int i = 0; (!isTOSEEQuery)&&(i < 3); i++) {
                query(mInfo,did);
            }
        }
        else if(mInfo == 1)
        {
            for(int i = 0; (!isTOUSAQuery)&&(i < 3); i++) {
                query(mInfo,did);
            }
        }

        if(mInfo == 0)
        {
            QueryResult = isTOSEEQuery;
        }
        else if(mInfo == 1)
        {
            QueryResult = isTOUSAQuery;
        }
        else
        {
            QueryResult = false;
        }

        // A failed query is reported as false with code 0, and no subscribe command is sent.
        if(QueryResult == true)
        {
            sendScribeCmd(did,mInfo,CH);
        } else {
            if (mOnFCMSubListener != null) {
                mOnFCMSubListener.onSubResult(false, 0);
            }
        }
    }

    /**
     * Sends a DID lookup to the group's query servers. On success it parses the stored reply into
     * that group's server list, count and clock, then sets the group's query flag.
     */
    private void query(int info, String did)
    {
        int ret;

        if (info == 0) {
            // Group 0 and group 1 each use their own server list and key values from TOCOPush,
            // matched to the key used for encryption.
            ret = WiPN_QueryByServer(did, TOCOPush.getQEED(), info, TOCOPush.getIEES(), TOCOPush.getAEE128K());
        } else if (info == 1) {
            ret = WiPN_QueryByServer(did, TOCOPush.getQSAD(), info, TOCOPush.getISAS(), TOCOPush.getASA128K());
        } else {
            ret = -1;
        }

        // A non-negative return means WiPN_QueryByServer has just stored a fresh decrypted reply
        // in the group's response field.
        if (ret >= 0) {
            String response;
            if (info == 0) {
                response = QSTOSEEResponse;
            } else if (info == 1) {
                response = QSTOUSAResponse;
            } else {
                response = "";
            }

            // The test is > 0, so "Subs=" at the very start of the reply is treated the same as a
            // missing "Subs=".
            if (response.indexOf("Subs=") > 0) {
                try {
                    // A malformed reply makes Split_String throw. The flag then stays false, so
                    // the caller's loop may query again.
                    Split_String(info, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(100);
                    return;
                }

                if (info == 0) {
                    isTOSEEQuery = true;
                } else if (info == 1) {
                    isTOUSAQuery = true;
                }
            } else {
                LogUtil.LOGE(TAG, "WiPN_QueryByServer fail, ret:" + ret + ", 请查看错误码QSResponse ： " + response, true);
                SystemClock.sleep(100);
            }
        } else {
            LogUtil.LOGE(TAG, "WiPN_QueryByServer fail, ret:" + ret + ", 请查看错误码", true);
            SystemClock.sleep(100);
        }
    }

    /**
     * Reinitializes the library, makes sure the group has been queried, then sends an UnSubscribe
     * command in up to three rounds across all of the group's servers.
     */
    private void UnSubscribe(String did,int CH)
    {
        int mInfo = 0;
        if (did.contains("TOSEE"))
        {
            mInfo = 0;
        }
        else if (did.contains("TOUSA"))
        {
            mInfo = 1;
        }
        else
        {
            mInfo = 0;
        }

        //取消订阅注册PPCS
        int times = 0, ret = 0;
        // Uses the same retry rule as InitRunnable: three tries, with 0 or -1 accepted as success.
        boolean result = false;
        while (result != true) {
            if (times >= 3) {
                break;
            }

            ret = NDT_API.NDT_PPCS_Initialize(TOCOPush.getIEES(), 0,null, TOCOPush.getAEE128K());
            if (ret == ERROR_PPCS_SUCCESSFUL || ret == -1) {
                LogUtil.LOGI(TAG, "NDT_PPCS_Initialize Success");
                result = true;
            } else {
                LogUtil.LOGE(TAG, "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true);
                times++;
                SystemClock.sleep(100);
            }
        }

        // If all three attempts fail, the method returns without calling the unsubscribe listener.
        if (result == false) {
            return;
        }

        // Unlike Subscribe, the query result is not checked, and the send rounds run anyway.
        if(mInfo == 0)
        {
            for(int i = 0; (!isTOSEEQuery)&&(i < 3); i++) {
                query(mInfo,did);
            }
        }
        else if(mInfo == 1)
        {
            for(int i = 0; (!isTOUSAQuery)&&(i < 3); i++) {
                query(mInfo,did);
            }
        }

        // Each outer round tries every server once. After a round fails there is a 200 ms pause,
        // and after three rounds the failure is reported. With a server count of 0, each round
        // sends nothing, so three empty rounds end in a false result carrying the ret left from
        // initialization.
        times = 0;
        while (true) {
            if(times >= 3)
            {
                break;
            }

            // The buffers are recreated for each round at the 1280-byte command size. The same
            // size is passed as the encode length and as the receive capacity.
            byte[] TO_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
            byte[] FROM_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
            byte[] result_buffer = new byte[PPCS_MAX_CMD_BUF_LEN];
            Arrays.fill(TO_CB, (byte) 0x00);
            Arrays.fill(FROM_CB, (byte) 0x00);
            Arrays.fill(result_buffer, (byte) 0x00);

            int[] iResultLenBuf = new int[1];
            int[] iCmdBuffSize = new int[1];

            iResultLenBuf[0] = PPCS_MAX_CMD_BUF_LEN;
            iCmdBuffSize[0] = PPCS_MAX_CMD_BUF_LEN;

            // Fixed part of the command. UTCT and ACT are appended for each server attempt, so
            // every send carries a fresh time estimate.
            String SetInfoInput = "DID=" + did + "&CH="+ CH +"&AG=" + AG_Name + "&APP=" + fcm_appName
                    + "&INFO=" + FCM_Token + "&";

            LogUtil.LOGI(TAG,"WiPN_UnSubscribe, Cmd:" + SetInfoInput);

            long serverTime = 0;
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());

            int serverLen = 0;
            String[] serverList = null;

            if(mInfo == 0)
            {
                serverTime = UTCTTOSEEServerTime;
                serverLen = SubTOSEENum;
                serverList = SubTOSEEDID;
            }
            else if(mInfo == 1)
            {
                serverTime = UTCTTOUSAServerTime;
                serverLen = SubTOUSANum;
                serverList = SubTOUSADID;
            }

            int k;
            if(serverLen != 0) {
                // Masking with 0x7fffffff clears the sign bit so the remainder is never negative.
                // For example, with 3 servers and a start of k=1, k is advanced before each send,
                // so servers 2, 0 and 1 are tried in that order.
                k = (rand.nextInt() & 0x7fffffff) % serverLen;
            } else {
                k = 0;
            }

            int j;
            for (j = 0; j < serverLen; j++) {
                try {
                    long CurTime = System.currentTimeMillis();
                    // Estimates the server's current time as the last value it reported plus whole
                    // seconds elapsed since the last successful receive. For example, 0x6000
                    // (24576) and 7500 ms elapsed give 24583, which is sent as UTCT=0x6007.
                    String TimeHex = Long.toHexString(serverTime + (CurTime - gRecvTime) / 1000);
                    String SendInput = SetInfoInput + "UTCT=0x" + TimeHex + "&ACT=UnSubscribe&";
                    if (mInfo == 0) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                    } else if (mInfo == 1) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                    }

                    k = (k + 1) % serverLen;

                    if (mInfo == 0) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getIEES(), TOCOPush.getAEE128K());
                    } else if (mInfo == 1) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getISAS(), TOCOPush.getASA128K());
                    }
                    // A failed send is recorded as ret so it can reach the listener, and the loop
                    // moves on to the next server.
                    if (SubHandle < 0) {
                        LogUtil.LOGE(TAG, " UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle, true);
                        ret = SubHandle;
                        continue;
                    }

                    // Each receive waits up to 5 s. Code -3 and the codes -27 and -29 are treated
                    // as timeouts and retried until the shared counter reaches 3. Any other code
                    // ends the wait for this server.
                    while (true) {
                        try {
                            /* 接收发送指令回复 */
                            ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, FROM_CB, iResultLenBuf, 5000);
                            if (ret == ERROR_PPCS_SUCCESSFUL) {
                                // Recorded on every successful receive, because it is the base for
                                // the next UTCT estimate.
                                gRecvTime = System.currentTimeMillis();
                                if (mInfo == 0) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                                } else if (mInfo == 1) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                                }
                                LogUtil.LOGI(TAG, SubServerResponse = new String(result_buffer));

                                // The UTCT value runs from after "UTCT=" to the last '&'. For
                                // "RET=OK&UTCT=0x6007&" this gives "0x6007"; substring(2) drops
                                // "0x", and the rest is parsed as hex to give 24583.
                                int iRespLen = SubServerResponse.indexOf("UTCT=");
                                int iServerLen = SubServerResponse.lastIndexOf("&");

                                String strServerTime = SubServerResponse.substring(iRespLen+5,iServerLen);

                                LogUtil.LOGI(TAG,strServerTime);

                                if(mInfo == 0)
                                {
                                    UTCTTOSEEServerTime = Long.parseLong(strServerTime.substring(2),16);
                                }else if(mInfo == 1)
                                {
                                    UTCTTOUSAServerTime = Long.parseLong(strServerTime.substring(2),16);
                                }

                                // RET is read up to the first '&' in the whole reply, so RET must
                                // be the first field. For the example above the value is "OK". If
                                // RET is not first, substring throws, and the inner catch falls
                                // back into the receive loop.
                                int indexStart = SubServerResponse.indexOf("RET=");
                                int indexEnd = SubServerResponse.indexOf("&");

                                LogUtil.LOGI(TAG, "Start : " + indexStart);
                                LogUtil.LOGI(TAG, "end : " + indexEnd);

                                String str = SubServerResponse.substring(indexStart+4,indexEnd);
                                LogUtil.LOGI(TAG, " str = "+ str);

                                // On success the handle is closed before the callback, and the
                                // method returns without trying further servers or rounds.
                                if (str.equals("OK")) {
                                    LogUtil.LOGI(TAG," DID:" +  did + " 取消订阅成功.");
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);

                                    if (mOnFCMUnSubListener != null) {
                                        mOnFCMUnSubListener.onUnSubResult(true, ret);
                                    }

                                    count = 0;
                                    return;
                                }else {
                                    LogUtil.LOGE(TAG, "DID:" + did + " 取消订阅失败." + SubServerResponse, true);
                                }

                                // A reply that is not OK ends this server's attempt. The code then
                                // closes its handle and moves to the next server.
                                count = 0;
                                break;

                            } else if ((ret == ERROR_PPCS_TIME_OUT) || (ret == -27) || (ret == -29))  //接收超时
                            {
                                count++;

                                if(count == 3)
                                {
                                    count = 0;
                                    break;
                                }
                            } else {
                                count = 0;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Closes the handle after each server attempt that did not succeed.
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only after every server in this round was tried without an OK reply.
            if(j == serverLen)
            {
                LogUtil.LOGE(TAG, " 取消订阅失败！", true);
            }

            SystemClock.sleep(200);
            times++;
        }

        // After three failed rounds, reports the last send or receive code.
        if (mOnFCMUnSubListener != null) {
            mOnFCMUnSubListener.onUnSubResult(false, ret);
        }
    }

    /**
     * Mirrors the send rounds of UnSubscribe, with ACT=Subscribe placed in the fixed part before
     * UTCT and without the initialization step. It is only called after the group's query has
     * succeeded.
     */
    private void sendScribeCmd(String did,int info, int ch)
    {
        int ret = 0;

        int times = 0;
        while (true) {
            if (times >= 3) {
                break;
            }

            byte[] TO_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
            byte[] FROM_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
            byte[] result_buffer = new byte[PPCS_MAX_CMD_BUF_LEN];
            Arrays.fill(TO_CB, (byte) 0x00);
            Arrays.fill(FROM_CB, (byte) 0x00);
            Arrays.fill(result_buffer, (byte) 0x00);

            int[] iResultLenBuf = new int[1];
            int[] iCmdBuffSize = new int[1];

            iResultLenBuf[0] = PPCS_MAX_CMD_BUF_LEN;
            iCmdBuffSize[0] = PPCS_MAX_CMD_BUF_LEN;

            // The field order is DID, CH, AG, APP, INFO, ACT, with UTCT appended last for each
            // attempt.
            String SetInfoInput = "DID=" + did + "&CH="+ ch +"&AG=" + AG_Name + "&APP=" + fcm_appName
                    + "&INFO=" + FCM_Token + "&ACT=Subscribe&";
            LogUtil.LOGI(TAG,SetInfoInput);

            long serverTime = 0;
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());

            String[] serverList = null;
            int serverLen = 0;

            int k;

            if(info == 0)
            {
                serverTime = UTCTTOSEEServerTime;
                serverList = SubTOSEEDID;
                serverLen = SubTOSEENum;
            }
            else if(info == 1)
            {
                serverTime = UTCTTOUSAServerTime;
                serverList = SubTOUSADID;
                serverLen = SubTOUSANum;
            }

            // A count of 0 skips the server loop entirely, so each round only logs, sleeps and
            // retries.
            if(serverLen != 0) {
                k = (rand.nextInt() & 0x7fffffff) % serverLen;
            } else {
                k = 0;
            }

            int j;
            for (j = 0; j < serverLen; j++) {
                try {
                    long CurTime = System.currentTimeMillis();
                    LogUtil.LOGI(TAG, serverTime + "   " + gRecvTime);
                    String TimeHex = Long.toHexString(serverTime + (CurTime - gRecvTime) / 1000);
                    String SendInput = SetInfoInput + "UTCT=0x" + TimeHex + "&";
                    LogUtil.LOGI(TAG,SendInput);
                    if (info == 0) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                    } else if (info == 1) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                    }

                    // k is advanced before use, so the randomly chosen start index is itself the
                    // last server tried in each round.
                    k = (k + 1) % serverLen;

                    if(info == 0)
                    {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getIEES(), TOCOPush.getAEE128K());
                    }
                    else if(info == 1)
                    {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getISAS(), TOCOPush.getASA128K());
                    }

                    // A send failure is logged at info level here and stored in ret, which is what
                    // the final failure callback reports.
                    if (SubHandle < 0) {
                        LogUtil.LOGI(TAG, " Subscribe SendTo Fail,SubHandle = " + SubHandle);
                        ret = SubHandle;
                        continue;
                    }

                    while (true) {
                        try {
                            /* 接收发送指令回复 */
                            ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, FROM_CB, iResultLenBuf, 5000);

                            if (ret == ERROR_PPCS_SUCCESSFUL) {
                                gRecvTime = System.currentTimeMillis();
                                if (info == 0) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                                } else if (info == 1) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                                }
                                LogUtil.LOGI(TAG, SubServerResponse = new String(result_buffer));

                                int iRespLen = SubServerResponse.indexOf("UTCT=");
                                int iServerLen = SubServerResponse.lastIndexOf("&");

                                String strServerTime = SubServerResponse.substring(iRespLen+5,iServerLen);

                                LogUtil.LOGI(TAG,strServerTime);

                                if(info == 0)
                                {
                                    UTCTTOSEEServerTime = Long.parseLong(strServerTime.substring(2),16);

                                }else if(info == 1)
                                {
                                    UTCTTOUSAServerTime = Long.parseLong(strServerTime.substring(2),16);
                                }

                                int indexStart = SubServerResponse.indexOf("RET=");
                                int indexEnd = SubServerResponse.indexOf("&");

                                String str = SubServerResponse.substring(indexStart+4,indexEnd);
                                LogUtil.LOGI(TAG, "str = "+ str);

                                // An OK reply closes the handle, reports true with ret 0, and
                                // resets the shared timeout counter.
                                if (str.equals("OK")) {
                                    LogUtil.LOGI(TAG, " DID:" +  did + " 订阅成功.");
                                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);

                                    if (mOnFCMSubListener != null) {
                                        mOnFCMSubListener.onSubResult(true, ret);
                                    }

                                    count = 0;
                                    return;
                                }

                                // The full decrypted reply is logged so the server's reason for
                                // refusing can be read.
                                LogUtil.LOGE(TAG, " DID:" + did + " 订阅失败！请看下面错误原因." + SubServerResponse, true);

                                count = 0;
                                break;
                            } else if ((ret == ERROR_PPCS_TIME_OUT) || (ret == -27) || (ret == -29))  //接收超时
                            {
                                count++;

                                if(count == 3)
                                {
                                    count = 0;
                                    break;
                                }

                            } else {
                                count = 0;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(j == serverLen)
            {
                LogUtil.LOGE(TAG, did + " 订阅失败！", true);
            }

            SystemClock.sleep(200);
            times++;
        }

        // Reached only after three rounds without an OK reply. It reports the last code seen.
        if (mOnFCMSubListener != null) {
            mOnFCMSubListener.onSubResult(false, ret);
        }
    }

    /**
     * Runs a small loop driven by QueryHandle. While the handle is negative, it tries the servers
     * in rotated order until a send returns a handle; once it has a handle, it waits up to 10 s
     * for the reply. Both phases count toward three rounds. For example, a send in round 1 leaves
     * times at 1; a timeout in round 2 raises it to 2, then to 3 at the end of the round, so one
     * timeout ends the query with -3.
     */
    private int WiPN_QueryByServer(String mDID, String[] serverlist, int info, String IEES, String AEE ) {
        int ret = 0;

        int times = 0;

        // Reset so that every call starts in the send phase.
        QueryHandle = -1;

        // The query request carries only the DID. It is encrypted into a 256-byte buffer with the
        // group's key.
        byte[] TO_CB = new byte[256];
        Arrays.fill(TO_CB, (byte) 0x00);

        String sendInfo = "DID=" + mDID + "&";
        if (info == 0) {
            iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), sendInfo.getBytes(), TO_CB, 256);
        } else if (info == 1) {
            iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), sendInfo.getBytes(), TO_CB, 256);
        }

        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());

        // The server list must be non-empty, because this remainder is taken outside the try
        // block.
        int k = (rand.nextInt() & 0x7fffffff) % serverlist.length;

        while (true) {
            if (times >= 3) {
                break;
            }
            try {
                if (QueryHandle < 0) {
                    for (int i = 0; i < serverlist.length; i++) {
                        k = (k + 1) % serverlist.length;
                        // The loop stops at the first server that returns a handle. If every
                        // server fails, QueryHandle stays negative, and the next round tries all
                        // of them again.
                        QueryHandle = NDT_API.NDT_PPCS_SendToByServer(serverlist[k], TO_CB, 256,TOCOPush.getMD(),IEES, AEE);
                        LogUtil.LOGI(TAG, String.format(Locale.getDefault(), "WiPN_QueryByServer NDT_API.NDT_PPCS_SendToByServer(%s, Enc, %d, %d, %s, ***); , QueryHandle : %d",
                                serverlist[k],256, TOCOPush.getMD(),IEES,QueryHandle));

                        if (QueryHandle >= 0) {
                            break;
                        }
                    }
                } else {
                    LogUtil.LOGI(TAG, " 查询中...");
                    LogUtil.LOGI(TAG, " NDT_PPCS_SendTo() ret = " +  QueryHandle);

                    byte[] FROM_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
                    byte[] result_buffer = new byte[PPCS_MAX_CMD_BUF_LEN];
                    int[] iResultLenBuf = new int[1];
                    Arrays.fill(FROM_CB, (byte) 0x00);
                    iResultLenBuf[0] = PPCS_MAX_CMD_BUF_LEN;
                    // 等待接收，超时时间为 10 秒(10000 毫秒)
                    ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, FROM_CB, iResultLenBuf, 10000);
                    // The decrypted reply goes into the group's response field, which query()
                    // reads after this method returns.
                    if (ret == ERROR_PPCS_SUCCESSFUL) {
                        gRecvTime = System.currentTimeMillis();
                        if (info == 0) {
                            iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                            QSTOSEEResponse = new String(result_buffer);
                            LogUtil.LOGI("PushFCM","QSTOSEEResponse:" + QSTOSEEResponse);
                            LogUtil.LOGI("PushFCM","WiPN Query Success");
                        } else if (info == 1) {
                            iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                            QSTOUSAResponse = new String(result_buffer);
                            LogUtil.LOGI("PushFCM", "QSTOUSAResponse:" + QSTOUSAResponse);
                            LogUtil.LOGI("PushFCM", "WiPN Query Success");
                        }
                        break;

                    } else if ((ret == ERROR_PPCS_TIME_OUT) || (ret == -27) || (ret == -29))  //接收超时
                    {
                        times++;

                        // The timeout code is stored in place of the handle, so the caller sees a
                        // negative result.
                        if (times == 3) {
                            LogUtil.LOGE("PushFCM", " Query Fail! ret = " + ret, true);
                            QueryHandle = ret;
                            break;
                        }

                        QueryHandle = ret;
                    } else if (ret == -36) {
                        LogUtil.LOGI("PushFCM", "QueryServer already call CloseHandle() , ret = " + ret);
                        QueryHandle = ret;
                        break;
                    } else {
                        times = 0;
                        LogUtil.LOGE("PushFCM", " Query Fail! ret = " + ret, true);
                        QueryHandle = ret;
                        break;
                    }
                }
                times++;
                SystemClock.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 关闭会话
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);

        // Returns the handle, which is zero or more on success, or the last negative code. query()
        // only checks the sign.
        return QueryHandle;
    }

    /**
     * Sends a ChkSubscribe command to the group's servers in rotation, one pass only. Returns 0
     * after a reply is parsed into gSubscribed_DID_CH, otherwise the last send or receive code.
     * With a server count of 0 it returns 0 without sending anything.
     */
    private int WiPN_ChkSubscribe(String did,String token, int info,int ch)
    {
        byte[] TO_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
        byte[] FROM_CB = new byte[PPCS_MAX_CMD_BUF_LEN];
        byte[] result_buffer = new byte[PPCS_MAX_CMD_BUF_LEN];
        Arrays.fill(TO_CB, (byte) 0x00);
        Arrays.fill(FROM_CB, (byte) 0x00);
        Arrays.fill(result_buffer, (byte) 0x00);

        int ret = 0;
        int[] iResultLenBuf = new int[1];
        int[] iCmdBuffSize = new int[1];

        iResultLenBuf[0] = PPCS_MAX_CMD_BUF_LEN;
        iCmdBuffSize[0] = PPCS_MAX_CMD_BUF_LEN;

        String SetInfoInput = "DID=" + did + "&CH="+ ch +"&AG=" + AG_Name + "&APP=" + fcm_appName
                + "&INFO=" + token + "&ACT=ChkSubscribe&";
        LogUtil.LOGI(TAG,SetInfoInput);

        long serverTime = 0;
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());

        String[] serverList = null;
        int serverLen = 0;
        int k;

        if(info == 0)
        {
            serverTime = UTCTTOSEEServerTime;
            serverList = SubTOSEEDID;
            serverLen = SubTOSEENum;
        }
        else if(info == 1)
        {
            serverTime = UTCTTOUSAServerTime;
            serverList = SubTOUSADID;
            serverLen = SubTOUSANum;
        }

        if(serverLen != 0) {
            k = (rand.nextInt() & 0x7fffffff) % serverLen;
        } else {
            k = 0;
        }

        int j;
        for (j = 0; j < serverLen; j++) {
            try {
                long CurTime = System.currentTimeMillis();
                // Uses the same time estimate as the subscribe paths: the last server time plus
                // whole seconds since the last receive.
                String TimeHex = Long.toHexString(serverTime + (CurTime - gRecvTime) / 1000);
                String SendInput = SetInfoInput + "UTCT=0x" + TimeHex + "&";
                LogUtil.LOGI(TAG,SendInput);
                if(info == 0)
                {
                    iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(),SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                }else if(info == 1)
                {
                    iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(),SendInput.getBytes(), TO_CB, iCmdBuffSize[0]);
                }
                k = (k + 1) % serverLen;

                if(info == 0)
                {
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getIEES(), TOCOPush.getAEE128K());
                }
                else if(info == 1)
                {
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(serverList[k], TO_CB, iCmdBuffSize[0],TOCOPush.getMD(),TOCOPush.getISAS(), TOCOPush.getASA128K());
                }

                LogUtil.LOGI(TAG, String.format(Locale.getDefault(), "WiPN_ChkSubscribe NDT_API.NDT_PPCS_SendTo(%s, Enc, %d, %d); , SubHandle : %d",
                        serverList[k],iCmdBuffSize[0],TOCOPush.getMD(),SubHandle));

                // The failure log shows the server entry that refused the send, and the loop moves
                // on to the next server.
                if (SubHandle < 0) {
                    LogUtil.LOGE(TAG, " ChkSubscribe SendTo Fail,DID=" + serverList[k] +"SubHandle = " + SubHandle, true);
                    ret = SubHandle;
                    continue;
                }

                while(true) {
                    try {
                        /* 接收发送指令回复 */
                        ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, FROM_CB, iResultLenBuf, 5000);
                        if (ret == ERROR_PPCS_SUCCESSFUL) {
                            gRecvTime = System.currentTimeMillis();
                            if(info == 0)
                            {
                                iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                            }else if(info == 1)
                            {
                                iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), FROM_CB, result_buffer, PPCS_MAX_CMD_BUF_LEN);
                            }
                            SubServerResponse = new String(result_buffer);
                            LogUtil.LOGI(TAG, " resp:" + SubServerResponse);

                            // The server clock is refreshed from this reply, even for a check
                            // request.
                            int iRespLen = SubServerResponse.indexOf("UTCT=");
                            int iServerLen = SubServerResponse.lastIndexOf("&");

                            String strServerTime = SubServerResponse.substring(iRespLen+5,iServerLen);

                            if(info == 0)
                            {
                                UTCTTOSEEServerTime = Long.parseLong(strServerTime.substring(2),16);
                            }else if(info == 1)
                            {
                                UTCTTOUSAServerTime = Long.parseLong(strServerTime.substring(2),16);
                            }

                            // The list runs from after "List=" to the first '&', so List must be
                            // the first field. For "List=A:1,B:2&UTCT=0x6007&" the value is
                            // "A:1,B:2".
                            int indexStart = SubServerResponse.indexOf("List=");
                            int indexEnd = SubServerResponse.indexOf("&");

                            String str = SubServerResponse.substring(indexStart+5,indexEnd);

                            LogUtil.LOGI(TAG, "str = "+ str);

                            String[] str1 = str.split(",");

                            // The map is cleared first so it holds only the pairs from the latest
                            // reply.
                            gSubscribed_DID_CH.clear();

                            for (String aStr1 : str1) {

                                // Entries without ':' are skipped, so an empty list leaves the map
                                // empty. A DID that appears twice keeps its last channel.
                                String[] split = aStr1.split(":");
                                if (split.length > 1) {
                                    gSubscribed_DID_CH.put(split[0], split[1]);
                                    System.out.println(split[0] + ":" + split[1]);
                                }
                            }

                            // The handle is closed before returning.
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            return 0;

                        } else if ((ret == ERROR_PPCS_TIME_OUT) || (ret == -27) || (ret == -29))  //接收超时
                        {
                            count++;

                            if(count == 3)
                            {
                                count = 0;
                                break;
                            }

                        } else {
                            count = 0;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when every server in the list was tried without a parsed reply.
        if(j == serverLen)
        {
            LogUtil.LOGE(TAG, " ChkSubscribe 失败！", true);
        }

        return ret;
    }

    /**
     * Parses a query reply of the form "...&Subs=2,S1,S2&UTCT=0x6000&" into count 2, server list
     * [S1, S2] and server time 0x6000 (24576) for the given group. The count and the list are
     * stored separately, and the send loops iterate using the count.
     */
    private void Split_String(int info,String responseString)
    {
        // Split the string
        LogUtil.LOGI(TAG,"Split_String:" + responseString);
        int iSubIndex = responseString.indexOf("Subs=");
        String SubscribeServerString = responseString.substring(iSubIndex);
        LogUtil.LOGI(TAG," SubscribeServerString = "+ SubscribeServerString);

        int iSubNumIndex = SubscribeServerString.indexOf("=");
        // A comma must follow the count. Without one, this index is -1, substring throws, and
        // query() leaves the group marked as not queried.
        int iSubDidIndex = SubscribeServerString.indexOf(",");
        int iSubNum = Integer.valueOf(SubscribeServerString.substring(iSubNumIndex+1,iSubDidIndex));

        if(info == 0)
        {
            SubTOSEENum = iSubNum;
        }
        else if(info == 1)
        {
            SubTOUSANum = iSubNum;
        }

        LogUtil.LOGI(TAG," SubNum = "+ iSubNum);

        int iUTCTIndex = responseString.indexOf("UTCT=");
        // iUTCTIndex-1 drops the '&' before UTCT. The end index is counted in responseString, so
        // iSubIndex is subtracted to place it in SubscribeServerString.
        final String subDidString = SubscribeServerString.substring(iSubDidIndex+1,iUTCTIndex-iSubIndex-1);
        LogUtil.LOGI(TAG,"subDidString = "+ subDidString);

        if(info == 0)
        {
            SubTOSEEDID = subDidString.split(",");
        }
        else if(info == 1)
        {
            SubTOUSADID = subDidString.split(",");
        }

        // The clock value runs from after "UTCT=" to the last '&', so UTCT is expected to be the
        // final field.
        iUTCTIndex = responseString.lastIndexOf("&");
        iSubIndex = responseString.indexOf("UTCT=");

        String s = responseString.substring(iSubIndex+5,iUTCTIndex);

        LogUtil.LOGI(TAG," UTCT:" + s);

        if(info == 0)
        {
            UTCTTOSEEServerTime = Long.parseLong(s.substring(2),16);
        }else if(info == 1) {
            UTCTTOUSAServerTime = Long.parseLong(s.substring(2),16);
        }
    }

    /**
     * One encoder/decoder is shared by all requests, which is possible because they all run on the
     * executor thread.
     */
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * Filled by WiPN_ChkSubscribe with DID to channel pairs from the latest check reply.
     */
    Map<String, String> gSubscribed_DID_CH = new HashMap<>();
    /**
     * Last server time reported by each group, updated from query replies and from every parsed
     * command reply.
     */
    private long UTCTTOSEEServerTime;
    private long UTCTTOUSAServerTime;

    /**
     * A single receive time shared by both groups, so a reply from one group shifts the
     * elapsed-time base used for the other.
     */
    private long gRecvTime;

    /**
     * Latest decrypted query reply for each group, which is set only when a receive succeeds.
     */
    private String QSTOSEEResponse = "";
    private String QSTOUSAResponse = "";

    /**
     * Set to true by a successful query. Nothing in this class sets them back to false, so each
     * group is queried successfully at most once per instance.
     */
    private boolean isTOSEEQuery = false;
    private boolean isTOUSAQuery = false;

    /**
     * Server lists and counts for each group, filled by Split_String. Until then the lists are
     * null and the counts are 0, which makes the send loops run zero times.
     */
    private String[] SubTOSEEDID =  null;
    private String[] SubTOUSADID =  null;
    private int SubTOSEENum = 0;
    private int SubTOUSANum = 0;

    /**
     * Timeout counter shared by all receive loops. Every exit from a receive loop resets it to 0,
     * so one request's timeouts do not carry into the next.
     */
    private int count = 0;
    private String SubServerResponse = "";

    /**
     * Session handles. QueryHandle also holds error codes when a query fails.
     */
    private int QueryHandle = -1;
    private int SubHandle = -1;

    /**
     * Sent as the AG= field in every subscribe, unsubscribe and check command.
     */
    private String AG_Name = "FCM";

    private static final int ERROR_PPCS_SUCCESSFUL = 0;
    /**
     * Size of every command and reply buffer. It is also passed as the encode length and as the
     * receive capacity.
     */
    private static final int PPCS_MAX_CMD_BUF_LEN = 1280;
    private static final int ERROR_PPCS_TIME_OUT = -3;
}
