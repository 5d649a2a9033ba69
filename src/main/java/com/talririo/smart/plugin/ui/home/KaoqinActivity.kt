/*
 * Shows two fragments, records and rules, for the device whose cid and alias arrive in the
 * launching intent. initView reads those extras, sets the title and hooks up the tab group. It
 * then builds both fragments with the cid and alias as arguments and asks DataManager for the
 * rule. The answer code picks the first fragment to show. After that, tab clicks switch fragments.
 * changeFragment adds each fragment once under its tag, then hides the current one and shows the
 * target, and setStatusBarStyle recolours both tab buttons to match.
 */
package com.talririo.smart.plugin.ui.home

import android.os.Bundle
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.talririo.jiafeigou.R
import com.talririo.smart.plugin.data.DataManager
import com.talririo.smart.plugin.data.bean.KaoqinRule
import com.talririo.smart.plugin.ui.BaseActivity
import com.talririo.smart.plugin.ui.home.fragment.kaoqin.KaoqinRecordFragment
import com.talririo.smart.plugin.ui.home.fragment.kaoqin.KaoqinRuleFragment

class KaoqinActivity : BaseActivity() {
    companion object {
        /**
         * Log tag for the intent values read in initView.
         */
        const val TAG = "AccessActivity"
    }
    override fun useCommonTitle(): Boolean {
        return true
    }
    var kaoqinRuleFragment: KaoqinRuleFragment? = null
    var kaoqinRecordFragment: KaoqinRecordFragment? = null
    /**
     * Fragment now on screen. changeFragment hides it before showing the next one, then stores the
     * new one here.
     */
    var current: Fragment? = null
    override fun layoutRes(): Int {
        return R.layout.home_kaoqin_activity
    }
    /**
     * Holds the rule from a lookup that answered 200.
     */
    var kaoqinBean:KaoqinRule? = null
    override fun initView() {

        // The next two lines read cid and alias straight from the intent and overwrite whatever
        // was injected. A missing extra leaves null.
        ARouter.getInstance().inject(this);
        msgCid = intent.getStringExtra("cid")
        msgAlias = intent.getStringExtra("alias")
        // The alias is used unless it is null or empty. For example, alias "" becomes null through
        // ifEmpty, so the title falls back to msgCid.toString(), which gives "null" when cid is
        // missing too.
        initTilte(msgAlias?.ifEmpty { null } ?: msgCid.toString())
        Log.i(TAG, "intent get msgCid is:$msgCid" + "msgAlias is:" + msgAlias)
       initViewTabs()
        // Fragments created here get both cid and alias. The fallback creation in the tab listener
        // passes only cid.
        if (kaoqinRuleFragment == null) {
            kaoqinRuleFragment = KaoqinRuleFragment();
            val args = Bundle()
            args.putString("cid", msgCid)
            args.putString("alias", msgAlias)
            kaoqinRuleFragment!!.setArguments(args)
        }
        if (kaoqinRecordFragment == null) {
            kaoqinRecordFragment = KaoqinRecordFragment();
            val args = Bundle()
            args.putString("cid", msgCid)
            args.putString("alias", msgAlias)
            kaoqinRecordFragment!!.setArguments(args)
        }
        // Must run after msgCid is assigned, because getKaoqinRule dereferences it with !! and
        // throws if the intent had no cid.
        getKaoqinRule()
    }

    @JvmField
    var msgCid: String? = ""

    @JvmField
    var msgAlias: String? = ""

    fun getCid(): String? {
        return msgCid
    }
    fun getKaoqinRule(){
        // Code 200 opens the record fragment and 10400 opens the rule fragment. Any other or null
        // code leaves nothing shown and the tabs unstyled.
        DataManager.getInstance().getKaoqinRule(msgCid!!){bean,code->
            if(code!=null&&code==200){
               kaoqinBean=bean
                setStatusBarStyle(1)
                changeFragment("record", kaoqinRecordFragment)
            }else if(code!=null&&code== 10400){
                changeFragment("rule", kaoqinRuleFragment);
                setStatusBarStyle(2)
            }
        }
    }


    private fun initViewTabs() {

        // Each checked tab shows its fragment and restyles both buttons. Ids other than the two
        // tabs are ignored.
        findViewById<RadioGroup>(R.id.tab_rg_menu).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tab_record -> {
                    if (kaoqinRecordFragment == null) {
                        kaoqinRecordFragment = KaoqinRecordFragment();
                        val args = Bundle()
                        args.putString("cid", msgCid)
                        kaoqinRecordFragment!!.setArguments(args)
                    }
                    changeFragment("record", kaoqinRecordFragment)
                    setStatusBarStyle(1)
                }
                R.id.tab_rule -> {
                    if (kaoqinRuleFragment == null) {
                        kaoqinRuleFragment = KaoqinRuleFragment();
                        val args = Bundle()
                        args.putString("cid", msgCid)
                        kaoqinRuleFragment!!.setArguments(args)
                    }
                    changeFragment("rule", kaoqinRuleFragment);
                    setStatusBarStyle(2)
                }
            }
        }
    }

    /**
     * If the tag is already in the manager, that instance is reused and the argument is ignored.
     * For example, record then rule adds both. Going back to record only hides rule and shows the
     * existing record.
     */
    fun changeFragment(tag: String, fragment: Fragment?) {
        var fragment = fragment
        val temp = supportFragmentManager.findFragmentByTag(tag)
        val ft = supportFragmentManager.beginTransaction()
        if (temp == null) {
            // The passed fragment must be non-null the first time its tag is used, or !! throws.
            ft.add(R.id.fragmentContainer, fragment!!, tag)
        } else {
            fragment = temp
        }
        // current is null only before the first switch, so there is nothing to hide then.
        if (current != null) {
            ft.hide(current!!)
        }
        ft.show(fragment!!)
        // Allowing state loss means no exception if this runs after the state was saved, such as
        // from the DataManager callback. The change may then be lost on restore.
        ft.commitAllowingStateLoss()
        this.current = fragment
    }

    /**
     * 改变导航栏样式
     *
     * @param type 1.考勤记录   2.考勤规则
     */
    private fun setStatusBarStyle(type: Int) {
        val record = findViewById<RadioButton>(R.id.tab_record)
        val rule = findViewById<RadioButton>(R.id.tab_rule)
        // Type 1 highlights records and type 2 highlights rules. Any other value leaves both
        // buttons as they were.
        when (type) {
            1 -> {
                setRbStyle(record, R.color.tab_blue, R.drawable.kaoqin_staticstic_sel)
                setRbStyle(rule, R.color.tab_grey, R.drawable.kaoqin_rule_unsel)
            }
            2 -> {
                setRbStyle(record, R.color.tab_grey, R.drawable.kaoqin_staticstic_unsel)
                setRbStyle(rule, R.color.tab_blue, R.drawable.kaoqin_rule_sel)
            }
        }
    }

    private fun setRbStyle(rb: RadioButton, color: Int, drawable: Int) {
        rb.setTextColor(
            resources.getColor(
                color
            )
        )
        // The drawable goes above the text at its intrinsic size, and the other three sides are
        // cleared.
        rb.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            resources.getDrawable(
                drawable
            ), null, null
        )
    }

}
