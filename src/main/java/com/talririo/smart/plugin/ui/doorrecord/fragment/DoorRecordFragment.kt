/*
 * Pages door records into a list by time: each later page asks for the records older than the time
 * of the last one held. A page's answer is only used if no filter change has happened since it was
 * asked for. The records list backs the adapter directly, total is the count the server reported,
 * loading stops the scroll listener from asking twice, and generation tags each request. reload
 * resets all of these and asks for offset 0, and onPage appends the answer, updates total and
 * switches between the list and the empty text.
 */
package com.talririo.smart.plugin.ui.doorrecord.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talririo.jiafeigou.R
import com.talririo.smart.base.ui.CalenderActivity
import com.talririo.smart.plugin.data.DataManager
import com.talririo.smart.plugin.data.bean.DoorAccess
import com.talririo.smart.plugin.ui.doorrecord.ShowPicActivity
import com.talririo.smart.plugin.ui.doorrecord.iview.DoorRecordView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Door records of one device (arguments "cid" and "alias"): who opened the door and when, 20 at a
 * time; once the list is scrolled to its end, the next page is asked for: the records older than
 * the last one shown. The range row narrows the records to the days picked in CalenderActivity. A tap on
 * a record lists that person's records only (the person row goes back to all); a tap on a record
 * of one person shows the picture taken then.
 */
class DoorRecordFragment : Fragment(), DoorRecordView {
    /**
     * Records asked for per request, in both the everyone and the one-person query.
     */
    private val PAGE_SIZE = 20
    /**
     * Request code that ties the CalenderActivity answer back to onActivityResult.
     */
    private val TO_PICK_RANGE = 1

    private var cid: String = ""
    /**
     * Both stay empty until a range is picked; reload shows the all-days label while beginTime is
     * empty.
     */
    private var beginTime = ""
    private var endTime = ""
    /** The person whose records are listed, null for everyone's. */
    private var person: DoorAccess? = null
    private val records = mutableListOf<DoorAccess>()
    /**
     * Count the server reported for the current filter; paging goes on while records.size is below
     * it. reload sets it to 0, so no further page is asked for before the first answer arrives.
     */
    private var total = 0
    /**
     * Set while a request is out, so the many scroll callbacks at the end of the list send only
     * one request.
     */
    private var loading = false
    /** Bumped by reload(), so pages asked for under an earlier filter are dropped. */
    private var generation = 0

    private lateinit var rangeText: TextView
    private lateinit var personText: TextView
    private lateinit var listView: ListView
    private lateinit var emptyText: TextView
    private lateinit var adapter: ArrayAdapter<DoorAccess>
    /**
     * Record times are in seconds, so they are multiplied by 1000 before formatting.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cid = arguments?.getString("cid") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_door_record, container, false)
        rangeText = view.findViewById(R.id.door_record_range)
        personText = view.findViewById(R.id.door_record_person)
        listView = view.findViewById(R.id.door_record_list)
        emptyText = view.findViewById(R.id.door_record_empty)
        // Wraps the records list itself, so changes to records appear after notifyDataSetChanged
        // without copying.
        adapter = object : ArrayAdapter<DoorAccess>(inflater.context, android.R.layout.simple_list_item_2, android.R.id.text1, records) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                val record = records[position]
                row.findViewById<TextView>(android.R.id.text1).text = record.person_name
                row.findViewById<TextView>(android.R.id.text2).text = timeFormat.format(Date(record.time * 1000))
                return row
            }
        }
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val record = records[position]
            // The first tap narrows the list to that person, and the tapped record supplies the id
            // and name. Once the list is narrowed, a tap opens the picture instead.
            if (person == null) {
                person = record
                reload()
            } else {
                startActivity(Intent(context, ShowPicActivity::class.java).putExtra("face_url", record.face_url))
            }
        }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // True when the last row is visible, more records remain according to total, and
                // no request is out. totalItemCount > 0 keeps records.last() off an empty list.
                // Example: 20 held, total 45, last row visible, so load is called with the time of
                // row 20.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && records.size < total && !loading) {
                    load(records.last().time)
                }
            }
        })
        rangeText.setOnClickListener {
            startActivityForResult(Intent(context, CalenderActivity::class.java), TO_PICK_RANGE)
        }
        personText.setOnClickListener {
            person = null
            reload()
        }
        reload()
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TO_PICK_RANGE && resultCode == Activity.RESULT_OK && data != null) {
            beginTime = data.getStringExtra("begin") ?: ""
            endTime = data.getStringExtra("end") ?: ""
            reload()
        }
    }

    private fun reload() {
        // Clearing and bumping generation before load means an answer still on its way for the old
        // filter fails its generation check and is dropped.
        records.clear()
        generation++
        total = 0
        adapter.notifyDataSetChanged()
        rangeText.text = if (beginTime.isEmpty()) getString(R.string.door_record_all_days) else "$beginTime ~ $endTime"
        personText.visibility = if (person == null) View.GONE else View.VISIBLE
        // Set even when the row is hidden; with no person the name is formatted as empty.
        personText.text = getString(R.string.door_record_person, person?.person_name ?: "")
        load(0)
    }

    /**
     * @param offset 0 for the first page, else the time of the last record shown
     */
    private fun load(offset: Long) {
        loading = true
        // Snapshot taken when the request is sent; the callback compares it with the current
        // generation, and person is read once so a later change doesn't switch queries mid-way.
        val asked = generation
        val shown = person
        if (shown == null) {
            // With no person, the device-wide query uses the picked day range. The one-person
            // query below takes no range.
            DataManager.getInstance().getDoorAccessList(cid, beginTime, endTime, "", offset, PAGE_SIZE) { rsp, code ->
                if (asked == generation) onPage(rsp?.datas, rsp?.count ?: 0, code)
            }
        } else {
            DataManager.getInstance().getDoorAccessMemberDetail(cid, shown.person_id, offset, PAGE_SIZE) { rsp, code ->
                if (asked == generation) onPage(rsp?.datas, rsp?.count ?: 0, code)
            }
        }
    }

    private fun onPage(page: List<DoorAccess>?, count: Int, code: Int) {
        loading = false
        // The answer can arrive after the fragment's view is gone. loading is already cleared, so
        // a new view can page again.
        if (view == null) {
            return
        }
        if (code != 200 || page == null) {
            // A failure replaces the screen with the load-failed text only while nothing is
            // listed. A failed later page keeps the rows shown, and because records.size stays
            // below total, the next scroll to the end asks again.
            if (records.isEmpty()) {
                emptyText.text = getString(R.string.Item_LoadFail)
                listView.visibility = View.GONE
                emptyText.visibility = View.VISIBLE
            }
            return
        }
        records.addAll(page)
        // an empty page ends the paging even when the count says there are more
        total = if (page.isEmpty()) records.size else count
        adapter.notifyDataSetChanged()
        // Example: a first page that is empty with count 0 leaves total 0 and records empty, so
        // the no-records text is shown.
        if (records.isEmpty()) {
            emptyData()
        } else {
            listView.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
        }
    }

    /**
     * Also called as part of DoorRecordView; it swaps the list for the no-records text.
     */
    override fun emptyData() {
        emptyText.text = getString(R.string.door_record_none)
        listView.visibility = View.GONE
        emptyText.visibility = View.VISIBLE
    }
}
