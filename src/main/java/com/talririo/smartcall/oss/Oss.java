/*
 * Keeps the app's sessions with the cloud-storage service and with a set of AI services, and
 * caches the plan state of each device. One shared instance holds two tokens, two maps of devices
 * keyed by cid, and a cache of plan status keyed by serial number. login and loginAi each run on a
 * pool thread under one class-wide lock. Each waits for the first page of device data, rebuilds
 * its device map, fetches device regions unless the local box already has one for every cid, then
 * builds a signed JSON login body and hands it to CloudAPI. Plan queries log in first when no
 * valid token exists and store successful answers in ossStatusMap, which isOssNeedPayFromCache
 * reads back.
 */
package com.talririo.smartcall.oss;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.NetUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.activity.cloud.cloudevent.CountryForOss;
import com.talririo.smartcall.activity.cloud.cloudevent.CountryForOss_;
import com.talririo.smartcall.alexa.AlexaToken;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.OssActivityInfo;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.entity.msg.rsp.VidInfoRsp;
import com.talririo.smartcall.idletask.IdleManager;
import com.talririo.smartcall.idletask.OssActivityTask;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.LanguageUtils;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordario.SLog;

import io.objectbox.Box;
import com.talririo.smartcall.base.MyApp;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.NotNullable;
import org.msgpack.template.Templates;

public class Oss {

    public static final String TAG = "Oss";
    private static Oss instance;
    /**
     * Devices that pass the cloud-storage checks in updateCidList, keyed by cid. getLoginData
     * turns each entry into one sn_country element, and login sets their regions.
     */
    private HashMap<String, OssDev> ossDevs = new HashMap<>();
    /**
     * Devices for the AI login, filled by updateCidDevList with only shared devices left out.
     * getLoginDataByProduct picks from it once per product page.
     */
    private HashMap<String, OssDev> cidDevs = new HashMap<>();
    /**
     * Set by initCloudToken and cleared by exit. isLogin tests it, and the token-based plan calls
     * send its token string.
     */
    public CloudToken cloudToken;//云存token
    public CloudInfo cloudInfo;
    public String sessionStr = "";
    /**
     * Set by initTotalToken, cleared by exit and clearAiToken, and tested by isAiLogin.
     */
    public CloudToken totalToken;//AI token
    /**
     * Zero means getInverterTime has not been called yet; the first call stores the current time
     * here.
     */
    private long startTime = 0;
    private Context ctx = ContextUtils.getContext();
    /**
     * Plan status per serial number. Only successful answers from the token-based getOssStatus and
     * from activityOssStatus are stored, and exit does not clear it.
     */
    public HashMap<String,CloudStatus> ossStatusMap = new HashMap<>();
    public AlexaToken alexaToken;
    /**
     * Holds the region fetched for each cid so later logins can skip the region request. It is
     * null when the app has no box store, and every use checks for that.
     */
    private final Box<CountryForOss> countryForOssBox;

    /**
     * Opens the box from the default store only when MyApp reports a store, so the field ends up
     * null instead of failing when none was built.
     */
    private Oss() {
        if (MyApp.boxStore() != null) {
            countryForOssBox = BoxStore.getDefault().boxFor(CountryForOss.class);
        } else {
            countryForOssBox = null;
        }
    }

    public static Oss get() {
        return getInstance();
    }

    /**
     * Creates the instance on first use with a plain null check; get() just forwards here.
     */
    public static Oss getInstance() {
        if (instance == null) {
            instance = new Oss();
        }
        return instance;
    }

    /**
     * 初始化云token
     */
    public void initCloudToken(String token) {
        // Stamps the token with the current time and the stored login account; isLogin later hands
        // both to CloudToken.valid.
        SLog.d("DHG initCloudToken: 登录成功" + getInverterTime());
        this.cloudToken = new CloudToken();
        this.cloudToken.token = token;
        this.cloudToken.time = System.currentTimeMillis();
        this.cloudToken.account = PreferenceUtil.getLoginAccount(ctx);

    }

    /**
     * 初始化AI token
     */
    public void initTotalToken(String token) {
        // Same stamping as initCloudToken, but for the AI token that isAiLogin tests.
        SLog.d("DHG initTotalToken: 登录成功" + getInverterTime());
        this.totalToken = new CloudToken();
        this.totalToken.token = token;
        this.totalToken.time = System.currentTimeMillis();
        this.totalToken.account = PreferenceUtil.getLoginAccount(ctx);

    }

    public interface ResultCallback {
        void onResult(String result);
    }

    public interface ResultCallback2<T> {
        void onResult(boolean isSuccess, T response, String msg);
    }

