/*
 * Adds a count and parallel member and face lists to BaseResponse, each defaulting to zero or
 * empty.
 */
package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

data class MemberDetail(
    var count: Long = 0,
    var members: MutableList<Member> = mutableListOf(),
    var member_faces: MutableList<MemberFace> = mutableListOf()
) : BaseResponse() {
}
