/*
 * Shared base for one aggregated ad load. It holds the per-source load states, keeps the
 * highest-priced loaded ad as cacheData, and reports the outcome to loadFinishedListener. A source
 * that loads calls addLoadSource. That either stores the result in the parent cache pool, when
 * AdCacheManager reports caching on, or queues a PendingRequest and competes for cacheData through
 * cacheBestData. startTimeOutCountDown gives a source a timeout that only flips its isTimeOut flag
 * on a scheduler thread. checkLoadResultCallback turns cacheData or failData into a success or
 * not-fill callback, and releaseSources tears down the scheduler, the adapters and the list.
 * checkLoadResultCallback, cacheBestData, addLoadSource and getLoadedCount synchronize on the
 * instance, so price comparison and reporting do not interleave.
 */
package cn.evvitra.ad.total.mix.core;

import android.app.Activity;
import android.content.Context;

import cn.evvitra.ad.total.mix.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdapterADConfig;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseAdSource {
    public Context context;
    public Activity activity;
    //融合后的结果
    public AdCacheData cacheData = null;
    public volatile boolean isLoadAllFinished = false;//是否聚合拉取广告完成
    /**
     * 回调加载结果：有最优缓存数据则回调成功，否则回调失败
     */
    public final synchronized void checkLoadResultCallback(boolean isLoadFinishSuccess) {
        // isLoadFinishSuccess is only logged; the outcome depends on cacheData and failData alone.
        // For example, a cacheData priced 3.5 yields onAdLoadAllSuccess(3.5). Results stored in
        // the parent cache do not set cacheData, so they count as no fill here.
        try {
            LogEvvitra.e("EvvitraBaseAdSource checkLoadResultCallback isLoadAllFinished()=" + isLoadAllFinished + "  isLoadFinishSuccess=" + isLoadFinishSuccess + " this= " + getClass().getSimpleName() +" maxBaseAdSourceCacheData="+(cacheData==null)+" evvitraLoadFinishedListener= "+loadFinishedListener);
            //填充
            if (cacheData != null) {
                if (loadFinishedListener != null) {
                    loadFinishedListener.onAdLoadAllSuccess(cacheData.price);
                }
            } else {
                //失败
                if (failData != null) {
                    // The failing source's errorCode is turned into a string and sent as extra
                    // detail under the generic AD_IS_NOT_FILL code and message.
                    LogEvvitra.e("EvvitraBaseAdSource checkLoadResultCallback failBaseAdSourceData >>>  code= "+ failData.errorCode+"  message= "+failData.errorMessage);
                    if (loadFinishedListener != null) {
                        loadFinishedListener.onAdLoadFailure(new EvvitraAdError(EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorCode(), EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorMessage(),String.valueOf(failData.errorCode),failData.errorMessage));
                    }
                } else{
                    // With neither a best ad nor failure data, the not-fill error carries empty
                    // strings as detail.
                    if (loadFinishedListener != null) {
                        loadFinishedListener.onAdLoadFailure(new EvvitraAdError(EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorCode(), EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorMessage(),"",""));
                    }
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Runs in this order: drop the best ad, stop the timeout scheduler, destroy every adapter,
     * then empty the list. The list is the same object the constructor received, so the caller's
     * list is emptied as well.
     */
    public void releaseSources() {
        try {
            if (cacheData != null) {
                cacheData = null;
            }
            //关闭超时
            if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
                // shutdownNow discards timeouts that have not fired yet. After this, a later
                // schedule call is rejected by the executor, and startTimeOutCountDown catches and
                // reports that rejection.
                timeoutExecutor.shutdownNow();
            }

            if (sourceList != null && !sourceList.isEmpty()) {
                for (int i = 0; i < sourceList.size(); i++) {
                    AdLoadState baseAdSource = sourceList.get(i);
                    if (baseAdSource != null) {
                        // Each source has its own try, so one adapter whose destroy throws does
                        // not stop the others from being destroyed.
                        try {
                            if (baseAdSource.adAdapter != null) {
                                baseAdSource.adAdapter.destroy();
                                baseAdSource.adAdapter = null;
                            }
                            if (baseAdSource.sourcesBean != null) {
                                baseAdSource.sourcesBean = null;
                            }
                            if (baseAdSource.eventTrigger != null) {
                                baseAdSource.eventTrigger = null;
                            }
                        } catch (Throwable e) {
                            EvvitraSDkManager.getInstance().upLoadCatchException(e);
                        }
                    }
                }
                sourceList.clear();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    /**
     * 按点击回传比例随机判断广告商是否被过滤，被过滤时标记 filter
     *
     * @return true 表示不过滤，false 表示被过滤
     */
    public static boolean passesClickBackFilter(EvvitraAdapterADConfig config) {
        // A null config is never filtered and falls through to return true.
        if (config != null) {
            try {
                // The filter mark is cleared first, so a mark left by an earlier call does not
                // persist when this call passes.
                config.setFilter(false);
                int percent = config.getClickBackPercent();
                // A percentage of 100 passes without drawing a random number and leaves the config
                // unchanged.
                if (percent == 100) {
                    return true;
                }
                Random random = new Random();
                // nextInt(100) gives 0 to 99, and only draws above percent are filtered. With
                // percent 30, draws 0 to 30 pass (31 of 100) and 31 to 99 are filtered (69 of
                // 100).
                int randomNumber = random.nextInt(100);
                LogEvvitra.e("EvvitraBaseAdSource getClickBackPercent " + percent + " ,randomNumber " + randomNumber);
                if (randomNumber > percent) {
                    config.setFilter(true);
                    // The percentage is set to 100 after any draw, and also on error. Each config
                    // therefore rolls once, and later calls return true at the percentage check.
                    config.setClickBackPercent(100);
                    return false;
                } else {
                    config.setClickBackPercent(100);
                }
            } catch (Throwable e) {
                config.setClickBackPercent(100);
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
        return true;
    }


    /**
     * Runs on a scheduler thread once a source's countdown elapses. It takes no lock and only
     * marks that source as timed out.
     */
    private void onSourceTimeout(AdLoadState baseAdSource) {
        try {
            if (baseAdSource.sourcesBean != null) {
                LogEvvitra.e("EvvitraBaseAdSource 广告源超时了   this= " + getClass().getSimpleName() + " getId= " + baseAdSource.sourcesBean.getId()+" isShutdown= "+timeoutExecutor.isShutdown());
            }
            // The flag is set so sources checking it see the timeout; other sources' timeouts
            // stay pending, and the pool is shut down in releaseSources.
            baseAdSource.isTimeOut = true;
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Keeps the strictly higher price, so ties keep the earlier ad. With a cached price of 2.0, a
     * new 2.0 is ignored and a new 2.5 replaces it.
     */
    public final synchronized void cacheBestData(AdCacheData baseAdSourceData) {
        try {
            if (cacheData == null || cacheData.price < baseAdSourceData.price) {
                cacheData = baseAdSourceData;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * The list given to the constructor; releaseSources empties it.
     */
    public volatile ArrayList<AdLoadState> sourceList;
    public ScheduledExecutorService timeoutExecutor;//定时器

    /**
     * Does nothing for a non-positive timeout or a missing scheduler. Otherwise it resets the flag
     * and schedules it to flip after loadTimeOut milliseconds; for example, 3000 flips it after
     * three seconds unless the scheduler is shut down first.
     */
    public final void startTimeOutCountDown(int loadTimeOut, AdLoadState baseAdSource) {
        if (loadTimeOut > 0) {
            try {
                if (timeoutExecutor == null) return;
                LogEvvitra.e("EvvitraBaseAdSource startSTimeOutCountDown loadTimeOut= " + loadTimeOut + " this= " + getClass().getSimpleName());
                baseAdSource.isTimeOut = false;
                timeoutExecutor.schedule(() -> onSourceTimeout(baseAdSource), loadTimeOut, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
    }
    //------------------------广告数据 start---------------------------------------------------------

    public ArrayList<PendingRequest> pendingAdSources = null;
    /**
     * Read through the synchronized getLoadedCount.
     */
    public int loadedCount = 0;
    /**
     * Default of 1, overwritten by the constructor's argument.
     */
    public int maxLoadCount = 1;

    /**
     * Stores the given list, parent cache and limits, then creates the timeout scheduler. If any
     * step throws, the error is reported and the fields not yet assigned keep their defaults.
     */
    public BaseAdSource(Context context, Activity activity, ArrayList<AdLoadState> sourceList, AdCache parentAdSourceManager, int maxLoadCount) {
        try {
            this.context = context;
            this.activity = activity;
            this.sourceList = sourceList;
            this.parentCache = parentAdSourceManager;
            this.maxLoadCount = maxLoadCount;

            // The pool gets one thread per source, with a minimum of one: four sources give four
            // threads, and a null or empty list gives one.
            int treadCount = 1;
            pendingAdSources = new ArrayList<>();
            if (sourceList != null && !sourceList.isEmpty()) {
                treadCount = sourceList.size();
            }
            // 每个广告源一个超时线程
            timeoutExecutor = Executors.newScheduledThreadPool(treadCount);
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }


    /**
     * Wraps a loaded adapter in AdCacheData, copying the source's price and bid info and stamping
     * the current time. A null load state is ignored.
     */
    public final synchronized void addLoadSource(AdLoadState baseAdSource, BaseAdAdapter adAdapter, String adType) {
        if (baseAdSource != null) {
            try {
                AdCacheData baseAdSourceData = new AdCacheData(adAdapter);
                baseAdSourceData.price = baseAdSource.price;
                baseAdSourceData.bidInfo = baseAdSource.bidInfo;
                baseAdSourceData.loadState = baseAdSource;
                baseAdSourceData.cacheTime = System.currentTimeMillis();
                baseAdSourceData.adType = adType;
                // Where the result goes depends on whether caching is on for this parent cache and
                // this source.
                boolean isOpenCache = AdCacheManager.isOpenCache(parentCache, baseAdSource.sourcesBean);
                if (baseAdSource.sourcesBean != null && baseAdSource.sourcesBean.getConfig() != null) {
                    LogEvvitra.e("EvvitraBaseAdSource isOpenCache= " + isOpenCache + " ,platName= " + baseAdSource.getPlatName() + " ,is_bid广告源= " + baseAdSource.sourcesBean.getConfig().getIs_bid() + " ,getPrice= " + baseAdSource.price);
                }
                // In cache mode the result goes to the parent's cache pool only, and is skipped
                // when there is no parent. cacheData is not touched on this path.
                if (isOpenCache) {//开启缓存时存入缓存
                    if (parentCache != null) {
                        AdCacheManager.saveCache(baseAdSource, baseAdSourceData, parentCache.cachePool);
                    }
                } else {//存缓存队列等待
                    PendingRequest pendingRequest;
                    // The pending list is recreated if it has become null; both branches build the
                    // same request.
                    if (pendingAdSources != null) {
                        pendingRequest = new PendingRequest(baseAdSourceData.price, baseAdSourceData.bidInfo);
                    } else {
                        pendingAdSources = new ArrayList<>();
                        pendingRequest = new PendingRequest(baseAdSourceData.price, baseAdSourceData.bidInfo);
                    }
                    // Every non-cached result is queued with its price and bid info, and then
                    // competes to become cacheData.
                    pendingAdSources.add(pendingRequest);
                    //还需要缓存，拉取到的广告最优的广告
                    cacheBestData(baseAdSourceData);
                }
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
        }
    }

    public AdCache parentCache;

    public final synchronized int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Detail for the not-fill error in checkLoadResultCallback; when null, that error carries
     * empty detail strings.
     */
    public AdLoadState failData;

    public volatile boolean isLoadCancelled = false;

    /**
     * Receives the aggregated outcome; while it is null, checkLoadResultCallback only logs.
     */
    public AdLoadListener loadFinishedListener;
}
