/*
 * A Serializable holder whose ten mutable fields are all required constructor arguments, with no
 * defaults.
 */
package com.talririo.smart.plugin.data.bean

import java.io.Serializable

class KaoqinRule(
    var code: Int,
    var msg: String,
    var request_id: String,
    var name: String,
    var persons: String,
    var timeZone: Int,
    var work_time_am: String,
    var work_time_pm: String,
    var work_week: Int,
    var person_count: Int
) : Serializable {
}
