/*
 * Subscribes, unsubscribes and checks push delivery for a device ID and channel through the DPS
 * and NDT native libraries, running every request on one background thread and reporting back
 * through listener callbacks. A single process-wide instance holds the shared state: the DPS token
 * persisted through SharedUtils under "DPS_TOKEN", a list of subscribe server IDs for each of the
 * two servers, the last server time read from a reply, and the wall-clock time of that reply.
 * tocoPushInit initializes both libraries and acquires the token. Subscribe and check do not
 * initialize NDT themselves; unsubscribe does. Each request queries its server's list once if it
 * is not cached yet, then sends an encrypted key=value command to the listed servers in turn and
 * parses the decrypted reply.
 */
package com.ixretro.tocopush;

import android.content.Context;
import android.os.SystemClock;

import com.dps.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.WiPN_StringEncDec;
import com.ixretro.listener.OnChkListener;
import com.ixretro.listener.OnInitListener;
import com.ixretro.listener.OnSubListener;
import com.ixretro.listener.OnUnSubListener;
import com.ixretro.pushlibrary.LogUtil;
import com.ixretro.pushlibrary.SharedUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton; the private constructor makes getDPSInstance the only way to get an
 * instance.
 */
public class TOCOPushDPS {
    private static final String TAG = "PushDPS";
    private OnInitListener mOnDPSInitListener;
    private OnSubListener mOnDPSSubListener;
    private Context mContext;
    /**
     * Token sent as the INFO= field of every command. It is empty until it is loaded from
     * SharedUtils or acquired from DPS_TokenAcquire, and it is static, so it is shared by every
     * task.
     */
    private static String DPS_token = "";
    /**
     * Wall-clock milliseconds of the last successful receive in any of the three receive loops. It
     * is paired with the stored server time to estimate the current server time when a command is
     * built.
     */
    private long gRecvTime;
    /**
     * Filled by WiPN_ChkSubscribe from the List= field of a check reply as device ID to channel
     * pairs, and cleared at the start of each successful parse.
     */
    private Map<String, String> gSubscribed_DID_CH = new HashMap();
    /**
     * One worker thread, so queued init, subscribe, unsubscribe and check tasks run one at a time
     * in submission order and never touch the shared fields concurrently.
     */
    private ExecutorService mSingleService;
    private OnUnSubListener mOnDPSUnSubListener;
    private OnChkListener mOnDPSChkListener;

    private static TOCOPushDPS mPushDPS;

