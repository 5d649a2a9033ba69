/*
 * Shows the image at the "face_url" extra full screen through Glide, without the common title. The
 * first touch closes it with a zoom exit animation.
 */
package com.talririo.smart.plugin.ui.doorrecord

import android.view.MotionEvent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.talririo.jiafeigou.R
import com.talririo.smart.plugin.ui.BaseActivity

class ShowPicActivity : BaseActivity() {

    override fun layoutRes(): Int {
        return R.layout.home_door_record_photo
    }

    override fun useCommonTitle(): Boolean {
        return false
    }

    override fun initView() {
        val faceUrl: String = intent.getStringExtra("face_url") ?: ""
        val imageView: ImageView = findViewById(R.id.large_img)
        Glide.with(this).load(faceUrl).into(imageView)
    }

    /**
     * The first event of any touch finishes the activity.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        finish()
        overridePendingTransition(0, R.anim.zoom_exit)
        return super.onTouchEvent(event)
    }

}
