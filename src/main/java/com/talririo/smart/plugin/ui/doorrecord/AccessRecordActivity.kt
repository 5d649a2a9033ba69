/*
 * Shows a door device's access records, picked by the cid and alias extras, once the device has
 * authorized people. onCreate reads the extras and sets the title. Each onResume asks
 * FaceManagerPresenter for the device's door access list, and the presenter answers through the
 * FaceManagerView callbacks. With people, onReceiveFaceManagerList builds the view and adds
 * DoorRecordFragment. With none, onEmptyFaceManagerList shows a placeholder that leads to adding
 * people.
 */
package com.talririo.smart.plugin.ui.doorrecord

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.talririo.jiafeigou.R
import com.talririo.smart.plugin.ui.doorrecord.fragment.DoorRecordFragment
import com.talririo.smartcall.activity.ai.FaceOperationPresenter
import com.talririo.smartcall.activity.facemanager.FaceManagerPresenter
import com.talririo.smartcall.activity.facemanager.FaceManagerProvider
import com.talririo.smartcall.activity.facemanager.GroupPresent
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.base.MyApp

@Route(path = "/app/access_log")
class AccessRecordActivity : BaseActivity(), FaceManagerPresenter.FaceManagerView {

    companion object {
        const val TAG = "AccessActivity"
    }

    private var popupCalendarWindow: PopupWindow? = null

    @JvmField
    var msgCid: String = ""

    @JvmField
    var msgAlias: String = ""

    var doorRecordFragment: DoorRecordFragment? = null
    /**
     * Built with the activity, which passes itself as the view, so the presenter's results come
     * back through the callbacks below.
     */
    private var mPresenter : FaceManagerPresenter = FaceManagerPresenter(this , FaceManagerProvider(), MyApp.getContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        // Missing extras become empty strings, so the title, routes and load request below never
        // get null.
        msgCid = intent.getStringExtra("cid") ?: ""
        msgAlias = intent.getStringExtra("alias") ?: ""

        setContentView(R.layout.activity_access_record)
        Log.i(TAG, "intent get msgCid is:$msgCid" + "msgAlias is:$msgAlias")
        // A device without an alias is named by its cid.
        title = msgAlias.ifEmpty { msgCid }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the screen after a return from the management routes
        // opened below. The request asks for door authorizations of every access type, starting at
        // 0, for this cid.
        mPresenter?.setType(GroupPresent.DATA_TYPE.ALL)
        mPresenter?.loadAccessFaceManagerList(GroupPresent.AUTH_TYPE.DOOR.value, GroupPresent.ACCESS_TYPE.ALL.value, 0, msgCid)
    }

    /**
     * Only onReceiveFaceManagerList calls this. The right button and the record list therefore
     * appear only after a non-empty load, and again after each later one.
     */
    fun initView() {
        setRightImageView(R.drawable.renyuanguanli, {
            ARouter.getInstance().build("/app/access_operate_01")
                    .withString("cid", msgCid)
                    .withString("alias", msgAlias)
                    .withString("type", "door_access_control").navigation(this)
        })
        showDoorRecordFragment()


    }

    private fun showDoorRecordFragment() {
        // Each call makes a new fragment instance, with the cid and alias passed as arguments.
        doorRecordFragment = DoorRecordFragment()
        val bundle = Bundle()
        bundle.putString("cid", msgCid)
        bundle.putString("alias", msgAlias)
        doorRecordFragment?.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()

        // The tag check stops repeated loads from adding a second "doorRecord" fragment to the
        // container.
        if (supportFragmentManager.findFragmentByTag("doorRecord") == null)
            transaction.add(R.id.fragment_container, doorRecordFragment!!, "doorRecord")
        transaction.show(doorRecordFragment!!)
        // A list callback can arrive after the activity's state is saved, and a plain commit would
        // throw there.
        transaction.commitAllowingStateLoss()
    }


    /**
     * The empty-list path: the placeholder's tap leads to access_operate_02 rather than the
     * access_operate_01 route used by the filled screen.
     */
    override fun onEmptyFaceManagerList() {
        val viewGroup  = findViewById<View>(R.id.empty_face_container)
        val emptyText = viewGroup.findViewById<TextView>(R.id.empty_text)
        emptyText.text = getString(R.string.authorized_person)
        viewGroup.visibility = View.VISIBLE
        viewGroup.setOnClickListener {
            ARouter.getInstance().build("/app/access_operate_02")
                    .withString("cid", msgCid)
                    .withString("alias", msgAlias)
                    .withString("type", "door_access_control").navigation(this)
        }
        return
    }

    override fun onReceiveFaceManagerList(listPersonBody: FaceOperationPresenter.BodyHeader) {
        initView()
        findViewById<View>(R.id.empty_face_container).visibility = View.GONE
        return
    }

    /**
     * These callbacks leave the screen unchanged.
     */
    override fun onOperateSuccess(paramList: MutableList<Int>?) {

    }

    override fun onFirstLoadFaceManagerList() {

    }

    override fun onFaceDeleteSuccess(realDeleteIDList: MutableList<Int>?) {

    }

    override fun onFaceDeleteFailed() {

    }

    override fun onBadNetwork() {

    }

    override fun onFaceManagerListTimeout() {

    }
}
