/*
 * Shows the attendance rule configured for one device and lets the user open the rule settings
 * screen. onCreate reads the "cid" and "alias" arguments and the weekday names, and onCreateView
 * binds the views. On each resume getKaoqinRule fetches the rule and switches between the rule
 * card and an empty placeholder. Clicks on either view route to the same settings page in "set" or
 * "edit" mode.
 */
package com.talririo.smart.plugin.ui.home.fragment.kaoqin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.talririo.jiafeigou.R
import com.talririo.smart.base.utils.FormatUtils
import com.talririo.smart.plugin.data.DataManager
import com.talririo.smart.plugin.data.bean.KaoqinRule
import com.talririo.smartcall.utils.DateFormatUtil

/**
 * 考勤管理规则
 * */
class KaoqinRuleFragment : Fragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreate. getKaoqinRule dereferences it with !!, so the fragment
     * must be created with a "cid" argument.
     */
    var cid: String? = ""
    var alias: String? = ""
    var emptyView: View? = null
    var ruleView: View? = null
    var ruleName: TextView? = null
    var rulePerson: TextView? = null
    var workDay: TextView? = null
    var workDayDes: TextView? = null
    var rulepersonDes: TextView? = null
    var kaoqinBean: KaoqinRule? = null
    /**
     * Weekday names loaded in onCreate and passed to DateFormatUtil.setWeekStr when the working
     * days are formatted.
     */
    var list = arrayOf<String>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_kaoqin_rule, container, false)

        emptyView = view.findViewById(R.id.empty_rule_container)
        emptyView?.findViewById<TextView>(R.id.empty_text)?.run {
            text = getString(R.string.add_rules)
        }

        ruleView = view.findViewById(R.id.rule_view)
        ruleName = view.findViewById(R.id.rule_name)
        rulePerson = view.findViewById(R.id.rule_person)
        workDay = view.findViewById(R.id.work_day)
        //考勤天数时间
        workDayDes = view.findViewById(R.id.work_day_desc)
        // The colon is appended here, so the value TextViews next to these labels hold only the
        // data.
        workDayDes!!.text = getString(R.string.workhours) + ":"
        //考勤人数
        rulepersonDes = view.findViewById(R.id.rule_person_desc)
        rulepersonDes!!.text = getString(R.string.attendance_number) + ":"

        // Both containers share this fragment as their listener. onClick tells them apart by
        // comparing view references.
        emptyView?.setOnClickListener(this)
        ruleView?.setOnClickListener(this)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cid = arguments?.getString("cid")
        alias = arguments?.getString("alias")

        list = resources.getStringArray(R.array.weeks)
    }

    override fun onResume() {
        super.onResume()
        // The rule is reloaded on every resume, so edits made on the settings screen appear when
        // the user comes back.
        getKaoqinRule()
    }

    //获取考勤规则
    fun getKaoqinRule() {
        DataManager.getInstance().getKaoqinRule(cid!!) { data, code ->
            when (code) {
                // The callback can arrive after the fragment is detached. The isAdded check guards
                // getString and requireContext, which would throw without an attached context.
                200 -> if (isAdded) {
                    kaoqinBean = data
                    kaoqinBean?.run {
                        ruleView?.visibility = View.VISIBLE
                        ruleName?.text = kaoqinBean?.name
                        // A person_count of 5 is shown as "5" followed by the people-unit string.
                        rulePerson?.text = "${kaoqinBean?.person_count}${getString(R.string.UNIT_PEOPLE)}"
                        val bytes = FormatUtils.intToByte(kaoqinBean!!.work_week)
                        // The text is the weekday summary, then a newline, then the morning and
                        // afternoon times separated by a space.
                        workDay?.text =
                            DateFormatUtil.setWeekStr(requireContext(), bytes, this@KaoqinRuleFragment.list) + "\n" +
                                    "${kaoqinBean!!.work_time_am} " +
                                    "${kaoqinBean!!.work_time_pm}"
                    }
                    emptyView?.visibility = View.GONE
                }
                // This code means no rule is set, so the placeholder is shown. Any other code
                // leaves both views as they were.
                10400 -> {
                    ruleView?.visibility = View.GONE
                    emptyView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The placeholder opens the settings page in "set" mode. kaoqinBean may still be null
            // here.
            emptyView -> {
                ARouter.getInstance().build("/home/kaoqin_setting")
                    .withSerializable("kaoqinBean", kaoqinBean)
                    .withString("OPERATE_TYPE", "set")
                    .withString("cid", cid)
                    .withString("alias", alias)
                    .navigation(context)
            }

            // The rule card opens the same page in "edit" mode with the loaded rule.
            ruleView -> {
                ARouter.getInstance().build("/home/kaoqin_setting")
                    .withSerializable("kaoqinBean", kaoqinBean)
                    .withString("OPERATE_TYPE", "edit")
                    .withString("cid", cid)
                    .withString("alias", alias)
                    .navigation(context)
            }
        }
    }

}
