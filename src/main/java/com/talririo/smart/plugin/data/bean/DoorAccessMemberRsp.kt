/*
 * Extends BaseResponse with a count, one PersonInfo and a DoorAccess list that is empty by
 * default.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class DoorAccessMemberRsp(
    var count: Int,
    var person_info: PersonInfo,
    var datas: MutableList<DoorAccess> = mutableListOf()
): BaseResponse()
