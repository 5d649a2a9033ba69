/*
 * Keeps one object storage client and one set of credentials per region type, and uses them to
 * build signed download URLs and to upload files. A static listener, registered when the class is
 * first initialised, reacts to pushed messages. A config list fills pushOSSConfigs, creates an
 * OSSClient per type and sends a credentials request. A credentials reply is stored in stsMap and
 * installs a token provider on that type's client. All three SparseArrays are keyed by region
 * type, so signing and uploading for a type work only after its config has arrived.
 */
package com.talririo.smartcall.oss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.ClientPushOSSConfig;
import com.talririo.smartcall.entity.msg.ClientGetAWSCredentialsReq;
import com.talririo.smartcall.entity.msg.ClientGetAWSCredentialsRsp;
import com.talririo.smartcall.entity.msg.ClientPushOSSConfigRsp;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.google.gson.Gson;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.type.Value;

public class OssHelper {
    private static final String TAG = OssHelper.class.getName();
    /**
     * URL lifetime passed to presignConstrainedObjectURL, in seconds: 3 * 60 * 60 = 10800, so
     * three hours.
     */
    private static final long OSS_EXPIRED_TIME = 3 * 60 * 60;
    /**
     * Type of the first config in the latest pushed list, or the device type when set from a
     * bucket; the one-argument putFileToCloud uploads here. It is 0 until either
     * initBucketAndGetSts runs.
     */
    private static int primaryRegionType;
    /**
     * Set only by the list variant of initBucketAndGetSts, to the bucket whose config type equals
     * getOssType().
     */
    public static String currentBucket;
    /**
     * 设备ossType
     */
    private static int currentRegionType;
    //核心map
    private static SparseArray<ClientPushOSSConfig> pushOSSConfigs = new SparseArray<>();
    /**
     * Holds OSSClient instances, not providers, with at most one per region type; entries are
     * added only by initOssClient and never replaced.
     */
    private static SparseArray<OSSClient> ossCredentialProviderMap = new SparseArray<>();
    /**
     * Latest credentials reply per region type, read lazily by the provider installed in
     * updateOssCredentialProvider.
     */
    private static SparseArray<ClientGetAWSCredentialsRsp> stsMap = new SparseArray<>();
    /**
     * Dispatches on msgId and casts the payload to the type each branch expects: 16307 to a
     * credentials reply, 129 to a config list, and 20261 to a universal response, of which only
     * typeID 26 is handled.
     */
    private static AppMsgManager.MsgpackNotificationListener sMsgpackNotificationListener = notification -> {

        // Notifications rejected by isSafe are dropped before any cast.
        if (!MsgpackNotificationHelper.isSafe(notification)) return;
        int msgId = notification.msgId();
        if (msgId == 16307) {
            initSts((ClientGetAWSCredentialsRsp) notification.getNotification());
        } else if (msgId == 129) {
            initBucketAndGetSts((ClientPushOSSConfigRsp) notification.getNotification());
        } else if (msgId == 20261) {
            UniversalMsg.Respone respone = (UniversalMsg.Respone) notification.getNotification();
            if (respone.typeID == 26) {
                handleVidMsg(respone);
            }
        }
    };

    private OssHelper() {
    }

