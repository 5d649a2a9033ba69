/*
 * Shows light-prompt groups in an expandable list with every group expanded. The device type comes
 * from the "devType" argument, default 0, and is passed to LightPromptFactory.getPrompt in
 * onCreate. That way the list is ready before onCreateView builds the view. An empty list leaves
 * the view without an adapter.
 */
package com.talririo.smartcall.activity.video.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import androidx.fragment.app.Fragment

import com.talririo.jiafeigou.R
import com.talririo.smartcall.adapter.LightPromptAdapter
import com.talririo.smartcall.entity.LightPromptFactory

import java.util.ArrayList

class LightPromptFragment : Fragment() {
    var list: ArrayList<LightPromptFactory.LightGroup> = ArrayList()
    lateinit var lv: ExpandableListView
    var lightType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            lightType = arguments?.getInt("devType") ?: 0
        }
        var lpf = LightPromptFactory()
        list = lpf.getPrompt(lightType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_light_prompt, container, false)
        lv = view.findViewById<ExpandableListView>(R.id.lv_light)
        if (!list.isEmpty()) {
            lv.setAdapter(LightPromptAdapter(context, list))
            var size = list.size 
            // For three groups the range 0..2 expands indexes 0, 1 and 2, so every group starts
            // open.
            for (i in 0..size - 1) {
                lv.expandGroup(i)
            }

        }

        return view
    }
}
