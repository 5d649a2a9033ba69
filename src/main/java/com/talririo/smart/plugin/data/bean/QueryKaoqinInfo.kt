/*
 * Response with a count and a KaoqinInfo list; the code never derives the count from the list
 * size.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class QueryKaoqinInfo(
    var count: Int,
    var datas: MutableList<KaoqinInfo> = ArrayList()
) : BaseResponse()
