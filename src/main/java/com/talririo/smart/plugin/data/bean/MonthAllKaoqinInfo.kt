/*
 * Response carrying per-person monthly summaries, with the list empty by default.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class MonthAllKaoqinInfo(
    var datas: MutableList<MonthPersonKaoqinInfo> = ArrayList()
) : BaseResponse()