    /**
     * The context is kept only for reading and writing the stored token.
     */
    private TOCOPushDPS(Context context) {
        mContext = context;
        if (mSingleService == null) {
            mSingleService =  Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Only the context from the first call is stored. Later calls return the existing instance and
     * ignore their argument.
     */
    public static TOCOPushDPS getDPSInstance(Context context) {
        if (mPushDPS == null) {
            synchronized (TOCOPushDPS.class) {
                if (mPushDPS == null) {
                    mPushDPS = new TOCOPushDPS(context);
                }
            }
        }

        return mPushDPS;
    }

    /**
     * Returns at once; onInitResult is later called on the executor thread, not on the caller's
     * thread.
     */
    public void tocoPushInit(OnInitListener onInitListener) {
        this.mOnDPSInitListener = onInitListener;
        mSingleService.execute(new InitRunnable());
    }

    /**
     * Runs three phases in order: DPS initialize, NDT initialize, and token load or acquire.
     * Reports true only when all three succeeded.
     */
    private class InitRunnable implements Runnable {
        @Override
        public void run() {
            boolean result = false;
            int ret = 0;
            //初始化 DPS
            boolean bInit = false;
            // At most three attempts, with a 100 ms pause after each failure. The loop keeps
            // counting after success but skips the call, because bInit is then true.
            for (int i = 0; i < 3; i++) {
                if (!bInit) {
                    ret = DPS_API.DPS_Initialize(TOCOPush.getDEES(), TOCOPush.getDP(), TOCOPush.getDEEK(), 0);
                    LogUtil.LOGE("dps_init_deinit", "PushDPS Subscribe DPS_Initialize, ret : " + ret, false);
                    // 0 and -2 both count as initialized
                    if (ret == 0 || ret == -2) {
                        LogUtil.LOGI(TAG, "DPS_Initialize Success");
                        bInit = true;
                    } else {
                        LogUtil.LOGE(TAG, "DPS_Initialize fail, ret:" + ret + ", 请查看 DPS 错误码", true);
                        SystemClock.sleep(100);
                    }
                }
            }

            // 初始化 NDT
            boolean bNDTInit = false;
            // Same three-attempt pattern for NDT. Its accepted codes differ from the DPS ones
            // above.
            for (int i = 0; i < 3; i++) {
                if (!bNDTInit) {
                    ret = NDT_API.NDT_PPCS_Initialize(TOCOPush.getIEES(), 0, null, TOCOPush.getAEE128K());
                    // 0 and -1 both count as initialized
                    if (ret != 0 && ret != -1) {
                        LogUtil.LOGE(TAG, "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true);
                        SystemClock.sleep(100);
                    } else {
                        LogUtil.LOGI(TAG, "NDT_PPCS_Initialize Success");
                        bNDTInit = true;
                    }
                }
            }

            // A stored token skips acquisition entirely, so the loop below runs only on first use
            // or when the stored value is empty.
            DPS_token = SharedUtils.getString(mContext, "DPS_TOKEN");
            for (int i = 0; i < 3 && DPS_token.length() == 0; i++) {
                // The buffer holds 48 bytes, but only the first 32 become the token. new String
                // decodes them with the platform default charset.
                byte[] bToken = new byte[48];
                Arrays.fill(bToken, (byte) 0);
                LogUtil.LOGI(TAG, " Initialize, ret = " + ret);
                LogUtil.LOGI(TAG, " Acquiring New Token!");
                ret = DPS_API.DPS_TokenAcquire(bToken, 48);
                if (ret < 0) {
                    LogUtil.LOGE(TAG, "DPS_TokenAcquire fail, ret:" + ret + ", 请查看 DPS 错误码", true);
                    SystemClock.sleep(100);
                } else {
                    LogUtil.LOGI(TAG, " DPS_TokenAcquire:" + ret);
                    // The token is persisted so that later inits, and Subscribe, reuse it instead
                    // of acquiring a new one.
                    DPS_token = new String(Arrays.copyOf(bToken, 32));
                    LogUtil.LOGI(TAG, " Acquired Token:" + DPS_token);
                    SharedUtils.setString(mContext, "DPS_TOKEN", DPS_token);
                    LogUtil.LOGI(TAG, "Acquired new DPS_Token:" + DPS_token);
                    break;
                }
            }

            // ret is the last native return code seen, not necessarily a failure code. Example:
            // with a cached token the acquire loop never runs, so ret is the NDT init code, and
            // the listener can get (true, -1) when NDT reported -1.
            if (bNDTInit && bInit && DPS_token.length() > 0) {
                result = true;
            }

            if (mOnDPSInitListener != null) {
                mOnDPSInitListener.onInitResult(result, ret);
            }
        }
    }


    /**
     * The listener field is set before the task is queued, and the task reports through that field
     * when it finishes.
     */
    public void tocoPushSubscribe(String did, int channel, OnSubListener listener) {
        this.mOnDPSSubListener = listener;
        mSingleService.execute(new SubscribeRunnable(did, channel));

    }

    /**
     * Carries the device ID and channel of one subscribe request onto the executor thread.
     */
    class SubscribeRunnable implements Runnable {
        private String mDid;
        private int mCH;

        private SubscribeRunnable(String did, int channel) {
            mDid = did;
            mCH = channel;
        }

        @Override
        public void run() {
            Subscribe(mDid, mCH);
        }
    }

    /**
     * Last server time per server, parsed from the hex UTCT= field of a reply. Elapsed whole
     * seconds are added to it when a command is built.
     */
    private long UTCTTOSEEServerTime;
    private long UTCTTOUSAServerTime;
    /**
     * Number of subscribe servers, taken from the count after "Subs=" in the query reply, not from
     * the length of the ID array.
     */
    private int SubTOSEENum = 0;
    private int SubTOUSANum = 0;
    /**
     * Subscribe server IDs split from the query reply. They stay null until Split_String succeeds
     * for that server.
     */
    private String[] SubTOSEEDID = null;
    private String[] SubTOUSADID = null;
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();
    /**
     * Decrypted reply of the last successful query per server. WiPN_QueryByServer writes it and
     * query parses it.
     */
    private String QSTOSEEResponse = "";
    private String QSTOUSAResponse = "";
    /**
     * Set once the list for that server has been parsed. Nothing here sets it back to false, so
     * each server is queried at most until its first successful parse.
     */
    private boolean isTOSEEQuery = false;
    private boolean isTOUSAQuery = false;
    private String SubServerResponse = "";
    /**
     * Handle of the current send, shared by the subscribe, unsubscribe and check loops.
     */
    private int SubHandle = -1;
    /**
     * Count of consecutive retryable receive errors. All three receive loops share it, and every
     * exit from those loops resets it to 0.
     */
    private int count = 0;

    /**
     * A DID containing neither marker leaves server at 0, which equals TOSEE_SERVER, so such IDs
     * are handled as TOSEE.
     */
    private void Subscribe(String did, int channel) {
        int server = 0;
        if (did.contains("TOSEE")){
            server = TOSEE_SERVER;
        } else if (did.contains("TOUSA")){
            server = TOUSA_SERVER;
        }

        int ret = 0;

        // The token is reloaded from storage and acquired again if the stored value is empty, so
        // subscribing does not depend on init having stored one.
        DPS_token = SharedUtils.getString(mContext, "DPS_TOKEN");
        for (int i = 0; i < 3 && DPS_token.length() == 0; i++) {
            byte[] bToken = new byte[48];
            Arrays.fill(bToken, (byte) 0);
            LogUtil.LOGI(TAG, " Initialize, ret = " + ret);
            LogUtil.LOGI(TAG, " Acquiring New Token!");
            ret = DPS_API.DPS_TokenAcquire(bToken, 48);
            if (ret < 0) {
                LogUtil.LOGE(TAG, "DPS_TokenAcquire fail, ret:" + ret + ", 请查看 DPS 错误码", true);
                SystemClock.sleep(100);
            } else {
                LogUtil.LOGI(TAG, " DPS_TokenAcquire:" + ret);
                DPS_token = new String(Arrays.copyOf(bToken, 32));
                LogUtil.LOGI(TAG, " Acquired Token:" + DPS_token);
                SharedUtils.setString(mContext, "DPS_TOKEN", DPS_token);
                LogUtil.LOGI(TAG, "Acquired new DPS_Token:" + DPS_token);
                break;
            }
        }

        // When no token could be obtained, the method returns without calling the listener.
        if (DPS_token != null && !DPS_token.equals("")) {
            if (server == TOSEE_SERVER) {
                int nQueryCnt = 0;
                // Up to three query attempts, skipped entirely when an earlier request already
                // cached this server's list.
                while (!isTOSEEQuery && nQueryCnt < 3) {
                    query(server, did);
                    nQueryCnt++;
                }
            } else if (server == TOUSA_SERVER) {
                int nQueryCnt = 0;
                while (!isTOUSAQuery && nQueryCnt < 3) {
                    query(server, did);
                    nQueryCnt++;
                }
            }

            boolean isQuery = false;
            if (server == TOSEE_SERVER) {
                isQuery = isTOSEEQuery;
            } else if (server == TOUSA_SERVER) {
                isQuery = isTOUSAQuery;
            }

            // On success, sendScribeCmd makes the listener call. Otherwise failure is reported
            // with ret, which is the last acquire code or 0 when the token was already stored.
            if (isQuery) {
                sendScribeCmd(did, server, channel);
            } else {
                if (mOnDPSSubListener != null) {
                    mOnDPSSubListener.onSubResult(false, ret);
                }
            }
        }
    }

    /**
     * Sends the query and, when it returns a non-negative handle, parses the reply it stored. The
     * query flag is set only when parsing succeeds, which ends the caller's retry loop.
     */
    private void query(int server, String did) {
        int ret = -1;
        if (server == TOSEE_SERVER) {
            // Each server has its own server-ID list and its own pair of init strings for the NDT
            // calls.
            ret = WiPN_QueryByServer(did, TOCOPush.getQEED(), TOSEE_SERVER, TOCOPush.getIEES(), TOCOPush.getAEE128K());
        } else if (server == TOUSA_SERVER) {
            ret = WiPN_QueryByServer(did, TOCOPush.getQSAD(), TOUSA_SERVER, TOCOPush.getISAS(), TOCOPush.getASA128K());
        }
        if (ret >= 0) {
            String qsResponse = "";
            if (server == TOSEE_SERVER) {
                qsResponse = QSTOSEEResponse;
            } else if (server == TOUSA_SERVER) {
                qsResponse = QSTOUSAResponse;
            }

            // The test requires a match past index 0, so "Subs=" at the very start of the reply
            // counts as a failure.
            int startIndex = qsResponse.indexOf("Subs=");
            if (startIndex > 0) {
                try {
                    // A malformed reply makes Split_String throw, for example from number parsing
                    // or substring bounds. Then the flag stays false and the caller may retry.
                    Split_String(server, qsResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(100);
                    return;
                }
                if (server == TOSEE_SERVER) {
                    isTOSEEQuery = true;
                } else if (server == TOUSA_SERVER) {
                    isTOUSAQuery = true;
                }
            } else {
                LogUtil.LOGE(TAG, "WiPN_QueryByServer fail, ret:" + ret + ", 请查看错误码QSResponse ： " + qsResponse, true);
                SystemClock.sleep(100);
            }
        } else {
            LogUtil.LOGE(TAG, "WiPN_QueryByServer fail, ret:" + ret + ", 请查看错误码", true);
            SystemClock.sleep(100);
        }
    }

    /**
     * Makes up to three rounds. Each round tries every subscribe server once, starting from a
     * random offset, and any OK reply reports success and returns. After three rounds without OK,
     * the listener gets false with the last send or receive code, after a 200 ms pause per round.
     */
    private void sendScribeCmd(String did, int server, int channel) {
        int ret = 0;
        for (int j = 0; j < 3; j++) {
            byte[] sendbuf = new byte[1280];
            byte[] recvbuf = new byte[1280];
            byte[] plainBuf = new byte[1280];

            Arrays.fill(sendbuf, (byte) 0);
            Arrays.fill(recvbuf, (byte) 0);
            Arrays.fill(plainBuf, (byte) 0);

            int[] sendLen = new int[1];
            int[] recvlen = new int[1];
            sendLen[0] = 1280;
            recvlen[0] = 1280;

            // The ACT field comes before UTCT here, while UnSubscribe appends ACT after UTCT.
            String strCmd = "DID=" + did + "&CH=" + channel + "&AG=DPS&APP=" + TOCOPush.getADN() + "&INFO=" + DPS_token +
                    "&ACT=Subscribe" + "&";
            LogUtil.LOGI(TAG, strCmd);
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            long UTCTServerTime = 0;
            String[] DID_Subscribe = null;
            int SubscribeNum = 0;
            if (server == TOSEE_SERVER) {
                UTCTServerTime = UTCTTOSEEServerTime;
                DID_Subscribe = SubTOSEEDID;
                SubscribeNum = SubTOSEENum;
            } else if (server == TOUSA_SERVER) {
                UTCTServerTime = UTCTTOUSAServerTime;
                DID_Subscribe = SubTOUSADID;
                SubscribeNum = SubTOUSANum;
            }
            int nCurIndex = 0;
            // With a server count of 0 the inner loop never runs, so the round only logs and
            // sleeps.
            if (SubscribeNum != 0) {
                // Masking the sign bit keeps the modulo non-negative. Example: with 3 servers and
                // a masked value of 10 the offset is 1, and because the index is advanced before
                // each send, servers are tried in the order 2, 0, 1.
                nCurIndex = (rand.nextInt() & 0x7fffffff) % SubscribeNum;
            }
            int i = 0;
            for (; i < SubscribeNum; i++) {
                try {
                    long UTCTClientTime = System.currentTimeMillis();
                    LogUtil.LOGI(TAG, UTCTServerTime + "   " + gRecvTime);
                    // Estimates the current server time as the stored server time plus whole
                    // seconds since the last receive. Example: stored 0x5F000000 and last receive
                    // 2500 ms ago give 0x5F000000 + 2, sent as UTCT=0x5f000002.
                    String strSendCmd = strCmd + "UTCT=0x" + Long.toHexString(UTCTServerTime + (UTCTClientTime - gRecvTime) / 1000) + "&";
                    LogUtil.LOGI(TAG, strSendCmd);

                    if (server == TOSEE_SERVER) {
                        // Encrypts with the key for the chosen server into sendbuf. All 1280 bytes
                        // are sent regardless of the command length.
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                    } else if (server == TOUSA_SERVER) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                    }
                    nCurIndex++;
                    nCurIndex = nCurIndex % SubscribeNum;

                    if (server == TOSEE_SERVER) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                                sendbuf, 1280, TOCOPush.getMD(),TOCOPush.getIEES(), TOCOPush.getAEE128K());
                    } else if (server == TOUSA_SERVER) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                                sendbuf, 1280, TOCOPush.getMD(), TOCOPush.getISAS(), TOCOPush.getASA128K());
                    }
                    if (SubHandle >= 0) {
                        // Receives with a 5000 ms timeout. Codes -27, -29 and -3 retry the same
                        // handle, any other non-zero code abandons this server, and a reply ends
                        // the loop either way.
                        while (true) {
                            try {
                                ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvbuf, recvlen, 5000);
                                if (ret == 0) {
                                    gRecvTime = System.currentTimeMillis();
                                    if (server == TOSEE_SERVER) {
                                        iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(),
                                                recvbuf, plainBuf, 1280);
                                    } else if (server == TOUSA_SERVER) {
                                        iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(),
                                                recvbuf, plainBuf, 1280);
                                    }
                                    // The plaintext keeps the buffer's trailing zero bytes.
                                    // Parsing relies on lastIndexOf("&") still finding the final
                                    // separator before them.
                                    SubServerResponse = new String(plainBuf);
                                    LogUtil.LOGI(TAG, SubServerResponse);
                                    // UTCT is read from after "UTCT=" up to the last "&", and its
                                    // "0x" prefix is dropped before hex parsing. Example:
                                    // "RET=OK&UTCT=0x1A&" gives 0x1A, which is 26.
                                    int startIndex = SubServerResponse.indexOf("UTCT=");
                                    int endIndex = SubServerResponse.lastIndexOf("&");
                                    String utctxx = SubServerResponse.substring(startIndex + 5, endIndex);
                                    LogUtil.LOGI(TAG, utctxx);
                                    if (server == TOSEE_SERVER) {
                                        UTCTTOSEEServerTime = Long.parseLong(utctxx.substring(2), 16);
                                    } else if (server == TOUSA_SERVER) {
                                        UTCTTOUSAServerTime = Long.parseLong(utctxx.substring(2), 16);
                                    }
                                    // RET is read up to the first "&", so it has to be the first
                                    // field. In the example above this gives "OK".
                                    startIndex = SubServerResponse.indexOf("RET=");
                                    endIndex = SubServerResponse.indexOf("&");
                                    String str = SubServerResponse.substring(startIndex + 4, endIndex);
                                    LogUtil.LOGI(TAG, "str = " + str);

                                    // The handle is closed here because the return skips the close
                                    // after the loop.
                                    if (str.equals("OK")) {
                                        LogUtil.LOGI(TAG, " DID:" + did + " 订阅成功.");
                                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                                        if (mOnDPSSubListener != null) {
                                            mOnDPSSubListener.onSubResult(true, ret);
                                        }
                                        count = 0;
                                        return;
                                    } else {
                                        // A reply other than OK moves on to the next server
                                        // instead of retrying this one.
                                        LogUtil.LOGE(TAG, " DID:" + did + " 订阅失败！请看下面错误原因." +
                                                SubServerResponse, true);
                                        count = 0;
                                        break;
                                    }
                                } else if (ret == -27 || ret == -29 || ret == -3) {
                                    // these receive errors are retried until count reaches 3
                                    count++;
                                    if (count == 3) {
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
                        // Closes the handle on every path that left the receive loop without OK.
                        NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                    } else {
                        LogUtil.LOGE(TAG, " Subscribe SendTo Fail,SubHandle = " + SubHandle, true);
                        // The send error is kept as ret, so a round in which every send failed
                        // reports that code.
                        ret = SubHandle;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The loop has no break, so this is true whenever the round ended without an OK reply.
            if (i == SubscribeNum) {
                LogUtil.LOGI(TAG, did + "  订阅失败！");
            }

            SystemClock.sleep(200);
        }
        if (mOnDPSSubListener != null) {
            mOnDPSSubListener.onSubResult(false, ret);
        }
    }

    /**
     * Same pattern as subscribe: the listener field is set, then the task is queued.
     */
    public void tocoPushUnSubscribe(String did, int channel, OnUnSubListener listener) {
        this.mOnDPSUnSubListener = listener;
        mSingleService.execute(new UnSubscribeRunnable(did, channel));
    }

    /**
     * Carries the device ID and channel of one unsubscribe request onto the executor thread.
     */
    class UnSubscribeRunnable implements Runnable {
        private String did;
        private int mCH;

        private UnSubscribeRunnable(String did, int channel) {
            this.did = did;
            mCH = channel;
        }
        @Override
        public void run() {
            // As in Subscribe, a DID containing neither marker leaves server at 0 and is handled
            // as TOSEE.
            int server = 0;
            if (did.contains("TOSEE")){
                server = TOSEE_SERVER;
            } else if (did.contains("TOUSA")){
                server = TOUSA_SERVER;
            }
            UnSubscribe(did, server, mCH);

        }
    }


    /**
     * Initializes NDT itself before anything else, treating codes 0 and -1 as success. If all
     * three attempts fail, it returns without calling the listener.
     */
    private void UnSubscribe(String did, int server, int channel) {
        int ret = 0;
        boolean bNDTInit = false;
        for (int i = 0; i < 3 && !bNDTInit; i++) {
            ret = NDT_API.NDT_PPCS_Initialize(TOCOPush.getIEES(), 0, null, TOCOPush.getAEE128K());
            // 0 and -1 both count as initialized
            if (ret != 0 && ret != -1) {
                LogUtil.LOGE(TAG, "NDT_PPCS_Initialize fail, ret:" + ret + ", 请查看 NDT 错误码", true);
                SystemClock.sleep(100);
            } else {
                LogUtil.LOGI(TAG, "NDT_PPCS_Initialize Success");
                bNDTInit = true;
            }
        }
        if (!bNDTInit) {
            return;
        }
        // This uses the token cached by an earlier init; the server list and time are queried
        // here when no earlier query cached them.
        if (server == TOSEE_SERVER) {
            int nQueryCnt = 0;
            while (!isTOSEEQuery && nQueryCnt < 3) {
                query(server, did);
                nQueryCnt++;
            }
        } else if (server == TOUSA_SERVER) {
            int nQueryCnt = 0;
            while (!isTOUSAQuery && nQueryCnt < 3) {
                query(server, did);
                nQueryCnt++;
            }
        }
        // Same three-round scheme as sendScribeCmd, but the command ends with ACT=UnSubscribe
        // after the UTCT field.
        for (int j = 0; j < 3; j++) {
            byte[] sendbuf = new byte[MAX_SEND_BUF_LEN];
            byte[] recvbuf = new byte[MAX_SEND_BUF_LEN];
            byte[] plainBuf = new byte[MAX_SEND_BUF_LEN];

            Arrays.fill(sendbuf, (byte) 0);
            Arrays.fill(recvbuf, (byte) 0);
            Arrays.fill(plainBuf, (byte) 0);

            int[] sendLen = new int[1];
            int[] recvlen = new int[1];
            sendLen[0] = MAX_SEND_BUF_LEN;
            recvlen[0] = MAX_SEND_BUF_LEN;

            String strCmd = "DID="+ did +"&CH=" + channel + "&AG=DPS&APP=" + TOCOPush.getADN() + "&INFO="+ DPS_token +"&";

            LogUtil.LOGI(TAG, "WiPN_UnSubscribe, Cmd:" + strCmd);
            Random rand = new Random();
            rand.setSeed(System.currentTimeMillis());
            long UTCTServerTime = 0;
            String[] DID_Subscribe = null;
            int SubscribeNum = 0;
            if (server == TOSEE_SERVER) {
                UTCTServerTime = UTCTTOSEEServerTime;
                DID_Subscribe = SubTOSEEDID;
                SubscribeNum = SubTOSEENum;
            } else if (server == TOUSA_SERVER) {
                UTCTServerTime = UTCTTOUSAServerTime;
                DID_Subscribe = SubTOUSADID;
                SubscribeNum = SubTOUSANum;
            }
            int nCurIndex = 0;
            if (SubscribeNum != 0) {
                // Masking the sign bit keeps the random starting offset non-negative.
                nCurIndex = (rand.nextInt() & 0x7fffffff) % SubscribeNum;
            }
            int i = 0;
            for (; i < SubscribeNum; i++) {
                try {
                    long UTCTClientTime = System.currentTimeMillis();
                    String strSendCmd = strCmd + "UTCT=0x" + Long.toHexString(UTCTServerTime + ((UTCTClientTime - gRecvTime) / 1000)) + "&";
                    strSendCmd += "ACT=UnSubscribe&";

                    if (server == TOSEE_SERVER) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                    } else if (server == TOUSA_SERVER) {
                        iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                    }

                    nCurIndex++;
                    nCurIndex = nCurIndex % SubscribeNum;

                    if (server == TOSEE_SERVER) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                                sendbuf, 1280, TOCOPush.getMD(), TOCOPush.getIEES(), TOCOPush.getAEE128K());
                    } else if (server == TOUSA_SERVER) {
                        SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                                sendbuf, 1280, TOCOPush.getMD(), TOCOPush.getISAS(), TOCOPush.getASA128K());
                    }
                    // A failed send records its code and moves on to the next server. The close
                    // after the receive loop is skipped because no handle was opened.
                    if (SubHandle < 0) {
                        LogUtil.LOGE(TAG, " UnSubscribe SendTo Fail,UnSubHandle = " + SubHandle, true);
                        ret = SubHandle;
                        continue;
                    }
                    while (true) {
                        try {
                            // Receive handling matches the subscribe loop: OK returns, -27, -29
                            // and -3 retry up to three times, and anything else moves to the next
                            // server.
                            ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvbuf, recvlen, 5000);
                            if (ret == 0) {
                                gRecvTime = System.currentTimeMillis();
                                if (server == TOSEE_SERVER) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), recvbuf, plainBuf, 1280);
                                } else if (server == TOUSA_SERVER) {
                                    iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), recvbuf, plainBuf, 1280);
                                }
                                SubServerResponse = new String(plainBuf);
                                LogUtil.LOGI(TAG, SubServerResponse);
                                int startIndex = SubServerResponse.indexOf("UTCT=");
                                int endIndex = SubServerResponse.lastIndexOf("&");
                                String utctxx = SubServerResponse.substring(startIndex + 5, endIndex);
                                LogUtil.LOGI(TAG, utctxx);
                                if (server == TOSEE_SERVER) {
                                    UTCTTOSEEServerTime = Long.parseLong(utctxx.substring(2), 16);
                                } else if (server == TOUSA_SERVER) {
                                    UTCTTOUSAServerTime = Long.parseLong(utctxx.substring(2), 16);
                                }
                                startIndex = SubServerResponse.indexOf("RET=");
                                endIndex = SubServerResponse.indexOf("&");
                                LogUtil.LOGI(TAG,"start : " + startIndex);
                                LogUtil.LOGI(TAG,"end : " + endIndex);
                                // RET is read up to the first "&", so it has to be the first field
                                // of the reply.
                                String str = SubServerResponse.substring(startIndex + 4, endIndex);
                                LogUtil.LOGI(TAG, "str = " + str);