    public interface LoginCallback<T> {
        void onLogin(T cloudToken);
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        // A null token means not logged in. Otherwise the answer comes from CloudToken.valid,
        // given the account now in preferences and the current time.
        if (this.cloudToken == null) {
            return false;
        }
        String account = PreferenceUtil.getLoginAccount(ctx);
        return this.cloudToken.valid(account, System.currentTimeMillis());
    }

    /**
     * Works like isLogin but for totalToken. The initial true is replaced on every path before
     * return.
     */
    public boolean isAiLogin() {
        boolean ret = true;
        if (this.totalToken == null) {
            return false;
        }
        String account = PreferenceUtil.getLoginAccount(ctx);
        ret = this.totalToken.valid(account, System.currentTimeMillis());
        return ret;
    }

    /**
     * 获取token
     */
    public void getToken() {
        // Queues the activity task to run when the main thread is idle, then asks OssHelper for
        // vid information. It neither waits for nor returns a token.
        IdleManager.launchIdleHandler(new OssActivityTask(ctx));
        Log.i("RobotAddress", "loginAi");
        OssHelper.getVidInfo(ctx);
    }

    /**
     * 退出登录
     */
    public void exit() {
        // Drops both tokens, both device maps and cloudInfo. ossStatusMap, alexaToken and
        // sessionStr keep their values.
        this.cloudToken = null;
        this.ossDevs.clear();
        this.totalToken = null;
        this.cidDevs.clear();
        this.cloudInfo = null;
    }

    public void clearAiToken() {
        this.totalToken = null;
    }

    /**
     * ossDomain
     */
    public static String getIP() {
        // Reduces the stored server address to a short domain label, used as the prefix of the
        // per-domain preference keys. An address containing yf, test or yun maps to that word,
        // checked in that order. Otherwise the text before the first dot is used, so
        // abc.example.com gives abc.
        String str = PreferenceUtil.getIP(ContextUtils.getContext());
        if (str.contains("yf")) {
            return "yf";
        }
        if (str.contains("test")) {
            return "test";
        }
        if (str.contains("yun")) {
            return "yun";
        }
        return str.substring(0, str.indexOf("."));
    }

    /**
     * 网络检查
     */
    public boolean hasNetWord() {
        // Network type 0 counts as offline; the toast is shown before false is returned.
        if (NetUtils.getJfgNetType(ctx) == 0) {
            ToastUtil.showToast(ctx, ctx.getString(R.string.OFFLINE_ERR_1));
            return false;
        }
        return true;
    }

    /**
     * Looks the device up in ossDevs, so the cid must already have been added there by
     * updateCidList.
     */
    public void setAlias(String alias, String cid) {
        ossDevs.get(cid).setAlias(alias);
    }

    /**
     * Rebuilds ossDevs from the current device list, but only when cloud storage is enabled.
     * getVidInfo is started first so that a missing vid, key or secret gets requested. Shared
     * devices, devices whose os lacks cloud storage and devices below the minimum version are
     * skipped. Existing entries are updated in place and none are removed, so a device dropped
     * from the list stays until exit.
     */
    public void updateCidList() {
        if (!DeviceParamUtil.isEnableCloudStorage()) {
            return;
        }
        getVidInfo();
        List<? extends MsgSceneData> devs = JFGDevices.getInstance().getDevs();
        for (int i = 0; i < devs.size(); i++) {
            List<MsgCidData> cidDatas = devs.get(i).getCidDataCompat();
            for (int j = 0; j < cidDatas.size(); j++) {
                MsgCidData data = cidDatas.get(j);
                if (DeviceParamUtil.isShareDev(data.share_account, data.os)) continue;
                if (!DeviceParamUtil.hasCloudStorage(data.os) || !DeviceParamUtil.overMinCloudStorageVersion(data.os, data.version)) {
                    SLog.e("DHG ossdevice unSupport" + data.toString());
                    continue;
                }

                // Reusing an existing OssDev keeps any state set on it earlier, such as a region
                // from a previous login, while cid, alias and os are refreshed.
                OssDev ossDev = ossDevs.get(data.cid);
                if (ossDev == null) {
                    ossDev = new OssDev(data.cid, data.alias, data.os);
                } else {
                    ossDev.cid = data.cid;
                    ossDev.alias = data.alias;
                    ossDev.os = data.os;
                }
                ossDevs.put(ossDev.cid, ossDev);
            }
        }
    }
    /**
     * 获取cidlist
     */
    public void updateCidDevList() {
        // Same rebuild as updateCidList, but into cidDevs. It has no capability or version checks
        // and does not start getVidInfo; only shared devices are skipped.
        if (!DeviceParamUtil.isEnableCloudStorage()) {
            return;
        }
        List<? extends MsgSceneData> devs = JFGDevices.getInstance().getDevs();
        for (int i = 0; i < devs.size(); i++) {
            List<MsgCidData> cidDatas = devs.get(i).getCidDataCompat();
            for (int j = 0; j < cidDatas.size(); j++) {
                MsgCidData data = cidDatas.get(j);
                if (DeviceParamUtil.isShareDev(data.share_account, data.os)) continue;
                OssDev ossDev = cidDevs.get(data.cid);
                if (ossDev == null) {
                    ossDev = new OssDev(data.cid, data.alias, data.os);
                } else {
                    ossDev.cid = data.cid;
                    ossDev.alias = data.alias;
                    ossDev.os = data.os;
                }
                cidDevs.put(ossDev.cid, ossDev);
            }
        }
    }

