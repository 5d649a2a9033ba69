/*
 * Shows one row per map key, each holding a title and an ExpandableListView whose
 * LightPromptAdapter gets that key's LightGroup list, with every group expanded. Keys are copied
 * into keyMap when holders are created, and binding looks keys up by position. Each bind measures
 * the first group and child views, stores their heights in shared fields and sizes the row from
 * them.
 */
package com.talririo.smartcall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.entity.LightPromptFactory.LightGroup

class BaseRecyclerAdapter(val mapList: Map<String, ArrayList<LightGroup>>) : RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>() {
    /**
     * Holds the map keys in iteration order so a position can be turned into a key.
     */
    var keyMap: ArrayList<String> = ArrayList()

    var mContext: Context? = null
    var TYPE: Int = 0
    var groupheigth: Int = 0
    var childHeight: Int = 0

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var title: TextView = v.findViewById(R.id.tv_light_title)
        var list: ExpandableListView = v.findViewById(R.id.lv_light)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val root = LayoutInflater.from(parent.context).inflate(R.layout.light_prompt_total, parent, false)
        for (str in mapList.keys) {
            keyMap.add(str)
        }
        return ViewHolder(root)
    }

    override fun getItemCount(): Int {
        return mapList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (mapList.isEmpty())
            return
        holder.title.text = keyMap[position]
        val list = mapList[keyMap[position]]
        list?.let {
            // An empty list returns early because the measuring below reads group 0 and child 0.
            if (it.isEmpty())
                return
            val adapter = LightPromptAdapter(mContext, it)
            adapter.setStyle(TYPE)
            holder.list.setAdapter(adapter)
            //默认展开分组
            for (i in 0..(it.size - 1))
                holder.list.expandGroup(i)
            // Measuring with unspecified specs (0, 0) gives natural heights, and these stand for
            // every group and child row.
            val views = adapter.getGroupView(0, false, null, holder.list)
            views.measure(0, 0)
            groupheigth = views.measuredHeight
            val childView = adapter.getChildView(0, 0, false, null, holder.list)
            childView.measure(0, 0)
            childHeight = childView.measuredHeight
            //动态计算组合容器的高度
            holder.itemView.layoutParams.height = getItemHeight(it) + childHeight * 2
        }
    }

    /**
     * Takes effect on the next bind; rows already bound keep the style their adapter was given.
     */
    fun setStyle(TYPE: Int) {
        this.TYPE = TYPE
    }

    /**
     * Adds childHeight once per child and groupheigth once per group; e.g. groups with 3 and 1
     * children, childHeight 40 and groupheigth 60 give 4*40 + 2*60 = 280, and the bind then adds
     * two more child heights for 360.
     */
    fun getItemHeight(dataList: ArrayList<LightGroup>): Int {
        var height = 0
        val groupSize = dataList.size
        for (i in 0 until groupSize) {
            val childSize = dataList[i].list.size
            for (j in 0 until childSize) {
                height += childHeight
            }
        }
        height += groupheigth * dataList.size
        return height
    }
}
