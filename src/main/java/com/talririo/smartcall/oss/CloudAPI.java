/*
 * Wraps the HTTP access to the cloud storage service. A lazily created singleton builds an OkHttp
 * client and a Retrofit service against the address RobotAddressV2 reports at that moment. Its
 * methods turn service calls into RxJava streams or main-thread callbacks. A cookie jar shares a
 * language cookie and the latest session cookie across all requests, and an interceptor copies any
 * session Set-Cookie header into Oss. When a login call fails, the code moves RobotAddressV2 to
 * its next address, rebuilds everything with init, and retries until no address remains. It also
 * downloads URLs to streams or files and uploads files through OssHelper.
 */
package com.talririo.smartcall.oss;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talririo.smartcall.entity.OssActivityInfo;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.utils.LanguageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudAPI {
    /**
     * Replaced by each init call, so it targets the address that was current at the last init.
     */
    private Retrofit retrofit;
    private static final String TAG = "CloudAPI";
    private OkHttpClient client;
    /**
     * The Retrofit proxy that every request method calls. Because init replaces it, calls made
     * after a retry's init go to the new address.
     */
    private CyCloudService cloudService;

    /**
     * The cookies sent with every request. saveFromResponse rewrites the list and loadForRequest
     * reads it, and both are synchronized on the cookie jar. These fields belong to CloudAPI, not
     * to the jar, so they survive init rebuilding the client.
     */
    private List<Cookie> cookiesLocal = new ArrayList<>();
    /**
     * Built once, on the first request, from the language setting and that request's host. Later
     * requests, and clients rebuilt by init, reuse the same cookie.
     */
    private Cookie lang = null;
    /**
     * Kept across responses. A response that sets no session cookie leaves the older one in the
     * list.
     */
    private Cookie sessionId = null;

    /**
     * Private, so the only instance comes from Holder, and the client is built on first use.
     */
    private CloudAPI() {
        init();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, only when
     * getInstance first runs. Class initialization makes that creation happen once, even across
     * threads.
     */
    private static class Holder {
        public static CloudAPI instance = new CloudAPI();
    }

    public static CloudAPI getInstance() {
        return Holder.instance;
    }

    /**
     * Public so that the login retries can rebuild the client after RobotAddressV2 moves to
     * another address. Each call replaces client, retrofit and cloudService, but keeps the cookie
     * fields.
     */
    public void init() {
        if (client != null) {
            client = null;
        }
        // Interceptors run in the order they are added, so the session-capturing interceptor wraps
        // the logging one. Connections time out after 30 s and reads after 20 s.
        client = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform default verifier, so host names are checked
                        // the way HttpsURLConnection checks them.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        List<String> cookies = response.headers().values("Set-Cookie");
                        Log.d(TAG, "intercept: cookies" + cookies.toString());
                        // The whole header text, including its attributes, goes into
                        // Oss.sessionStr. If several headers contain the session name, the last
                        // one wins.
                        for (String cookie: cookies) {
                            if (cookie.contains("beegosessionID")) {
                                Oss.getInstance().sessionStr = cookie;
                            }
                        }
                        return response;
                    }
                })
                .cookieJar(new CookieJar() {
                    @Override
                    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // An empty or null cookie list leaves the stored cookies untouched, so the
                        // session survives responses that set nothing.
                        if (cookies == null || cookies.size() == 0) {
                            return;
                        }
                        // Rebuilds the list from scratch: lang first, then this response's
                        // cookies, then the session. Cookies not repeated in this response are
                        // dropped. Example: the list [lang, a, sess] followed by a response
                        // setting only b becomes [lang, b, sess].
                        cookiesLocal.clear();
                        if (lang != null) {
                            cookiesLocal.add(lang);
                        }
                        for (Cookie cookie: cookies) {
                            if (cookie.name().contains("beegosessionID")) {
                                sessionId = cookie;
                            } else {
                                cookiesLocal.add(cookie);
                            }
                        }
                        // Added once and last, even if the response set several session cookies,
                        // because sessionId holds only the final match.
                        if (sessionId != null) {
                            cookiesLocal.add(sessionId);
                        }
                    }

                    @Override
                    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                        // The domain comes from the first request's host, but the list is returned
                        // without filtering by url, so requests to other hosts send the same
                        // cookie.
                        if (lang == null) {
                            lang = new Cookie.Builder()
                                    .name("lang")
                                    .value(LanguageUtils.getLanguageForOss())
                                    .domain(url.host())
                                    .path("/")
                                    .httpOnly()
                                    .build();
                            cookiesLocal.add(lang);
                        }
                        // a copy: another request's response may replace the list while this one sends it
                        return new ArrayList<>(cookiesLocal);
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(getHttpLogInterceptor())
                .build();
        // Retrofit requires the base URL to end with a slash, hence the appended "/".
        String url = RobotAddressV2.get().getFinalAddress();
        Log.i("RobotAddress", "cloudapi get "+url);
        ignoreSSLCheck(client);
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        cloudService = retrofit.create(CyCloudService.class);
    }

    private void ignoreSSLCheck(OkHttpClient httpClient) {
        Log.e(TAG, "ignoreSSLCheck()");
        try {
            SSLContext context = SSLContext.getInstance("SSL");//TLS,SSL
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
        }
        HostnameVerifier verifier = (hostname, session) -> true;
    }

    /**
     * Returns the client from the last init. A caller that holds on to it keeps the old address
     * after a retry rebuilds the client.
     */
    public OkHttpClient getClient() {
        return client;
    }

    private HttpLoggingInterceptor getHttpLogInterceptor() {
        // Logs the full headers and bodies of every request and response at INFO level under the
        // tag okhttp.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("okhttp");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        return loggingInterceptor;
    }

    /**
     * Posts the pairs as a form body. As a side effect it stores the returned data in
     * Oss.get().cloudInfo, then emits snCountry followed by oldSnCountry as one list. A null list
     * is skipped, so if both are null the result is empty. A null result or null data fails the
     * stream with IllegalArgumentException. The mapping runs on an io thread and results arrive on
     * the main thread.
     */
    public Observable<ArrayList<SnCountry>> getCloudInofRx(ArrayList<Pair<String,String>> param) {
        return cloudService.getCloudInofRx(getFormRB(param))
                .subscribeOn(Schedulers.io())
                .map(cloudInfoResult -> {
                    if (cloudInfoResult == null || cloudInfoResult.data == null) {
                        throw new IllegalArgumentException("云存储信息data数据为空");
                    }
                    Oss.get().cloudInfo = cloudInfoResult.data;
                    ArrayList<SnCountry> resultCountry = new ArrayList<>();
                    if(Oss.get().cloudInfo.snCountry != null){
                        resultCountry.addAll(Oss.get().cloudInfo.snCountry);
                    }
                    if(Oss.get().cloudInfo.oldSnCountry != null){
                        resultCountry.addAll(Oss.get().cloudInfo.oldSnCountry);
                    }
                    return resultCountry;
                }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Unlike most methods here, it does not switch to the main thread, so subscribers get results
     * on an io thread. If no result arrives within 30 seconds, the stream fails with a
     * TimeoutException.
     */
    public Observable<ApiResult<List<Oss.VideoDay>>> getVideoDasRx(
            String cid,
            String account,
            String token,
            long begin,
            long end) {
        return cloudService.getVideoDasRx(cid, account, token, begin, end)
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Subscribes at once and reports on the main thread: valid() of the result on success, false
     * on any error. Disposing the returned Disposable stops the listener from being called.
     */
    public Disposable delectSelectVideo(String cid, String account, String token, long begin, long end, OperatorListener operatorListener) {
        return cloudService.delectSelectVideo(cid, account, token, begin, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    SLog.i("del cloud video ...  " + objectApiResult.toString());
                    if (operatorListener != null) {
                        operatorListener.operatorResult(objectApiResult.valid());
                    }
                }, throwable -> {
                    if (operatorListener != null) {
                        operatorListener.operatorResult(false);
                    }
                });
    }

    public Observable<String> getPlayListByDate(String cid, String account, String token, long begin, long end, int showItemNum) {
        // Emits data only when ret is 0 and data is non-null. Otherwise it logs msg and fails the
        // stream. Results stay on the io thread.
        return cloudService.getPlayListByDate(cid, account, token, begin, end, showItemNum)
                .subscribeOn(Schedulers.io())
                .map(cloudTempResult -> {
                    if (cloudTempResult.ret == 0 && cloudTempResult.data != null) {
                        return cloudTempResult.data;
                    } else {
                        SLog.e(cloudTempResult.msg);
                        throw new NullPointerException("获取下载地址失败 msg:" + cloudTempResult.msg);
                    }
                });
    }

    /**
     * Applies the same checks as the range overload, but takes a type and one timestamp, and fails
     * with RuntimeException rather than NullPointerException.
     */
    public Observable<String> getPlayListByDate(
            String markedCid,
            String sdCardAccount,
            String type,
            long timeStamp,
            int showItemNum) {
        return cloudService.getPlayListByDate(markedCid, sdCardAccount, type, timeStamp, showItemNum)
                .subscribeOn(Schedulers.io())
                .map(cloudTempResult -> {
                    if (cloudTempResult.ret == 0 && cloudTempResult.data != null) {
                        return cloudTempResult.data;
                    } else {
                        SLog.e(cloudTempResult.msg);
                        throw new RuntimeException("获取下载地址失败 msg:" + cloudTempResult.msg);
                    }
                });
    }

    public Observable<ResponseBody> downByUrl(String url) {
        // The body is not read here, and no thread switch follows the io subscription. The
        // subscriber reads the bytes itself.
        return cloudService.download(url).subscribeOn(Schedulers.io());
    }

    /**
     * 获取oss功能启用状态
     */
    @Deprecated()
    public void getState(String chanId, String account, String token, Oss.ResultCallback callback) {
        // A null or empty status reaches the callback as null. On error the callback gets the
        // throwable's toString() text in the same parameter that carries a status.
        cloudService.getState(chanId, account, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                            if (TextUtils.isEmpty(status)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(status);
                                }
                            }
                        }
                        , throwable -> {
                            if (callback != null) {
                                callback.onResult(throwable.toString());
                            }
                        });
    }

    /**
     * 获取oss功能启用状态
     */
    public void getState(String chanId, String account, String token, Oss.ResultCallback2<CloudStatus> callback) {
        // ret 0 gives (true, data, null), any other ret gives (false, null, msg), and a transport
        // error gives (false, null, the exception message).
        cloudService.getOssOpenStatus(chanId, account, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                            if (callback != null) {
                                if (objectApiResult.ret == 0) {
                                    callback.onResult(true, objectApiResult.data, null);
                                } else {
                                    callback.onResult(false, null, objectApiResult.msg);
                                }
                            }
                        }
                        , throwable -> {
                            if (callback != null) {
                                callback.onResult(false, null, throwable.getMessage());
                            }
                        });
    }

    /**
     * 登陆 ai 服务，失败时切换到下一个地址重试
     */
    public synchronized void loginAiService(String param, Oss.LoginCallback<CloudToken> callback){
        // synchronized only covers setting up the request. The response and any retry run later on
        // the main thread. A valid result passes its token to Oss.get().initTotalToken.
        SLog.i(TAG+"login aiservice param is:" + param);
        cloudService.loginAiRx(getJsonRB(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    Log.d(TAG, "ai login: 登录结束" + objectApiResult);
                    if (objectApiResult.valid()) {
                        Oss.get().initTotalToken(objectApiResult.token);
                    }
                }, throwable -> {
                    SLog.e(throwable.toString());
                    // Each transport error advances to the next address and rebuilds the client,
                    // so the recursive call goes to the new address. Once next() returns false,
                    // the callback gets null and the loop ends.
                    boolean  needContinue = RobotAddressV2.get().next();
                    getInstance().init();
                    if(needContinue){
                        loginAiService(param, callback);
                    }else {
                        if (callback != null) {
                            callback.onLogin(null);
                        }
                    }
                });
    }
    /**
     * 登陆 oss，失败时切换到下一个地址重试
     */
    public synchronized void login(String param, Oss.LoginCallback<CloudToken> callback) {
        // When already logged in, the callback fires right away and no login request is sent.
        if (Oss.get().isLogin()) {
            if (callback != null) {
                callback.onLogin(Oss.get().cloudToken);
            }
            return;
        }
        SLog.i(TAG+"login param is:" + param);
        // Each retry enters login again, so a login that succeeds meanwhile ends the loop through
        // the isLogin check with the stored token.
        cloudService.loginRx(getJsonRB(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    Log.d(TAG, "login: 登录结束" + objectApiResult);
                    if (objectApiResult.valid()) {
                        // The callback receives Oss.get().cloudToken as set by initCloudToken, not
                        // the raw token string.
                        Oss.get().initCloudToken(objectApiResult.data.token);
                        if (callback != null) {
                            callback.onLogin(Oss.get().cloudToken);
                        }
                    } else {
                        // A response that is not valid is only logged. The callback is not called
                        // and no retry follows.
                        SLog.e(objectApiResult.toString());
                    }
                }, throwable -> {
                    SLog.e(throwable.toString());
                    boolean  needContinue = RobotAddressV2.get().next();
                    getInstance().init();
                    if(needContinue){
                        login(param,callback);
                    }else {
                        if (callback != null) {
                            callback.onLogin(null);
                        }
                    }
                });
    }

    private void getAllTokens(Oss.LoginCallback<CloudToken> callback, String token) {
        cloudService.getAllToken(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    Oss.Tokens result =  new Gson().fromJson((String) objectApiResult.data, new TypeToken<Oss.Tokens>() {}.getType());
                }, throwable -> {
                    SLog.e(token);
                });
    }

    public void setOssStatus(String chanId, String account, int status, String token, Oss.ResultCallback2 callback) {
        // The default locale's country code goes with the request, so devices with different
        // regional settings send different values.
        cloudService.setOssStatus(chanId, account, 2, Locale.getDefault().getCountry(), token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    if (callback != null) {
                        // Success means ret == 0. The data is passed through whether or not ret is
                        // 0.
                        callback.onResult(objectApiResult.ret == 0, objectApiResult.data, null);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onResult(false, null, throwable.getMessage());
                    }
                });
    }

    /**
     * 获取活动列表
     */
    public void getActivityList(String token, Oss.ResultCallback2<OssActivityInfo> callback) {
        // The whole response object goes to the callback as a success. Nothing in it is checked
        // here.
        cloudService.getActiityList("get_activity", token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectApiResult -> {
                    if (callback != null) {
                        callback.onResult(true, objectApiResult, null);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onResult(false, null, throwable.getMessage());
                    }
                });
    }

    public static RequestBody getJsonRB(String json) {
        // Labels the string as UTF-8 JSON and sends it exactly as given, without parsing it.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    public static RequestBody getFormRB(ArrayList<Pair<String, String>> params) {
        // Pairs are added in list order, and a repeated key is sent once per pair. FormBody
        // URL-encodes both names and values.
        okhttp3.FormBody.Builder builder = new FormBody.Builder();
        for (Pair<String, String> item : params) {
            builder.add(item.first, item.second);
        }
        return builder.build();
    }

    /**
     * Single-result callback that delectSelectVideo uses.
     */
    public interface OperatorListener {
        void operatorResult(boolean result);
    }


    /**
     * Blocking call through the current client and its cookies. On Android it must not run on the
     * main thread, where network access throws NetworkOnMainThreadException. The stream is
     * returned whatever the HTTP status.
     */
    public InputStream getStreamByUrl(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        InputStream is = response.body().byteStream();
        return is;
    }


    /**
     * Blocking download. It replaces any file already at path, or creates the missing parent
     * folders, then copies the body in 1 KB chunks. Returns true when the copy ends and false
     * after any IOException. Both streams are closed in finally.
     */
    public boolean loadUrlToFile(String url, String path) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            } else {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            is = CloudAPI.getInstance().getStreamByUrl(url);
            fos = new FileOutputStream(new File(path));
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                fos.flush();
            }
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }

        }
        return false;
    }


    /**
     * Turns OssHelper's callback-based upload into an Observable that emits true and completes on
     * success, or errors on failure. The upload starts on an io thread at subscription, and each
     * subscription starts a new upload. There is no observeOn, so events arrive on whatever thread
     * OssHelper calls back on.
     */
    public static Observable<Boolean> putFileToCloud(String filePath, String objectName) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {

            OssHelper.putFileToCloud(filePath, objectName, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e(TAG, "put file success");
                    emitter.onNext(true);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // only one of the two exceptions is set
                    Exception error = clientExcepion != null ? clientExcepion : serviceException;
                    Log.e(TAG, "onFailure: " + (error != null ? error.getMessage() : null));
                    emitter.onError(error);
                }
            });

        }).subscribeOn(Schedulers.io());
    }



    /**
     * Works like putFileToCloud, but passes region through to OssHelper, and events reach
     * subscribers the same way.
     */
    public static Observable<Boolean> putFileToRegionCloud(int region,String filePath, String objectName) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {

            OssHelper.putFileToCloud(region,filePath, objectName, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.e(TAG, "put file success");
                    emitter.onNext(true);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // only one of the two exceptions is set
                    Exception error = clientExcepion != null ? clientExcepion : serviceException;
                    Log.e(TAG, "onFailure: " + (error != null ? error.getMessage() : null));
                    emitter.onError(error);
                }
            });

        }).subscribeOn(Schedulers.io());
    }

}
