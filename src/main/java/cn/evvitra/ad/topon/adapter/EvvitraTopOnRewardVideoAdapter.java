/*
 * Adapts the Evvitra rewarded video ad to the host's custom rewarded video contract, for both
 * waterfall loads and client-side bidding. Both entry points check the context and the slot_id
 * server parameter, initialise the SDK through the shared init manager, then call startLoad, which
 * builds a fresh ad object and attaches its listener. The listener forwards load results to
 * mLoadListener and play events to mImpressionListener. When a bidding listener is present, it
 * also reports the loaded cpm as a USD bid whose win and loss notices go back to the ad object.
 * Show, readiness and cleanup all act on the single stored ad and the isAdLoaded flag that the
 * load callback sets.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.evvitra.ad.total.mix.ad.bean.EvvitraLossReason;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.total.mix.core.reward.EvvitraRewardVideoListener;
import cn.evvitra.ad.total.mix.core.reward.EvvitraRewardedVideoAd;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

/**
 * Bridges one rewarded video ad from the Evvitra SDK into the host's custom rewarded video adapter.
 * It holds one ad object per load, and each new load replaces it.
 */
public class EvvitraTopOnRewardVideoAdapter extends CustomRewardVideoAdapter {
    /**
     * Replaced on every startLoad and set to null by destory, which is why the bid notices,
     * isAdReady and show check it for null before use.
     */
    private EvvitraRewardedVideoAd mEvvitraRewardedVideoAd;
    /**
     * True only between a successful load callback and the next startLoad; together with a
     * non-null ad it decides isAdReady.
     */
    private boolean isAdLoaded;
    /**
     * Read from the slot_id server parameter on each load or bid request and returned by
     * getNetworkPlacementId; it stays null until the first request.
     */
    private String placementId;

    /**
     * 竞价的时候调用的
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener listener) {
       // The listener argument is not used here; the load callback reports the bid through the
       // inherited mBiddingListener field instead. Returning true tells the caller the request was
       // accepted, and the outcome arrives later through callbacks.
       startBid(context, serverExtra, localExtra);
        return true;
    }

    /**
     * Waterfall entry point: it runs the same checks and initialisation as startBid, but an
     * exception thrown after the checks is only printed and is not reported as a load failure.
     */
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try{
            // A missing context or server map ends the request with code -1 before any SDK work
            // starts.
            if (context == null || serverExtra == null) {
                notifyATLoadFail("-1","The context or serverExtra of Evvitra can not be null");
                return;
            }
            // An absent or empty slot_id also fails with -1, because this value becomes the slot
            // ID of the ad config built in startLoad.
            placementId =   EvvitraTopOnConstants.getStringByMap(serverExtra,"slot_id");
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("-1","The slot_ID of Evvitra can not be null.");
                return;
            }
            // Initialisation uses the application context and the host-provided mUserId, and it
            // runs before every load.
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter loadCustomNetworkAd");
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter unit_id = "+placementId+" this="+this);
            startLoad(context,placementId );
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * 加载广告
     */
    private void startLoad(Context context,String unitId) {
        try {
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter startLoad");
            // Each call builds a new config and ad object and overwrites the field, so a repeated
            // load replaces the previous ad.
            EvvitraSlotConfig adConfig = new EvvitraSlotConfig.Builder().setSlotID(unitId).setImageScale(3).build();
            mEvvitraRewardedVideoAd = new EvvitraRewardedVideoAd(context, adConfig);
            // The listener is an inner class, so each callback reads the adapter's current
            // mLoadListener, mImpressionListener and mBiddingListener at the moment the event
            // fires.
            mEvvitraRewardedVideoAd.setEvvitraRewardVideoListener(new EvvitraRewardVideoListener() {
                @Override
                public void onRewardedVideoAdImpression() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onRewardedVideoImpression");
                }

                @Override
                public void onRewardedVideoAdReward() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdReward");
                    // Reward and play events reach the host only once mImpressionListener is set;
                    // before that they are only logged.
                    if (mImpressionListener != null) {
                        mImpressionListener.onReward();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onRewardedVideoAdStart");
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayStart();
                    }
                }

                @Override
                public void onRewardedVideoAdEnd() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onVideoCompleted");
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }

                }

