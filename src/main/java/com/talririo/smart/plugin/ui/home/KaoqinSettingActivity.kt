/*
 * Creates or edits a KaoqinRule for the device in msgCid. initView reads the intent extras, fills
 * the fields through initData and wires the clicks. Each edit (name dialog, hour/minute picker,
 * person screen, weekday screen) writes to both the shown text and kaoqinBean, then calls
 * checkState. checkState enables Save only once no field shows NO_SET. Save joins the time texts
 * into the rule and sends it with the set or edit call that TYPE picks. Delete removes the rule by
 * msgCid, and every reply appears in a TipsDialog.
 */
package com.talririo.smart.plugin.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.talririo.jiafeigou.R
import com.talririo.smart.base.dialog.TipsDialog
import com.talririo.smart.base.utils.FormatUtils
import com.talririo.smart.plugin.data.DataManager
import com.talririo.smart.plugin.data.bean.KaoqinRule
import com.talririo.smart.plugin.ui.BaseActivity
import com.talririo.smart.plugin.ui.home.model.RecognitionViewModel
import com.talririo.smartcall.activity.main.RenameDialog
import com.talririo.smartcall.activity.video.setting.AlarmDaysSelectActivity
import com.talririo.smartcall.engine.ClientConstants
import com.talririo.smartcall.utils.DateFormatUtil
import com.talririo.smartcall.widget.ConfigItemLayout
import java.text.SimpleDateFormat

class KaoqinSettingActivity : BaseActivity(), View.OnClickListener{
    private lateinit var company_name: ConfigItemLayout
    private lateinit var am_time_from: TextView
    private lateinit var am_time_to: TextView
    private lateinit var pm_time_from: TextView
    private lateinit var pm_time_to: TextView
    private lateinit var kaoqin_person: ConfigItemLayout
    private lateinit var work_day: ConfigItemLayout
    /**
     * Built once by getDateDialog and shared by all four time fields; the TextView handed to
     * show() comes back as v in the select listener, which is how one picker fills the right
     * field.
     */
    var pvTime: TimePickerView? = null
    @JvmField
    var kaoqinBean: KaoqinRule? = null
    @JvmField
    var msgCid: String = ""
    @JvmField
    var msgAlias: String = ""
    @JvmField
    var TYPE = ""
    var TAG = "KaoqinSettingActivity"

    /**
     * Weekday names from R.array.weeks, used by DateFormatUtil.setWeekStr to turn a week bit
     * string into display text.
     */
    private var list = arrayOf<String>()
    var recognitionMode: RecognitionViewModel = RecognitionViewModel()
    /**
     * 24-hour hour:minute, e.g. 08:30; a saved period is two of these joined by "-".
     */
    val timeFormat by lazy { SimpleDateFormat("HH:mm") }
    /**
     * Request codes that onActivityResult uses to tell the weekday result from the person result.
     */
    var TO_SET_DAYS = 1
    val TO_SET_PERSONS = 2
    override fun layoutRes(): Int {
        return R.layout.home_kaoqin_setting
    }

