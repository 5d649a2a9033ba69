/*
 * A plain record with status, cid, version, device_name, group_name, face_total and face_used, not
 * a BaseResponse.
 */
package com.talririo.smart.plugin.data.bean

data class KaoqinDeviceInfo(
    var status: Int,
    var cid: String,
    var version: String,
    var device_name: String,
    var group_name: String,
    var face_total: Int,
    var face_used: Int
)
