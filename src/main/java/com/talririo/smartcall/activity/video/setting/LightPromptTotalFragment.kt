/*
 * Displays the prompt groups that LightPromptFactory returns for a device type as a vertical list
 * separated by dashed lines, with a button that leaves the screen. onCreate fills lightType and
 * map before onCreateView runs, and the list is only set up when map has entries, otherwise the
 * RecyclerView gets no layout manager or adapter.
 */
package com.talririo.smartcall.activity.video.setting

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.adapter.BaseRecyclerAdapter
import com.talririo.smartcall.entity.LightPromptFactory

/**
 * A simple [Fragment] subclass.
 */
class LightPromptTotalFragment : Fragment() {

    lateinit var rvList: RecyclerView
    lateinit var okBtn: Button
    /**
     * Assigned only when map is non-empty, so reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: BaseRecyclerAdapter
    /**
     * Read from the "devType" argument, and stays 0 when there are no arguments or the key is
     * absent.
     */
    var lightType: Int = 0
    var map: Map<String, ArrayList<LightPromptFactory.LightGroup>> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            lightType = it.getInt("devType")
        }
        map = LightPromptFactory().getTotalPrompt(lightType, context)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_light_prompt_total, container, false)
        rvList = view.findViewById(R.id.recycle_lv)
        okBtn = view.findViewById(R.id.btn_iknow)
        okBtn.setOnClickListener {
            // Closing goes through the host activity's back handling, and nothing happens if
            // activity is null.
            v -> activity?.onBackPressed()
        }
        if (!map.isEmpty()) {
            rvList.layoutManager = LinearLayoutManager(context)
            mAdapter = BaseRecyclerAdapter(map)
            // Types 15 and 16 both switch the adapter to style 1, and any other type keeps the
            // default style.
            if (lightType == 15){
                mAdapter.setStyle(1)
            }else if (lightType == 16){
                mAdapter.setStyle(1)
            }
            rvList.adapter = mAdapter
            rvList.addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every position except map.size - 1 gets a 20px bottom gap, so with three map
                    // entries positions 0 and 1 get the gap and position 2 does not.
                    if (parent.getChildAdapterPosition(view) != map.size - 1) {
                        outRect.bottom = 20
                    }
                }

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    super.onDraw(c, parent, state)
                    val left = parent.paddingLeft.toFloat()
                    val rignt = (parent.width - parent.paddingRight).toFloat()
                    val child = parent.childCount
                    for (i in 0..child - 1) {
                        val child = parent.getChildAt(i)
                        val params = child.getLayoutParams() as RecyclerView.LayoutParams
                        // The line spans the padded width at each visible child's bottom edge plus
                        // its bottom margin, which is the top of the gap from getItemOffsets.
                        val top = (child.bottom + params.bottomMargin).toFloat()
                        val p = Paint(Paint.ANTI_ALIAS_FLAG)
                        p.style = Paint.Style.STROKE
                        p.color = resources.getColor(R.color.dot_line_blue)
                        p.strokeWidth = 6f
                        // Dashes and gaps are 15 each, the pattern starts 5 units in, and the
                        // stroke is 6 wide.
                        p.pathEffect = DashPathEffect(floatArrayOf(15f,15f,15f,15f), 5f)
                        val dashPath = Path()
                        dashPath.moveTo(left, top)
                        dashPath.lineTo(rignt, top)
                        c.drawPath(dashPath, p)
                    }
                }
            })
        }


        return view
    }


}
