/*
 * Loads visitor statistics for one device cid and hands each result to an IDataProvider. load()
 * first obtains an OSS token. After that it starts three independent POST requests to
 * mOssState.server + "/aiservice": visitor counts, visitor distribution and the VIP list ordered
 * by visit number. Each request sends a JSON body with timestamps in seconds, runs a blocking
 * OkHttp call on the io scheduler, parses the reply with Gson, and delivers the bean on the main
 * thread, or null on any failure. Time windows come from mapLoadTypeToTime, and subscriptions stay
 * in mMapDisposable until release().
 */
package com.talririo.smartcall.activity.message.statistic.help;

import android.util.Log;

import com.talririo.smartcall.activity.message.statistic.IDataProvider;
import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDetailBean;
import com.talririo.smartcall.entity.AiStatisticVisitorDistributionBean;
import com.talririo.smartcall.oss.OssPresenter;
import com.talririo.smartcall.oss.entity.OssState;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.MapDisposable;
import com.talririo.smartcall.utils.OkHttpClientProvider;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.google.gson.Gson;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AiStatisticPresenter implements AppMsgManager.MsgpackNotificationListener {
    /**
     * These values pick the branch in mapLoadTypeToTime and are also sent unchanged as "type" in
     * the VIP request.
     */
    public static final int LOAD_TYPE_24_HOURS = 1;
    public static final int LOAD_TYPE_30_DAYS = 3;
    public static final int LOAD_TYPE_7_DAYS = 2;
    private static final String TAG = "AiStatisticPresenter";
    /**
     * 当前界面是属于哪个类型的
     * 1:24,2:7,3:30
     */
    private int currentPageType = 1;
    /**
     * Each running request is stored here under a fixed name, and release() clears them all.
     */
    private MapDisposable mMapDisposable = new MapDisposable();
    private Gson mGson = new Gson();
    /**
     * Holds the cid given to the constructor and the resumed flag toggled by resume() and pause().
     */
    private PresenterState mPresenterState = new PresenterState();
    private OssState mOssState;
    private ProgressDialogUtil progressDialogUtil;

    /**
     * Source-only marker on load-type parameters; it declares no members, so any int still
     * compiles at call sites.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadType {
    }

    /**
     * The cid is written into the shared OssState instance, so every holder of that instance sees
     * it.
     */
    public AiStatisticPresenter(String cid) {
        mPresenterState.mCid = cid;
        mOssState = OssState.getInstance();
        mOssState.setCid(cid);
    }

    /**
     * Registers for AppMsgManager notifications; release() is where the listener is removed again.
     */
    public void resume() {
        mPresenterState.isResumed = true;
        AppMsgManager.getInstance().addListener(this);
    }

    /**
     * Only clears the flag; the AppMsgManager listener stays registered until release().
     */
    public void pause() {
        mPresenterState.isResumed = false;
    }

    public void release() {
        mMapDisposable.clear();
        AppMsgManager.getInstance().removeListener(this);
    }

    /**
     * The window comes from mapLoadTypeToTime, and the moment of the call is sent separately as
     * "time".
     */
    public void getVisitorDistributionByCid(int loadType, IDataProvider dataProviderHelper) {
        long currentTime = System.currentTimeMillis();//当前的时间

        long time = mapLoadTypeToTime(loadType, 1);
        long endTime = mapLoadTypeToTime(loadType, 2);
        // Argument order matters: now goes into "time", the window start into "beginTime" and the
        // hour-truncated end into "endTime".
        getVisitorDistributionByCid(mPresenterState.mCid, currentTime, time, endTime, dataProviderHelper);
    }

    public void getVisitorDistributionByCid(String cid, long time, long beginTime, long endTime, IDataProvider dataProviderHelper) {
        // Any exception thrown inside this lambda, such as an IOException from execute(), is
        // routed by Observable.create to the error callback.
        Disposable disposable = Observable.create((ObservableOnSubscribe<AiStatisticVisitorDistributionBean>) emitter -> {
            OkHttpClient client = OkHttpClientProvider.getInstance().client();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("action", "GetVisitorDistributionByCid");
            jsonObject.put("auth_token", mOssState.getOssToken());
            jsonObject.put("time", time / 1000);//Millis go to second
            jsonObject.put("begin_time", beginTime / 1000);//Millis go to second
            jsonObject.put("end_time", endTime / 1000);//Millis go to second
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString());

            // The server address is read from mOssState when the request runs, not when the method
            // is called.
            String url = mOssState.server + "/aiservice";
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);

            // Blocking call; it is safe here only because the work is subscribed on the io
            // scheduler.
            Response response = client.newCall(builder.build()).execute();
            ResponseBody body1 = response.body();
            // With a null body nothing is emitted, so the 30-second timeout below ends the stream
            // with an error, and the provider gets null.
            if (body1 != null) {
                String s = body1.string();
                SLog.e("AiStatisticPresentergetVisitorDistributionByCid response:" + s);
                try {
                    // A malformed reply makes Gson throw; it goes to onError, so the provider
                    // again receives null.
                    AiStatisticVisitorDistributionBean aiStatisticVisitorDistributionBean = mGson.fromJson(s, AiStatisticVisitorDistributionBean.class);
                    emitter.onNext(aiStatisticVisitorDistributionBean);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                    e.printStackTrace();
                    SLog.e(e.getMessage());
                }

            }

        }).subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVisitorDistribution(response);
                    }
                }, e -> {
                    // Null is the failure signal to the provider, and it covers network, parse and
                    // timeout errors alike.
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVisitorDistribution(null);
                    }
                    e.printStackTrace();
                    SLog.e("getVisitorDistributionByCid error:" + e.getMessage());
                });
        // The fixed key ties this subscription to the name "getVisitorDistributionByCid" inside
        // mMapDisposable.
        mMapDisposable.addDisposable("getVisitorDistributionByCid", disposable);

    }

    public void getVisitorCountByCid(int loadType, IDataProvider dataProviderHelper) {
        long time = mapLoadTypeToTime(loadType, 1);
        long endTime = mapLoadTypeToTime(loadType, 2);
        // Action 3 returns 1 for the 24-hour type and 2 for the 7- and 30-day types, cast to int
        // for the "interval" field.
        int interval = (int) mapLoadTypeToTime(loadType, 3);
        long currentTime = System.currentTimeMillis();//当前的时间
        getVisitorCountByCid(mPresenterState.mCid, currentTime, interval, time, endTime, dataProviderHelper);
    }

    /**
     * Same request flow as the distribution call, with an added interval field; the provider
     * receives the result through feedVisitorDetail.
     */
    public void getVisitorCountByCid(String cid, long time, int interval, long beginTime, long endTime, IDataProvider dataProviderHelper) {
        Log.d(TAG, "getVisitorCountByCid() called with: cid = [" + cid + "], time = [" + time + "], interval = [" + interval + "], beginTime = [" + beginTime + "], endTime = [" + endTime + "], dataProviderHelper = [" + dataProviderHelper + "]");
        Disposable disposable = Observable.create((ObservableOnSubscribe<AiStatisticVisitorDetailBean>) emitter -> {
            OkHttpClient client = OkHttpClientProvider.getInstance().client();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "GetVisitorCountByCid");
            jsonObject.put("auth_token", mOssState.getOssToken());
            jsonObject.put("cid", cid);
            jsonObject.put("time", time / 1000);//Millis go to second
            jsonObject.put("interval", interval);//1 means hour, 2 means day
            jsonObject.put("begin_time", beginTime / 1000);//Millis go to second
            jsonObject.put("end_time", endTime / 1000);//Millis go to second
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString());

            String url = mOssState.server + "/aiservice";
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);
            // The Response object is not kept; only its body is read, and a null body leads to the
            // same timeout path as above.
            ResponseBody body1 = client.newCall(builder.build()).execute().body();
            if (body1 != null) {
                String s = body1.string();
                SLog.e("AiStatisticPresentergetVisitorCountByCid response:" + s);
                try {
                    AiStatisticVisitorDetailBean aiStatisticVisitorDetailBean = mGson.fromJson(s, AiStatisticVisitorDetailBean.class);
                    emitter.onNext(aiStatisticVisitorDetailBean);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                    e.printStackTrace();
                    SLog.e(e.getMessage());
                }

            }

        })
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVisitorDetail(response);
                    }
                }, e -> {
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVisitorDetail(null);
                    }
                    e.printStackTrace();
                    SLog.e("getVisitorCountByCid error:" + e.getMessage());
                });
        mMapDisposable.addDisposable("getVisitorCountByCid", disposable);
    }

    /**
     * Unlike the other two calls, this one does not use mapLoadTypeToTime; the load type is sent
     * as "type" and the server picks the range.
     */
    public void listVipOrderByVisitNumber(int loadType, IDataProvider dataProviderHelper) {
        //来访频率最高的4个Vip用户
        Calendar c = Calendar.getInstance();
        // Milliseconds are left as they are, but the /1000 in the request floors them away, so
        // "end_time" falls exactly on the hour.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long time = c.getTimeInMillis();
        long currentTime = System.currentTimeMillis();//当前的时间
        // Passes now as time, the current hour boundary as endTime, the load type as type, a limit
        // of 4 and an offset of 0.
        listVipOrderByVisitNumber(mPresenterState.mCid, currentTime, time, loadType, 4, 0, dataProviderHelper);
    }

    public void listVipOrderByVisitNumber(String cid, long time, long endTime, int type, int limit, int offset, IDataProvider dataProviderHelper) {
        Log.d(TAG, "ListVipOrderByVisitNumber() called with: cid = [" + cid + "], time = [" + time + "], endTime = [" + endTime + "], type = [" + type + "], limit = [" + limit + "], offset = [" + offset + "]");
        Disposable disposable = Observable.create((ObservableOnSubscribe<AiStatisticVipOrderByVisitNumberBean>) emitter -> {
            OkHttpClient client = OkHttpClientProvider.getInstance().client();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "ListVipOrderByVisitNumber");
            jsonObject.put("auth_token", mOssState.getOssToken());
            jsonObject.put("cid", cid);
            jsonObject.put("time", time / 1000);//Millis go to second
            jsonObject.put("end_time", endTime / 1000);//Millis go to second
            jsonObject.put("type", type);
            jsonObject.put("limit", limit);
            jsonObject.put("offset", offset);
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString());

            String url = mOssState.server + "/aiservice";
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);

            // Executed on the io scheduler like the other requests, and its failures reach the
            // error callback below.
            Response response = client.newCall(builder.build()).execute();
            ResponseBody body1 = response.body();
            if (body1 != null) {
                String s = body1.string();
                SLog.e("AiStatisticPresenterlistVipOrderByVisitNumber response:" + s);
                try {
                    AiStatisticVipOrderByVisitNumberBean aiStatisticVipOrderByVisitNumberBean = mGson.fromJson(s, AiStatisticVipOrderByVisitNumberBean.class);
                    emitter.onNext(aiStatisticVipOrderByVisitNumberBean);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                    e.printStackTrace();
                    SLog.e(e.getMessage());
                }

            }

        }).subscribeOn(Schedulers.io())
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVipOrderByVisitNumber(response);
                    }
                }, e -> {
                    if (dataProviderHelper != null) {
                        dataProviderHelper.feedVipOrderByVisitNumber(null);
                    }
                    e.printStackTrace();
                    SLog.e("listVipOrderByVisitNumber error:" + e.getMessage());
                });
        mMapDisposable.addDisposable("listVipOrderByVisitNumber", disposable);

    }

    @Override
    public void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
    }

    /**
     * Implemented by views that render one kind of statistic bean; mLoadType lets them pick
     * range-specific text.
     */
    public interface AiStatisticView<T> {
        void onEmptyStatistic();

        void initView(T t, int mLoadType);
    }

    /**
     * Remembered by load() so that reLoad() and the retry button can repeat the last request.
     */
    public int loadType;//1:24 hours ,2:7 days ,3:30 days

    /**
     * Repeats load() with the type and provider stored by the previous load() call.
     */
    public void reLoad() {
        load(loadType, getCurrentDataPrivatder());
    }

    public int getCurrentLoadType() {
        return loadType;
    }

    public IDataProvider getCurrentDataPrivatder() {
        return mDataPrivader;
    }

    /**
     * The provider passed to the most recent load(); it is handed out again by
     * getCurrentDataPrivatder().
     */
    public IDataProvider mDataPrivader;

    /**
     * Entry point for a full refresh. It stores the type and provider, then runs the three data
     * requests only after the token request succeeds, because each request reads auth_token from
     * mOssState.
     */
    public void load(@AiStatisticPresenter.LoadType int loadType, IDataProvider dataProvoider) {
        this.loadType = loadType;
        this.mDataPrivader = dataProvoider;
        // The token step has its own 5-second timeout, which is separate from the 30-second
        // timeout on each data request.
        Disposable disposable = OssPresenter.getOssToken(mOssState)
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The load type is set before any data request starts, so the provider knows
                    // the range before the first result arrives.
                    dataProvoider.setLoadType(loadType);
                    // The three calls run concurrently and finish independently, so the provider
                    // may receive their results in any order.
                    getVisitorCountByCid(loadType, dataProvoider);
                    getVisitorDistributionByCid(loadType, dataProvoider);
                    listVipOrderByVisitNumber(loadType, dataProvoider);
                }, e -> {
                    // A token failure is reported through loadDataFail(), and none of the three
                    // data requests is started.
                    if (dataProvoider != null) {
                        dataProvoider.loadDataFail();
                    }
                    e.printStackTrace();
                    SLog.e("loadWithLoadType error:" + e.getMessage());
                });
        mMapDisposable.addDisposable("loadWithLoadType", disposable);

    }

    /**
     * map 时间
     *
     * @param loadType 加载类型
     * @param action   1:开始时间, 2:结束时间, 3:间隔
     * @return The mapped time in millis, or the interval for action 3
     */
    private long mapLoadTypeToTime(@AiStatisticPresenter.LoadType int loadType,
                                   int action) {
        // Example for the current time 14:37: in 24-hour mode the begin is 14:00 the day before
        // and the end is 14:00 today. In 7-day mode the begin is 00:00 six days ago and the end is
        // 14:00 today.
        Calendar currentTime = Calendar.getInstance();//当前的时间
        // Truncates to the hour for every type, so each end value is the start of the current
        // hour.
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        if (loadType == LOAD_TYPE_24_HOURS) {
            if (action == 1) {
                currentTime.add(Calendar.HOUR_OF_DAY, -24);
                return currentTime.getTimeInMillis();
            } else if (action == 2) {
                return currentTime.getTimeInMillis();
            } else if (action == 3) {
                return 1;
            }
        } else if (loadType == LOAD_TYPE_7_DAYS) {
            if (action == 1) {
                // Midnight minus 6 days gives seven calendar days including today.
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                currentTime.add(Calendar.DAY_OF_MONTH, -6);
                return currentTime.getTimeInMillis();
            } else if (action == 2) {
                return currentTime.getTimeInMillis();
            } else if (action == 3) {
                return 2;
            }
        } else if (loadType == LOAD_TYPE_30_DAYS) {
            if (action == 1) {
                currentTime.set(Calendar.HOUR_OF_DAY, 0);
                // Midnight minus 29 days gives thirty calendar days including today.
                currentTime.add(Calendar.DAY_OF_MONTH, -29);
                return currentTime.getTimeInMillis();
            } else if (action == 2) {
                return currentTime.getTimeInMillis();
            } else if (action == 3) {
                return 2;
            }
        }
        // Reached for an unknown load type or action, so such callers get 0 as the time or
        // interval.
        return 0;
    }

    private static class PresenterState {
        public boolean isResumed;
        public String mCid;
    }
}
