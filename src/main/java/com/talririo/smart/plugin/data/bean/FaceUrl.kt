/*
 * Holds code, msg, request_id and icon_url without extending BaseResponse; only msg and request_id
 * have default values.
 */
package com.talririo.smart.plugin.data.bean

data class FaceUrl(
    var code: Int,
    var msg: String = "",
    var request_id: String = "",
    var icon_url: String
)
