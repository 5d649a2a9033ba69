/*
 * Keeps one client connection to the server and a login session on top of it, reacting to
 * AppMsgManager notifications, app foreground and background changes, and network changes.
 * Version-3 notifications carry connect results: success starts a login, and any failure schedules
 * a reconnect. Login responses set the session, persist account data, set up push tokens and query
 * area settings, while error codes clear the session. The volatile flags are shared between
 * callers, the HandlerThreadUtils handler and a private executor thread. Outgoing bytes wait in
 * UnSendQueue until a session exists, and changes in session availability go to listeners on the
 * main thread, deferred while the app is in background.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.UnSendQueue;
import com.talririo.smartcall.entity.msg.MsgClientLogout;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.entity.msg.req.ClientLoginReq;
import com.talririo.smartcall.entity.msg.req.MIDClientGetServiceUrlReq;
import com.talririo.smartcall.entity.msg.rsp.LoginRsp;
import com.talririo.smartcall.entity.msg.rsp.MIDClientGetServiceUrlRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgCidSetToken;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.push.PushServerUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lordario.SLog;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the connection and the login session to the server alive.
 */
public class AppConnector {

    /**
     * Wait before mLoginCheckerRunnable retries a login that produced no session. Because the
     * checker is also what clears mHasPendingLoginCheckerAction, a login that never gets an answer
     * blocks new attempts for at most these 5 s.
     */
    private static final long LOGIN_CHECKER_DELAY = 5 * 1000;

    /**
     * Retry interval after a connect failure, a resolve failure or a disconnect, giving a 1 s
     * reconnect loop.
     */
    private static final long CONNECT_SERVER_DELAY = 1 * 1000;
    /**
     * These two codes are produced locally and stored in mReportedErrorCode next to the connect
     * codes 0..3 and the server codes handled below. Their high values do not collide with any of
     * those, and getReportedErrorDesc maps each to text.
     */
    private static final int LOGIN_NOT_SAFE = 0x00FFFFFE;
    private static final int SESSION_AVAILABLE = 0x00FFFFFF;
    /**
     * Connect-event ids arrive as the msgId of version-3 notifications. Because
     * RESOLVE_SERVER_FAILED is 0, an mReportedErrorCode that no event has set yet also reads as a
     * resolve failure.
     */
    private static final int CONNECT_SERVER_FAILED = 0x00000001;
    private static final int CONNECT_SERVER_SUCCESS = 0x00000002;
    private static final int SERVER_DISCONNECTED = 0x00000003;
    private static final int RESOLVE_SERVER_FAILED = 0x00000000;

    /**
     * Created lazily by getInstance, and the constructor is private.
     */
    private static AppConnector sInstance;

    private static final String TAG = "AppConnector";

    private static final long UNSEND_MESSAGE_MAX_REMAIN_TIME = 1000 * 10;

    /**
     * Session id from the last safe login response. It becomes null on reset, invalid-session,
     * logout and credential errors, and whether it is empty decides between Login and ReLogin.
     */
    private volatile String mSession;
    /**
     * Address and port are re-read from preferences on every connectToServer call.
     */
    private volatile String mServerAddress;
    private volatile int mServerPort;
    /**
     * Copy-on-write lists let listeners be added or removed while another thread is iterating them
     * to notify.
     */
    private CopyOnWriteArrayList<SessionChangedListener> mSessionChangedListeners;
    private CopyOnWriteArrayList<CountryChangedListener> mCountryChangedListeners;
    /**
     * True only between a safe login response and the next connect event or session error. It
     * gates flushing of queued bytes and lets loginToServerInternal skip a repeat login.
     */
    private volatile boolean mSessionAvailable;
    /**
     * Set by connect events. loginToServerInternal sends a login request only while this is true
     * and otherwise calls connectToServer.
     */
    private volatile boolean mServerConnected;
    /**
     * When false, initAccountLoginInfo runs initLoginType again, but that method only fills
     * mLoginType when it is still null.
     */
    private volatile boolean mAccountLoginInfoLoaded;
    private volatile boolean mHasPendingConnectToServerAction;
    /**
     * Set when a session notification is dropped because the app is in background. The next
     * foreground event replays it with the state current at that moment.
     */
    private volatile boolean mHasPendingNotifySessionAction;
    /**
     * True from sending a login request until mLoginCheckerRunnable runs, so duplicate requests
     * are not sent meanwhile.
     */
    private volatile boolean mHasPendingLoginCheckerAction;
    /**
     * Persisted through PreferenceUtil.setIsLogout. While true, automatic logins stop early; it is
     * cleared by loginToServer or a safe login response.
     */
    private volatile boolean mClientLogouted;
    /**
     * For non-third-party logins this is recomputed before every request from whether mSession is
     * empty.
     */
    private volatile ClientLoginReq.LoginType mLoginType;
    /**
     * Last cause reported to session listeners, either a connect code, a server code or one of the
     * two local codes.
     */
    private volatile int mReportedErrorCode;
    private volatile long mLastUnsendMessageAddedTime;
    /**
     * 6 s wait before switching servers after an area response brings a new url. Each new response
     * restarts this wait.
     */
    private volatile long mChangeCountryDelay = 6 * 1000;

    private UnSendQueue mUnsendQueue;

