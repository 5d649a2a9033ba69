/*
 * Coordinates one ad placement load that can run a bidding path (AdLoadController) and a waterfall
 * path (WaterfallLoader) side by side. Both paths are built in initConfig from the first
 * experiment of the placement's server config. Each load* method stores the caller's listener,
 * then starts whichever paths exist, handing each a callback object built with this instance.
 * Results arrive through setLoadSuccessResultSource, setLoadFailResultSource or setLoadTimeOut and
 * end in the synchronized setLoadResultCallback. That method reports once per resultSent cycle: it
 * takes a shared cached ad first, otherwise the higher-priced of the bid and waterfall winners,
 * and derives the reported price.
 */
package cn.evvitra.ad.total.mix.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.evvitra.ad.facebook.EvvitraFacebookAdapter;
import cn.evvitra.ad.pangle.EvvitraPangleAdapter;
import cn.evvitra.ad.total.mix.ad.init.EvvitraCustomAdapter;
import cn.evvitra.ad.total.mix.admob.EvvitraAdmobAdapter;
import cn.evvitra.ad.total.mix.base.adapter.BaseAdAdapter;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraAdapterADConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfigParse;
import cn.evvitra.ad.total.mix.base.utils.event.EvvitraADEventManager;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Holds all per-request state in public mutable fields, filled by the constructors, initConfig and
 * the load methods; one instance serves one placement request.
 */
public final class BaseLoadAdSource {

    /**
     * The Activity from the first constructor or the plain Context from the second; both loaders
     * receive it.
     */
    public final Context context;
    /**
     * Stays null when the Context constructor is used, and that null is what both loaders receive
     * as their activity.
     */
    public Activity activity;

    /**
     * Supplies platformName, which becomes placementId, and errorCode; together they key the
     * AdCacheManager lookup in setLoadResultCallback, so that method needs this to be non-null.
     * destroy sets it to null.
     */
    public AdSourceResult loadParams;
    /**
     * Created only for the first "bid" priority group in initConfig; it stays null when the config
     * has no ready bid sources.
     */
    public AdLoadController bidSource;
    /**
     * One loader over every non-empty "fix" priority group, kept in config order; null when there
     * are none.
     */
    public WaterfallLoader waterfall;
    /**
     * Set only by loadRewardVideo; setLoadResultCallback reports to it only when resultListener is
     * null.
     */
    public AdRequestCallback rewardListener;
    /**
     * Set directly by the splash, banner, feed and interstitial loads; loadNative stores a
     * NativeLoadListener wrapper here instead of the caller's listener.
     */
    public BidResultListener resultListener;
    /**
     * A fresh UUID is made in initConfig only when the first experiment has a non-empty sources
     * list; it is shared by every AdLoadState built there and by the timeout fill event.
     */
    public String requestId;
    public String placementId;
    /**
     * 是否没有配置
     */
    public boolean isConfigEmpty = false;
    /**
     * Cache settings and timeouts copied from the app and placement config; the same object is
     * passed to both loaders.
     */
    public AdCache loadConfig;
    /**
     * Volatile flag guarding the single report: set true at the end of setLoadResultCallback, and
     * reset to false by initConfig and destroy.
     */
    public volatile boolean resultSent = false;

    /**
     * Winner chosen by setLoadResultCallback; showSplash reads it, and destroy destroys its
     * adapter.
     */
    public AdCacheData cacheData = null;
    /**
     * Priced candidates merged from both paths and sorted by descending price to find the second
     * price; cleared at the start of each report.
     */
    public final ArrayList<PendingRequest> candidates = new ArrayList<>();

    /**
     * The Activity serves as both context and activity; initConfig runs immediately, so loadParams
     * must be set before it.
     */
    public BaseLoadAdSource(Activity activity, AdSourceResult loadParams, EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean) {
        this.context = activity;
        this.activity = activity;
        this.loadParams = loadParams;
        initConfig(placementBean);
    }

    /**
     * Leaves activity null; otherwise the same setup as the Activity constructor.
     */
    public BaseLoadAdSource(Context context, AdSourceResult loadParams, EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean) {
        this.context = context;
        this.loadParams = loadParams;
        initConfig(placementBean);
    }


