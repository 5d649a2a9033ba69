/*
 * Adapts the Evvitra splash ad to the host's custom splash contract for waterfall loads and
 * client-side bidding. Both entry points check the context and slot_id, initialise the SDK through
 * the shared init manager and call startLoad, which creates a new splash ad and attaches its
 * listener. A successful load sets the ready flag. When a bidding listener exists, the load also
 * reports the eCPM as a USD bid whose win and loss notices go back to the ad. Showing draws the ad
 * into the container the host supplies, and destory releases the ad and clears the field.
 */
package cn.evvitra.ad.topon.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.evvitra.ad.total.mix.ad.bean.EvvitraLossReason;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.core.config.EvvitraAdError;
import cn.evvitra.ad.total.mix.core.config.EvvitraSlotConfig;
import cn.evvitra.ad.total.mix.core.splash.EvvitraSplashAd;
import cn.evvitra.ad.total.mix.core.splash.EvvitraSplashListener;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingNotice;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ErrorCode;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;

import java.util.Map;

/**
 * Bridges one Evvitra splash ad into the host's custom splash adapter. Its loading and bidding flow
 * mirrors the rewarded video adapter.
 */
public class EvvitraTopOnSplashAdapter extends CustomSplashAdapter {
    /**
     * Replaced on each startLoad and cleared by destory; show, the bid notices and isAdReady all
     * check it for null.
     */
    private EvvitraSplashAd evvitraSplashAd;
    /**
     * Set only by the load callback and cleared right after each new loadAd call.
     */
    private boolean isAdLoaded;
    /**
     * Starts as an empty string rather than null, and each load or bid request overwrites it from
     * slot_id.
     */
    private String placementId="";

