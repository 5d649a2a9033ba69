/*
 * Hosts one light-prompt fragment under the WIFI_HINT title, chosen by the "type" extra. Types 15
 * and 16 get LightPromptTotalFragment, and every other value, including the default 0, gets
 * LightPromptFragment. The type is forwarded to the fragment as the "devType" argument. The
 * fragment is placed in the container view from the QMUI library's resources and added to the back
 * stack.
 */
package com.talririo.smartcall.activity.video.setting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.base.BaseActivity

class LightPromptTotalActivity : BaseActivity() {
    var lightType = 0
    lateinit var tvTips: TextView
    lateinit var okBtn: Button
    lateinit var footView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightType = intent.getIntExtra("type", 0)
        setContentView(R.layout.activity_light_prompt_total)
        setTitle(R.string.WIFI_HINT)
        setBackBtnImageRes(R.drawable.btn_return_selector)

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        var fragment : androidx.fragment.app.Fragment = when (lightType) {
            15,16 -> {
                LightPromptTotalFragment()
            }
            else -> LightPromptFragment()
        }
        val bundle = Bundle()
        bundle.putInt("devType", lightType)
        // After putInt the bundle always holds devType, so this check always passes and the
        // fragment always receives its arguments.
        if (!bundle.isEmpty) fragment!!.arguments = bundle
        transaction.replace(com.qmuiteam.qmui.R.id.container, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        // finish follows the base handling, so the screen closes even when that handling only pops
        // the fragment added with addToBackStack.
        super.onBackPressed()
        finish()
    }
    /**
     * Enter animation pair for this screen, made of the two slide-down resources.
     */
    override fun getOverridePendingTransitionEnter(): IntArray {
        return intArrayOf(R.anim.slide_down_in, R.anim.slide_down_out)
    }

    /**
     * The exit pair uses 0 in its first slot and the slide-down-out resource in its second.
     */
    override fun getOverridePendingTransitionExit(): IntArray {
        return intArrayOf(0, R.anim.slide_down_out)
    }
}
