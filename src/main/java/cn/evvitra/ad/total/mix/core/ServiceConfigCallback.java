/*
 * Handles the HTTP response for the server ad configuration. A response whose config code is 0 is
 * parsed into EvvitraServiceConfigParse. Then, on any successful response, it stamps the config
 * time and strategy refresh date, schedules StrategyCheckTask, passes the parsed receiver flag to
 * EvvitraSDkManager, regroups the download strategy list and notifies the ServiceConfigListener.
 * HTTP failures reach the listener unchanged.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.bean.EvvitraAdBaseError;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfigParse;
import cn.evvitra.ad.total.mix.base.down.EvvitraAdDownStrategyUtils;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.base.utils.network.HttpConfigCallBack;
import cn.evvitra.ad.total.mix.base.utils.sp.EvvitraSharedPreferences;
import cn.evvitra.ad.total.mix.base.utils.timer.EvvitraTimer;

public final class ServiceConfigCallback implements HttpConfigCallBack {
    public final ServiceConfigListener listener;

    public ServiceConfigCallback(ServiceConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(String response, Object object) {
        // The cast sits outside the try, so an object of another type throws to the caller instead
        // of reaching onConfigFail; a null object only skips parsing.
        EvvitraServiceConfig evvitraServiceConfig = (EvvitraServiceConfig) object;
        ServiceConfigListener listener1;
        try {
            if (null != evvitraServiceConfig) {
                // Only code 0 is parsed; any other code still runs the steps below, stamping the
                // config time and reporting success.
                if (evvitraServiceConfig.getCode() == 0) {
                    listener1 = listener;
                    LogEvvitra.e("EvvitraSDkConfig " + "getAdData" + " " + " onSuccess " + "(null == evvitraServiceConfigParse)=" + (null == listener1));
                    //解析服务端配置
                    EvvitraServiceConfigParse.getInstance().Parse(response, evvitraServiceConfig);
                }
            }
            //设置获取配置的时间
            EvvitraServiceConfigParse.getInstance().setLastConfigTime(System.currentTimeMillis());
            //设置策略刷新日期
            EvvitraSharedPreferences.getInstance().setStrategysIdRreshdate();
            // The nested try lets a timer failure be reported without skipping receiver
            // registration, the download list and the success callback.
            try {
                //开启定时检测任务
                EvvitraTimer.getInstance().startSingleTimer(0, new StrategyCheckTask());
            } catch (Throwable e) {
                EvvitraSDkManager.getInstance().upLoadCatchException(e);
            }
            //注册监听
            EvvitraSDkManager.getInstance().EvvitraCustomSDkAddReceiver(EvvitraServiceConfigParse.getInstance().isRegisterAddReceiver());
            //获取更新下载列表
            EvvitraAdDownStrategyUtils.getInstance().regroupAdDownStrategysIdList(EvvitraSDkManager.getInstance().getApplication(), new DownStrategyInitListener());
            ServiceConfigListener listener2 = listener;
            if (null != listener2) {
                listener2.onConfigSuccess();
            }
        } catch (Throwable e) {
            // Also reached if onConfigSuccess itself throws, in which case the listener sees
            // success and then fail.
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
            ServiceConfigListener listener2 = listener;
            if (null != listener2) {
                listener2.onConfigFail(EvvitraAdBaseError.Exception_CODE_ERROR);
            }
        }
    }

    @Override
    public final void onFail(EvvitraAdBaseError error) {
        try {
            LogEvvitra.e("EvvitraSDkConfig " + "getAdData" + " " + " onFail " + " (null == evvitraServiceConfigParse)=" + (null == listener));
            ServiceConfigListener listener2 = listener;
            if (null != listener2) {
                listener2.onConfigFail(error);
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