    /**
     * All native sends and connect calls run serially on this executor's own thread.
     */
    private Executor mExecutor;
    /**
     * When true, loginToServerInternal logs in again even though a session is available. A safe
     * login response resets it to false.
     */
    public static boolean isLanguageChange = false;
    //连接服务器的监听
    private ConnectListener connectListener;

    /**
     * Registers this instance with three singletons through method references. Only getInstance
     * calls this constructor, so the registration happens once.
     */
    private AppConnector() {
        mSessionChangedListeners = new CopyOnWriteArrayList<>();
        mCountryChangedListeners = new CopyOnWriteArrayList<>();
        mUnsendQueue = UnSendQueue.getInstance();
        mExecutor = new Executor();
        mSessionAvailable = false;
        mAccountLoginInfoLoaded = false;
        mHasPendingConnectToServerAction = false;
        mHasPendingLoginCheckerAction = false;
        AppMsgManager.getInstance().addListener(this::handleMsgpackNotification);
        AppBackgroundChecker.getInstance().addAppBackgroundListener(this::onAppBackgroundStateChanged);
        NetworkMonitor.getInstance().addNetworkStateListener(this::onNetworkStateChanged);
    }

    /**
     * Double-checked creation under the class lock, which is the same monitor that
     * initAccountLoginInfo uses.
     */
    public static AppConnector getInstance() {
        if (sInstance == null) {
            synchronized (AppConnector.class) {
                if (sInstance == null) {
                    sInstance = new AppConnector();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets connection state from stored preferences and then connects. Clearing mUnsendQueue
     * drops any bytes still waiting, while mSession and mLoginType are kept.
     * mChangeCountryRunnable calls this after logging out so that the client reconnects to the
     * newly stored address.
     */
    public void initSessionConnector() {
        Context ctx = ContextUtils.getContext();
        mServerAddress = PreferenceUtil.getIP(ctx);
        mServerPort = PreferenceUtil.getPort(ctx);
        mClientLogouted = PreferenceUtil.getIsLogout(ctx);
        mAccountLoginInfoLoaded = false;
        mSessionAvailable = false;
        mServerConnected = false;
        mUnsendQueue.clear();
        Log.e(TAG, "initSessionConnector: address:" + mServerAddress + ",port:" + mServerPort);
        initAccountLoginInfo();
        connectToServer();
    }

    /**
     * Third-party means QQ or Sina, and initLoginType runs first so that a null mLoginType is
     * resolved before the check.
     */
    private boolean isThirdLogin() {
        initLoginType();
        return mLoginType == ClientLoginReq.LoginType.Sina || mLoginType == ClientLoginReq.LoginType.QQ;
    }

    /**
     * Runs only while mLoginType is null. A stored value of 1 gives Sina and 0 gives QQ; any other
     * value, such as the -1 written on logout, gives Login when mSession is empty and ReLogin
     * otherwise.
     */
    private void initLoginType() {
        if (mLoginType == null) {
            int loginType = PreferenceUtil.getOtherLoginType(ContextUtils.getContext());
            if (loginType == 1) {
                //1：新浪
                mLoginType = ClientLoginReq.LoginType.Sina;
            } else if (loginType == 0) {
                //0：QQ
                mLoginType = ClientLoginReq.LoginType.QQ;
            } else {
                //新用户第一次登陆的时候 ，session ID 为空
                if (TextUtils.isEmpty(mSession)) {
                    mLoginType = ClientLoginReq.LoginType.Login;
                } else {
                    mLoginType = ClientLoginReq.LoginType.ReLogin;
                }
            }
        }
    }

    /**
     * Determines the {@link ClientLoginReq.LoginType} once, until the login info is marked as not loaded again.
     */
    private void initAccountLoginInfo() {
        // The first check avoids taking the lock once the info is loaded, and the second check
        // stops two threads from both initialising it.
        if (!mAccountLoginInfoLoaded) {
            synchronized (AppConnector.class) {
                if (!mAccountLoginInfoLoaded) {
                    Context ctx = ContextUtils.getContext();
                    initLoginType();
                    mAccountLoginInfoLoaded = true;
                }
            }
        }
    }

    /**
     * One-shot listener: it fires on the next CONNECT_SERVER_SUCCESS and is then dropped. A later
     * call replaces any listener that has not fired yet.
     */
    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Handles version-3 connect events. Success marks the transport connected but the session
     * unavailable, because a new connection needs a new login, and it logs in at once. Each of the
     * three failures clears both flags and posts a reconnect after CONNECT_SERVER_DELAY. Any other
     * id is ignored.
     */
    private void handleConnectMsg(int msgId) {
        if (msgId == CONNECT_SERVER_SUCCESS) {
            //connect to server successful
            mSessionAvailable = false;
            mServerConnected = true;
            mReportedErrorCode = CONNECT_SERVER_SUCCESS;
            //连接服务器成功的监听
            if (connectListener != null) {
                connectListener.connectSuccess();
                connectListener = null;
            }
            SLog.e("AppConnector:CONNECT_SERVER_SUCCESS");
            loginToServerInternal();
        } else if (msgId == SERVER_DISCONNECTED) {
            //server disconnected
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = SERVER_DISCONNECTED;
            SLog.e("AppConnector:SERVER_DISCONNECTED");
            // Repeated failures can queue several copies of the runnable, but it removes its other
            // pending copies when it runs.
            HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
        } else if (msgId == RESOLVE_SERVER_FAILED) {
            //address resolve failed
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = RESOLVE_SERVER_FAILED;
            SLog.e("AppConnector:RESOLVE_SERVER_FAILED");
            HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
        } else if (msgId == CONNECT_SERVER_FAILED) {
            //connect to server failed
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = CONNECT_SERVER_FAILED;
            SLog.e("AppConnector:CONNECT_SERVER_FAILED");
            HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
        }
    }

    /**
     * Handles notifications by msgId. handleMsgpackNotification also passes the same notification
     * to handleMsgNotificationByCode afterwards.
     */
    private void handleMsgNotificationById(AppMsgManager.MsgpackNotification notification) {
        int msgId = notification.msgId();
        if (msgId == 27) {
            //connection reset, login again
            mAccountLoginInfoLoaded = false;
            mSessionAvailable = false;
            mServerConnected = true;
            mSession = null;
            mReportedErrorCode = 27;
            loginToServerAuto();
        } else if (msgId == 1009) {
            //server notify client logout
            mAccountLoginInfoLoaded = false;
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 1009;
            mClientLogouted = true;
            PreferenceUtil.setIsLogout(ContextUtils.getContext(), true);
        } else if (msgId == 16325) {
            // Area-setting response: store the url, exchange count and country code, then switch
            // servers if the url differs from the stored one.
            MIDClientGetServiceUrlRsp rsp = (MIDClientGetServiceUrlRsp) notification.getNotification();
            if (rsp.ret == 0) {
                String oldIp = PreferenceUtil.getIP(ContextUtils.getContext());
                Log.e(TAG, "handleMsgNotificationById: setip" );
                // An empty url keeps the previous IP in preferences, so the next connectToServer
                // still has an address.
                if(rsp.url.isEmpty()){
                    PreferenceUtil.setIP(ContextUtils.getContext(), oldIp);
                }else{
                    PreferenceUtil.setIP(ContextUtils.getContext(), rsp.url);
                }
                PreferenceUtil.setAreaExchangeCount(rsp.modifyTimes);
                //只保存 countryCode的值
                PreferenceUtil.setAreaCode(rsp.countryCode);
                mServerAddress = rsp.url;
                SLog.e("DHGhandleMsgNotificationById: saved ip:" + oldIp + ",new ip:" + rsp.url);
                // For example, with a stored IP "a" and an rsp.url of "b", mChangeCountryRunnable
                // runs on the executor after 6 s. An equal url only updates the stored area data.
                if (!TextUtils.equals(oldIp, rsp.url)) {
                    //if the ip changed we will logout from the server and reconnect to the new server
                    SLog.i("AppConnector:区域配置发生了变化,需要重新连接服务器,之前的服务器地址:" + oldIp +
                            ",新的服务器地址:" + rsp.url);
                    // Removing before posting keeps at most one pending switch and restarts the 6
                    // s wait.
                    mExecutor.mExecutorHandler.removeCallbacks(mChangeCountryRunnable);
                    mExecutor.mExecutorHandler.postDelayed(mChangeCountryRunnable, mChangeCountryDelay);
                }
            }
            // Runs whatever rsp.ret is, and country listeners receive ret so they can tell success
            // from failure.
            RobotAddressV2.get().requestAddress(null);
            notifyCountryChanged(rsp);
            SLog.e("AppConnector:获取到服务器的区域设置:" + rsp);
        }
    }

    /**
     * Handles notifications by msgCode. The final branch handles a login response only when
     * MsgpackNotificationHelper.isSafe accepts the notification and its msgId is a login-style id.
     */
    private void handleMsgNotificationByCode(AppMsgManager.MsgpackNotification notification) {
        int msgCode = notification.msgCode();
        int msgId = notification.msgId();
        if (msgCode == 122) {
            //invalided session
            if (TextUtils.equals(mSession, notification.msgFrom())) {
                mAccountLoginInfoLoaded = false;
                mSessionAvailable = false;
                mSession = null;
                mReportedErrorCode = 122;
                // mSession is now null, so a non-third-party login is sent as LoginType.Login.
                loginToServerInternal();
            }
        } else if (msgCode == 161) {
            //login password invalid
            mAccountLoginInfoLoaded = false;
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 161;
        } else if (msgCode == 182) {
            //account not exists
            mAccountLoginInfoLoaded = false;
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 182;
        } else if (MsgpackNotificationHelper.isSafe(notification) && isLoginStyleRsp(msgId)) {
            LoginRsp loginRsp = (LoginRsp) notification.getNotification();
            SLog.i("AppConnector:handleMsgpackNotification,onLoginSuccessful,account is:" + loginRsp.account + ",session is:" + loginRsp.sessid
                    + ",loginType is:" + mLoginType);
            mServerConnected = true;
            // An unsafe login is rejected unless it is a 1053 or 1055 response.
            // updateAccountLoginInfo stores these as 0 and 1, which initLoginType maps to QQ and
            // Sina.
            if (loginRsp.is_safe == 0 && loginRsp.msgId != 1053 && loginRsp.msgId != 1055) {
                SLog.i("AppConnector:handleMsgpackNotification,login is not safe");
                mAccountLoginInfoLoaded = false;
                mSessionAvailable = false;
                mSession = null;
                mReportedErrorCode = LOGIN_NOT_SAFE;
                return;
            }
            mSession = loginRsp.sessid;
            mSessionAvailable = true;
            isLanguageChange = false;
            mReportedErrorCode = SESSION_AVAILABLE;
            mClientLogouted = false;
            mAccountLoginInfoLoaded = true;
            // The session is handed to the native layer and the msgpack header here. The DP header
            // is set later, when notifySessionStatusChanged reports the session as available.
            JniPlay.SetLocalID(loginRsp.account, loginRsp.sessid);
            MsgpackMsg.MsgHeader.setSession(loginRsp.sessid);
            updateAccountLoginInfo(loginRsp, true);
            //开启 Push
            Context context = ContextUtils.getContext();
            // A latch that has already been released is replaced by a fresh one with count 1, so
            // code that waits on it after this login blocks until it is counted down again.
            if (DevicePropsManager.getInstance().countDownLatch.getCount() == 0) {
                DevicePropsManager.getInstance().countDownLatch = new CountDownLatch(1);
            }
            String token = PreferenceUtil.getGoogleFcmToken(context);
            SLog.e("FCM TOKEN = " + token);
            int playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApp.getContext());
            SLog.e("谷歌服务状态：  " + (playServices == 0 ? " 正常" : ("不正常  code = " + playServices)));
            // A token is fetched only when none is stored and Play Services reports 0, the success
            // status. The fetch is asynchronous, so setupToken below first runs with whatever is
            // stored, and it runs again once a token arrives.
            if (TextUtils.isEmpty(token) && playServices == 0) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                // Get new FCM registration token
                                PreferenceUtil.setGoogleFcmToken(context, task.getResult());
                                PushServerUtils.setupToken(context);
                                SLog.e("取到最新的FCM token ---  " + task.getResult());
                            }
                        });

            }
            PushServerUtils.setupToken(context);
            // Without a stored area code the area is queried first, and the robot address is
            // requested when the area response arrives. With a stored area code the address is
            // requested directly.
            if (TextUtils.isEmpty(PreferenceUtil.getAreaCode())) {
                queryAreaSetting();
            } else {
                Log.i("RobotAddress", "come into areacode not null");
                RobotAddressV2.get().requestAddress(null);
            }
        }
    }

    /**
     * Entry point for every notification. Versions 1 and 2 go to both the id and code handlers,
     * version 3 goes to handleConnectMsg, and other versions are ignored. Listeners are told only
     * when availability actually flips; for example, a safe login response turns false into true
     * and reports SESSION_AVAILABLE.
     */
    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        int msgId = notification.msgId();
        int msgCode = notification.msgCode();
        int msgVersion = notification.msgVersion();
        // Snapshot taken before the handlers run, so that a change made by either of them can be
        // detected.
        boolean oldSessionAvailable = mSessionAvailable;
        if(msgVersion == 1 || msgVersion == 2){
            handleMsgNotificationById(notification);
            handleMsgNotificationByCode(notification);
        }else if (msgVersion == 3){
            handleConnectMsg(msgId);
        }
        if (oldSessionAvailable != mSessionAvailable) {
            SLog.e("AppConnector:handleMsgpackNotification: session available:" + mSessionAvailable);
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode,
                    getReportedErrorDesc(mReportedErrorCode));
        }
    }

    /**
     * This method will save or delete the account and session information from local according to the
     * {@param loginSuccessful}
     *
     * @param loginRsp        the loginRsp
     * @param loginSuccessful login status,true represent login successful or false represent login failed
     */
    public void updateAccountLoginInfo(LoginRsp loginRsp, boolean loginSuccessful) {
        // With loginSuccessful false, loginRsp is never dereferenced, because the ternary and the
        // && below guard it. This is why logout() can pass null.
        SLog.e(":updateAccountLoginInfo: " + loginRsp + ",loginSuccessful:" + loginSuccessful);
        Context ctx = ContextUtils.getContext();
        boolean isOtherLoginType = PreferenceUtil.getIsOtherLoginType(ctx);
        PreferenceUtil.setIsLogout(ctx, !loginSuccessful);
        // A failed login wipes third-party, OSS, area and notification state so that the next
        // login starts clean.
        if (!loginSuccessful) {
            PreferenceUtil.setThirDswLoginPicUrl(ctx, "");
            PreferenceUtil.setOpenId(ctx, "");
            PreferenceUtil.setOtherLoginType(ctx, -1);
            PreferenceUtil.setOssStatus(ctx, "");
            PreferenceUtil.setOssLoginResult(ctx, "");
            NotificationUtil.cancelAllNotifycation(ctx);
            PreferenceUtil.setIsOtherLoginType(ctx, false);
            PreferenceUtil.setAreaCode(null);
            PreferenceUtil.setAreaExchangeCount(-1);
        } else {
            PreferenceUtil.setForceUpgrade(ctx, loginRsp.is_upgrade);
            PreferenceUtil.setKeyMsgCount(ctx, loginRsp.msg_count);
            MyApp.setUpdateUrl(ctx, loginRsp.url);
            if (PreferenceUtil.getIsLoginType(ctx)) {//如果是已经登录过的用户，将setloginType设为false,标记已经登录过了
                PreferenceUtil.setIsLoginType(ctx, false);
            }
            // Maps 1053 to 0 and 1055 to 1, the values initLoginType reads back as QQ and Sina,
            // while 1013 marks an ordinary account login.
            if (loginRsp.msgId == 1053 || loginRsp.msgId == 1055) {
                PreferenceUtil.setOtherLoginType(ctx, loginRsp.msgId == 1053 ? 0 : 1);
                PreferenceUtil.setIsOtherLoginType(ctx, true);
            } else if (loginRsp.msgId == 1013) {
                PreferenceUtil.setIsLoginType(ctx, true);
                PreferenceUtil.setIsOtherLoginType(ctx, false);
            }
            PreferenceUtil.setBindingPhone(ctx, loginRsp.account);
            PreferenceUtil.setLoginAccount(ctx, loginRsp.account);
        }
        PreferenceUtil.setSessionId(ctx, loginSuccessful ? loginRsp.sessid : "");
        PreferenceUtil.setIsSafeLogin(ctx, loginSuccessful && loginRsp.is_safe == 1);
    }

    /**
     * Local, connect and server codes are mapped to user-facing text. Any other code yields the
     * generic unknown-error text with the number appended.
     */
    public String getReportedErrorDesc(int reportedErrorCode) {
        if (reportedErrorCode == CONNECT_SERVER_FAILED) {
            return "连接服务器失败!";
        } else if (reportedErrorCode == RESOLVE_SERVER_FAILED) {
            return "解析服务器地址失败!";
        } else if (reportedErrorCode == CONNECT_SERVER_SUCCESS) {
            return "连接服务器成功,重新登录中!";
        } else if (reportedErrorCode == SERVER_DISCONNECTED) {
            return "和服务器断开连接!";
        } else if (reportedErrorCode == 122) {
            return "无效的回话连接!";
        } else if (reportedErrorCode == 161) {
            return "登录密码不正确!";
        } else if (reportedErrorCode == 182) {
            return "账号不存在";
        } else if (reportedErrorCode == SESSION_AVAILABLE) {
            return "登录成功,连接已恢复";
        } else if (reportedErrorCode == 27) {
            return "连接已重置,请重新登录";
        } else if (reportedErrorCode == LOGIN_NOT_SAFE) {
            return "帐号异常，请绑定手机号或邮箱";
        }
        return "未知错误[" + reportedErrorCode + "]";
    }

    public int getReportedErrorCode() {
        return mReportedErrorCode;
    }

    /**
     * Setting mAccountLoginInfoLoaded stops initAccountLoginInfo from recomputing the type, and
     * clearing mClientLogouted lets the login pass that gate. loginToServerInternal reads the
     * account and password from PreferenceUtil.
     */
    public void loginToServer(String account, String password, ClientLoginReq.LoginType loginLoginType) {
        mLoginType = loginLoginType;
        mAccountLoginInfoLoaded = true;
        mClientLogouted = false;
        loginToServerInternal();
    }

    public void loginToServerAuto() {
        loginToServerInternal();
    }

    /**
     * Logs out from the server and clears the current session state
     */
    public void logoutFromServer() {
        mClientLogouted = true;
        MsgpackMsg.MsgHeader.setSession("");
        byte[] logoutBytes = new MsgClientLogout().toBytes();
        byte[] tokenBytes = new MsgCidSetToken().toBytes();
        if (mSessionAvailable) {
            mExecutor.execute(() -> {
                if (JniPlay.sNativeLibraryInited) {
                    JniPlay.SendBytes(logoutBytes);
                    JniPlay.SendBytes(tokenBytes);
                }
            });
        }
        DevicePropsManager.getInstance().clear();
        OssState.getInstance().clearOssState();
        mSessionAvailable = false;
        mAccountLoginInfoLoaded = false;
    }

    /**
     * Wipes only the locally persisted account state and sends nothing to the server.
     */
    public void logout() {
        updateAccountLoginInfo(null, false);
    }

    public String getSession() {
        return mSession;
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public boolean isSessionAvailable() {
        return mSessionAvailable;
    }

    public boolean isServerConnected() {
        return mServerConnected;
    }

    /**
     * Before the checks, a stored plain password is migrated: its MD5 replaces the stored one when
     * they differ. The gates then run in a fixed order: not connected, then session still valid,
     * logged out, missing account or type, empty password, pending login, background, no network,
     * and native library not ready. Only after all of them pass is a request sent, guarded by the
     * checker.
     */
    private void loginToServerInternal() {
        Context ctx = ContextUtils.getContext();
        String account = PreferenceUtil.getBindingPhone(ctx);
        String password = PreferenceUtil.getPSW(ctx);
        if (mLoginType == ClientLoginReq.LoginType.QQ ||
                mLoginType == ClientLoginReq.LoginType.Sina) {
            //skip password check for QQ/sina login style
        } else {
            String unencodePwd = PreferenceUtil.getUnencodePWD(ctx);
            if (!TextUtils.isEmpty(unencodePwd)) {
                String md5Pwd = Utils.getMD5(unencodePwd.getBytes());
                if (!md5Pwd.equals(password)) {
                    //we have resaved password with md5 format if a old format password are exists
                    //password from local store are different,update local saved password
                    PreferenceUtil.setPSW(ctx, md5Pwd);
                    password = md5Pwd;
                }
            }
        }
        // When not connected, the CONNECT_SERVER_SUCCESS event calls this method again, and the
        // checker retries after 5 s as a fallback.
        if (!mServerConnected) {
            SLog.e("AppConnector:loginToServerInternal: Server not connected!");
            connectToServer();
            HandlerThreadUtils.mHandler.removeCallbacks(mLoginCheckerRunnable);
            HandlerThreadUtils.mHandler.postDelayed(mLoginCheckerRunnable, LOGIN_CHECKER_DELAY);
            return;
        }
        if (mSessionAvailable && !isLanguageChange) {
            SLog.i("AppConnector:loginToServerInternal:session is still available,skip login!!!");
            return;
        }
        initAccountLoginInfo();
        if (mClientLogouted) {
            SLog.i("AppConnector:app is loggouted skip login!");
            return;
        }
        if (TextUtils.isEmpty(account) || mLoginType == null) {
            SLog.i("AppConnector:account or loginType is null: account is:" + account + ",loginType is:" + mLoginType);
            return;
        }
        boolean thirdLogin = isThirdLogin();
        if (TextUtils.isEmpty(password) && !thirdLogin) {
            SLog.i("AppConnector:password is null,and current loginType do not support empty password login");
            return;
        }
        if (!thirdLogin) {
            // Recomputed each time, so clearing mSession turns a ReLogin into a Login.
            mLoginType = TextUtils.isEmpty(mSession) ? ClientLoginReq.LoginType.Login : ClientLoginReq.LoginType.ReLogin;
        }
        // Within 5 s of a send this returns, even if the response has already arrived, until the
        // checker clears the flag.
        if (mHasPendingLoginCheckerAction) {
            SLog.i("AppConnector:login is in process and is wait for login result,skipped!!!");
            return;
        }
        // Background and offline cases reschedule the checker, so a login is retried every 5 s
        // until it can be sent.
        if (AppBackgroundChecker.getInstance().isBackground()) {
            SLog.d("AppConnector:app is in background,skip login!!!");
            HandlerThreadUtils.mHandler.removeCallbacks(mLoginCheckerRunnable);
            HandlerThreadUtils.mHandler.postDelayed(mLoginCheckerRunnable, LOGIN_CHECKER_DELAY);
            return;
        }
        if (NetUtil.getNetworkType(ContextUtils.getContext()) == -1) {
            SLog.i("AppConnector:no network available,skip login!!!");
            HandlerThreadUtils.mHandler.removeCallbacks(mLoginCheckerRunnable);
            HandlerThreadUtils.mHandler.postDelayed(mLoginCheckerRunnable, LOGIN_CHECKER_DELAY);
            return;
        }
        if (!JniPlay.sNativeLibraryInited) {
            SLog.i("AppConnector:sdk has not init yet,skipped!!");
            return;
        }

        SLog.i("AppConnector:loginToServerInternal:sdk inited:" + JniPlay.sNativeLibraryInited
                + ",account is:" + account
                + ",session is:" + mSession + ",loginType is:" + mLoginType);
        // The request is built on the caller's thread and serialized on the executor, and the
        // library flag is checked again there because it may have changed in between.
        ClientLoginReq req = new ClientLoginReq(mLoginType, ContextUtils.getContext());
        req.account = account;
        req.pass = password;
        req.sessid = mSession;
        mHasPendingLoginCheckerAction = true;
        HandlerThreadUtils.mHandler.removeCallbacks(mLoginCheckerRunnable);
        HandlerThreadUtils.mHandler.postDelayed(mLoginCheckerRunnable, LOGIN_CHECKER_DELAY);
        mExecutor.execute(() -> {
            if (JniPlay.sNativeLibraryInited) {
                JniPlay.SendBytes(req.toBytes());
            } else {
                //sdk has not inited yet
                SLog.e("AppConnector:loginToServerInternal: sdk has not init yet,login is in wrong state!!!");
            }
        });
    }

    /**
     * Both guards only avoid a native call. The connection flags are not changed here and change
     * only when a connect event reaches handleConnectMsg.
     */
    public void disconnectFromServer() {
        if (!mServerConnected) {
            SLog.i("AppConnector:disconnectFromServer: server is not connected,skip disconnect!!!");
            return;
        }
        if (!JniPlay.sNativeLibraryInited) {
            SLog.i("AppConnector:disconnectFromServer: sdk is not inited yet,disconnect opeation will crash,skipped!!!");
            return;
        }
        Log.e(TAG, "disconnectFromServer: ");
        JniPlay.DisconnectFromServer();
    }

    /**
     * Runs on the executor thread. It logs out from the old server and then reconnects through
     * initSessionConnector, which reads the newly stored IP.
     */
    private Runnable mChangeCountryRunnable = new Runnable() {
        @Override
        public void run() {
            mExecutor.mExecutorHandler.removeCallbacks(this);
            SLog.i("AppConnector:正在切换到新的服务器地址:" + mServerAddress);
            logoutFromServer();
            initSessionConnector();
        }
    };

    /**
     * Clears the pending-login flag, drops any duplicate posts, and retries only if no session has
     * arrived.
     */
    private Runnable mLoginCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            mHasPendingLoginCheckerAction = false;
            HandlerThreadUtils.mHandler.removeCallbacks(this);
            if (!mSessionAvailable) {
                loginToServerAuto();
            }
        }
    };

    private Runnable mConnectToServerRunnable = new Runnable() {
        @Override
        public void run() {
            HandlerThreadUtils.mHandler.removeCallbacks(mConnectToServerRunnable);
            connectToServer();
        }
    };

    /**
     * The early return for an existing connection comes after the reload, so the stored address
     * does not take effect until the link drops or initSessionConnector resets the flag.
     */
    public void connectToServer() {
        // The address may have changed since the last attempt (login servers, area switch).
        mServerAddress = PreferenceUtil.getIP(ContextUtils.getContext());
        mServerPort = PreferenceUtil.getPort(ContextUtils.getContext());
        Log.i(TAG, "connectToServer------------------------:" + mServerAddress + ",port:" + mServerPort);
        if (mServerConnected) {
            SLog.i("AppConnector:server is already connected,skipped!!!");
            return;
        }
        // The value equals SERVER_DISCONNECTED, so listeners notified by either early return below
        // see the disconnected text.
        mReportedErrorCode = 0x00000003;
        // An empty address or port 0 notifies and returns without scheduling a retry. A later
        // network or foreground event calls loginToServerAuto, which reaches this method again.
        if (TextUtils.isEmpty(mServerAddress) || mServerPort == 0) {
            mHasPendingConnectToServerAction = true;
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode,
                    getReportedErrorDesc(mReportedErrorCode));
            SLog.e("AppConnector:Server address or server port is invalided,server address is:" + mServerAddress + ",server port is:" + mServerPort);
            return;
        }
        if (NetUtil.getNetworkType(ContextUtils.getContext()) == -1 || !JniPlay.sNativeLibraryInited) {
            //no network available or sdk not inited yet
            mHasPendingConnectToServerAction = true;
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode,
                    getReportedErrorDesc(mReportedErrorCode));
            SLog.e("AppConnector:no network available,connect to server" +
                    " will be resumed once network is connected!");
            return;
        }
        mHasPendingConnectToServerAction = false;
        /**
         * Now really to connect to server
         */

        mExecutor.execute(() -> {
            JniPlay.ConnectToServer(mServerAddress, mServerPort);
        });
    }

    public boolean checkSessionAndSendBytes(byte[] bytes) {
        return checkSessionAndSendBytes(bytes, false, -1);
    }

    /**
     * Bytes are always queued first, and a flush is requested on the executor. A false return
     * means no session was available at call time, not that the bytes were lost: they stay queued
     * until a session appears or initSessionConnector clears the queue. Null bytes return false
     * and queue nothing.
     */
    public boolean checkSessionAndSendBytes(byte[] bytes, boolean needRepeat, int repeatMsgId) {
        if (bytes == null) {
            SLog.e("checkSessionAndSendBytes bytes is null");
            return false;
        }
        mUnsendQueue.addQueue(bytes);
        if (needRepeat) {
            NetworkShakeRepeater.getInstance()
                    .addShakeRepeater(NetworkShakeRepeater.buildRspRepeater(false, bytes, repeatMsgId));
        }
        //notify for sending
        mExecutor.execute(this::sendUnsendQueueBytes);
        return mSessionAvailable;
    }

    /**
     * Synchronized so that concurrent flushes do not interleave their sends. The loop stops when
     * the queue is empty or the session or native library becomes unavailable.
     */
    private synchronized void sendUnsendQueueBytes() {
        Log.e("AAAAA", "session available:" + mSessionAvailable + ",server address:" + mServerAddress);
        while (JniPlay.sNativeLibraryInited && mSessionAvailable) {
            byte[] pollBytes = mUnsendQueue.pollBytes();
            if (pollBytes == null) {
                break;
            }
            JniPlay.SendBytes(pollBytes);
        }
    }

    /**
     * In background only a flag is set, and the later replay uses the values current at that time
     * rather than these arguments. Listeners run on the main thread and read mSession when they
     * execute. An available session also sets both headers and flushes the queue.
     */
    private void notifySessionStatusChanged(boolean available, int reportedErrorCode, String desc) {
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingNotifySessionAction = true;
            SLog.i("AppConnector:notifySessionStatusChanged: app is in background," +
                    "notify session status will be resumed once app is resuemd!!!");
            return;
        }
        HandlerThreadUtils.postToMain(() -> {
            for (SessionChangedListener listener : mSessionChangedListeners) {
                listener.onSessionStatusChanged(mSession, available, reportedErrorCode, desc);
            }
        });
        SLog.i("AppConnector:notifySessionStatusChanged: available:" + available
                + ",reason:" + reportedErrorCode + ",desc:" + desc);
        if (available) {
            //session available set session to dp & msgpack
            MsgpackMsg.MsgHeader.setSession(mSession);
            DP.MHeader.setSession(mSession);
            //session available, notify for sending
            mExecutor.execute(this::sendUnsendQueueBytes);
        }
    }

    /**
     * On return to the foreground a deferred notification is replayed first, and then a login is
     * attempted, which reconnects first if needed.
     */
    private void onAppBackgroundStateChanged(boolean isBackground) {
        SLog.d(":onAppBackgroundStateChanged,is background:" + isBackground);
        if (isBackground) {
            return;
        }
        if (mHasPendingNotifySessionAction) {
            mHasPendingNotifySessionAction = false;
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode,
                    getReportedErrorDesc(mReportedErrorCode));
        }
        loginToServerAuto();
    }

    /**
     * Only a connect event acts. loginToServerAuto reconnects first when mServerConnected is
     * false.
     */
    public void onNetworkStateChanged(boolean connected, int netType, boolean isMobileNet) {
        SLog.i("AppConnector" + "onNetworkStateChanged: connected:" + connected + ",netType:" + netType + ",isBackground:" + isMobileNet);
        if (connected) {
            loginToServerAuto();
        }
    }

    /**
     * addIfAbsent keeps a listener registered at most once.
     */
    public void addSessionListener(SessionChangedListener listener) {
        mSessionChangedListeners.addIfAbsent(listener);
    }

    public void removeSessionListener(SessionChangedListener listener) {
        mSessionChangedListeners.remove(listener);
    }

    /**
     * Flag 0 with no region sends the device locale's country code. setAreaSetting sends the given
     * region with flag 1.
     */
    public void queryAreaSetting() {
        sendAreaRequest(null, 0);
    }

    public void setAreaSetting(String region) {
        sendAreaRequest(region, 1);
    }

    /**
     * Uses the same password migration as loginToServerInternal. The request goes through
     * checkSessionAndSendBytes, so it waits in the queue until a session is available; if
     * packNoThrow yields null, nothing is queued.
     */
    private void sendAreaRequest(String region, int flag) {
        MIDClientGetServiceUrlReq req = new MIDClientGetServiceUrlReq();
        Context ctx = ContextUtils.getContext();
        String account = PreferenceUtil.getBindingPhone(ctx);
        String password = PreferenceUtil.getPSW(ctx);
        if (mLoginType == ClientLoginReq.LoginType.QQ ||
                mLoginType == ClientLoginReq.LoginType.Sina) {
            //skip password check for QQ/sina login style
        } else {
            String unencodePwd = PreferenceUtil.getUnencodePWD(ctx);
            if (!TextUtils.isEmpty(unencodePwd)) {
                String md5Pwd = Utils.getMD5(unencodePwd.getBytes());
                if (!md5Pwd.equals(password)) {
                    //we have resaved password with md5 format if a old format password are exists
                    //password from local store are different,update local saved password
                    PreferenceUtil.setPSW(ctx, md5Pwd);
                    password = md5Pwd;
                }
            }
        }
        req.account = account;
        req.password = password;
        req.countryCode = TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region;
        req.flag = flag;
        byte[] bytes = MsgPackUtils.packNoThrow(req);
        SLog.e("AppConnectorsendAreaRequest,countrycode is:" + req.countryCode);
        checkSessionAndSendBytes(bytes);
    }

    /**
     * Unlike session listeners, country listeners are called directly on the thread that delivered
     * the notification.
     */
    private void notifyCountryChanged(MIDClientGetServiceUrlRsp rsp) {
        SLog.i("AppConnector:notifyCountryChanged" + rsp);
        for (CountryChangedListener listener : mCountryChangedListeners) {
            listener.onCountryChanged(rsp.ret, rsp.countryCode, rsp.url, rsp.modifyTimes);
        }
    }

    public void addCountryChangedListener(CountryChangedListener listener) {
        mCountryChangedListeners.addIfAbsent(listener);
    }

    public void removeCountryChangedListener(CountryChangedListener listener) {
        mCountryChangedListeners.remove(listener);
    }

    /**
     * The six msgIds treated as login responses. Of these, only 1053 and 1055 are exempt from the
     * is_safe check.
     */
    private boolean isLoginStyleRsp(int msgId) {
        return msgId == 1013 || msgId == 1015 || msgId == 1008 || msgId == 1006 ||
                msgId == 1053 || msgId == 1055;
    }

    public interface ConnectListener {
        void connectSuccess();
    }

    /**
     * Called on the main thread through HandlerThreadUtils.postToMain.
     */
    public interface SessionChangedListener {
        //desc is aim to describe the session connection detail
        void onSessionStatusChanged(String session, boolean available, int reportedCode, String desc);
    }

    /**
     * Called on the thread that handled the area response, not posted to the main thread.
     */
    public interface CountryChangedListener {
        void onCountryChanged(int ret, String countryCode, String url, int modifyTimes);
    }

    /**
     * A single HandlerThread runs tasks one at a time in post order. Its handler is also used
     * directly to delay and cancel mChangeCountryRunnable, and no code here ever quits the thread.
     */
    private static class Executor {

        private HandlerThread mExecutorThread;
        private Handler mExecutorHandler;

        public Executor() {
            mExecutorThread = new HandlerThread("AppConnectorExecutorThread");
            mExecutorThread.start();
            mExecutorHandler = new Handler(mExecutorThread.getLooper());
        }

        public void execute(Runnable runnable) {
            mExecutorHandler.post(runnable);
        }
    }
}
