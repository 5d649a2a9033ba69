/*
 * Runnable that reads the active strategies from the parsed server config and hands them to
 * StrategysIdUtils for local app checks; ServiceConfigCallback schedules it after a config
 * response.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfigParse;
import cn.evvitra.ad.total.mix.base.utils.StrategysIdUtils;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

import java.util.List;

/**
 * 按活跃策略初始化本地应用检测
 */

public final class StrategyCheckTask implements Runnable {
    public StrategyCheckTask() {
    }

    @Override
    public final void run() {
        LogEvvitra.e("EvvitraSDkConfig checkLocalAppList  run");
        /**
         * 本地应用检测处理
         */
        try {
            List<EvvitraServiceConfig.DataBean.ActiveStrategyBean> adActiveStrategysList = EvvitraServiceConfigParse.getInstance().getActiveStrategy();
            // The first argument is passed as null, and any exception here is swallowed with no
            // report.
            StrategysIdUtils.getInstance().InitEvvitraSDKConfig(null, adActiveStrategysList);
        } catch (Throwable e) {
        }
    }
}
