/*
 * Extends BaseResponse with a count and a DoorAccess list that is empty by default.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class DoorAccessRsp(
    var count: Int,
    var datas: MutableList<DoorAccess> = mutableListOf()
): BaseResponse()
