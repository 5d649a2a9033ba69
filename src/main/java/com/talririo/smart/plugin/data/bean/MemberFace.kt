/*
 * Pairs a face_url with a member_id under its own id; every field may be omitted.
 */
package com.talririo.smart.plugin.data.bean

data class MemberFace(
    var id: String = "",
    var member_id: String = "",
    var face_url: String = ""
) {
}
