/*
 * Shows one person's face record, taken from the intent's "person_id" extra, and lets the user
 * star, retype, rename or delete that person. onCreate must run first: it loads the person, builds
 * the presenter with this activity as its FaceManagerView, matches the type to a selector index,
 * sets up the views and registers on EventBus, and onDestroy undoes that registration. Starring
 * and renaming go through the presenter's face operation instance with inline callbacks, while
 * type change and delete are handed to the presenter itself. Each successful change stores an
 * extra in the activity result, and every change except delete also posts a FaceEvent.
 */
package com.talririo.smartcall.activity.facemanager

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.ai.FaceOperationPresenter
import com.talririo.smartcall.activity.ai.FaceOperationPresenter.Person
import com.talririo.smartcall.activity.ai.NewEditFaceNameFragment
import com.talririo.smartcall.activity.facemanager.FaceManagerPresenter.FaceManagerView
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.base.FaceEvent
import com.talririo.smartcall.base.UpdateEvent
import com.talririo.smartcall.dialog.ItemSelectDialog
import com.talririo.smartcall.oss.OssHelper
import com.talririo.smartcall.utils.ActivityUtils
import com.talririo.smartcall.utils.NotifyDialog
import com.talririo.smartcall.utils.ToastUtil
import com.talririo.smartcall.widget.CircleImageView
import com.talririo.smartcall.widget.ConfigItemLayout
import com.lordario.SLog

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PersonDetailActivity : BaseActivity(), OnClickListener, FaceManagerView {
    lateinit var mPresenter: FaceManagerPresenter
    lateinit var mTitleView: TextView
    /**
     * Item picker for the person's type; it is built once in initSeletor and reused for every tap
     * on the identity row.
     */
    var dialog: ItemSelectDialog? = null
    /**
     * Index into both FaceManagerPresenter.TITLE and PERSON_TYPE, which are read as parallel
     * arrays; it stays 0 when no PERSON_TYPE entry equals the person's type.
     */
    var current: Int = 0
    /**
     * Holds the type the person had on entry; it is not updated after a type change, so later
     * events use the original type.
     */
    var type: Int? = 1
    /**
     * Person read from the intent; its is_star, person_type and person_name are changed in place
     * as the user edits, so it holds the latest local values.
     */
    var info: Person? = null
    lateinit var mManagerProvider: FaceManagerProvider
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_detail)
        // The Person parcel is read under the key "person_id"; a missing extra leaves info and
        // type null.
        info = intent.getParcelableExtra<Person>("person_id")
        type = info?.person_type
        mManagerProvider = FaceManagerProvider()
        // The activity is passed both as context and as the view that receives the presenter's
        // callbacks.
        mPresenter = FaceManagerPresenter(this, mManagerProvider, this)

        // Preselect the selector entry that matches the person's current type
        for (i in 0 until FaceManagerPresenter.PERSON_TYPE.size) {
            if (FaceManagerPresenter.PERSON_TYPE[i] == type) {
                current = i
                break
            }
        }
        setTitle(R.string.MESSAGES_FACE_INFO)
        initView()
        // Registered so onEvent receives UpdateEvent posts carrying a new name.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        var url: GlideUrl?
        try {
            // Builds a signed GlideUrl for the face image; any exception falls back to null, so
            // the placeholder is shown and no load is attempted.
            url = OssHelper.applySinger(-1, info?.face_url)
        } catch (e: Exception) {
            SLog.e(e.message)
            e.printStackTrace()
            url = null
        }

        val img = findViewById<CircleImageView>(R.id.img_photo)
        val name_tv = findViewById<TextView>(R.id.name_tv)
        val name = findViewById<TextView>(R.id.name)
        val identity = findViewById<TextView>(R.id.identity)
        val attention = findViewById<ConfigItemLayout>(R.id.attention)
        val attention_desc = findViewById<TextView>(R.id.attention_desc)
        val delete_person = findViewById<TextView>(R.id.delete_person)
        val identity_view = findViewById<ConstraintLayout>(R.id.identity_view)
        val name_view = findViewById<ConstraintLayout>(R.id.name_view)
        // Glide also falls back to the placeholder if the load fails, and caches both the source
        // and the transformed image on disk.
        if (url == null) img.setImageResource(R.drawable.avatar_placeholder)
        else
            Glide.with(this)
                    .load(url)
                    .error(R.drawable.avatar_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img)
        name_tv.text = info?.person_name
        name.text = info?.person_name
        // Shows the label at the preselected index; with no type match this is TITLE[0].
        identity.text = FaceManagerPresenter.TITLE[current]
        attention.setChecked(info?.is_star!!)
        attention_desc.text = getString(R.string.TOP_ATTENTION_DESCRIPTION, info?.person_name
                ?: "")
        // The selector is built after current is known, so it opens on the person's type.
        initSeletor()
        if (info != null) {
            val activity = this
            // is_star is updated locally before the request is sent; only a successful reply sets
            // the "attention_result" extra and posts a FaceEvent for the entry type, while
            // timeout, error and no-network only show a toast.
            attention.setOnCheckedChangeListener { buttonView, isChecked ->
                info!!.is_star = isChecked
                // Because of the safe call, no request is sent when the presenter has no face
                // operation instance.
                val operate = mPresenter.faceOperatePresenterInstance
                operate?.attentionUser(info!!.person_id, isChecked, object : FaceOperationPresenter.FaceOperationDelegate {
                    override fun onFaceOperationSuccess() {
                        ToastUtil.showSuccessToast(activity, getString(R.string.PWD_OK_2))
                        setResult(Activity.RESULT_OK, intent.putExtra("attention_result", isChecked))
                        EventBus.getDefault().post(FaceEvent(type!!))
                    }

                    override fun onFaceOperationInvalidParams() {

                    }

                    override fun onFaceOperationPermissionDenied() {
                    }

                    override fun onOperationTimeout() {
                        ToastUtil.showToast(activity, getString(R.string.Request_TimeOut))
                    }

                    override fun onOperationError() {
                        ToastUtil.showFailToast(activity, getString(R.string.SETTINGS_FAILED))
                    }

                    override fun onOperationNoNetwork() {
                        ToastUtil.showToast(activity, getString(R.string.OFFLINE_ERR_1))
                    }

                    override fun onLoading() {

                    }

                    override fun onDismissLoading() {

                    }
                })
            }
            // Click listeners are attached only when a person was loaded, so with no person these
            // rows do nothing.
            delete_person.setOnClickListener(this)
            identity_view.setOnClickListener(this)
            name_view.setOnClickListener(this)
        }
    }

    private fun initSeletor() {
        dialog = ItemSelectDialog()
        dialog!!.updateItem(FaceManagerPresenter.TITLE)
        dialog!!.updateIndex(current)
        dialog!!.setOnDialogListener(object : ItemSelectDialog.OnDialogListener {
            // Example: if the person's type sits at index 0 and the user confirms index 1, the
            // label shows TITLE[1], person_type becomes PERSON_TYPE[1] and a change request is
            // sent.
            override fun onConfirm(currentIndex: Int) {
                val identity = findViewById<TextView>(R.id.identity)
                identity.text = FaceManagerPresenter.TITLE[currentIndex]
                // Captured before info is overwritten, so the comparison below can tell whether
                // the type really changed.
                val previousType = info?.person_type
                if (info != null) {
                    info!!.person_type = FaceManagerPresenter.PERSON_TYPE[currentIndex]
                }
                dialog?.dismiss()
                // Compared with the previous selection, so picking the same type again sends no
                // request.
                if (previousType != info?.person_type) {
                    mPresenter.changePersonType(info?.person_id, info!!.person_type)
                }
            }

            override fun onCancle() {
                dialog?.dismiss()
            }

        })

    }

    /**
     * The views are looked up again on each click and matched by identity, because initView keeps
     * them only as locals.
     */
    override fun onClick(v: View?) {
        val delete_person = findViewById<TextView>(R.id.delete_person)
        val identity_view = findViewById<ConstraintLayout>(R.id.identity_view)
        val name_view = findViewById<ConstraintLayout>(R.id.name_view)
        if (v == identity_view) {
            dialog?.show(supportFragmentManager, "pickitem")
        } else if (v == delete_person) {
            showDeleteWarning()
        } else if (v == name_view) {
            val newFragment = NewEditFaceNameFragment.newInstance(info?.person_name)
            // The rename fragment is stacked over the whole content area; no name is read here,
            // and onEvent applies a new name when an UpdateEvent arrives.
            ActivityUtils.addFragmentSlideInFromRight(supportFragmentManager, newFragment, android.R.id.content)

        }
    }

    override fun onBadNetwork() {

    }

    override fun onFirstLoadFaceManagerList() {
    }

    override fun onReceiveFaceManagerList(listPersonBody: FaceOperationPresenter.BodyHeader) {
    }

    override fun onEmptyFaceManagerList() {
    }

    /**
     * Posts a FaceEvent for the entry type and another for the new type, so both are notified;
     * e.g. entering as type 1 and switching to 2 posts FaceEvent(1), then FaceEvent(2). The result
     * extra carries the new type under "change_type_reqest".
     */
    override fun onOperateSuccess(faces: MutableList<Int>?) {
        ToastUtil.showSuccessToast(this, getString(R.string.PWD_OK_2))
        setResult(Activity.RESULT_OK, intent.putExtra("change_type_reqest", info?.person_type as Serializable?))
        EventBus.getDefault().post(FaceEvent(type!!))
        EventBus.getDefault().post(FaceEvent(info?.person_type!!))
    }

    override fun onFaceManagerListTimeout() {
        ToastUtil.showToast(this, getString(R.string.Request_TimeOut))
    }

    /**
     * Marks the result with "delete_result" and closes the screen, since the person is gone.
     */
    override fun onFaceDeleteSuccess(faces: MutableList<Int>) {
        ToastUtil.showSuccessToast(this, getString(R.string.DELETED_SUC))
        setResult(Activity.RESULT_OK, intent.putExtra("delete_result", true))
        finish()
    }

    override fun onFaceDeleteFailed() {
        ToastUtil.showFailToast(this, getString(R.string.Cloud_Delete_fail))
    }

    private fun showDeleteWarning() {

        // The dialog is not cancelable, so the user must pick Cancel or Delete; Cancel dismisses
        // it, while Delete asks the presenter to remove the face by person_id without dismissing
        // it here.
        val dialog = NotifyDialog(this@PersonDetailActivity)
        dialog.setCancelable(false)
        dialog.setButtonText(R.string.CANCEL, R.string.DELETE)
        dialog.show(getString(R.string.DELETE_REGISTER_FACE, info?.person_name),
                { view -> dialog.dismiss() },
                {
                    view ->
                    mPresenter?.deleteManagedFaceById(info!!.person_id)
                }
                )
    }

    @Subscribe
    fun onEvent(event: UpdateEvent) {
        println("DHG 接收到AccessEvent：$event")
        val name_tv = findViewById<TextView>(R.id.name_tv)
        val name = findViewById<TextView>(R.id.name)
        val newName = event.str
        if (newName != info?.person_name) {
            // oldName is kept so onOperationError can put the labels and info back.
            val oldName = info!!.person_name
            name_tv.text = newName
            name.text = newName
            if (info != null) {
                info?.person_name = newName
            }
            // The labels and local name are updated before the request, and a failure (renamePerson
            // reports each one as an error) restores the old name.
            mPresenter.faceOperatePresenterInstance.renamePerson(info!!.person_id, newName, object : FaceOperationPresenter.FaceOperationDelegate {
                override fun onFaceOperationSuccess() {
                    ToastUtil.showSuccessToast(this@PersonDetailActivity, getString(R.string.PWD_OK_2))
                    // "rename_result" carries the new name to the caller, and the FaceEvent uses
                    // the entry type.
                    setResult(Activity.RESULT_OK, intent.putExtra("rename_result", newName))
                    EventBus.getDefault().post(FaceEvent(type!!))
                }

                override fun onFaceOperationInvalidParams() {
                }

                override fun onFaceOperationPermissionDenied() {
                }

                override fun onOperationTimeout() {
                    ToastUtil.showToast(this@PersonDetailActivity, getString(R.string.Request_TimeOut))
                }

                override fun onOperationError() {
                    name_tv.text = oldName
                    name.text = oldName
                    info?.person_name = oldName
                    ToastUtil.showFailToast(this@PersonDetailActivity, getString(R.string.SETTINGS_FAILED))
                }

                override fun onOperationNoNetwork() {
                    ToastUtil.showToast(this@PersonDetailActivity, getString(R.string.OFFLINE_ERR_1))
                }

                override fun onLoading() {

                }

                override fun onDismissLoading() {

                }
            })
        }
    }

    /**
     * Unregisters the subscription made in onCreate, so no UpdateEvent reaches a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
