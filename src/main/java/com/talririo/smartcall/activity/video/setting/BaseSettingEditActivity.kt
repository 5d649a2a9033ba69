/*
 * Edit screen for a numeric setting chosen by the "type" extra. For temperature_range it shows the
 * incoming threshold, limits input to two decimal places and checks the range on back press before
 * returning the value. The unit preference decides both the hint shown and the bounds checked:
 * Fahrenheit 86.0 to 109.4 when it is true, Celsius 30 to 43 otherwise. These are the same
 * interval, since 30×1.8+32 = 86 and 43×1.8+32 = 109.4. The result travels back in
 * SETTING_EDIT_TEXT as a Float.
 */
package com.talririo.smartcall.activity.video.setting

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.engine.ClientConstants
import com.talririo.smartcall.utils.DecimalUtil
import com.talririo.smartcall.utils.PreferenceUtil
import com.talririo.smartcall.utils.ToastUtil

class BaseSettingEditActivity : BaseActivity(), View.OnClickListener {
    private var mEditText: EditText? = null
    private var mClearIcon: ImageView? = null
    private var mEditInfo: TextView? = null
    private var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_setting_edit)
        mEditText = findViewById(R.id.device_edit)
        mClearIcon = findViewById(R.id.clear_icon)
        mEditInfo = findViewById(R.id.device_edit_info)
        type = intent.getStringExtra("type") ?: ""
        initData(type)
        if ("temperature_range".equals(type)) {
            // The value falls back to 37.3 when the caller sent none, and the text shown is
            // formatted by DecimalUtil.
            var temperatureSet = intent.getFloatExtra(ClientConstants.SETTING_EDIT_TEXT, 37.3f)
            mEditText?.setText(DecimalUtil.decimalformat2pointer(temperatureSet))
        }
        if (PreferenceUtil.getTempeartureUnit() == true) {
            mEditInfo?.let {
                var temp = getString(R.string.temperature_range);
                temp = String.format(temp, "86.0~109.40℉")
                it.text = "≥" + temp
            }
        } else {
            mEditInfo?.let {
                var temp = getString(R.string.temperature_range);
                temp = String.format(temp, "30~43℃")
                it.text = "≥" + temp
            }
        }
        mEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon is visible only while the field holds text.
                mClearIcon?.visibility = if (TextUtils.isEmpty(s.toString())) View.GONE else View.VISIBLE
                val textValue = s.toString().trim().toString()
                val posDot = textValue.indexOf(".", 0, false)
                // If there is no dot, or the dot is at position 0, the text is left untouched.
                if (posDot <= 0) return
                // For "37.456", posDot is 2 and 6-2-1 = 3 digits follow it, so the character at
                // index 5 is deleted, giving "37.45". That edit fires the watcher again, which now
                // sees two decimals and stops. Longer input such as "37.4567" loses one digit per
                // pass until two remain.
                if (textValue.length - posDot - 1 > 2) {
                    // 第一个参数：起始的位置（下标0开始），第二个参数：结束的位置
                    s.delete(posDot + 1 + 2, posDot + 1 + 2 + 1)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        mClearIcon?.setOnClickListener(this)
    }


    fun initData(type: String) {
        when (type) {
            "temperature_range" -> {
                setTitle(R.string.Temperature_setting)
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.clear_icon) {
            mEditText?.setText("")
        }
    }

    override fun onBackPressed() {
        if ("temperature_range".equals(type)) {
            // An empty field blocks leaving the screen and shows a toast, so the user must enter a
            // value first.
            if (mEditText?.text!!.length == 0) {
                ToastUtil.showSuccessToast(this, getString(R.string.VALUE_OUT_OF_RANGE))
                return
            } else {
                // Text like "." or "-", which the watcher does not reject, is treated as out of range.
                val value = mEditText?.text.toString().toFloatOrNull()
                if (value == null) {
                    ToastUtil.showSuccessToast(this, getString(R.string.VALUE_OUT_OF_RANGE))
                    return
                }
                if (PreferenceUtil.getTempeartureUnit() == true) {
                    // Bounds are inclusive: 109.4 passes, while 109.5 is rejected and the screen
                    // stays open.
                    if (value > 109.4f || value < 86.0f) {
                        ToastUtil.showSuccessToast(this, getString(R.string.VALUE_OUT_OF_RANGE))
                        return
                    }
                } else {
                    if (value > 43.0f || value < 30.0f) {
                        ToastUtil.showSuccessToast(this, getString(R.string.VALUE_OUT_OF_RANGE))
                        return
                    }
                }
            }
        }
        var intent = intent
        var editText = mEditText?.text
        // This is also reached for types other than temperature_range. An empty field sends the
        // intent back without the extra, still with RESULT_OK.
        if (editText!!.isNotEmpty()) {
            intent.putExtra(ClientConstants.SETTING_EDIT_TEXT, mEditText?.text.toString().toFloat())
        }
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

}