                                if (str.equals("OK")) {
                                    LogUtil.LOGI(TAG, " DID:" + did + " 取消订阅成功.");
                                    if (mOnDPSUnSubListener != null) {
                                        mOnDPSUnSubListener.onUnSubResult(true, ret);
                                    }

                                    count = 0;
                                    return;
                                } else {
                                    LogUtil.LOGE(TAG,"DID:" + did + " 取消订阅失败." + SubServerResponse, true);
                                    count = 0;
                                    break;
                                }
                            } else if (ret == -27 || ret == -29 || ret == -3) {
                                // these receive errors are retried until count reaches 3
                                count++;
                                if (count == 3) {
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
                    // Closes the handle after a non-OK reply or after the loop gave up on this
                    // server.
                    NDT_API.NDT_PPCS_CloseHandle(SubHandle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == SubscribeNum) {
                LogUtil.LOGE(TAG,"取消订阅失败！", true);
            }

            SystemClock.sleep(200);

        }
        // Reached only after all three rounds ended without an OK reply.
        if (mOnDPSUnSubListener != null) {
            mOnDPSUnSubListener.onUnSubResult(false, ret);
        }
    }

    /**
     * Queues a check of which device IDs and channels the stored token is subscribed to.
     */
    public void tocoPushChkSubscribe(String did, int channel, OnChkListener listener) {
        this.mOnDPSChkListener = listener;
        mSingleService.execute(new ChkRunnable(did, channel));
    }

    /**
     * Only reloads the stored token, and only when the static copy is empty. It never acquires a
     * new one. The listener is always called, with an empty map unless the check succeeded.
     */
    private class ChkRunnable implements Runnable {
        private String mDid;
        private int mCH;

        private ChkRunnable(String did, int channel) {
            this.mDid = did;
            this.mCH = channel;
        }

        @Override
        public void run() {
            int ret = 0;
            int server = 0;

            if(DPS_token == null || DPS_token.equals("")) {
                DPS_token = SharedUtils.getString(mContext, "DPS_TOKEN");
            }

            // A DID containing neither marker leaves server at 0 and is handled as TOSEE.
            if (mDid.contains("TOSEE")){
                server = TOSEE_SERVER;
            } else	if (mDid.contains("TOUSA")){
                server = TOUSA_SERVER;
            }
            if (server == TOSEE_SERVER) {
                int nQueryCnt = 0; 
                while (!isTOSEEQuery && nQueryCnt < 3) {
                	query(server, mDid);
                    nQueryCnt++;
                }
            } else if (server == TOUSA_SERVER) {
                int nQueryCnt = 0; 
                while (!isTOUSAQuery && nQueryCnt < 3) {
                	query(server, mDid);
                    nQueryCnt++;
                }
            }
            
            boolean isQuery = false;
            if (server == TOSEE_SERVER) {
                isQuery = isTOSEEQuery;
            } else if (server == TOUSA_SERVER) {
                isQuery = isTOUSAQuery;
            }
            // A new map is built for each check, and putAll copies the entries, so clearing
            // gSubscribed_DID_CH later does not change what the listener received.
            Map data = new HashMap();
            if (isQuery) {
                // ret stays 0 when the query never succeeded, so the listener can get an empty map
                // with code 0.
                ret = WiPN_ChkSubscribe(mDid, DPS_token, server, mCH);
                if (	ret >= 0)
                {
                	data.putAll(gSubscribed_DID_CH);
                }
            } 

            if (mOnDPSChkListener != null) {
                mOnDPSChkListener.onChkResult(data, ret);
            }

        }
    }

    /**
     * Encrypts "DID=<did>&" and alternates between sending and receiving, using i to limit the
     * passes. The decrypted reply is stored per server for query to parse. Returns the handle
     * after closing it, or a negative code. Example: send gives handle 5 (i=1), then receive
     * returns 0 and the loop breaks, returning 5. If every send fails on all three passes, no
     * receive happens and the last send code is returned.
     */
    private int WiPN_QueryByServer(String did, String[] s, int server, String iees, String aee128k) {
        int ret = 0;
        int QueryHandle = -1;
        int i = 0;
        byte[] szQueryString = new byte[MAX_QUERY_LEN];
        Arrays.fill(szQueryString, (byte) 0);
        String strTmp = "DID=" + did + "&";
        if (server == TOSEE_SERVER) {
            iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), strTmp.getBytes(), szQueryString, MAX_QUERY_LEN);
        } else if (server == TOUSA_SERVER) {
            iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), strTmp.getBytes(), szQueryString, MAX_QUERY_LEN);
        }

        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());

        // s must be non-empty. A zero length would make this modulo throw ArithmeticException
        // outside the try block.
        int nCurIndex = (rand.nextInt() & 0x7fffffff) % s.length;

        while (i < MAX_QUERY_TIMES) {
            try {
                // A non-negative handle means the last send succeeded, so this pass receives.
                // Otherwise it sends.
                if (QueryHandle >= 0) {
                    LogUtil.LOGI(TAG," 查询中...");
                    LogUtil.LOGI(TAG," NDT_PPCS_SendTo() ret = " + QueryHandle);
                    byte[] RecvBuf = new byte[1280];
                    byte[] plainBuf = new byte[1280];
                    int[] nRecvLen = new int[1];
                    Arrays.fill(RecvBuf, (byte) 0);
                    nRecvLen[0] = 1280;
                    // Waits up to 10000 ms, twice the timeout of the command loops.
                    ret = NDT_API.NDT_PPCS_RecvFrom(QueryHandle, RecvBuf, nRecvLen, 10000);
                    if (ret == 0) {
                        gRecvTime = System.currentTimeMillis();
                        if (server == TOSEE_SERVER) {
                            iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), RecvBuf, plainBuf, 1280);
                            QSTOSEEResponse = new String(plainBuf);
                            LogUtil.LOGI(TAG,"QSTOSEEResponse:" + QSTOSEEResponse);
                            LogUtil.LOGI(TAG,"WiPN Query Success");
                        } else if (server == TOUSA_SERVER) {
                            iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(), RecvBuf, plainBuf, 1280);
                            QSTOUSAResponse = new String(plainBuf);
                            LogUtil.LOGI(TAG,"QSTOUSAResponse:" + QSTOUSAResponse);
                            LogUtil.LOGI(TAG,"WiPN Query Success");
                        }
                        iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(), RecvBuf, plainBuf, 1280);
                        break;
                    } else if (	ret == -27 || ret == -29 || ret == -3) {
                        i++;
                        if (i == MAX_QUERY_TIMES) {
                            LogUtil.LOGE(TAG," Query Fail! ret = " + ret, true);
                            QueryHandle = ret;
                            break;
                        }
                        // a negative handle makes the next round send the query again
                        QueryHandle = ret;
                    } else {
                        if (-36 == ret) {
                            LogUtil.LOGE(TAG," QueryServer already call CloseHandle().", true);
                        } else {
                            LogUtil.LOGE(TAG," Query Fail! ret = " + ret, true);
                        }
                        QueryHandle = ret;
                        break;
                    }
                } else {
                    // Each send pass tries every server once, starting after the random offset,
                    // and stops at the first server that returns a handle.
                    for (int j = 0; j < s.length; j++) {
                        nCurIndex++;
                        nCurIndex = nCurIndex % s.length;
                        // Only MAX_QUERY_LEN (256) bytes of the encrypted query are sent.
                        QueryHandle = NDT_API.NDT_PPCS_SendToByServer(	s[nCurIndex], szQueryString, 256, TOCOPush.getMD(), iees, aee128k);
                        LogUtil.LOGI(TAG," QueryHandle:" + QueryHandle);
                        if (QueryHandle >= 0) {
                            break;
                        }
                    }
                }
                i++;
                SystemClock.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Callers use the return value only as a success flag, because the handle is already
        // closed here.
        NDT_API.NDT_PPCS_CloseHandle(QueryHandle);
        return QueryHandle;
    }

    /**
     * Makes a single pass over the subscribe servers, with no outer rounds. Returns 0 once a reply
     * is parsed into gSubscribed_DID_CH; otherwise it returns the last send or receive code, or 0
     * when the server count is 0.
     */
    private int WiPN_ChkSubscribe(	String did, String token, int server, int channel) {
        int ret = 0;

        byte[] sendbuf = new byte[1280];
        byte[] recvbuf = new byte[1280];
        byte[] plainBuf = new byte[1280];

        Arrays.fill(sendbuf, (byte) 0);
        Arrays.fill(recvbuf, (byte) 0);
        Arrays.fill(plainBuf, (byte) 0);

        int[] sendLen = new int[1];
        int[] recvlen = new int[1];
        sendLen[0] = 1280;
        recvlen[0] = 1280;

        String strCmd = "DID=" + did + "&CH=" + channel + "&AG=DPS&APP=" + TOCOPush.getADN() + "&INFO=" + token +
                "&ACT=ChkSubscribe" + "&";
        LogUtil.LOGI(TAG, strCmd);
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        long UTCTServerTime = 0;
        String[] DID_Subscribe = null;
        int SubscribeNum = 0;
        if (server == TOSEE_SERVER) {
            UTCTServerTime = UTCTTOSEEServerTime;
            DID_Subscribe = SubTOSEEDID;
            SubscribeNum = SubTOSEENum;
        } else if (server == TOUSA_SERVER) {
            UTCTServerTime = UTCTTOUSAServerTime;
            DID_Subscribe = SubTOUSADID;
            SubscribeNum = SubTOUSANum;
        }
        int nCurIndex = 0;
        if (SubscribeNum != 0) {
            nCurIndex = (rand.nextInt() & 0x7fffffff) % SubscribeNum;
        }
        int i = 0;
        for (; i < SubscribeNum; i++) {
            try {
                long UTCTClientTime = System.currentTimeMillis();
                // Same server-time estimate as in sendScribeCmd, sent as hex whole seconds.
                String strSendCmd = strCmd + "UTCT=0x" + Long.toHexString(UTCTServerTime + ((UTCTClientTime - gRecvTime) / 1000)) + "&";

                LogUtil.LOGI(TAG, strSendCmd);
                if (server == TOSEE_SERVER) {
                    iPNStringEncDec.iPN_StringEnc(TOCOPush.getGEEEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                } else if (server == TOUSA_SERVER) {
                    iPNStringEncDec.iPN_StringEnc(TOCOPush.getGSAEDK().getBytes(), strSendCmd.getBytes(), sendbuf, sendLen[0]);
                }
                nCurIndex++;
                nCurIndex = nCurIndex % SubscribeNum;

                if (server == TOSEE_SERVER) {
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                            sendbuf, 1280, TOCOPush.getMD(), TOCOPush.getIEES(), TOCOPush.getAEE128K());
                } else if (server == TOUSA_SERVER) {
                    SubHandle = NDT_API.NDT_PPCS_SendToByServer(DID_Subscribe[nCurIndex],
                            sendbuf, 1280, TOCOPush.getMD(), TOCOPush.getISAS(), TOCOPush.getASA128K());
                }
                // A send failure logs the server ID, keeps the code in ret and tries the next
                // server.
                if (SubHandle < 0) {
                    LogUtil.LOGI(TAG," ChkSubscribe SendTo Fail,DID=" + DID_Subscribe[nCurIndex] + "SubHandle = " + SubHandle);
                    ret = SubHandle;
                    continue;
                }
                while (true) {
                    try {
                        ret = NDT_API.NDT_PPCS_RecvFrom(SubHandle, recvbuf, recvlen, 5000);
                        if (ret == 0) {
                            gRecvTime = System.currentTimeMillis();
                            if (server == TOSEE_SERVER) {
                                iPNStringEncDec.iPN_StringDnc(TOCOPush.getGEEEDK().getBytes(),
                                        recvbuf, plainBuf, 1280);
                            } else if (server == TOUSA_SERVER) {
                                iPNStringEncDec.iPN_StringDnc(TOCOPush.getGSAEDK().getBytes(),
                                        recvbuf, plainBuf, 1280);
                            }
                            // Unlike the subscribe and unsubscribe replies, this one is trimmed,
                            // which removes the trailing zero characters before parsing.
                            SubServerResponse = new String(plainBuf).trim();
                            LogUtil.LOGI(TAG," resp:" + SubServerResponse);
                            int startIndex = SubServerResponse.indexOf("UTCT=");
                            int endIndex = SubServerResponse.lastIndexOf("&");
                            String utctxx = SubServerResponse.substring(startIndex + 5, endIndex);
                            if (server == TOSEE_SERVER) {
                                UTCTTOSEEServerTime = Long.parseLong(utctxx.substring(2), 16);
                            } else if (server == TOUSA_SERVER) {
                                UTCTTOUSAServerTime = Long.parseLong(utctxx.substring(2), 16);
                            }
                            // List is read up to the first "&", so it must be the first field.
                            // Example: "List=ABC:0,DEF:1&UTCT=0x1F&" gives "ABC:0,DEF:1" and a
                            // server time of 31.
                            startIndex = SubServerResponse.indexOf("List=");
                            endIndex = SubServerResponse.indexOf("&");
                            String str = SubServerResponse.substring(startIndex + 5, endIndex);
                            LogUtil.LOGI(TAG, "str = " + str);

                            // Entries are comma-separated "DID:CH" pairs, and entries without a
                            // colon are skipped. An empty list "List=&..." splits to one empty
                            // entry, so the map stays empty.
                            String[] subDIDs = str.split(",");
                            gSubscribed_DID_CH.clear();
                            for (int j = 0; j < subDIDs.length; j++) {
                                String[] items = subDIDs[j].split(":");
                                if (items.length > 1) {
                                    gSubscribed_DID_CH.put(items[0], items[1]);
                                    LogUtil.LOGI(TAG, items[0] + ":" + items[1]);
                                }
                            }
                            // The handle is closed here, because the CloseHandle below is
                            // skipped on this path.
                            NDT_API.NDT_PPCS_CloseHandle(SubHandle);
                            return 0;
                        } else if (ret == -27 || ret == -29 || ret == -3) {
                            // these receive errors are retried until count reaches 3
                            count++;
                            if (count == 3) {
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
                // Closes the handle after the receive loop gave up on this server.
                NDT_API.NDT_PPCS_CloseHandle(SubHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The loop has no break, so this is reached after every server was tried without a parsed
        // reply.
        if (i == SubscribeNum) {
            LogUtil.LOGI(TAG," ChkSubscribe 失败！");
        }

        return ret;
    }


    /**
     * Only the NDT library is deinitialized. The cached token, the query flags and the server
     * lists are left as they are.
     */
    public void tocoPushDeInit() {
    	NDT_API.NDT_PPCS_DeInitialize();
    }

    /**
     * Parses a reply shaped like "...Subs=<n>,<id>,...,<id>&UTCT=0x<hex>&" into the server count,
     * the server ID array and the server time. Example: "X=1&Subs=2,S1,S2&UTCT=0x1F&" yields count
     * 2, IDs {S1, S2} and time 31.
     */
    private void Split_String(int server, String qsResponse) {
        LogUtil.LOGI(TAG,"Split_String:" + qsResponse);
        int startIndex = qsResponse.indexOf("Subs=");
        String SubscribeServerString = qsResponse.substring(startIndex);
        LogUtil.LOGI(TAG," SubscribeServerString = " + SubscribeServerString);
        int start = SubscribeServerString.indexOf("=");
        // The count is the text between "Subs=" and the first comma. Integer.valueOf throws on
        // non-numeric text, and query catches that.
        int end = SubscribeServerString.indexOf(",");
        String zzz = SubscribeServerString.substring(start + 1, end);
        int SubscribeNum = Integer.valueOf(zzz);
        if (server == TOSEE_SERVER) {
            SubTOSEENum = SubscribeNum;
        } else if (server == TOUSA_SERVER) {
            SubTOUSANum = SubscribeNum;
        }
        LogUtil.LOGI(TAG, " SubNum = " + SubscribeNum);
        int index_UTCT = qsResponse.indexOf("UTCT=");
        // index_UTCT is measured in qsResponse, so shift it into SubscribeServerString
        String subDidString = SubscribeServerString.substring(end + 1, index_UTCT - startIndex - 1);
        LogUtil.LOGI(TAG, " subDidString = " + subDidString);
        // The ID list must sit directly before "&UTCT=", because exactly one separator character
        // is cut off before UTCT.
        if (server == TOSEE_SERVER) {
            SubTOSEEDID = subDidString.split(",");
        } else if (server == TOUSA_SERVER) {
            SubTOUSADID = subDidString.split(",");
        }
        int index_UTCT_Z = qsResponse.lastIndexOf("&");
        // UTCT runs from after "UTCT=" to the last "&" in the reply, and its "0x" prefix is
        // dropped before hex parsing.
        String uTCT = qsResponse.substring(index_UTCT + 5, index_UTCT_Z);
        LogUtil.LOGI(TAG, " UTCT:" + uTCT);
        if (server == TOSEE_SERVER) {
            UTCTTOSEEServerTime = Long.parseLong(uTCT.substring(2), 16);
        } else if (server == TOUSA_SERVER) {
            UTCTTOUSAServerTime = Long.parseLong(uTCT.substring(2), 16);
        }
    }

    /**
     * Size of the encrypted query buffer and the number of bytes sent per query.
     */
    private final int MAX_QUERY_LEN = 256;
    /**
     * Limit on send and receive passes in WiPN_QueryByServer, with retryable receive errors
     * counting twice.
     */
    private final int MAX_QUERY_TIMES = 3;
    /**
     * Buffer size for unsubscribe commands. Subscribe and check use the same literal 1280, and
     * every send passes 1280 bytes.
     */
    private final int MAX_SEND_BUF_LEN = 1280;
    /**
     * The value 0 matches the initial value of each local server variable, so a DID containing
     * neither marker falls through to this server.
     */
    private final int TOSEE_SERVER = 0;
    private final int TOUSA_SERVER = 1;

    /**
     * Returns a fixed version string. It needs no instance and calls no native code.
     */
    public static String tocoSDKVersion() {
        String version = "1.0.3";
        return version;
    }


}