                @Override
                public void onRewardedVideoAdLoaded(double cpm) {
                    try{
                        LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdLoadSuccess" + cpm+" null!=mBiddingListener"+(mBiddingListener!=null));
                        // Order matters: data-loaded fires first, then the ready flag is set, then
                        // the optional bid result, and cache-loaded comes last, so isAdReady
                        // already returns true when the host hears about the cache.
                        if(mLoadListener!=null){
                            mLoadListener.onAdDataLoaded();
                        }
                        isAdLoaded=true;
                        // A local copy of the inherited field is taken so the null check and the
                        // call below use the same reference.
                        ATBiddingListener mBiddingListener = EvvitraTopOnRewardVideoAdapter.this.mBiddingListener;
                        if (mBiddingListener != null) {
                            // The cpm from the SDK is passed unchanged as the bid price in USD;
                            // for example, a cpm of 2.5 becomes a 2.5 USD bid.
                            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(cpm, "", new ATBiddingNotice(){

                                @Override
                                public ATAdConst.CURRENCY getNoticePriceCurrency() {
                                    return null;
                                }

                                @Override
                                public void notifyBidDisplay(boolean isWinner, double displayPrice) {
                                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  notifyBidDisplay isWinner="+isWinner+" displayPrice="+displayPrice);
                                }

                                @Override
                                public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> map) {
                                    try {
                                        LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  notifyBidLoss lossCode="+lossCode+" winPrice="+winPrice);
                                        if(null!=mEvvitraRewardedVideoAd){
                                            // Every loss is reported with the same fixed reason;
                                            // the loss code and the winning price are only logged.
                                            mEvvitraRewardedVideoAd.notifyWinPriceFailure(EvvitraLossReason.Bid_was_Below_Auction_Floor);
                                        }
                                    } catch (Throwable e) {
                                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                                    }
                                }

                                @Override
                                public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> map) {
                                    try {
                                        LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  notifyBidWin costPrice="+costPrice+" secondPrice="+secondPrice);
                                        if(null!=mEvvitraRewardedVideoAd){
                                            // The win is forwarded without a price; costPrice and
                                            // secondPrice are only logged.
                                            mEvvitraRewardedVideoAd.notifyWinPriceSuccess();
                                        }
                                    } catch (Throwable e) {
                                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                                    }
                                }
                            }, ATAdConst.CURRENCY.USD), null);
                        }
                        if(mLoadListener!=null){
                            mLoadListener.onAdCacheLoaded();
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }

                // A show-time error from the SDK becomes a play failure for the host, with its
                // code and description converted to strings.
                @Override
                public void onRewardedVideoAdError(EvvitraAdError error) {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdRenderSuccess");
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdPlayFailed("" + error.getCode(), ""+error.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(EvvitraAdError error) {
                    // A null error is dropped, so the host gets no failure callback in that case.
                    if (error != null) {
                        try {
                            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdLoadFailure" + error.getCode() + error.getDesc());
                            notifyATLoadFail(error.getCode(), error.getDesc());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdClose() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdClose");
                    if (mImpressionListener != null) {
                        mImpressionListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdClick() {
                    LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  onAdClick");
                    if (null != mImpressionListener) {
                        mImpressionListener.onRewardedVideoAdPlayClicked();
                    }
                }
            });
            // loadAd runs only after the listener is attached, so every result of this load
            // reaches the callbacks above.
            mEvvitraRewardedVideoAd.loadAd();
            // Clearing the flag marks the new ad as not ready until its load callback sets the
            // flag again.
            isAdLoaded=false;
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter loadRewardedVideo");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Override
    public void destory() {
        LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  destory");
        try{
            if (null != mEvvitraRewardedVideoAd) {
                // The listener is set to null before destroy, and clearing the field makes
                // isAdReady and show treat the adapter as having no ad.
                mEvvitraRewardedVideoAd.setEvvitraRewardVideoListener(null);
                mEvvitraRewardedVideoAd.destroy();
                mEvvitraRewardedVideoAd=null;
            }
        }catch (Exception e){
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter destory Exception="+e.getMessage());
        }

    }

    @Override
    public String getNetworkName() {
        // The name and the version both come from the shared init manager, the same source the
        // splash adapter uses.
        return EvvitraTopOnInitManager.getInstance().getNetworkName();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return EvvitraTopOnInitManager.getInstance().getNetworkVersion();
    }

    /**
     * 广告是否准备好
     */
    @Override
    public boolean isAdReady() {
        // Both conditions are needed: the ad object exists as soon as startLoad runs, but it is
        // ready only after its load callback.
        if(null!=mEvvitraRewardedVideoAd&&isAdLoaded){
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  isAdReady() return true");
            return true;
        }
        LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter isAdReady=false");
        return false;
    }

    @Override
    public void show(Activity activity) {
        try{
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter  show mEvvitraRewardedVideoAd != null"+(mEvvitraRewardedVideoAd != null)+"isAdReady()="+isAdReady());
            // When the ad is not ready, show does nothing and sends no failure callback.
            if (null != mEvvitraRewardedVideoAd&&isAdReady()) {
                mEvvitraRewardedVideoAd.showAd(activity);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Bidding path: the same checks and initialisation as loadCustomNetworkAd, except that the
     * inner catch turns an exception from startLoad into a -1 load failure that carries the
     * exception message.
     */
    private void startBid(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra){
        try{
            if (context == null || serverExtra == null) {
                notifyATLoadFail("-1","The context or serverExtra of Evvitra can not be null");
                return;
            }
            placementId =  EvvitraTopOnConstants.getStringByMap(serverExtra,"slot_id");
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("-1","The slot_ID of Evvitra can not be null.");
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter startBiddingRequest placementId="+placementId+" this="+this);
            try{
                startLoad(context,placementId );
            }catch (Throwable e){
                LogEvvitraDemo.e("EvvitraTopOnRewardVideoAdapter startBid Throwable="+e.getMessage());
                notifyATLoadFail("-1", e.getMessage());
            }


        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // Consent handling is delegated to the init manager, and its result is returned as is.
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }
}
