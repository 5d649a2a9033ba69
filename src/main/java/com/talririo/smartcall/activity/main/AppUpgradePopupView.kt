/*
 * Shows a centered popup with a version label, multi-line content text and up to three controls,
 * and reports which one the user tapped through the callback. The callback receives 0 for the
 * close icon, 1 for ignore and 2 for update now. When must is true, close and ignore are hidden,
 * so only 2 can be reported.
 */
package com.talririo.smartcall.activity.main

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView
import android.widget.TextView

import androidx.core.util.Consumer

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.talririo.jiafeigou.R
import com.lxj.xpopup.core.CenterPopupView

class AppUpgradePopupView(
    context: Context,
    val version: String,
    val content: String,
    val must: Boolean = false,
    val cb: Consumer<Int>
) :
    CenterPopupView(context) {
    private lateinit var tvVersion: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnNow: TextView
    private lateinit var btnIgnore: TextView
    private lateinit var ivClose: ImageView
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_app_upgradle
    }

    /**
     * Views are looked up here, after super.onCreate inflates the layout, so lateinit fields are
     * never read before assignment.
     */
    override fun onCreate() {
        super.onCreate()
        tvVersion = findViewById(R.id.tv_version)
        tvContent = findViewById(com.bytedance.R.id.content)
        btnNow = findViewById(R.id.btn_now)
        btnIgnore = findViewById(R.id.btn_ignore)
        ivClose = findViewById(R.id.iv_close)

        // The red SRC_ATOP filter tints the version label's existing background drawable without
        // replacing it.
        if (must) {
            ivClose.visibility = GONE
            btnIgnore.visibility = GONE
            tvVersion.background.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.forcedUpdate1)
        }

        // Close and ignore both dismiss after notifying the callback.
        ivClose.setOnClickListener {
            cb.accept(0)
            dismiss()
        }

        btnIgnore.setOnClickListener {
            cb.accept(1)
            dismiss()
        }

        // Does not dismiss, so the popup stays open after "now" until the callback closes it.
        btnNow.setOnClickListener {
            cb.accept(2)
        }

        tvVersion.text = version
        // Turns literal backslash-n pairs in the text, such as "a\\nb", into real line breaks.
        tvContent.text = content.replace("\\n", "\n")

        val ivBg = findViewById<ImageView>(R.id.iv_bg)
        // Loads the background drawable with corners rounded by 10dp converted to pixels.
        Glide.with(this)
            .load(resources.getDrawable(R.mipmap.bg_app_upgradle))
            .transform(RoundedCorners(ConvertUtils.dp2px(10f)))
            .into(ivBg)
    }
}