    /**
     * 竞价的时候调用
     */
    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener listener) {
        // The listener argument is unused; the bid goes out later through the inherited
        // mBiddingListener when the load callback runs, and true marks the request as accepted.
        startBid(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try{
            // A null context or server map, and a missing slot_id below, each end the request with
            // code -1 before any SDK call.
            if (context == null || serverExtra == null) {
                notifyATLoadFail("-1","The context or serverExtra of Evvitra can not be null");
                return;
            }
            placementId =  EvvitraTopOnConstants.getStringByMap(serverExtra,"slot_id");
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("-1","The slot_ID of Evvitra can not be null.");
                return;
            }
            // The SDK is initialised with the application context and mUserId before every load; a
            // later exception in this method is only printed.
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter loadCustomNetworkAd");
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter unit_id = "+placementId+" this="+this);
            startLoad(context,placementId );

        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 开始渲染广告
     */
    @Override
    public void show(Activity aty, ViewGroup parentView) {
        try{
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter show");
            // Show needs only a non-null ad; the readiness flag is not checked here, and the ad
            // draws into the supplied parentView.
            if(evvitraSplashAd!=null){
                evvitraSplashAd.showAd(aty,parentView);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    private void startLoad(Context context,String unitId) {
        try {
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter startLoad");
            // A new config and ad object are built on every call, overwriting any earlier ad held
            // in the field.
            EvvitraSlotConfig evvitraSlotConfig = new EvvitraSlotConfig.Builder().setSlotID(unitId).setImageScale(1).build();
            evvitraSplashAd = new EvvitraSplashAd(context, evvitraSlotConfig);
            evvitraSplashAd.setEvvitraSplashListener(new EvvitraSplashListener() {
                @Override
                public void onSplashAdImpression() {//广告曝光成功
                    LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdExposure (mImpressionListener != null)=" + (mImpressionListener != null));
                    // Impression, click and close events reach the host only once
                    // mImpressionListener is set; before that they are only logged.
                    if (null != mImpressionListener) {
                        mImpressionListener.onSplashAdShow();
                    }
                }

                @Override
                public void onSplashAdShowFailure(EvvitraAdError e) {
                    LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdShowFailure");
                    if (null != mImpressionListener) {
                        // The SDK error code is converted to a string and passed, together with
                        // the platform message, as the network details of the host error.
                        mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006",
                                String.valueOf(e.getCode()), e.getPlatformMSG()));
                    }
                }

                @Override
                public void onSplashAdLoaded(double eCPM) {//广告素材加载成功, eCPM：广告竞胜出价
                    try {
                        LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdLoadSuccess" + eCPM);
                        // As in the rewarded adapter, data-loaded fires first, then the flag is
                        // set, then the optional bid result, and cache-loaded comes last, so
                        // isAdReady is already true when the cache callback arrives.
                        if(mLoadListener!=null){
                            mLoadListener.onAdDataLoaded();
                        }
                        isAdLoaded=true;
                        // A local copy of the inherited field keeps the null check and the call on
                        // the same reference.
                        ATBiddingListener mBiddingListener = EvvitraTopOnSplashAdapter.this.mBiddingListener;
                        if (mBiddingListener != null) {
                            // The eCPM goes through unchanged as a USD price; for example, 3.0
                            // becomes a 3.0 USD bid.
                            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(eCPM, "", new ATBiddingNotice(){
                                @Override
                                public void notifyBidDisplay(boolean isWinner, double displayPrice) {
                                    LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  notifyBidDisplay isWinner="+isWinner+" displayPrice="+displayPrice);
                                }

                                @Override
                                public void notifyBidLoss(String lossCode, double winPrice, Map<String, Object> map) {
                                    try {
                                        LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  notifyBidLoss lossCode="+lossCode+" winPrice="+winPrice);
                                        if(null!=evvitraSplashAd){
                                            // Every loss uses the same fixed reason whatever the
                                            // lossCode or winPrice; those values are only logged.
                                            evvitraSplashAd.notifyWinPriceFailure(EvvitraLossReason.Bid_was_Below_Auction_Floor);
                                        }
                                    } catch (Throwable e) {
                                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                                    }
                                }
                                @Override
                                public void notifyBidWin(double costPrice, double secondPrice, Map<String, Object> map) {
                                    try {
                                        LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  notifyBidWin costPrice="+costPrice+" secondPrice="+secondPrice);
                                        if(null!=evvitraSplashAd){
                                            // The win notice carries no price; costPrice and
                                            // secondPrice are only logged.
                                            evvitraSplashAd.notifyWinPriceSuccess();
                                        }
                                    } catch (Throwable e) {
                                        EvvitraSDkManager.getInstance().upLoadCatchException(e);
                                    }
                                }

                                @Override
                                public ATAdConst.CURRENCY getNoticePriceCurrency() {
                                    return null;
                                }
                            }, ATAdConst.CURRENCY.USD), null);
                        }
                        if(mLoadListener!=null){
                            mLoadListener.onAdCacheLoaded();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSplashAdFailedToLoad(EvvitraAdError error) {
                    // A null error produces no failure callback, so the host hears nothing about
                    // that load.
                    if (error != null) {
                        try {
                            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdLoadFailure" + error.getCode() + error.getDesc());
                            notifyATLoadFail(error.getCode(), error.getDesc());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSplashAdClose() {
                    LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdClose (mImpressionListener != null)=" + (mImpressionListener != null));
                    if (null != mImpressionListener) {
                        mImpressionListener.onSplashAdDismiss();
                    }
                }

                @Override
                public void onSplashAdClick() {
                    LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  onAdClick (mImpressionListener != null)=" + (mImpressionListener != null));
                    if (null != mImpressionListener) {
                        mImpressionListener.onSplashAdClicked();
                    }
                }
            });
            // Loading starts only after the listener is attached, so the callbacks above see every
            // result of this load.
            evvitraSplashAd.loadAd();
            // The flag stays false for the new ad until onSplashAdLoaded sets it.
            isAdLoaded=false;
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter loadSplash");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    @Override
    public void destory() {
        try {
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter destory");
            // The ad is destroyed and the field cleared, after which isAdReady reports false and
            // show does nothing.
            if(evvitraSplashAd!=null) {
                evvitraSplashAd.destroy();
                evvitraSplashAd=null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return super.getNetworkInfoMap();
    }

    @Override
    public String getNetworkName() {
        // The name and the version come from the shared init manager, so both adapters report the
        // same values.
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

    @Override
    public boolean isAdReady() {
        // The ad object exists as soon as startLoad runs, but it counts as ready only after its
        // load callback.
        if(evvitraSplashAd!=null&&isAdLoaded){
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter  isAdReady() return true");
            return true;
        }
        LogEvvitraDemo.e("EvvitraTopOnSplashAdapter isAdReady=false");
        return false;
    }




    /**
     * Bidding path: the same checks and initialisation as loadCustomNetworkAd, but the inner catch
     * reports an exception from startLoad as a -1 load failure with the exception message.
     */
    private void startBid(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra){
        try{
            if (context == null || serverExtra == null) {
                notifyATLoadFail("-1","The context or serverExtra of Evvitra can not be null");
                return;
            }
            placementId =  EvvitraTopOnConstants.getStringByMap(serverExtra, "slot_id");
            if (TextUtils.isEmpty(placementId)) {
                notifyATLoadFail("-1","The slot_ID of Evvitra can not be null.");
                return;
            }
            EvvitraTopOnInitManager.getInstance().initSDKConfig(context.getApplicationContext(), serverExtra,mUserId);
            LogEvvitraDemo.e("EvvitraTopOnSplashAdapter startBiddingRequest placementId="+placementId+" this="+this);
            try{
                startLoad(context,placementId );
            }catch (Throwable e){
                LogEvvitraDemo.e("EvvitraTopOnSplashAdapter startBid Throwable="+e.getMessage());
                notifyATLoadFail("-1", e.getMessage());
            }


        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // Consent is delegated to the shared init manager, and its boolean result is returned
        // unchanged.
        return EvvitraTopOnInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }
}
