/*
 * Single-choice list screen whose title and options come from string arrays picked by the "type"
 * extra. The starting selection arrives in the SELECT_INDEX extra, and the final index is sent
 * back as the activity result when the user leaves. initView must call initData before building
 * items, because the arrays stay empty until then. The motion_track_reset type also passes a
 * parallel description array to the adapter. Any unknown type leaves both arrays empty and shows
 * an empty list.
 */
package com.talririo.smartcall.activity.video.setting

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.talririo.smart.base.R
import com.talririo.smart.plugin.ui.BaseActivity
import com.talririo.smartcall.adapter.MySelectItmAdapter
import com.talririo.smartcall.engine.ClientConstants
import com.talririo.smartcall.entity.SelectItem

import java.util.ArrayList

class BaseSettingActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Adapter index value meaning that no row is current.
     */
    private val DEFAULT_LIST_POSITION = -1
    private var type = ""
    /**
     * Index of the chosen option. It starts from the SELECT_INDEX extra, defaulting to 0, and it
     * is the value onBackPressed returns.
     */
    private var mChooseVoiceIndex: Int = 0
    private var mAdapter: MySelectItmAdapter? = null
    private var list = arrayOf<String>()
    private var listDesc = arrayOf<String>()
    private var remindTips: TextView? = null

    override fun layoutRes(): Int {
        return R.layout.activity_device_voice
    }

    override fun initView() {
        setBackBtnOnClickListener(this)
        type = intent.getStringExtra("type") ?: ""
        mChooseVoiceIndex = intent.getIntExtra(ClientConstants.SELECT_INDEX, 0)
        initData(type)
        val playVoiceList = findViewById<ListView>(R.id.voice_list)
        remindTips = findViewById(R.id.remind_tips)
        if ("motion_track_reset".equals(type)) {
            val playVoice = ArrayList<SelectItem>()
            val playVoiceDescList = ArrayList<SelectItem>()
            for (i in 0 until list.size) {
                val voiceItemList = SelectItem()
                voiceItemList.value = list[i]
                // Only the row whose position equals the incoming index is flagged, so an index
                // past the end, say 5 for a three-item array, flags none.
                voiceItemList.isSelected = i == mChooseVoiceIndex
                playVoice.add(voiceItemList)
            }

            for (i in 0 until listDesc.size) {
                val voiceItemList = SelectItem()
                voiceItemList.diaplay = listDesc[i]
                playVoiceDescList.add(voiceItemList)
            }

            mAdapter = MySelectItmAdapter(this, playVoice, playVoiceDescList)
            mAdapter?.addAll(playVoice)

        } else {
            mAdapter = MySelectItmAdapter(this)
            for (i in 0 until list.size) {
                val voiceItemList = SelectItem()
                voiceItemList.value = list[i]
                voiceItemList.isSelected = i == mChooseVoiceIndex
                mAdapter?.add(voiceItemList)
            }
        }
        playVoiceList.adapter = mAdapter
        // The adapter index is set even when no item matched, which keeps it equal to
        // mChooseVoiceIndex.
        mAdapter?.index = mChooseVoiceIndex
        mAdapter?.notifyDataSetChanged()
        playVoiceList.onItemClickListener = this
    }

    /**
     * Each known type sets the option array and the title. listDesc is filled only for
     * motion_track_reset, and its entries pair with the options by position.
     */
    fun initData(type: String) {
        when (type) {
            "decibel_sensitivity" -> {
                val title = getString(R.string.SECURE_SENSITIVITY)
                list = resources.getStringArray(R.array.show_sensitive)
                initTilte(title);
            }
            "direction" -> {
                val title = getString(R.string.SETTING_DIRECTION)
                list = resources.getStringArray(R.array.video_direction)
                initTilte(title);
            }
            "temperature_push" -> {
                val title = getString(R.string.Temperature_setting)
                list = resources.getStringArray(R.array.temperature_push_type)
                initTilte(title);
            }
            "motion_track_reset" -> {
                val title = getString(R.string.tracking_reset)
                list = resources.getStringArray(R.array.motion_track_rest)
                listDesc = resources.getStringArray(R.array.motion_track_rest_desc)
                initTilte(title);
            }
            "shaking_speed" -> {// 摇头速度
                val title = getString(R.string.Moving_head_speed_control)
                list = resources.getStringArray(R.array.shaking_speed)
                initTilte(title);
            }
        }


    }

    override fun useCommonTitle(): Boolean {
        return true
    }

    override fun onClick(v: View) {
        if (v.id == R.id.backIcon) {
            onBackPressed()
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, l: Long) {
        // The non-null assertion throws if the adapter was never created or returns no item for
        // this position.
        var item = mAdapter?.getItem(position)!!
        // Only the clicked item's flag is changed here; other items keep theirs, and the adapter
        // index below records the current row.
        if (!item.isSelected) {
            item.isSelected = !item.isSelected
        }
        if (item.isSelected) {
            mAdapter?.index = position
            mChooseVoiceIndex = position
        } else {
            mAdapter?.index = DEFAULT_LIST_POSITION
        }
        mAdapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        val intent = intent
        // The launching intent is reused as the result, so its other extras travel back too.
        // RESULT_OK is sent even when the choice did not change.
        intent.putExtra(ClientConstants.SELECT_INDEX, mChooseVoiceIndex)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }
}
