/*
 * Holds one person's id, name, face image URL and three monthly counts.
 */
package com.talririo.smart.plugin.data.bean

data class MonthPersonKaoqinInfo(
    var person_id: String,
    var person_name: String,
    var really_number: Int,
    var normal_number: Int,
    var abnormal_number: Int,
    var face_url: String
)
