/*
 * Shows a DayPickerView for choosing a day range and hands the chosen start and end days back to
 * the launching screen when the right-hand title text is tapped.
 */
package com.talririo.smart.base.ui

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talririo.smart.base.R
import com.talririo.smart.base.widget.calendarview.DayPickerView
import com.talririo.smart.plugin.ui.BaseActivity

class CalenderActivity : BaseActivity() {
    override fun layoutRes() = R.layout.home_calender_activity

    override fun initView() {
        titleTv?.text = "选择日期"
        rightText?.apply {
            val dpv_calendar = this@CalenderActivity.findViewById<DayPickerView>(R.id.dpv_calendar)
            text = "完成"
            visibility = View.VISIBLE
            setOnClickListener {
                val startDay = dpv_calendar.selectStartDay
                val endDay = dpv_calendar.selectEndDay
                // Both ends must be non-empty; otherwise no result is set, and finish() leaves the
                // caller with the default result.
                if (!startDay.isNullOrEmpty() && !endDay.isNullOrEmpty()) {
                    intent.putExtra("begin", startDay)
                    intent.putExtra("end", endDay)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            // Runs after layout through post; with no adapter it assumes 12 items and scrolls to
            // index 11.
            dpv_calendar.post {
                val count = dpv_calendar.adapter?.itemCount ?: 12
                dpv_calendar.smoothScrollToPosition(count - 1)
            }
        }
    }

    override fun useCommonTitle() = true
}