    override fun initView() {
        TYPE = intent.getStringExtra("OPERATE_TYPE") ?: ""
        msgCid = intent.getStringExtra("cid") ?: ""
        msgAlias = intent.getStringExtra("alias") ?: ""
        // May be null here; in "set" mode initData replaces it anyway.
        kaoqinBean = intent.getSerializableExtra("kaoqinBean") as KaoqinRule?
        if ("set" == TYPE) {
            initTilte(getString(R.string.add_rules))
        } else {
            initTilte(getString(R.string.ALTER) + getString(R.string.rules))
        }
        ARouter.getInstance().inject(this)
        // Must be loaded before initData, which passes it to setWeekStr in edit mode.
        list = resources.getStringArray(R.array.weeks);
        company_name = findViewById(R.id.company_name)
        am_time_from = findViewById(R.id.am_time_from)
        am_time_to = findViewById(R.id.am_time_to)
        pm_time_from = findViewById(R.id.pm_time_from)
        pm_time_to = findViewById(R.id.pm_time_to)
        kaoqin_person = findViewById(R.id.kaoqin_person)
        work_day = findViewById(R.id.work_day)
        // Runs after the views are found and TYPE is read, since it writes into those views and
        // branches on TYPE.
        initData(kaoqinBean)
        company_name.setOnClickListener(this)
        am_time_from.setOnClickListener(this)
        am_time_to.setOnClickListener(this)
        pm_time_from.setOnClickListener(this)
        pm_time_to.setOnClickListener(this)
        kaoqin_person.setOnClickListener(this)
        work_day.setOnClickListener(this)
        setBackBtnOnClickListener {
            this.finish()
        }
        rightText!!.text=getString(R.string.SAVE)
        // Runs after initData, so in "set" mode Save starts dimmed and disabled.
        checkState()
        getRightText()!!.visibility = View.VISIBLE
        getRightText()!!.setOnClickListener {
            // Builds the periods from the shown text, e.g. "08:30" and "12:00" give "08:30-12:00".
            kaoqinBean?.run {
                work_time_am = "${am_time_from.text}-${am_time_to.text}"
            }
            kaoqinBean?.run {
                work_time_pm = "${pm_time_from.text}-${pm_time_to.text}"
            }
            // TYPE picks the call. "set" creates a rule for msgCid and "edit" updates it. The
            // screen stays to show the reply.
            if ("set" == TYPE){
                setKaoqinRule()
            }else if ("edit" == TYPE){
                editKaoqinRule()
            }
        }
        // Deletes by msgCid alone; errorCode 200 counts as success, and the server msg is
        // preferred over the local fallback text.
        findViewById<View>(R.id.delete).setOnClickListener {
            DataManager.getInstance()
                .deleteKaoqinInfo(msgCid) { response, errorCode ->
                    if (errorCode == 200){
                        TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.PWD_OK_2), this@KaoqinSettingActivity)
                    }else{
                        TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.SETTINGS_FAILED), this@KaoqinSettingActivity)
                    }
                }
        }
    }

    /**
     * Reads completeness from the shown texts, not from kaoqinBean, so a field counts as set as
     * soon as its text is anything other than NO_SET.
     */
    private fun checkState() {
        if (company_name.value.text == getString(R.string.NO_SET)
            || am_time_from.text == getString(R.string.NO_SET)
            || am_time_to.text == getString(R.string.NO_SET)
            || pm_time_from.text == getString(R.string.NO_SET)
            || pm_time_to.text == getString(R.string.NO_SET)
            || kaoqin_person.value.text == getString(R.string.NO_SET)
            || work_day.value.text == getString(R.string.NO_SET)
        ) {
            getRightText()!!.alpha = 0.6f
            getRightText()!!.isEnabled = false
        } else {
            getRightText()!!.alpha = 1f
            getRightText()!!.isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        // Branches on view identity against the fields found in initView.
        if (v == company_name) {
            Log.i("kaoqin","modifyAlias")
            // The dialog opens with the current name; on confirm the name goes to both the row and
            // kaoqinBean.name.
            RenameDialog(this, company_name.value.text.toString(),getString(R.string.rule_name)).also { dialog ->
                dialog.setOnConfirmListener {
                    company_name.setValueText(it)
                    kaoqinBean?.name = it
                    checkState()
                }
                // Skips showing the dialog once the activity is finishing.
                if (!isFinishing) {
                    dialog.setFullScreen(this)
                    dialog.show()
                }
            }
        } else if (v == kaoqin_person){
            // The person screen gets the device and type "kaoqin_control"; its result comes back
            // through onActivityResult under TO_SET_PERSONS.
            ARouter.getInstance().build("/app/access_operate_01")
                .withString("cid", msgCid)
                .withString("alias", msgAlias)
                .withString("type", "kaoqin_control")
                .navigation(
                    this,TO_SET_PERSONS
                )
        } else if(v == work_day){
            // the day picker works on the stored week bit string in reverse order
            startActivityForResult(Intent(this, AlarmDaysSelectActivity::class.java)
                .putExtra(ClientConstants.ALARM_WEEKS, FormatUtils.byteToInt(FormatUtils.intToByte(kaoqinBean?.work_week ?: 0).reversed().toString()))
                .putExtra("title", getString(R.string.working_day)),

            TO_SET_DAYS)
        } else if (v == am_time_from) {
            // Passing the field to show() is what lets the shared picker's listener write to it.
            getDateDialog().show(am_time_from)
        } else if (v == am_time_to) {
            getDateDialog().show(am_time_to)
        } else if (v == pm_time_from) {
            getDateDialog().show(pm_time_from)
        } else if (v == pm_time_to) {
            getDateDialog().show(pm_time_to)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are applied; a cancelled screen leaves the bean and the fields as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SET_DAYS) {
                data?.getIntExtra(ClientConstants.ALARM_WEEKS, 0)?.let {
                    // Applies the same reverse step used when opening the picker, so work_week
                    // stays in stored order and the text is built from that same order.
                    kaoqinBean?.work_week = FormatUtils.byteToInt(FormatUtils.intToByte(it).reversed().toString())
                    work_day.setValueText(DateFormatUtil.setWeekStr(this, FormatUtils.intToByte(it).reversed().toString(), list))
                }
                checkState()
            } else if (requestCode == TO_SET_PERSONS){
                // The count becomes the row's value text, which also clears its NO_SET state for
                // checkState.
                val personCount = data?.getIntExtra("person_count", 0)
                val personIds = data?.getStringExtra("person_ids")
                kaoqinBean?.person_count = personCount!!
                kaoqinBean?.persons = personIds!!
                kaoqin_person.value.text = "${personCount}"
                checkState()
            }
        }
    }

    private fun initData(bean: KaoqinRule?) {
        if ("set" == TYPE) {
            // New rule with empty and zero values; every field shows NO_SET, so Save stays
            // disabled until each one is set.
            kaoqinBean = KaoqinRule(0, "", "", "", "", 0, "", "", 0, 0)
            company_name.setValueText(this.getString(R.string.NO_SET))
            am_time_from.text = this.getString(R.string.NO_SET)
            am_time_to.text = this.getString(R.string.NO_SET)
            pm_time_from.text = this.getString(R.string.NO_SET)
            pm_time_to.text = this.getString(R.string.NO_SET)
            kaoqin_person.setValueText(this.getString(R.string.NO_SET))
            work_day.setValueText(this.getString(R.string.NO_SET))
        } else {
            bean?.also {
                // In edit mode the person list is replaced with "none" and stays that way unless
                // persons are picked again before saving.
                it.persons = "none"
                company_name.setValueText(it.name)
                // Splits "from-to" on "-", e.g. "08:30-12:00" gives "08:30" and "12:00"; a null
                // period shows "".
                am_time_from.text =
                    it.work_time_am?.split("-")?.get(0) ?: ""
                am_time_to.text =
                    it.work_time_am?.split("-")?.get(1) ?: ""
                pm_time_from.text =
                    it.work_time_pm?.split("-")?.get(0) ?: ""
                pm_time_to.text =
                    it.work_time_pm?.split("-")?.get(1) ?: ""
                kaoqin_person.setValueText(it.person_count.toString())
                // The stored work_week goes to setWeekStr without the reverse step, matching the
                // stored-order string that onActivityResult displays.
                val weekstr = FormatUtils.intToByte(it.work_week)
                Log.i(TAG,"weekstr is:$weekstr")
                work_day.setValueText(DateFormatUtil.setWeekStr(this, weekstr, list))
            }
        }
    }

    override fun useCommonTitle() = true

    /**
     * Shows only hour and minute (flags 3 and 4 of setType) with cyclic wheels inside
     * kaoqinContainer. On select, the time goes through timeFormat into recognitionMode.dateDes
     * and then into the target TextView. Cancel just rechecks the Save state.
     */
    fun getDateDialog(): TimePickerView {
        if (pvTime == null) {
            pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                recognitionMode.dateDes = timeFormat.format(date)
                if (v != null && "" != recognitionMode.dateDes) {
                    (v as TextView).text = recognitionMode.dateDes
                    checkState()
                }
            }).addOnCancelClickListener {
                checkState()
            }
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.CANCEL))
                .setSubmitText(getString(R.string.OK))
                .setDecorView(findViewById<ViewGroup>(R.id.kaoqinContainer))
                .setTitleText("")
                .setOutSideCancelable(true).isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#00ADF2"))
                .setCancelColor(resources.getColor(R.color.tab_blue)).isCenterLabel(true).isDialog(false).build()
        }
        return pvTime!!
    }

    /**
     * Sends kaoqinBean for msgCid as a new rule; as with delete, 200 is success and the server msg
     * comes before the fallback text.
     */
    fun setKaoqinRule() {
        DataManager.getInstance().setKaoqinInfo(msgCid, kaoqinBean) { response, errorCode ->
            if (errorCode == 200){
                TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.PWD_OK_2), this@KaoqinSettingActivity)
            }else{
                TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.SETTINGS_FAILED), this@KaoqinSettingActivity)
            }
        }
    }

    fun editKaoqinRule() {
        // Same reply handling as setKaoqinRule, but updates the existing rule and requires
        // kaoqinBean to be non-null.
        DataManager.getInstance().editKaoqinInfo(msgCid, kaoqinBean!!) { response, errorCode ->
            if (errorCode == 200){
                TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.PWD_OK_2), this@KaoqinSettingActivity)
            }else{
                TipsDialog.showCommonTipsDialog(response?.msg ?: getString(R.string.SETTINGS_FAILED), this@KaoqinSettingActivity)
            }
        }
    }
}
