/*
 * Shows a list of options as toggleable items and returns the chosen set as one integer. onCreate
 * reads the option kind and a prior value from the intent, initData picks the option strings, and
 * each becomes a SelectItem whose state comes from one character of a string built from that
 * value. Taps flip items, and leaving through onBackPressed packs the states into a binary number
 * set as the result under SELECT_INDEX.
 */
package com.talririo.smartcall.activity.video.setting

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.adapter.MySelectItmAdapter
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.engine.ClientConstants
import com.talririo.smartcall.entity.SelectItem
import com.talririo.smartcall.utils.StringUtils

class MultiSelectActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    private var type: String = ""
    private var list: Array<String> = arrayOf()
    private lateinit var remindTips: TextView
    private lateinit var mAdapter: MySelectItmAdapter
    /**
     * -1 means no prior value, used when the intent lacks SELECT_INDEX.
     */
    private var selectedIndex: Int? = -1

    /**
     * Stops at the first selected item, and an empty adapter counts as none selected.
     */
    private fun isNoneSelect(): Boolean {
        var none = true
        for (i in 0..mAdapter.count - 1) {
            val item = mAdapter.getItem(i) as SelectItem
            if (item.isSelected) {
                none = false
                break
            }
        }
        return none
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_voice)
        remindTips = findViewById(R.id.remind_tips) as TextView
        type = intent.getStringExtra("type") ?: ""
        selectedIndex = intent.getIntExtra(ClientConstants.SELECT_INDEX, -1)

        Log.i("MutliSelectActivity", "MutliSelectActivity index is:" + selectedIndex)

        setBackBtnOnClickListener(this)
        val lv = findViewById(R.id.voice_list) as ListView
        // initData needs remindTips already found and must fill list before the loop, and for any
        // type but "call_reminder" list stays empty so no items are added.
        initData()
        mAdapter = MySelectItmAdapter(this)
        mAdapter.setIsRepeatSelect(true)
        for (i in list.indices) {
            val item = SelectItem()
            item.value = list[i]
            if (selectedIndex != -1) {
                // Item i is unselected only when the i-th character of the string returned for the
                // stored value and list.size is '0'.
                item.isSelected = StringUtils.binaryToDecimal(selectedIndex!!, list.size)[i] != '0'
            } else {
                item.isSelected = false
            }
            mAdapter.add(item)
        }
        lv.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        lv.onItemClickListener = this
    }

    fun initData() {
        when (type) {
            "call_reminder" -> {
                list = resources.getStringArray(R.array.call_reminder)
                setTitle(R.string.SECURE_CALL_AND_REMINDER_3_4_0)
                remindTips.visibility = View.VISIBLE
                remindTips.text = resources.getString(R.string.SECURE_CALL_AND_REMINDER_TIPS_3_4_0)
                list = resources.getStringArray(R.array.call_reminder)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ico_back -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        val mReSet = StringBuffer()
        for (i in 0..mAdapter.count - 1) {
            val item = mAdapter.getItem(i) as SelectItem
            mReSet.append(if (item.isSelected) 1 else 0)

        }
        // Item 0 is the most significant bit, so four items with the first and last selected give
        // "1001", which is 9. With no items the string is empty and parseInt throws
        // NumberFormatException.
        val alertIndex = Integer.parseInt(mReSet.toString(),2)
        //true 前端显示设备端的bit位顺序 ("0001")2进制转化为10  = 1,
        setResult(Activity.RESULT_OK, intent.putExtra(ClientConstants.SELECT_INDEX, alertIndex))
        super.onBackPressed()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val selectItem = mAdapter.getItem(position) as SelectItem
        // Each tap flips one item without clearing others, so any combination can be chosen.
        selectItem.isSelected = !selectItem.isSelected
        mAdapter.notifyDataSetChanged()
    }

}
