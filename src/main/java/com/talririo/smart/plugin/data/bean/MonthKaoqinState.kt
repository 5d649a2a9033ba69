package com.talririo.smart.plugin.data.bean

import com.talririo.smart.base.BaseResponse

/**
 * Attendance summary of a month (of everyone, or of one person in MonthOneKaoqinInfo): how many
 * check-ins were normal and how many came late, left early, had an abnormal temperature or were
 * missing.
 */
data class MonthKaoqinState(
    var normal_number: Int = 0,
    var came_late_number: Int = 0,
    var left_early_number: Int = 0,
    var abnormal_temperature_number: Int = 0,
    var no_checkin_number: Int = 0
) : BaseResponse()
