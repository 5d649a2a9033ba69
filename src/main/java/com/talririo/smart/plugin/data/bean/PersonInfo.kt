package com.talririo.smart.plugin.data.bean

/**
 * 人物信息
 */
data class PersonInfo(
    var person_id: String,
    var person_name: String,
    var person_type: Int,
    var register_url: String,
    var alias: String
)
