/*
 * Fills one list of Row entries from four kinds of queries: day, month, one person's month and a
 * picked range. Each answer replaces the whole list through show. The tab group sets monthMode and
 * load sends the day or month query. The date popup changes day and reloads, and month rows carry
 * a person id so a tap can ask for that person's month. day is the shared anchor: the day tab
 * shows it and the month queries take its first seven characters. Only the first PAGE_SIZE entries
 * of a list are ever asked for.
 */
package com.talririo.smart.plugin.ui.home.fragment.kaoqin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talririo.jiafeigou.R
import com.talririo.smart.base.ui.CalenderActivity
import com.talririo.smart.base.widget.PopupCalendar.CalendarPopupWindow
import com.talririo.smart.base.widget.PopupCalendar.calendar.CalendarCard
import com.talririo.smart.plugin.data.DataManager
import com.talririo.smart.plugin.data.bean.KaoqinInfo
import com.talririo.smart.plugin.data.bean.MonthKaoqinState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 考勤记录: the attendance records of one device (arguments "cid" and "alias").
 * - Day tab: the check-ins of a day (today at first; the date row opens a month calendar), in the
 *   groups came late, left early, abnormal temperature and no check-in.
 * - Month tab: the month's summary and one row per person with the normal and abnormal counts; a
 *   tap on a person lists that person's check-ins of the month.
 * The query row lists the check-ins of a range picked in CalenderActivity.
 */
class KaoqinRecordFragment : Fragment() {
    private val TO_PICK_RANGE = 1
    /**
     * Used as the size of the month list and of the range list; both ask for the first page only.
     */
    private val PAGE_SIZE = 50

    /** A list row; a row with a person id opens that person's month. */
    private class Row(val text: String, val personId: String? = null) {
        override fun toString() = text
    }