    /**
     * 获取登陆json
     */
    private String getLoginData() {
        // Builds the JSON body for the cloud-storage login. The signature is an HMAC-SHA1 over the
        // path and the current Unix time in seconds, keyed with the stored secret for the current
        // domain. The device list comes from ossDevs, so updateCidList and any region lookup have
        // to run before this.
        String secret = "";
        String encryptKey = PreferenceUtil.getOssSecret(ctx, getIP() + "_oss_secret");
        SLog.e("DHG yun encryptKey empty =>" + TextUtils.isEmpty(encryptKey));
        long stime = System.currentTimeMillis() / 1000;
        final String timestap = String.valueOf(stime);
        // The signed text is the path, a newline, then the same seconds value that is sent as
        // timestamp, so both must come from this one stime.
        final String arr = "/oss/v2/login_with_sign\n" + timestap;
        try {
            byte[] key = encryptKey.getBytes("utf-8");
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(arr.getBytes("utf-8"));
            // Sized for two hex characters per digest byte.
            StringBuffer sb = new StringBuffer(rawHmac.length * 2);
            final char[] DIGITS = "0123456789abcdef".toCharArray();
            // Hex-encodes the digest. k is a sign-extended byte and the masks keep only its high
            // and low nibble, so a byte of -1 gives k & 0xf0 = 0xf0, shifted down to 15, and the
            // pair ff.
            for (int i = 0; i < rawHmac.length; i++) {
                int k = rawHmac[i];
                sb.append(DIGITS[(k & 0xf0) >>> 4]);
                sb.append(DIGITS[k & 0x0f]);
            }
            // The 20-byte SHA1 digest becomes 40 hex characters, which Base64 turns into 56
            // characters. DEFAULT mode ends them with a newline.
            String key3 = Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);
            secret = URLEncoder.encode(key3, "UTF-8");
            // URLEncoder writes that trailing newline as %0A, three characters, and this cut
            // removes them. If signing throws, secret stays empty and the body is still built with
            // an empty signature.
            secret = secret.substring(0, secret.length() - 3);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Element order follows HashMap iteration, not the order of the device list.
            for (String cid : ossDevs.keySet()) {
                OssDev tempOssDev = ossDevs.get(cid);
                JSONObject oss = new JSONObject();
                oss.put("sn", tempOssDev.cid);
                oss.put("alias", tempOssDev.alias);
                oss.put("country", tempOssDev.getAreaCode());
                jsonArray.put(oss);
            }
            object.put("sn_country", jsonArray);
            // vid, service key and signing secret are all read under the same getIP prefix, the
            // keys that getVidInfo writes.
            object.put("vid", PreferenceUtil.getOssVid(ctx, getIP() + "_oss_vid"));
            object.put("access_token", PreferenceUtil.getSessionId(ctx));
            object.put("service_key", PreferenceUtil.getOssKey(ctx, getIP() + "_oss_key"));
            // For third-party sign-in, the open id is sent as account instead of the login
            // account.
            if (PreferenceUtil.getIsOtherLoginType(ctx)) {
                object.put("account", PreferenceUtil.getOpenId(ctx));
            } else {
                object.put("account", PreferenceUtil.getLoginAccount(ctx));
            }

            object.put("timestamp", timestap);
            object.put("signature", secret);
            object.put("lang", LanguageUtils.getLanguageForOss());
            object.put("show_nav", false);
            object.put("phone_type", Build.BRAND);
            object.put("pay_country", Locale.getDefault().getCountry());
            object.put("app_version", Utils.getVersion(ctx));
            object.put("productpage", "oss");
            // oem is added only under this OEM configuration and is absent otherwise.
            if (OEMConf.isGecurity()) {
                object.put("oem", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 并行登录 data为jsonarray
     */
    private String getAiLoginData() {
        // Builds the combined AI login body. The stored product list is a JSON array of TokenInfo,
        // one per product page, and each becomes a separately signed login object under ai_login.
        // A missing or empty stored value makes Gson return null, and the method then returns an
        // empty string instead of a body.
        Gson gson = new Gson();
        String ret = PreferenceUtil.getProductSecrect(ctx, getIP() + "_product_secrect");
        List<MessageMapper.TokenInfo> tokenInfoList = gson.fromJson(ret, new TypeToken<List<MessageMapper.TokenInfo>>() {
        }.getType());
        if (tokenInfoList == null || tokenInfoList.size() == 0) {
            return "";
        } else {
            JSONObject object = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < tokenInfoList.size(); i++) {
                    MessageMapper.TokenInfo tokenInfo = tokenInfoList.get(i);
                    String product_page = tokenInfo.getProduct_page();
                    String service_key = tokenInfo.getService_key();
                    String service_key_seceret = tokenInfo.getService_key_seceret();
                    JSONObject oss = getLoginDataByProduct(product_page, service_key, service_key_seceret);
                    jsonArray.put(oss);
                }
                // If anything in the loop throws, ai_login is never put and the result is an empty
                // JSON object.
                object.put("ai_login", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SLog.e("DHG getLoginData =>" + tokenInfoList.size());
            return object.toString();
        }
    }

    /**
     * Builds one signed login object for a single product page, keyed with that product's own
     * service key and secret. The signature is made as in getLoginData but over the
     * ai_service_login path. Only devices from cidDevs that match the page are listed; an unknown
     * page gives an empty sn_country with the other fields still set.
     */
    private JSONObject getLoginDataByProduct(String product_page, String service_key, String service_key_seceret) {
        String secret = "";
        long stime = System.currentTimeMillis() / 1000;
        final String timestap = String.valueOf(stime);
        final String arr = "/oss/v2/ai_service_login\n" + timestap;
        try {
            byte[] key = service_key_seceret.getBytes("utf-8");
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(arr.getBytes("utf-8"));
            StringBuffer sb = new StringBuffer(rawHmac.length * 2);
            final char[] DIGITS = "0123456789abcdef".toCharArray();
            for (int i = 0; i < rawHmac.length; i++) {
                int k = rawHmac[i];
                sb.append(DIGITS[(k & 0xf0) >>> 4]);
                sb.append(DIGITS[k & 0x0f]);
            }
            String key3 = Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);
            secret = URLEncoder.encode(key3, "UTF-8");
            secret = secret.substring(0, secret.length() - 3);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // Each page has its own test: alexa and oss ask DeviceParamUtil directly, while the
            // others look for a digit string in the message type of the device's os.
            for (String cid : cidDevs.keySet()) {
                OssDev tempOssDev = cidDevs.get(cid);
                if ("alexa".equals(product_page)) {
                    if (DeviceParamUtil.hasAlexa(tempOssDev.os, tempOssDev.cid)) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }
                } else if ("oss".equals(product_page)) {
                    if (DeviceParamUtil.hasOss(tempOssDev.os, tempOssDev.cid)) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }
                } else if ("vd".equals(product_page)) {
                    String message_type = DeviceParamUtil.getMessageType(tempOssDev.os);
                    // vd accepts a message type whose text contains 3 or 4.
                    if (message_type != null && (message_type.contains("3") || message_type.contains("4"))) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }

                } else if ("hsd".equals(product_page)) {
                    String message_type = DeviceParamUtil.getMessageType(tempOssDev.os);
                    // contains is a substring test, so a message type of 12 would also pass this
                    // check for 2.
                    if (message_type != null && message_type.contains("2")) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }

                } else if ("helmet".equals(product_page)) {
                    String message_type = DeviceParamUtil.getMessageType(tempOssDev.os);
                    if (message_type != null && message_type.contains("10")) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }

                } else if ("animal".equals(product_page)) {
                    String message_type = DeviceParamUtil.getMessageType(tempOssDev.os);
                    if (message_type != null && message_type.contains("9")) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }

                } else if ("use_phone".equals(product_page)) {
                    String message_type = DeviceParamUtil.getMessageType(tempOssDev.os);
                    if (message_type != null && message_type.contains("11")) {
                        JSONObject oss = new JSONObject();
                        oss.put("sn", tempOssDev.cid);
                        oss.put("alias", tempOssDev.alias);
                        oss.put("country", tempOssDev.getAreaCode());
                        jsonArray.put(oss);
                    }

                }
            }
            object.put("sn_country", jsonArray);
            // Unlike getLoginData, vid here comes from the _vid_info key, not from _oss_vid.
            object.put("vid", PreferenceUtil.getVidInfo(ctx, getIP() + "_vid_info"));
            object.put("access_token", PreferenceUtil.getSessionId(ctx));
            object.put("service_key", service_key);
            if (PreferenceUtil.getIsOtherLoginType(ctx)) {
                object.put("account", PreferenceUtil.getOpenId(ctx));
            } else {
                object.put("account", PreferenceUtil.getLoginAccount(ctx));
            }

            object.put("timestamp", timestap);
            object.put("signature", secret);
            object.put("lang", LanguageUtils.getLanguageForOss());
            object.put("show_nav", false);
            object.put("phone_type", Build.BRAND);
            object.put("pay_country", Locale.getDefault().getCountry());
            object.put("app_version", Utils.getVersion(ctx));
            // productpage echoes the page this object was built for, where getLoginData sends the
            // fixed value oss.
            object.put("productpage", product_page);
            if (OEMConf.isGecurity()) {
                object.put("oem", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SLog.e("DHG getLoginDataByProduct =>" + product_page);
        return object;
    }

    /**
     * 获取cid的套餐 筛选过
     *
     * @param sn
     * @param callback
     */
    public void getOssStatus(final String sn, final ResultCallback callback) {
        // Queries plan state with the stored vid and account instead of a token. When no final
        // server address is known yet, it first asks RobotAddressV2 for one and calls getState
        // from that callback; the address handed to the callback is not used. The result goes
        // straight to callback and is not stored in ossStatusMap.
        String vid = PreferenceUtil.getOssVid(ctx, getIP() + "_oss_vid");
        String account = PreferenceUtil.getLoginAccount(ctx);
        String finalAdress = RobotAddressV2.get().getFinalAddress();
        Log.i("RobotAddress", "Oss get ossStatuss old 505 ");

        if (TextUtils.isEmpty(finalAdress)) {
            RobotAddressV2.get().requestAddress((adress) -> {
                CloudAPI.getInstance().getState(vid, account, sn, callback);
            });
        } else {
            CloudAPI.getInstance().getState(vid, account, sn, callback);
        }
    }

    /**
     * Token-based plan query. Without a valid token it logs in and calls itself again, so
     * resultCallback2 is reached only when login hands back a non-null token. Successful answers
     * are cached in ossStatusMap before the caller is told.
     */
    public void getOssStatus(final String sn, final ResultCallback2<CloudStatus> resultCallback2) {
        if (!isLogin()) {
            login(new LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken cloudToken) {
                    if (cloudToken != null)
                        getOssStatus(sn, resultCallback2);
                }
            });
        } else {
            String account = PreferenceUtil.getLoginAccount(ctx);
            String finalAdress = RobotAddressV2.get().getFinalAddress();

            Log.i("RobotAddress", "oss getosstatus new");

            if (TextUtils.isEmpty(finalAdress)) {
                RobotAddressV2.get().requestAddress((adress) -> {
                    // cloudToken is read when the address callback runs, not when the query
                    // started.
                    CloudAPI.getInstance().getState(account, sn, cloudToken.token, new ResultCallback2<CloudStatus>() {
                        @Override
                        public void onResult(boolean isSuccess, CloudStatus response, String msg) {
                            if (isSuccess) {
                                ossStatusMap.put(sn, response);
                            }
                            resultCallback2.onResult(isSuccess, response, msg);
                        }
                    });
                });
            } else {
                CloudAPI.getInstance().getState(account, sn, cloudToken.token, new ResultCallback2<CloudStatus>() {
                    @Override
                    public void onResult(boolean isSuccess, CloudStatus response, String msg) {
                        if (isSuccess) {
                            ossStatusMap.put(sn, response);
                        }
                        resultCallback2.onResult(isSuccess, response, msg);
                    }
                });
            }

        }
    }

    /**
     * 免费激活
     */
    public void activityOssStatus(final String sn, final ResultCallback2<String> resultCallback2) {
        // Asks the service to set the device's status to 2. On success it caches a CloudStatus of
        // 2, so isOssNeedPayFromCache treats the device as bought. cloudToken is used without a
        // check, so a login must have set it first.
        String account = PreferenceUtil.getLoginAccount(ctx);
        CloudAPI.getInstance().setOssStatus(account, sn, 2, cloudToken.token, new ResultCallback2<String>() {
            @Override
            public void onResult(boolean isSuccess, String response, String msg) {
                if (isSuccess) {
                    ossStatusMap.put(sn, new CloudStatus(2));//状态为已购买
                }
                resultCallback2.onResult(isSuccess, response, msg);
            }
        });
    }

    /**
     * Returns null when nothing has been cached for sn.
     */
    private CloudStatus getOssStatusBySN(@NotNullable String sn) {
        if (!ossStatusMap.keySet().contains(sn)) {
            return null;
        } else {
            return ossStatusMap.get(sn);
        }
    }

    /**
     * 设备是否需要购买
     */
    public boolean isOssNeedPayFromCache(String sn) {
        // Payment is needed unless a cached status of 2 exists whose expire time, in seconds, is
        // still ahead. With status 2 and expire_time 1000, a now of 999 gives false and a now of
        // 1000 gives true. A device never queried counts as needing payment.
        CloudStatus cloudStatusBySN = getOssStatusBySN(sn);
        if (cloudStatusBySN == null) {//未购买
            return true;
        } else if (cloudStatusBySN.service_status != 2) {//未购买
            return true;
        } else {//判断是否是否过了有效期
            long serviceExpireTime = cloudStatusBySN.expire_time;
            long now = System.currentTimeMillis() / 1000;
            return now >= serviceExpireTime;
        }
    }

    /**
     * Runs the query with the current token, or after login when none is valid. If login hands
     * back null, resultCallback2 is not called.
     */
    public void getActivityList(final ResultCallback2<OssActivityInfo> resultCallback2) {
        if (isLogin()) {
            CloudAPI.getInstance().getActivityList(cloudToken.token, resultCallback2);
        } else {
            login(new LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken cloudToken) {
                    if (cloudToken != null) {
                        CloudAPI.getInstance().getActivityList(cloudToken.token, resultCallback2);
                    }
                }
            });
        }
    }

    /**
     * login
     */
    public void login(final LoginCallback<CloudToken> cb) {
        // Logs in to cloud storage on a pool thread. Calls are serialized on the class lock, which
        // loginAi shares. An exception in the body is logged and cb is not called; cb also stays
        // silent when the region request fails.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Oss.class) {
                    // The check sits inside the lock, so a call that queued behind another login
                    // returns any token that has become valid by then instead of sending a second
                    // request.
                    if (isLogin()) {
                        if (cb != null) {
                            cb.onLogin(cloudToken);
                        }
                        return;
                    }
                    try {
                        SLog.d("DHG run: 等首页列表的数据－－－－－" + getInverterTime());
                        // Waits up to 20 seconds for the first page of device data. On timeout the
                        // return value is ignored and login goes on with whatever devices are
                        // known.
                        DevicePropsManager.getInstance().countDownLatch.await(20, TimeUnit.SECONDS);//第一页的获取数据成功
                        updateCidList();
                        final List<String> cidList = new ArrayList<>();
                        for (final String cid : ossDevs.keySet()) {
                            cidList.add(cid);
                        }

                        // Starts as an empty list, so a missing box counts as no stored regions.
                        List<CountryForOss> all = new ArrayList<CountryForOss>();
                        if (countryForOssBox != null) {
                            all = countryForOssBox.getAll();
                        }
                        //比长度
                        boolean refuseRequest = false;//不用请求
                        // Skips the region request when every current cid already has a stored
                        // region. Cids a and b with stored a, b and c give matched 2, so the
                        // request is skipped; stored a and c give matched 1, so it is sent. With
                        // no devices, matched 0 equals 0 and the request is skipped as well.
                        if (cidList.size() <= all.size()) {
                            int matched = 0;
                            for (CountryForOss countryForOss : all) {
                                if (cidList.contains(countryForOss.cid)) {
                                    matched++;
                                }
                            }
                            if (matched == cidList.size()) {
                                refuseRequest = true;
                            }
                        }

                        SLog.d("DHG run: 是否需要请求country　：" + (!refuseRequest) + " " + getInverterTime());
                        if (!refuseRequest) {
                            // Request code 3 carries the cid list packed with msgpack; the reply
                            // is unpacked into a map from cid to region number.
                            DPManager.get()
                                    .getTargetObservable(DPManager.get().sendUniversalMsg("", 3, MsgPackUtils.pack(cidList)))
                                    .map(new Function<DP.MHeader, String>() {
                                        @Override
                                        public String apply(DP.MHeader header) throws Exception {
                                            SLog.d("DHG run: 拿到country : " + getInverterTime());
                                            UniversalMsg.Respone respone = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                                            MessagePack messagePack = new MessagePack();
                                            Map<String, Integer> result = messagePack.createBufferUnpacker(respone.rsp)
                                                    .read(Templates.tMap(Templates.TString, Templates.TInteger));
                                            // A null map still leads to a login, just without new
                                            // regions.
                                            if (result == null) {//指令失败
                                                return getLoginData();
                                            } else {
                                                for (String cid : ossDevs.keySet()) {
                                                    if (result.containsKey(cid)) {
                                                        // Only cids found both in the reply and in ossDevs
                                                        // get a region, and setOssType is called once for
                                                        // each of them.
                                                        ossDevs.get(cid).setRegion(result.get(cid));
                                                        int oss_type = result.get(cid);
                                                        SLog.d("Oss login Region:" + oss_type);
                                                        OssHelper.setOssType(oss_type);
                                                        if (countryForOssBox != null) {
                                                            // A row is written only when none exists for this
                                                            // cid, so an older stored region is not replaced by
                                                            // a newer answer.
                                                            if (countryForOssBox.query().equal(CountryForOss_.cid, cid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().find().isEmpty()) {
                                                                countryForOssBox.put(new CountryForOss(cid, result.get(cid)));
                                                            }
                                                        }
                                                    }
                                                }
                                                return getLoginData();//指令成功
                                            }
                                        }
                                    })
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String loginData) throws Exception {
                                            SLog.d("DHG run: 开始登录" + getInverterTime());
                                            // Runs after the map step, so the login body is built
                                            // only once the regions have been applied.
                                            CloudAPI.getInstance().login(loginData, cb);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            // A failed region request ends here: no login is
                                            // attempted and cb is not called.
                                            SLog.d("get country error:" + throwable.toString());
                                        }
                                    });
                        } else {
                            // Cached path: applies each stored region to its device, skipping
                            // stored cids that are no longer in ossDevs, then logs in at once.
                            for (CountryForOss countryForOss : all) {
                                OssDev dev = ossDevs.get(countryForOss.cid);
                                if (dev == null) {
                                    continue;
                                }

                                dev.setRegion(countryForOss.region.intValue());
                                int oss_type = countryForOss.region.intValue();
                                SLog.d("Oss login Region" + oss_type);
                                OssHelper.setOssType(oss_type);

                            }
                            CloudAPI.getInstance().login(getLoginData(), cb);
                        }
                    } catch (Exception e) {
                        SLog.d("oss Login error :" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * login
     */
    public void loginAi(final LoginCallback<CloudToken> cb) {
        // Logs in to the AI services with the same flow as login, but uses cidDevs and
        // getAiLoginData and hands the body to loginAiService. Unlike login, it does not first
        // check for a valid AI token, so every call runs the whole sequence.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Oss.class) {
                    try {
                        SLog.d("login Ai begin---------" + getInverterTime());
                        DevicePropsManager.getInstance().countDownLatch.await(20, TimeUnit.SECONDS);//第一页的获取数据成功
                        // Fills cidDevs, which getLoginDataByProduct later filters per product
                        // page.
                        updateCidDevList();
                        final List<String> cidList = new ArrayList<>();
                        for (final String cid : cidDevs.keySet()) {
                            cidList.add(cid);
                        }
                        List<CountryForOss> all = new ArrayList<CountryForOss>();
                        if (countryForOssBox != null) {
                            all = countryForOssBox.getAll();
                        }
                        //比长度
                        boolean refuseRequest = false;//不用请求
                        if (cidList.size() <= all.size()) {
                            int matched = 0;
                            for (CountryForOss countryForOss : all) {
                                if (cidList.contains(countryForOss.cid)) {
                                    matched++;
                                }
                            }
                            if (matched == cidList.size()) {
                                refuseRequest = true;
                            }
                        }

                        SLog.d("DHG run: ailogin是否需要请求country　：" + (!refuseRequest) + " " + getInverterTime());
                        if (!refuseRequest) {
                            // The same region request as in login, but applied to cidDevs. The
                            // stored rows are shared with the cloud-storage login, so regions
                            // fetched here also let a later login skip its request.
                            DPManager.get()
                                    .getTargetObservable(DPManager.get().sendUniversalMsg("", 3, MsgPackUtils.pack(cidList)))
                                    .map(new Function<DP.MHeader, String>() {
                                        @Override
                                        public String apply(DP.MHeader header) throws Exception {
                                            SLog.d("DHG ailogin run: 拿到country : " + getInverterTime());
                                            UniversalMsg.Respone respone = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                                            MessagePack messagePack = new MessagePack();
                                            Map<String, Integer> result = messagePack.createBufferUnpacker(respone.rsp)
                                                    .read(Templates.tMap(Templates.TString, Templates.TInteger));
                                            if (result == null) {//指令失败
                                                return getAiLoginData();
                                            } else {
                                                for (String cid : cidDevs.keySet()) {
                                                    if (result.containsKey(cid)) {
                                                        cidDevs.get(cid).setRegion(result.get(cid));
                                                        int oss_type = result.get(cid);
                                                        SLog.d("Oss ailogin Region:" + oss_type);
                                                        OssHelper.setOssType(oss_type);
                                                        if (countryForOssBox != null) {
                                                            if (countryForOssBox.query().equal(CountryForOss_.cid, cid, QueryBuilder.StringOrder.CASE_SENSITIVE).build().find().isEmpty()) {
                                                                countryForOssBox.put(new CountryForOss(cid, result.get(cid)));
                                                            }
                                                        }
                                                    }
                                                }
                                                return getAiLoginData();//指令成功
                                            }
                                        }
                                    })
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String loginData) throws Exception {
                                            SLog.d("DHG run: ailogin开始登录" + getInverterTime());
                                            CloudAPI.getInstance().loginAiService(loginData, cb);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            SLog.d("get country ailogin error:" + throwable.toString());
                                        }
                                    });
                        } else {
                            for (CountryForOss countryForOss : all) {
                                OssDev dev = cidDevs.get(countryForOss.cid);
                                if (dev == null) {
                                    continue;
                                }

                                dev.setRegion(countryForOss.region.intValue());
                                int oss_type = countryForOss.region.intValue();
                                SLog.d(" ai login  Region" + oss_type);
                                OssHelper.setOssType(oss_type);

                            }
                            // When no products are stored, getAiLoginData returns an empty string,
                            // and that empty body is what loginAiService receives.
                            CloudAPI.getInstance().loginAiService(getAiLoginData(), cb);
                        }
                    } catch (Exception e) {
                        SLog.d("ai Login error :" + e.toString());
                    }

                }
            }
        });
    }

    /**
     * Requests the vid, key and secret only when any one of the three is empty for the current
     * domain. The subscriber then stores all three under that domain's keys. A failed request is
     * logged and nothing is stored.
     */
    private void getVidInfo() {
        try {
            String domain = getIP();
            String vid = PreferenceUtil.getOssVid(ctx, domain + "_oss_vid");
            String key = PreferenceUtil.getOssKey(ctx, domain + "_oss_key");
            String se = PreferenceUtil.getOssSecret(ctx, domain + "_oss_secret");

            // Empty strings mark values never fetched for this domain.
            if ("".equals(vid) || "".equals(key) || "".equals(se)) {
                DPManager.get()
                        .getTargetObservable(DPManager.get().sendUniversalMsg("", 2, MsgPackUtils.pack("0001")))
                        .subscribe(new Consumer<DP.MHeader>() {
                            @Override
                            public void accept(DP.MHeader header) throws Exception {
                                UniversalMsg.Respone respone = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                                VidInfoRsp rsp = MsgPackUtils.unpack(respone.rsp, VidInfoRsp.class);
                                // getIP is read again here, so the keys use the domain that is
                                // current when the reply arrives.
                                PreferenceUtil.setOssVid(ctx, getIP() + "_oss_vid", rsp.vid);
                                PreferenceUtil.setOssKey(ctx, getIP() + "_oss_key", rsp.key);
                                PreferenceUtil.setOssSecret(ctx, getIP() + "_oss_secret", rsp.seceret);
                                SLog.i(rsp.vid + " " + rsp.key);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                SLog.d("get vid info error:" + throwable.toString());
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final String action = "ossLogin.broadcast.action";

    /**
     * push点击流程
     *
     * @param base64Str
     * @param type
     */
    public void setClick(String base64Str, String type) {
        // Adds base64Str to the JSON array of clicks kept in preferences if it is not there yet,
        // and writes the array back only when type is set. With a stored ["x"], base64Str y and
        // type set, the stored value becomes ["x","y"], and a second call with y leaves it
        // unchanged. If the stored text fails to parse, the empty array created first is what gets
        // written.
        String clicks = PreferenceUtil.getClickInSet(ctx);
        if ("".equals(clicks)) {
            clicks = "[]";
        }

        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = new JSONArray(clicks);
            boolean exit = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i).equals(base64Str)) {
                    exit = true;
                }
            }

            if (!exit) {
                jsonArray.put(base64Str);
            }

        } catch (Exception e) {
            SLog.e(e.getMessage());
        }
        if ("set".equals(type)) {
            PreferenceUtil.setClickInSet(ctx, jsonArray.toString());
        }

    }


    /**
     * 获取时间差
     */
    public long getInverterTime() {
        // The first call records the current time and returns it as an absolute epoch value. Later
        // calls return the milliseconds elapsed since then, so only later values are differences.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return startTime;
        }
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Non-static inner holder for four token strings, so creating one needs an Oss instance.
     */
    public class Tokens {
        String oss;
        String alexa;
        String vd;
        String hsd;

        public String getAlexa() {
            return alexa;
        }

        public void setAlexa(String alexa) {
            this.alexa = alexa;
        }

        public String getHsd() {
            return hsd;
        }

        public void setHsd(String hsd) {
            this.hsd = hsd;
        }

        public String getOss() {
            return oss;
        }

        public void setOss(String oss) {
            this.oss = oss;
        }

        public String getVd() {
            return vd;
        }

        public void setVd(String vd) {
            this.vd = vd;
        }
    }

    /**
     * Pairs an index with a flag, and sorts in descending index order.
     */
    public static class VideoDay implements Comparable<VideoDay> {
        public int index;
        public boolean exist;

        @Override
        public int compareTo(VideoDay videoDay) {
            // The arguments are swapped to sort in descending order: for indexes 3 and 5, the 5
            // comes first.
            return Integer.compare(videoDay.index, this.index);
        }

        @Override
        public String toString() {
            return "VideoDay{" +
                    "index=" + index +
                    ", exist=" + exist +
                    '}';
        }
    }
}
