package com.talririo.smart.plugin.data.bean

/**
 * One door opening by a recognised person at a device; time is in seconds and face_url is the
 * picture taken then.
 */
data class DoorAccess(
    var person_id: String = "",
    var person_name: String = "",
    var person_type: Int = 0,
    var face_url: String = "",
    var cid: String = "",
    var time: Long = 0
)
