/*
 * A BaseResponse pairing a count with a KaoqinDeviceInfo list; datas defaults to empty.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class KaoqinDevice(
    var count: Int,
    var datas: List<KaoqinDeviceInfo> = ArrayList()
) : BaseResponse()
