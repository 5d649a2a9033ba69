/*
 * When the down-strategy utility reports that its initialization is complete, writes a log line
 * and starts event upload on the shared EvvitraAdDownStrategyUtils instance.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.total.mix.base.down.EvvitraAdDownStrategyUtils;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

public final class DownStrategyInitListener implements EvvitraAdDownStrategyUtils.AdDownStrategyListener {
    @Override
    public final void initCompleted() {
        LogEvvitra.e("Down 策略 : 启智能归因功能*------ ");
        EvvitraAdDownStrategyUtils.getInstance().startEventUpload();
    }
}
