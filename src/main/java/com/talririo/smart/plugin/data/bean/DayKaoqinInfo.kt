/*
 * Groups four KaoqinInfo lists on top of BaseResponse; each list defaults to its own new empty
 * mutable list when the constructor omits it.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class DayKaoqinInfo(
    var came_late_datas: MutableList<KaoqinInfo> = mutableListOf(),
    var left_early_datas: MutableList<KaoqinInfo> = mutableListOf(),
    var abnormal_temperature_datas: MutableList<KaoqinInfo> = mutableListOf(),
    var no_checkin_datas: MutableList<KaoqinInfo> = mutableListOf()
): BaseResponse()
