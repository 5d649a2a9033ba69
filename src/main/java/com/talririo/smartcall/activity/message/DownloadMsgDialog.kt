/*
 * Bottom-anchored dialog offering a picture download and, only when the cloud flag passed to the
 * constructor is true, a video download. Taps are forwarded to whatever Callback was last given to
 * setCallback. Taps made before a callback is set, or after it is cleared with null, do nothing.
 */
package com.talririo.smartcall.activity.message

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.talririo.jiafeigou.R

class DownloadMsgDialog(context: Context, isCloudOpen: Boolean) : Dialog(context, R.style.func_custom_dialog) {
    private var mCallback: Callback? = null

    init {
        setContentView(R.layout.dialog_download_pic_video)
        var tvDownPic = findViewById<TextView>(R.id.download_pic)
        var tvDownVideo = findViewById<TextView>(R.id.download_video)
        tvDownVideo.visibility = if (isCloudOpen) View.VISIBLE else View.GONE
        tvDownPic.setOnClickListener {
            mCallback?.downloadPic()
        }
        // With the flag false the video row is hidden and gets no listener, so downloadVideo can
        // never be reached from this dialog.
        if (isCloudOpen) {
            tvDownVideo.setOnClickListener {
                mCallback?.downloadVideo()
            }
        }
        window!!.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(true)
    }

    override fun show() {
        super.show()
    }

    interface Callback {
        fun downloadPic()

        fun downloadVideo()
    }

    fun setCallback(mCallback: Callback?) {
        this.mCallback = mCallback
    }
}
