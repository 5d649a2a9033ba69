/*
 * Response pairing a month state with its KaoqinInfo records, empty by default.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class MonthOneKaoqinInfo(
    var state: MonthKaoqinState,
    var datas: MutableList<KaoqinInfo> = ArrayList()
) : BaseResponse()
