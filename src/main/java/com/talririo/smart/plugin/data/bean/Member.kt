package com.talririo.smart.plugin.data.bean

/**
 * A member of MemberDetail; its faces are the MemberFace entries with its id as member_id.
 */
data class Member(
    var id: String = "",
    var name: String = ""
)
