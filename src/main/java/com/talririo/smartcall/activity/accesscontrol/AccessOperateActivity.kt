/*
 * Hosts a FaceFragment for the device named by the "cid" extra and configures it for attendance or
 * door-access authorization according to the "type" extra. The right button toggles the fragment's
 * delete mode. The fragment's updateEditMode callback can also change that button's label and
 * visibility. On back, the ids of the fragment's current person list go back to the caller as a
 * result. The activity is registered with EventBus from onCreate until onDestroy, and each
 * AccessEvent resets the fragment's manager provider.
 */
package com.talririo.smartcall.activity.accesscontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.facemanager.FaceFragment
import com.talririo.smartcall.activity.facemanager.GroupPresent
import com.talririo.smartcall.base.AccessEvent
import com.talririo.smartcall.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AccessOperateActivity : BaseActivity(), View.OnClickListener {
    /**
     * Toggled only by the right-button click; the fragment's updateEditMode callback changes the
     * button's label and visibility but not this flag.
     */
    private var mEditMode: Boolean = false
    @JvmField
    var cid: String = ""
    @JvmField
    var alias: String = ""
    @JvmField
    var authType: String = ""
    lateinit var faceFragment: FaceFragment
    override fun onCreate(savedInstanceStance: Bundle?) {
        super.onCreate(savedInstanceStance)
        ARouter.getInstance().inject(this)
        // These reads replace whatever ARouter injected; a missing extra becomes "".
        cid = intent.getStringExtra("cid") ?: ""
        alias = intent.getStringExtra("alias") ?: ""
        authType = intent.getStringExtra("type") ?: ""
        setContentView(R.layout.activity_access_operate)
        // The title falls back to the cid when no alias was supplied.
        setTitle(if ("" == alias) cid else alias)

        val add_face_text = findViewById<TextView>(R.id.add_face_text)
        val auth_type_tips = findViewById<TextView>(R.id.auth_type_tips)
        add_face_text.text = "+" + getString(R.string.AI_ACCESS_CONTROL_SERVICE_ADD_FACE)
        add_face_text.setOnClickListener(this)
        mRightView.setOnClickListener(this)
        setRightBtn(R.string.DELETE)
        faceFragment = FaceFragment()
        faceFragment.setType(GroupPresent.DATA_TYPE.ALL)
        // Any other type leaves the fragment's auth and access types unset and the tips text as
        // laid out.
        if ("kaoqin_control" == authType) {
            faceFragment.setAuthType(GroupPresent.AUTH_TYPE.KAOQIN)
            faceFragment.setAccessType(GroupPresent.ACCESS_TYPE.KAOQIN_AUTH)
            auth_type_tips.text = getString(R.string.authorized_attendance_personnel)
        } else if ("door_access_control" == authType) {
            faceFragment.setAuthType(GroupPresent.AUTH_TYPE.DOOR)
            faceFragment.setAccessType(GroupPresent.ACCESS_TYPE.DOOR_AUTH)
            auth_type_tips.text = getString(R.string.AI_ACCESS_CONTROL_SERVICE_HAVE_GET_AUTHORIZATION)
        }

        val arguments = Bundle()
        // The fragment receives the device id under the key "PARAMETER_1".
        arguments.putString("PARAMETER_1", cid)
        faceFragment.arguments = arguments

        val trasaction = supportFragmentManager.beginTransaction()
        trasaction.add(R.id.fragment_container, faceFragment)
        // Allows the commit even after state was saved, at the cost of the transaction not
        // surviving a restore.
        trasaction.commitAllowingStateLoss()
        setCallback(faceFragment)

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        setBackBtnOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun onBackPressed() {
        //返回当前人脸数
        val personlist: String
        val sb = StringBuilder()
        if (!faceFragment.getPersonList().isEmpty()) {
            for (i in faceFragment.getPersonList().indices) {
                sb.append(faceFragment.getPersonList()[i].person_id).append(",")
            }
            // Drops the trailing comma: ids "a" and "b" build "a,b,", lastIndexOf gives 3, and the
            // result is "a,b". An empty list gives "".
            personlist = sb.substring(0, sb.lastIndexOf(","))
        } else {
            personlist = ""
        }
        val intent = Intent()
        intent.putExtra("person_ids", personlist)
        intent.putExtra("person_count", faceFragment.getPersonList().size)
        // RESULT_OK is set on every back press, carrying both the joined ids and the count.
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    internal fun updateEditMode(editMode: Boolean, isVisibility: Boolean) {
        mRightView.setText(if (editMode) R.string.CANCEL else R.string.DELETE)
        mRightView.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    private fun setCallback(fragment: FaceFragment) {
        fragment.setCallback(object : FaceFragment.Callback {
            override fun updateSubTitleView(texts: IntArray?) {
            }

            override fun updateTitleView(faceCount: Int) {

            }

            override fun updateEditMode(editMode: Boolean, visibility: Boolean) {
                this@AccessOperateActivity.updateEditMode(editMode, visibility)
            }
        })
    }

    override fun onClick(v: View) {
        when (v) {
            // Each click compares the view with a fresh lookup of the add-face text.
            findViewById<TextView>(R.id.add_face_text) -> {
                // Opens the add-face route for the same cid and type, with an empty alias and
                // request code 1111.
                ARouter.getInstance().build("/app/access_operate_02")
                        .withString("cid", cid)
                        .withString("alias","")
                        .withString("type", authType)
                        .navigation(this, 1111)
            }
            mRightView -> {
                // The fragment gets the new state before the local flag flips to match it.
                faceFragment.setEditMode(!mEditMode)
                mEditMode = !mEditMode
                setRightBtn(if (mEditMode) R.string.CANCEL else R.string.DELETE)
            }
        }
    }

    /**
     * Uses EventBus's default thread mode, so the handler runs on whichever thread posted the
     * event.
     */
    @Subscribe
    fun onEvent(event: AccessEvent) {
        println("DHG 接收到AccessEvent：" + event)

        faceFragment.mManagerProvider.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
