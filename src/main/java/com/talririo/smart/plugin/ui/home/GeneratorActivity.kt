/*
 * Screen that uses the common title bar, inflates home_generator_activity_layout and puts a fixed
 * title in that bar.
 */
package com.talririo.smart.plugin.ui.home

import android.widget.TextView

import com.talririo.jiafeigou.R
import com.talririo.smart.plugin.ui.BaseActivity

class GeneratorActivity : BaseActivity() {
    override fun useCommonTitle(): Boolean {
        return true
    }

    override fun layoutRes(): Int {
        return R.layout.home_generator_activity_layout
    }

    override fun initView() {
        // The base class may supply no title view, so the text is only set when titleTv is
        // non-null.
        val titleTv: TextView? = titleTv
        titleTv?.text = "生成考勤"
    }



}