    /**
     * 停止当前的所有
     */
    public final void destroy() {
        // Teardown order: the bid controller is destroyed, the waterfall index is reset and the
        // loader released, then the cached adapter is destroyed and its state references cleared.
        try {

            if (loadParams != null) {
                loadParams = null;
            }
            //竞价 加载
            if (bidSource != null) {
                bidSource.destroy();
                bidSource = null;
            }
            //瀑布加载类
            if (waterfall != null) {
                try {
                    LogEvvitra.e("EvvitraFixAdManage destroy");
                    // Only the index is reset here; the waterfall loader itself is released
                    // without a destroy call.
                    waterfall.currentIndex = 0;
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
                waterfall = null;
            }
            //销毁缓存数据
            if (cacheData != null) {
                // If cacheData.state is null, state.adAdapter throws inside the inner try; that
                // exception is uploaded and cacheData is still cleared.
                AdLoadState state = cacheData.state;
                try {
                    BaseAdAdapter adAdapter = state.adAdapter;
                    if (adAdapter != null) {
                        adAdapter.destroy();
                        state.adAdapter = null;
                    }
                    if (state.sourceBean != null) {
                        state.sourceBean = null;
                    }
                    if (state.adapterConfig != null) {
                        state.adapterConfig = null;
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
                cacheData = null;
            }
            // Clearing the flag lets a later setLoadResultCallback on this instance report again.
            resultSent = false;
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 配置是否空
     *
     * @return boolean
     */
    public final boolean isConfigEmpty() {
        LogEvvitra.e("EvvitraBaseLoadAdSource isConfigEmpty=" + isConfigEmpty);
        return isConfigEmpty;
    }

    /**
     * 是否全部结束(成功或失败) true -- 全部完成 false -- 未全部完成
     *
     * @return boolean
     */
    public final boolean isLoadAll() {
        // A path that was never built counts as finished, so with only a waterfall its state alone
        // decides; with neither path the result is true.
        boolean bidFinished = true;
        boolean waterFinished = true;
        try {
            if (bidSource != null) {
                bidFinished = bidSource.loadFinished;
            }
            if (waterfall != null) {
                waterFinished = waterfall.isLoadAllFinished();
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
            // Any exception counts as not finished, so the callers that check this send no report.
            waterFinished = false;
        }
        return bidFinished && waterFinished;
    }

    /**
     * 设置加载成功
     */
    public final void setLoadSuccessResultSource() {
        try {
            // A success is only reported once every built path is done; the winner itself is
            // chosen later in setLoadResultCallback, which receives a null error.
            boolean isFinished = isLoadAll();
            LogEvvitra.e("EvvitraBaseLoadAdSource setLoadSuccessResultSource isLoadAll=  " + isFinished);
            if (isFinished) {
                setLoadResultCallback(null);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 设置加载超时
     */
    public final void setLoadTimeOut() {
        try {
            LogEvvitra.e("EvvitraBaseLoadAdSource setLoadTimeOut " +
                    "(null != evvitraBidAdSource)=" +  (bidSource != null) +
                    "(null != evvitraFixAdManage)=" + (waterfall != null) +
                    "  isLoadAdAll()= " + isLoadAll());
            //取消竞价
            if (bidSource != null) {
                // The bid path only gets a flag set, while the waterfall is told through
                // setTimeOut.
                bidSource.isTimeOut = true;
            }
            //取消瀑布
            if (waterfall != null) {
                waterfall.setTimeOut();
            }
            //处理超时结果
            EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode(), EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorMessage());
            // Reports without checking isLoadAll. The timeout error is only used when no cache
            // data is found, so an ad that has already loaded is still reported as a success.
            setLoadResultCallback(adError);
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 设置返回回调的统一逻辑
     *
     * @param evvitraAdError EvvitraAdError 失败错误信息
     */
    public final synchronized void setLoadResultCallback(EvvitraAdError evvitraAdError) {
        // synchronized together with resultSent means the first caller reports and every later
        // call returns early, until destroy or initConfig clears the flag.
        try {
            LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback isAllCallBack= " + resultSent + " this= b1" + Thread.currentThread().getName());

            if (resultSent) {
                return;
            }

            // Cleared so that candidates from an earlier report never mix with this one.
            if (!candidates.isEmpty()) {
                candidates.clear();
            }

            //取消竞价超时计时
            if (bidSource != null) {
                try {
                    // shutdownNow stops the bid timeout executor so that its countdown cannot fire
                    // after this report.
                    ExecutorService executor = bidSource.timeOutExecutor;
                    if (executor != null && !executor.isShutdown()) {
                        LogEvvitra.e("EvvitraBaseAdSource 广告源取消 cancelSTimeOutCountDown  this= y");
                        bidSource.timeOutExecutor.shutdownNow();
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
            //取消瀑布超时计时
            if (waterfall != null) {
                // The waterfall countdown is cancelled, and so is the timeout executor of the
                // source it is currently running.
                waterfall.cancelTimeoutCountDown();
                LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
                if (waterfall.currentSource != null) {
                    LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
                    BaseAdSource currentSource = waterfall.currentSource;
                    try {
                        ExecutorService executor = currentSource.timeOutExecutor;
                        if (executor != null && !executor.isShutdown()) {
                            LogEvvitra.e("EvvitraBaseAdSource 广告源取消 cancelSTimeOutCountDown  this= f2");
                            currentSource.timeOutExecutor.shutdownNow();
                        }
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                }
            }

            // A shared cached ad, keyed by loadParams.errorCode and platformName, takes priority
            // over fresh results and replaces any earlier cacheData.
            AdCacheData baseAdAdapterCacheData1 = AdCacheManager.getCachedData(loadParams.errorCode, loadParams.platformName);
            cacheData = baseAdAdapterCacheData1;
            //缓存数量
            int totalCount = 0;
            //竞价类型
            String auctionType = null;
            //二价
            double secondPrice = -1;
            //二价上报价
            double secondsPrice = -1;
            if (cacheData != null) {
                totalCount = cacheData.totalCount;
                // The second-price values are read only when the cache holds more than one ad;
                // otherwise they stay null and -1.
                if (totalCount > 1) {
                    auctionType = cacheData.auctionType;
                    secondPrice = cacheData.secondPrice;
                    secondsPrice = cacheData.secondsPrice;
                }
                LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback 有缓存 evvitraAdError= " + evvitraAdError + " ,totalCount=" + totalCount + " ,auctionType= " + auctionType + " ,price= " + cacheData.price + " ,secondPrice= " + secondPrice);
            }

            // With no cached ad, the winner is picked between the bid winner and the waterfall
            // winner.
            if (cacheData == null) {
                ArrayList<PendingRequest> waterfallCandidates = null;
                ArrayList<PendingRequest> bidCandidates = null;
                int waterfallCount = 0;
                int bidCount = 0;
                if (bidSource != null) {
                    // The bid count and candidates are taken only when the bid path produced cache
                    // data.
                    cacheData = bidSource.baseAdAdapterCacheData;
                    if (null != cacheData) {
                        bidCount = bidSource.getLoadedCount();
                        bidCandidates = bidSource.candidates;
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback bid price= " + cacheData.price);
                    }
                }
                if (waterfall != null) {
                    AdCacheData timeoutCallbackData = null;
                    try {
                        timeoutCallbackData = waterfall.fixCacheData;
                    } catch (Throwable throwable) {
                        EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                    }
                    // The waterfall's count and candidates are taken only when it produced cache
                    // data.
                    if (null != timeoutCallbackData) {
                        AdCacheData waterfallCacheData = null;
                        try {
                            waterfallCacheData = waterfall.fixCacheData;
                        } catch (Throwable throwable) {
                            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                        }
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback fix price= " + waterfallCacheData.price);
                        if (null != cacheData) {
                            // The higher price wins and a tie keeps the bid winner. Example: bid
                            // 1.2 and waterfall 1.5 picks the waterfall; 1.5 against 1.5 keeps the
                            // bid.
                            if (cacheData.price < waterfallCacheData.price) {
                                LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback fix > bid");
                                cacheData = waterfallCacheData;
                            }
                        } else {
                            cacheData = waterfallCacheData;
                        }
                        LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
                        // The count and candidates come from the waterfall's current source only,
                        // that is, the priority group running when the report is made.
                        if (waterfall.currentSource != null) {
                            LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
                            waterfallCount = waterfall.currentSource.getLoadedCount();
                            LogEvvitra.e("EvvitraLoadWaterFallUtils setTimeOut=");
                            waterfallCandidates = waterfall.currentSource.candidates;
                        }
                    }
                }

                if (candidates != null) {
                    if (waterfallCandidates != null) {
                        candidates.addAll(waterfallCandidates);
                    }
                    if (bidCandidates != null) {
                        candidates.addAll(bidCandidates);
                    }
                    // Example: prices 2.0, 0.8 and 1.5 sort to 2.0, 1.5, 0.8, so secondPrice
                    // becomes 1.5 and secondsPrice becomes that entry's own secondPrice.
                    if (!candidates.isEmpty() && candidates.size() > 1) {
                        // 排序：价格从大到小
                        Collections.sort(candidates, BaseLoadAdSource::comparePrice);
                        secondPrice = candidates.get(1).price;
                        secondsPrice = candidates.get(1).secondPrice;
                    }
                    for (int i = 0; i < candidates.size(); i++) {
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback 实时 i= " + i + " ,price= " + candidates.get(i));
                    }
                }


                // The total counts loaded ads on both paths; a path adds to it only when it had a
                // winner.
                totalCount = bidCount + waterfallCount;
                //超过1个广告是才传
                if (cacheData != null && totalCount > 1) {
                    auctionType = cacheData.auctionType;
                    if (secondPrice >= 0) {
                        cacheData.secondPrice = secondPrice;
                        cacheData.secondsPrice = secondsPrice;
                    }
                }
                LogEvvitra.e("EvvitraBaseLoadAdSource 无缓存 setLoadResultCallback totalCount " + totalCount + " ,auctionType= " + auctionType);
            }
            LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback baseAdAdapterCacheData= " + (cacheData == null) +
                    " ,evvitraBidResultListener= " + (resultListener == null) +
                    " ,evvitraBidRewardResultListener= " + (rewardListener == null) +
                    " ,auctionType= " + auctionType);
            // Stays 0 for a non-bidding winner unless the single-ad allAgg rule below sets it.
            double myPrice = 0;

            if (cacheData != null && cacheData.state != null) {
                AdLoadState evvitraAdAdapterState = cacheData.state;
                if (totalCount > 1) {//有二价
                    // For a bidding winner when the auction type is "GSP", the reported price is
                    // the second price. Its config gets eventPrice set to secondsPrice and price
                    // set to secondPrice.
                    if (!TextUtils.isEmpty(auctionType) && "GSP".equals(auctionType) && evvitraAdAdapterState.isBidding) {
                        EvvitraAdapterADConfig config = evvitraAdAdapterState.adapterConfig;
                        if (config != null) {
                            config.setEventPrice(secondsPrice);
                            evvitraAdAdapterState.adapterConfig.setPrice(secondPrice);
                        }
                        myPrice = secondPrice;
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback 二价 secondPrice= " + secondPrice + " ,price= " + cacheData.price + " ,secondsPrice= " + secondsPrice);
                    } else if (evvitraAdAdapterState.isBidding) {
                        myPrice = evvitraAdAdapterState.price;
                    }
                } else {//没有二价
                    // For a single ad with app-level allAgg equal to 1, the price is min(floor +
                    // 0.01, price), clamped to at least 0.01.
                    EvvitraServiceConfig.DataBean.AppInfoBean appInfoBean = EvvitraServiceConfigParse.getInstance().getAppInfoBean();
                    if (appInfoBean != null){
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback  isAllAgg= " + appInfoBean.getAllAgg());
                    }
                    if (appInfoBean != null && appInfoBean.getAllAgg() == 1) {
                        // Example: floor 0.50 and price 0.80 give 0.51; floor -1 and price 0.30
                        // give -0.99, which is raised to 0.01.
                        myPrice = Math.min(evvitraAdAdapterState.floorPrice + 0.01, evvitraAdAdapterState.price);
                        if (myPrice < 0.01) {
                            myPrice = 0.01; // 防止变成负数或0
                        }
                        EvvitraAdapterADConfig config = evvitraAdAdapterState.adapterConfig;
                        if (config != null) {
                            // The config's event price comes from the state's eventPrice, while
                            // its price is the adjusted myPrice.
                            config.setEventPrice(evvitraAdAdapterState.eventPrice);
                            evvitraAdAdapterState.adapterConfig.setPrice(myPrice);
                        }
                        if (evvitraAdAdapterState.sourceBean != null &&
                                evvitraAdAdapterState.sourceBean.getConfig() != null) {
                            LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback 单个 getFloorPrice()= " + evvitraAdAdapterState.floorPrice +
                                    " ,getPrice()= " + evvitraAdAdapterState.price +
                                    " ,price= " + myPrice + " ,is_bid= " + evvitraAdAdapterState.sourceBean.getConfig().getIs_bid());
                        }
                    } else if (evvitraAdAdapterState.isBidding) {
                        myPrice = evvitraAdAdapterState.price;
                    }
                }
                LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback finish = " + myPrice);
                // resultListener takes precedence and also receives the winning source;
                // rewardListener gets only the price.
                if (resultListener != null) {
                    resultListener.onBidSuccess(evvitraAdAdapterState.source, myPrice);
                } else if (rewardListener != null) {
                    rewardListener.onBidSuccess(myPrice);
                }
            } else {
                //请求失败 失败上报
                if (evvitraAdError != null) {
                    //是超时的话
                    if (String.valueOf(EvvitraAdBaseError.AD_IS_NOT_FILL_TIME_OUT.getErrorCode()).equals(evvitraAdError.getCode())) {
                        LogEvvitra.e("EvvitraBaseLoadAdSource setLoadResultCallback timeout 打点......  ");
                        EvvitraADEventManager.submitAppFill("1", "timeout", requestId, placementId);
                    }
                } else {
                    evvitraAdError = new EvvitraAdError(EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorCode(), EvvitraAdBaseError.AD_IS_NOT_FILL.getErrorMessage());
                }
                if (resultListener != null) {
                    resultListener.onBidFailure(evvitraAdError);
                } else if (rewardListener != null) {
                    rewardListener.onBidFailure(evvitraAdError);
                }
            }
            // Set only after the listener returns; if the listener throws, the catch skips this
            // line and the flag stays false, so a later call can report again.
            resultSent = true;
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * Arguments are swapped so that sorting puts the highest price first.
     */
    public static int comparePrice(PendingRequest a, PendingRequest b) {
        return Double.compare(b.price, a.price);
    }


    /**
     * 设置加载失败
     *
     * @param evvitraAdError EvvitraAdError 失败错误信息
     */
    public final void setLoadFailResultSource(EvvitraAdError evvitraAdError) {
        try {
            // A failure is reported only once every built path is done, and the given error is
            // passed through.
            boolean isFinished = isLoadAll();
            LogEvvitra.e("EvvitraBaseLoadAdSource  setLoadFailResultSource isLoadAll=  " + isFinished);
            if (isFinished) {
                setLoadResultCallback(evvitraAdError);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 展示开屏广告
     *
     * @param activity  Activity
     * @param viewGroup ViewGroup
     */
    public final void showSplash(Activity activity, ViewGroup viewGroup) {
        try {
            LogEvvitra.e("showSplash (null != baseAdAdapterCacheData)=" + (cacheData != null) + " (null != viewGroup)=" + (viewGroup != null));
            // Nothing is shown until setLoadResultCallback has chosen a winner that holds a splash
            // ad.
            if (cacheData == null || cacheData.splashAd == null) {
                LogEvvitra.e("showSplash ad is not load");
                return;
            }
            AdLoadState evvitraAdAdapterState = cacheData.state;
            if (evvitraAdAdapterState != null) {
                //曝光
                EvvitraADEventManager.submitTrigger(evvitraAdAdapterState.adapterConfig);
            }
            //展示
            if (viewGroup != null) {
                cacheData.splashAd.showSplashAD(activity, viewGroup);
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * Builds both loaders from the first experiment only and records the fields the loaders share;
     * a failure is uploaded instead of thrown.
     */
    public final void initConfig(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean) {

        try {
            // Reset so this instance can report again after being reconfigured.
            resultSent = false;
            if (loadParams != null) {
                placementId = loadParams.platformName;
            }

            // A new AdCache is made on each call, so earlier settings are not carried over.
            loadConfig = new AdCache();
            if (EvvitraServiceConfigParse.getInstance().getAppInfoBean() != null) {
                loadConfig.appAdCache = EvvitraServiceConfigParse.getInstance().getAppInfoBean().getAdCache();
                // 读取但不保存
                EvvitraServiceConfigParse.getInstance().getAppInfoBean().getAutoCache();
            }
            // A null placementBean throws here; the catch then skips the final check, so
            // isConfigEmpty stays false even though neither loader exists.
            loadConfig.adCache = placementBean.getAdCache();
            // 读取但不保存
            placementBean.getSlotTimeout();
            placementBean.getAutoCache();
            placementBean.getBiddingTimeout();
            loadConfig.pdTimeout = placementBean.getPdTimeout();
            loadConfig.otherTimeout = placementBean.getOtherTimeout();
            int expId = 0;
            // Only the first experiment is used; any later entries are ignored.
            List<EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean> expList = placementBean.getExps();
            if (null != expList && !expList.isEmpty()) {

                //当前方案
                EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean experimentsBean = expList.get(0);

                //超时 获取
                experimentsBean.getFixTimeout();
                //标识
                expId = experimentsBean.getExpId();
                loadConfig.expId = expId;
                // requestId is generated inside this branch and before buildAdapters runs, so
                // every AdLoadState built here gets the same id.
                if (experimentsBean.getSourcesList() != null && !experimentsBean.getSourcesList().isEmpty()) {
                    // 方案中的多个优先级

                    List<EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean> sourcesAdBeanList = experimentsBean.getSourcesList();
                    // 创建流程 ID
                    requestId = UUID.randomUUID().toString();
                    ArrayList<FixAdSourceData> fixAdSourceDataList = new ArrayList<>();
                    if (sourcesAdBeanList != null && !sourcesAdBeanList.isEmpty()) {
                        // 同一优先级里可同时加载多个广告源
                        for (int ii = 0; ii < sourcesAdBeanList.size(); ii++) {
                            //一个优先级
                            EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean sourcesAdBean = sourcesAdBeanList.get(ii);
                            // A group whose sources yield no ready adapter returns an empty list
                            // and is skipped entirely.
                            ArrayList<AdLoadState> evvitraAdAdapterStateList = buildAdapters(placementBean, sourcesAdBean.getSources(), expId);
                            if (!evvitraAdAdapterStateList.isEmpty()) {
                                String sourceType = sourcesAdBean.getSourceType();
                                LogEvvitra.e("EvvitraBaseLoadAdSource sourceType " + sourceType + " ,baseAdSourceData.size() " + evvitraAdAdapterStateList.size());
                                // Only the first "bid" group creates the controller, so later bid
                                // groups are dropped. Each "fix" group is appended as one
                                // waterfall tier, and any other source type is ignored.
                                if ("bid".equals(sourceType)) {//竞价
                                    if (bidSource == null) {
                                        bidSource = new AdLoadController(context, activity, evvitraAdAdapterStateList, loadConfig);
                                    }
                                } else if ("fix".equals(sourceType)) {//瀑布
                                    FixAdSourceData fixAdSourceData = new FixAdSourceData();
                                    fixAdSourceData.sources = evvitraAdAdapterStateList;
                                    fixAdSourceDataList.add(fixAdSourceData);
                                }
                            }
                        }
                        if (!fixAdSourceDataList.isEmpty()) {
                            // The waterfall is created only when at least one fix group has ready
                            // sources.
                            waterfall = new WaterfallLoader(context, activity, fixAdSourceDataList, loadConfig);
                        }
                    }
                }
                // Called only when the placement has experiments; expId is 0 unless the first
                // experiment sets it.
                AdCacheManager.recordShow(placementBean.getShowId(), placementBean.getAdType(), expId);
            }
            //当前线上没有配置
            if (bidSource == null && waterfall == null) {
                // 两者都没有可用的加载源
                LogEvvitra.e("EvvitraBaseLoadAdSource config both empty");
                isConfigEmpty = true;
            }

        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }


    /**
     * 配置拼装数据
     *
     * @param sources EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean list
     * @return ArrayList<AdLoadState>
     */
    public final ArrayList<AdLoadState> buildAdapters(EvvitraServiceConfig.DataBean.AdBean.PlacementBean placementBean, List<EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean> sources, int expId) {
        // Returns a list that can be empty but is never null, so callers can test isEmpty
        // directly.
        ArrayList<AdLoadState> evvitraAdAdapterStateList = new ArrayList<>();
        try {
            if (sources == null || sources.isEmpty()) {
                return evvitraAdAdapterStateList;
            }

            for (int j = 0; j < sources.size(); j++) {
                EvvitraServiceConfig.DataBean.AdBean.PlacementBean.ExpAdBean.SourcesAdBean.SourcesBean sourcesBean = sources.get(j);
                if (null != sourcesBean) {

                    // A source with a null config ends the scan: states already built are returned
                    // and later sources are skipped. Example: ADM with config, then one without,
                    // then PG gives a list holding only the ADM state.
                    if (sourcesBean.getConfig() == null) {
                        return evvitraAdAdapterStateList;
                    }
                    LogEvvitra.e("EvvitraBaseLoadAdSource getPlatformName " + sourcesBean.getPlatformName());
                    // A null platform name throws in this string switch; the catch then returns
                    // the partial list. Unknown names add nothing, and each known name adds a
                    // state only when its AdapterSourceChecker flag is true.
                    switch (sourcesBean.getPlatformName()) {
                        case "VL":
                            if (AdapterSourceChecker.isCustomAdapterReady) {
                                // Each state gets the same placement, loadParams, requestId and
                                // expId; only the adapter and the source bean differ.
                                AdLoadState b = new AdLoadState(new EvvitraCustomAdapter(), placementBean, sourcesBean, loadParams, requestId, expId);
                                evvitraAdAdapterStateList.add(b);
                            }
                            break;
                        case "ADM":
                            if (AdapterSourceChecker.isAdmobReady) {
                                AdLoadState b = new AdLoadState(new EvvitraAdmobAdapter(), placementBean, sourcesBean, loadParams, requestId, expId);
                                evvitraAdAdapterStateList.add(b);
                            }
                            break;
                        case "PG":
                            if (AdapterSourceChecker.isPangleReady) {
                                AdLoadState b = new AdLoadState(new EvvitraPangleAdapter(), placementBean, sourcesBean, loadParams, requestId, expId);
                                evvitraAdAdapterStateList.add(b);
                            }
                            break;
                        case "FB":
                            if (AdapterSourceChecker.isFacebookReady) {
                                AdLoadState b = new AdLoadState(new EvvitraFacebookAdapter(), placementBean, sourcesBean, loadParams, requestId, expId);
                                evvitraAdAdapterStateList.add(b);
                            }
                            break;
                    }
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
        return evvitraAdAdapterStateList;
    }


    /**
     * 加载开屏广告
     *
     * @param resultListener evvitraBidResultListener 回调
     */
    public final void loadSplash(SplashBidResultListener resultListener) {
        // With an empty config the caller fails at once with AD_AD_CONFIG_EMPTY and the listener
        // is not stored.
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onBidFailure(adError);
            } else {
                this.resultListener = resultListener;
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadSplash " + " evvitraBidAdSource=" + bidSource);

                // The bid path starts first; because both starts sit in the outer try, a throw
                // while starting bidding means the waterfall is never started.
                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadSplash(resultListener, new BidSplashCallback(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "isLoadSplashWaterfall " + " evvitraFixAdManage=" + waterfall);
                    if (waterfall != null) {
                        waterfall.loadSplash(resultListener, new WaterfallSplashCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 加载Banner
     *
     * @param resultListener evvitraBidResultListener 回调
     */
    public final void loadBanner(BannerCallbackAdapter resultListener) {
        // Follows the same flow as loadSplash, using the banner callbacks for each path.
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onBidFailure(adError);
            } else {
                this.resultListener = resultListener;
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadBanner " + " evvitraBidAdSource=" + bidSource);

                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadBanner(resultListener, new BidBannerCallback(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "isLoadBannerWaterfall " + " evvitraFixAdManage=" + waterfall);
                    if (waterfall != null) {
                        waterfall.loadBanner(resultListener, new WaterfallBannerCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 加载feed
     *
     * @param resultListener evvitraBidResultListener 回调
     */
    public final void loadFeed(FeedBidResultListener resultListener) {
        // Follows the same flow as loadSplash, using the feed callbacks for each path.
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onBidFailure(adError);
            } else {
                this.resultListener = resultListener;
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadFeed " + " evvitraBidAdSource=" + bidSource);

                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadFeed(resultListener, new BidFeedCallback(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "isLoadFeedWaterfall " + " evvitraFixAdManage=" + waterfall);
                    if (waterfall != null) {
                        waterfall.loadFeed(resultListener, new WaterfallFeedCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 加载插屏广告
     *
     * @param resultListener evvitraBidResultListener 回调
     */
    public final void loadInterstitial(InterstitialBidResultListener resultListener) {
        // Follows the same flow as loadSplash; the bid path's callback here is
        // BidSourceLoadListener.
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onBidFailure(adError);
            } else {
                this.resultListener = resultListener;
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadInterstitial " + " evvitraBidAdSource=" + bidSource);

                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadInterstitial(resultListener, new BidSourceLoadListener(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadInterstitialWaterfall " + " evvitraFixAdManage= " + waterfall);
                    if (waterfall != null) {
                        waterfall.loadInterstitial(resultListener, new WaterfallInterstitialCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 加载原生广告
     *
     * @param resultListener rvlionBidResultListener
     */
    public final void loadNative(NativeAdListener resultListener) {
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onAdLoadFailure(adError);
            } else {
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadNative " + " evvitraBidAdSource=" + bidSource);
                // The caller's listener is wrapped, and the wrapper is stored as resultListener.
                // The paths get only callbacks built with this instance, and an empty config fails
                // through onAdLoadFailure.
                this.resultListener = new NativeLoadListener(this, resultListener);
                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadNative(new BidSourceListener(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "isLoadNativeWaterfall " + " evvitraFixAdManage=" + waterfall);
                    if (waterfall != null) {
                        waterfall.loadNative(new WaterfallNativeCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }

    /**
     * 加载激励广告
     *
     * @param resultListener evvitraADRewardVideoAdListener
     */
    public final void loadRewardVideo(AdRequestCallback resultListener) {
        try {
            if (isConfigEmpty()) {
                LogEvvitra.e("EvvitraLoadAdSourceManager bidSize is empty  and waterfallSize is empty");
                EvvitraAdError adError = new EvvitraAdError(EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorCode(), EvvitraAdBaseError.AD_AD_CONFIG_EMPTY.getErrorMessage());
                resultListener.onBidFailure(adError);
            } else {
                // Stored as rewardListener, which setLoadResultCallback uses only when
                // resultListener is still null on this instance.
                this.rewardListener = resultListener;
                LogEvvitra.e("EvvitraLoadAdSourceManager " + "loadRewardVideo " + " evvitraBidAdSource=" + bidSource);
                if (bidSource != null) {
                    //传递回调监听
                    bidSource.loadRewardVideo(resultListener, new BidVideoSourceListener(this));
                }
                try {
                    LogEvvitra.e("EvvitraLoadAdSourceManager " + "isLoadRewardVideoWaterfall " + " evvitraFixAdManage=" + waterfall);
                    if (waterfall != null) {
                        waterfall.loadRewardVideo(resultListener, new WaterfallRewardCallback(this));
                    }
                } catch (Throwable throwable) {
                    EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
                }
            }
        } catch (Throwable throwable) {
            EvvitraSDkManager.getInstance().upLoadCatchException(throwable);
        }
    }
}
