package com.talririo.smart.plugin.data.bean

/**
 * One attendance check-in of a person at a device. time is in seconds; status 0 normal, 1 came
 * late, 2 left early, 3 no check-in; temperature_status 0 normal, 1 abnormal.
 */
data class KaoqinInfo(
    var person_id: String = "",
    var person_name: String = "",
    var face_url: String = "",
    var cid: String = "",
    var time: Long = 0,
    var status: Int = 0,
    var temperature: Float = 0f,
    var temperature_status: Int = 0
)