    private var cid: String? = ""
    private var monthMode = false
    /** The day shown, "yyyy-MM-dd"; the month tab shows its month. */
    private var day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private val rows = mutableListOf<Row>()
    /**
     * Record times are seconds; recordText multiplies them by 1000 before formatting.
     */
    private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    private lateinit var dateText: TextView
    private lateinit var summaryText: TextView
    private lateinit var listView: ListView
    private lateinit var emptyText: TextView
    private lateinit var adapter: ArrayAdapter<Row>
    private var calendarPopup: CalendarPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept nullable and passed unchanged to the day and range queries; the month queries don't
        // take it.
        cid = arguments?.getString("cid")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_kaoqin_record, container, false)
        dateText = view.findViewById(R.id.kaoqin_record_date)
        summaryText = view.findViewById(R.id.kaoqin_record_summary)
        listView = view.findViewById(R.id.kaoqin_record_list)
        emptyText = view.findViewById(R.id.kaoqin_record_empty)
        adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, rows)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            rows[position].personId?.let { loadPersonMonth(rows[position].text, it) }
        }
        view.findViewById<RadioGroup>(R.id.kaoqin_record_tabs).setOnCheckedChangeListener { _, checkedId ->
            monthMode = checkedId == R.id.kaoqin_record_month
            load()
        }
        dateText.setOnClickListener { showCalendar() }
        view.findViewById<View>(R.id.kaoqin_record_query).setOnClickListener {
            startActivityForResult(Intent(context, CalenderActivity::class.java), TO_PICK_RANGE)
        }
        load()
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TO_PICK_RANGE && resultCode == Activity.RESULT_OK && data != null) {
            loadRange(data.getStringExtra("begin") ?: "", data.getStringExtra("end") ?: "")
        }
    }

    private fun showCalendar() {
        // A new popup is built on every open, and calendarPopup keeps the latest one so the cell
        // listener can dismiss it.
        val popup = CalendarPopupWindow(requireContext(), dateText, ArrayList(), ArrayList(),
            CalendarCard.OnCellClickListener { date ->
                day = String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month, date.day)
                calendarPopup?.dismiss()
                load()
            })
        calendarPopup = popup
        popup.showAsDropdown(popup, dateText, 0, 0)
    }

    private fun load() {
        if (monthMode) {
            loadMonth()
        } else {
            loadDay()
        }
    }

    private fun loadDay() {
        // On success the summary is cleared with "", while a failure passes null and leaves the
        // old summary in place.
        dateText.text = day
        DataManager.getInstance().getDayKaoqinInfo(day, cid) { info, code ->
            if (view == null) return@getDayKaoqinInfo
            if (code != 200 || info == null) {
                show(null, emptyList())
                return@getDayKaoqinInfo
            }
            val list = mutableListOf<Row>()
            // The groups always appear in this order, each with a header and count, even when the
            // count is 0. Normal check-ins get no group here.
            addGroup(list, R.string.kaoqin_came_late, info.came_late_datas)
            addGroup(list, R.string.kaoqin_left_early, info.left_early_datas)
            addGroup(list, R.string.kaoqin_abnormal_temperature, info.abnormal_temperature_datas)
            addGroup(list, R.string.kaoqin_no_checkin, info.no_checkin_datas)
            show("", list)
        }
    }

    private fun addGroup(list: MutableList<Row>, title: Int, records: List<KaoqinInfo>) {
        list.add(Row(getString(title) + " (" + records.size + ")"))
        for (record in records) {
            // Indented so record lines read as belonging to the header above them.
            list.add(Row("    " + recordText(record)))
        }
    }

    private fun recordText(record: KaoqinInfo): String {
        // A time of 0 or less, as for a missing check-in, shows "--" instead of formatting the
        // epoch.
        val time = if (record.time > 0) timeFormat.format(Date(record.time * 1000)) else "--"
        return record.person_name + "  " + time
    }

    private fun loadMonth() {
        // Example: "yyyy-MM-dd" is cut to its first seven characters, "yyyy-MM".
        val month = day.substring(0, 7)
        dateText.text = month
        // The summary and the per-person list are asked for separately and without cid. The
        // summary only changes on success; a failure keeps the earlier text.
        DataManager.getInstance().getMonthKaoqinInfo(month) { state, code ->
            if (view != null && code == 200 && state != null) {
                summaryText.text = stateText(state)
            }
        }
        DataManager.getInstance().getKaoqinListByMonth(month, PAGE_SIZE, 0) { info, code ->
            if (view == null) return@getKaoqinListByMonth
            if (code != 200 || info == null) {
                show(null, emptyList())
                return@getKaoqinListByMonth
            }
            // Passes a null summary so this answer can't overwrite the month summary set by the
            // other request, whichever answers first.
            show(null, info.datas.map {
                Row(getString(R.string.kaoqin_person_month, it.person_name, it.normal_number, it.abnormal_number), it.person_id)
            })
        }
    }

    private fun stateText(state: MonthKaoqinState): String {
        return getString(R.string.kaoqin_month_summary, state.normal_number, state.came_late_number,
            state.left_early_number, state.abnormal_temperature_number, state.no_checkin_number)
    }

    private fun loadPersonMonth(name: String, personId: String) {
        val month = day.substring(0, 7)
        DataManager.getInstance().getPersonalKaoqinByMonth(month, personId) { info, code ->
            if (view == null) return@getPersonalKaoqinByMonth
            if (code != 200 || info == null) {
                show(null, emptyList())
                return@getPersonalKaoqinByMonth
            }
            // The summary becomes the person's name over their month counts, with one line per
            // check-in below it.
            show(name + "\n" + stateText(info.state), info.datas.map { Row(recordText(it)) })
        }
    }

    private fun loadRange(begin: String, end: String) {
        // Only the date row changes; tab and day stay as they were, so the next tab change or date
        // pick goes back to the day or month list.
        dateText.text = "$begin ~ $end"
        // status and temperature_status -1: any; no name filter; the first page
        DataManager.getInstance().getKaoqinRecord(begin, end, cid, -1, -1, "", "0", PAGE_SIZE) { info, code ->
            if (code != 200 || info == null) {
                show(null, emptyList())
                return@getKaoqinRecord
            }
            show(null, info.datas.map { Row(recordText(it)) })
        }
    }

    /**
     * @param summary text over the list; null keeps the one shown
     */
    private fun show(summary: String?, list: List<Row>) {
        // Answers can arrive after the view is destroyed, and every list update goes through this
        // check.
        if (view == null) {
            return
        }
        if (summary != null) {
            summaryText.text = summary
        }
        rows.clear()
        rows.addAll(list)
        adapter.notifyDataSetChanged()
        // The empty text replaces the list whenever there are no rows, including after a failure.
        listView.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
        emptyText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}