    /**
     * Reads the first array element as the vid and stores it under the server IP plus "_vid_info".
     * It then lets TokenInfo.unpack collect entries from the same value; when any exist, it stores
     * them as a JSON list and calls loginAi. Any exception is printed and swallowed.
     */
    private static void handleVidMsg(UniversalMsg.Respone notification) {
        try {
            final Context context = ContextUtils.getContext();
            if (notification.rsp == null) return;
            Value unpack = MsgPackUtils.unpackValue(notification.rsp);
            if (unpack == null) return;
            // Requires a non-empty array with a non-null first element, since get(0) below is read
            // without further checks.
            if (!unpack.isArrayValue() || unpack.asArrayValue().size() <= 0 || unpack.asArrayValue().get(0) == null)
                return;
            String vid = unpack.asArrayValue().get(0).asRawValue().getString();
            // The vid is saved before token parsing, so it stays stored even if the parsing below
            // throws.
            PreferenceUtil.setVidInfo(context, Oss.getIP() + "_vid_info", vid);
            MessageMapper.TokenInfo tokenInfo = new MessageMapper.TokenInfo();
            List<MessageMapper.TokenInfo> tokenInfos = new ArrayList<>();
            tokenInfo.unpack(unpack, tokenInfos);
            if (tokenInfos.size() > 0) {
                String productSecretStr = new Gson().toJson(tokenInfos);
                PreferenceUtil.setProductSecrect(context, Oss.getIP() + "_product_secrect", productSecretStr);
                Oss.get().loginAi(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends universal request type 26 with the packed string "0001". The reply comes back as msgId
     * 20261 / typeID 26 and is handled by handleVidMsg.
     */
    public static void getVidInfo(Context context) {

        UniversalMsg.Request request = new UniversalMsg.Request(26, MsgPackUtils.packNoThrow("0001"));
        byte[] pack = MsgPackUtils.packNoThrow(request);
        // When packing yields null, nothing is sent and only a log line is written.
        if (pack != null) {
            Log.e("dhg", "getVidInfo started");
            MyApp.wsRequest(pack);
        } else {
            Log.e("dhg", "getVidInfo error,pack bytes is null!");
        }
    }

    static {
        // Static initialisers run in textual order, so the listener above is already assigned
        // here. Messages are only handled once something has touched OssHelper.
        AppMsgManager.getInstance().addListener(sMsgpackNotificationListener);
    }

    /**
     * Shared provider given to every OSSClient at creation; each per-region provider copies its
     * token into it.
     */
    private static OssCredentialProvider emptyProvider = new OssCredentialProvider();

    public static void loadFileFromCloud(String filePath) {

    }

    public static void ensureLoaded() {

    }


    /**
     * Synchronized on the class, as is initOssClient. The pool tasks therefore block until this
     * loop ends, and they see every config put into the map. Example: types [2, 1] with
     * getOssType() == 1 give primaryRegionType 2 and currentBucket set to type 1's bucket.
     */
    public synchronized static void initBucketAndGetSts(ClientPushOSSConfigRsp rsp) {
        SLog.e("configs size:" + rsp);
        if (rsp == null || rsp.ossConfigs == null || rsp.ossConfigs.size() == 0) {
            return;
        }
        primaryRegionType = rsp.ossConfigs.get(0).type;
        for (ClientPushOSSConfig ossConfig : rsp.ossConfigs) {
            if (getOssType() == ossConfig.type) {
                currentBucket = ossConfig.bucket;
            }
            // A repeated type overwrites the stored config, but an existing client keeps its old
            // hostname because initOssClient never replaces a client.
            pushOSSConfigs.put(ossConfig.type, ossConfig);
            ThreadPoolUtils.execute(() -> {
                OssHelper.initOssClient(ossConfig.type);
                ClientGetAWSCredentialsReq req = new ClientGetAWSCredentialsReq(ossConfig.type);
                SLog.i("server ossConfig.type" + ossConfig.type + "seq is:" + req.seq);
                JniPlay.SendBytes(req.toByte());
            });
        }
    }

    /**
     * Builds a one-entry config from just a bucket and the device type. The client is created and
     * credentials are requested exactly as in the list variant.
     */
    public synchronized static void initBucketAndGetSts(String bucket) {
        SLog.e("current bucket:" + bucket);
        if (bucket == null || bucket.isEmpty()) return;
        primaryRegionType = getOssType();
        ClientPushOSSConfig ossConfig = new ClientPushOSSConfig();
        ossConfig.bucket = bucket;
        ossConfig.type = getOssType();
        pushOSSConfigs.put(ossConfig.type, ossConfig);
        ThreadPoolUtils.execute(() -> {
            OssHelper.initOssClient(ossConfig.type);
            ClientGetAWSCredentialsReq req = new ClientGetAWSCredentialsReq(ossConfig.type);
            SLog.i("bind success server ossConfig.type" + ossConfig.type + "seq is:" + req.seq);
            JniPlay.SendBytes(req.toByte());
        });
    }


    /**
     * Stores the reply first, because the provider reads stsMap lazily. If no client exists yet,
     * the update step does nothing, and the client created just after keeps only emptyProvider
     * until a later reply arrives.
     */
    public synchronized static void initSts(ClientGetAWSCredentialsRsp rsp) {
        //sts变化
        stsMap.put(rsp.regionType, rsp);
        updateOssCredentialProvider(rsp.regionType);
        OssHelper.initOssClient(rsp.regionType);
        SLog.i("initSts sts.regionType" + rsp.regionType + "sts seq is:" + rsp.seq);
    }


    /**
     * Replaces the client's provider with a fresh one, so each credentials reply starts with no
     * cached token and no request in flight.
     */
    private synchronized static void updateOssCredentialProvider(final int regionType) {
        synchronized (ossCredentialProviderMap) {
            OSSClient ossClient = ossCredentialProviderMap.get(regionType);
            SLog.i("federationToken ossClient is" + ossClient);
            //代表此设备未初始化，返回
            if (ossClient == null)
                return;
            ossClient.updateCredentialProvider(new OSSFederationCredentialProvider() {
                // The first call builds the token from stsMap. Later calls return the cached token
                // and, once per provider, ask for new credentials. The reply goes through initSts,
                // which installs a new provider holding the new token.
                private OSSFederationToken federationToken = null;
                private boolean isUpdating = false;

                @Override
                public OSSFederationToken getFederationToken() throws ClientException {
                    if (federationToken == null) {
                        ClientGetAWSCredentialsRsp sts = stsMap.get(regionType);
                        if (sts != null) {
                            federationToken = new OSSFederationToken(sts.accessKeyId,
                                    sts.secretAccessKey, sts.sessionToken, sts.expiration);
                            SLog.i(" new federationToken + 获取的seq is:" + sts.seq);
                        }
                    } else if (!isUpdating) {
                        isUpdating = true;
                        ThreadPoolUtils.execute(() -> {
                            ClientGetAWSCredentialsReq req = new ClientGetAWSCredentialsReq(regionType);
                            JniPlay.SendBytes(req.toByte());
                        });
                        SLog.i(" request new token federationToken");
                    }
                    // Shares the current token with emptyProvider, the provider every client was
                    // created with.
                    if (federationToken != null) {
                        /**-----------------------更新emptyProvider中的federationToken--------------*/
                        emptyProvider.setFederationToken(federationToken);
                        SLog.i(" emptyProvider set  federationToken");
                    }
                    // This is null while no credentials have arrived for the region.
                    return federationToken;
                }
            });
        }
    }

    /**
     * 初始化ossClient
     *
     * @param regionType regionType
     */
    private synchronized static void initOssClient(int regionType) {
        // Creates a client only when none exists and a config is known, using the config hostname
        // as the endpoint.
        OSSClient ossClient = ossCredentialProviderMap.get(regionType);
        ClientPushOSSConfig pushOSSConfig = pushOSSConfigs.get(regionType);
        if (ossClient == null && pushOSSConfig != null) {
            ossClient = new OSSClient(ContextUtils.getContext(), pushOSSConfig.hostname, emptyProvider);
            ossCredentialProviderMap.put(regionType, ossClient);
        }
    }

    /**
     * Returns a presigned URL for bucket and key. It returns the same fixed fallback string when
     * there is no client, bucket or key, or when signing throws.
     */
    public static String signer(int regionType, String objectKey) {
        OSSClient ossClient = ossCredentialProviderMap.get(regionType);
        ClientPushOSSConfig pushOSSConfig = pushOSSConfigs.get(regionType);
        if (ossClient == null || TextUtils.isEmpty(pushOSSConfig.bucket) || TextUtils.isEmpty(objectKey)) {
            SLog.d("无法签名,regionType is:" + regionType + ",objectKey is:" + objectKey);
            return "http://www.vendor.example";
        }

        try {
            // Strips one leading slash: "/a/b.jpg" becomes "a/b.jpg", while "/" becomes empty and
            // takes the fallback below.
            if (objectKey.startsWith(("/"))) objectKey = objectKey.substring(1);
            if (TextUtils.isEmpty(objectKey)) {
                SLog.e("无法签名,regionType is:" + regionType + ",objectKey is:" + objectKey);
                return "http://www.vendor.example";
            }
            return ossClient.presignConstrainedObjectURL(pushOSSConfig.bucket, objectKey, OSS_EXPIRED_TIME);

        } catch (Exception e) {
            SLog.e("face ｏｓｓ签名失败，objectKey:" + objectKey);
            SLog.e("face ｏｓｓ签名失败，exception:" + e.getCause());
            e.printStackTrace();
            return "http://www.vendor.example";
        }
    }

    public static boolean isAbsoluteUri(String url) {
        return Uri.parse(url).isAbsolute();
    }

    /**
     * Region -1 with an absolute URL is used as is. Everything else is treated as an object key
     * and signed, so -1 with a relative key ends in signer's fallback string.
     */
    public static GlideUrl applySinger(int region, String url) {
        //无效的regionType,但是url是正确的
        if (region == -1 && isAbsoluteUri(url)) {
            return new StringKeyGlideUrl(url);
        }
        return new ObjectKeyGlideUrl(region, url);
    }

    /**
     * The signed URL carries its own expiry and signature, so the cache key uses region and key
     * instead. For example, region 2 with "a.jpg" gives "2a.jpg".
     */
    private static class ObjectKeyGlideUrl extends GlideUrl {
        private int regionType;
        private String objectKey;

        ObjectKeyGlideUrl(int regionType, String objectKey) {
            // Signing happens in the constructor, so every new instance signs again.
            super(signer(regionType, objectKey));
            this.regionType = regionType;
            this.objectKey = objectKey;
        }

        @Override
        public String getCacheKey() {
            return regionType + objectKey;
        }
    }

    private static class StringKeyGlideUrl extends GlideUrl {
        private String objectKey;

        public StringKeyGlideUrl(String url) {
            super(url);
            String pathSegment = Uri.parse(url).getPath();
            objectKey = TextUtils.isEmpty(pathSegment) ? url : pathSegment;
        }

        @Override
        public String getCacheKey() {
            return "STRING-KEY-" + objectKey;
        }
    }

    public static String getServerAddress() {
        return PreferenceUtil.getIP(ContextUtils.getContext());
    }

    public static String modifyUrl(String oldUrl) {
        int findIndex = oldUrl.indexOf(".jpg?");
        String cacheUrl = "";
        if (findIndex != -1) {
            cacheUrl = oldUrl.substring(0, findIndex + 4);
        }
        Log.i(TAG, "after deleteAppend:" + cacheUrl);
        return cacheUrl;
    }

    /**
     * Uploads into the primary region's bucket. With no client or config, onFailure is called at
     * once on the caller's thread with a null request; otherwise the upload runs asynchronously.
     */
    public static void putFileToCloud(String objectKey, String filePath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallBack) {

        OSSClient ossClient = ossCredentialProviderMap.get(OssHelper.getPrimaryRegionType());
        ClientPushOSSConfig config = pushOSSConfigs.get(OssHelper.getPrimaryRegionType());

        if (ossClient == null || config == null) {
            completedCallBack.onFailure(null, new ClientException(), null);
            return;
        }
        PutObjectRequest putFile = new PutObjectRequest(config.bucket, objectKey, filePath);
        ossClient.asyncPutObject(putFile, completedCallBack);
    }


    /**
     * Same as the primary-region upload, but for an explicit region type.
     */
    public static void putFileToCloud(int regionType, String objectKey, String filePath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallBack) {

        OSSClient ossClient = ossCredentialProviderMap.get(regionType);
        ClientPushOSSConfig config = pushOSSConfigs.get(regionType);

        if (ossClient == null || config == null) {
            completedCallBack.onFailure(null, new ClientException(), null);
            return;
        }
        PutObjectRequest putFile = new PutObjectRequest(config.bucket, objectKey, filePath);
        ossClient.asyncPutObject(putFile, completedCallBack);
    }

    public static int getPrimaryRegionType() {
        return primaryRegionType;
    }


    /**
     * Device region type from setOssType; it is 0 until set.
     */
    public static int getOssType() {
        return currentRegionType;
    }

    public static void setOssType(int ossType) {
        currentRegionType = ossType;
    }
}
