/*
 * Shows a selectable list of devices for one of three modes, chosen by the "type" intent extra.
 * For "door_access_control" and "kaoqin_control", initData keeps the enabled scene's devices whose
 * os passes a DeviceParamUtil capability check, and initAdapter shows them at once. For
 * "register_face", the list is filled later from FaceOperationPresenter.listDeviceFace. Every mode
 * shares deviceList, which is handed to SearchResultAdapters. Adapter selection callbacks enable
 * next_btn, which hands the chosen cids to RegisterFaceActivity and then closes this screen.
 */
package com.talririo.smartcall.activity.accesscontrol

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.ai.FaceOperationPresenter
import com.talririo.smartcall.activity.ai.RegisterFaceActivity
import com.talririo.smartcall.activity.main.FeatureReddotManger
import com.talririo.smartcall.activity.main.SearchActivity
import com.talririo.smartcall.adapter.SearchResultAdapters
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.entity.msg.MsgCidData
import com.talririo.smartcall.entity.msg.MsgSceneData
import com.talririo.smartcall.oss.entity.OssState
import com.talririo.smartcall.utils.DeviceParamUtil
import com.talririo.smartcall.utils.DevicePropsManager
import com.talririo.smartcall.widget.ListDividerLineDecoration

class AccessControlActivity : BaseActivity(), View.OnClickListener {
    private lateinit var search_view: LinearLayout
    private lateinit var next_btn: Button
    lateinit var empty_access_container: RelativeLayout
    private lateinit var searchResultAdapters: SearchResultAdapters<MsgCidData>
    /**
     * Appended to by initData or by the register_face onNext callback, and then passed to the
     * adapter in initAdapter.
     */
    var deviceList: MutableList<MsgCidData> = ArrayList()
    var type = ""
    var ossState: OssState? = null
    private var presenter: FaceOperationPresenter? = null
    override fun onCreate(savedInstanceStance: Bundle?) {
        super.onCreate(savedInstanceStance)
        setContentView(R.layout.activity_access_control)
        // Empty when the extra is absent; then no branch of the when below matches and no adapter
        // is built.
        type = getIntent().getStringExtra("type") ?: ""
        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.ACCESS_MANAGER_ITEM)
        next_btn = findViewById<View>(R.id.next_btn) as Button
        search_view = findViewById<View>(R.id.search_view) as LinearLayout
        // Stays disabled until the adapter's onSelect reports true.
        next_btn.isEnabled = false
        // Runs before the when block so the two service modes already have their devices when
        // initAdapter runs; for "register_face" it adds nothing because neither type check
        // matches.
        initData()
        // Must precede initAdapter, which reads the lateinit empty_access_container.
        initView()

        when (type) {
            "door_access_control" -> {
                setTitle(getString(R.string.AI_ACCESS_CONTROL_SERVICE))
                initAdapter()
            }
            "kaoqin_control" -> {
                setTitle(getString(R.string.attendance_service))
                initAdapter()
            }
            "register_face" -> {
                ossState = OssState.getInstance()
                // Clears cid on the shared OssState instance before the presenter is built on it;
                // the listing is requested with an empty string as well.
                ossState!!.cid = ""
                presenter = FaceOperationPresenter(ossState)
                setTitle(getString(R.string.choose_device))
                // Only onNext acts; the loading, error, no-network, timeout and dismiss callbacks
                // are empty, so those outcomes leave the screen unchanged.
                presenter!!.listDeviceFace("", object: FaceOperationPresenter.BaseFaceDelegate {
                    override fun onLoading() {

                    }

                    override fun onOperationError() {

                    }

                    override fun onOperationNoNetwork() {

                    }

                    override fun onOperationTimeout() {

                    }

                    override fun onDismissLoading() {

                    }

                    override fun onNext(result: FaceOperationPresenter.BodyHeader?, code: Int) {
                        // Anything other than a non-null result with code 200 falls through to
                        // initAdapter with an empty list, which shows the empty container.
                        if (code == 200 && result != null) {
                            val body = result as FaceOperationPresenter.AiDeviceFaceRepositoryBody
                            if (body.datas.size > 0) {
                                val faceList = body.datas
                                val sceneData: MsgSceneData? = DevicePropsManager.getInstance().enableSceneData
                                if (sceneData != null) {
                                    val cidDatas = sceneData.cidDataCompat
                                    if (cidDatas != null && cidDatas.size != 0) {
                                        // 过滤掉没注册人脸的device
                                        for (face in faceList) {
                                            // Entries with status 0 are skipped. Each remaining
                                            // entry is matched by cid against the scene devices,
                                            // and each match gets face_used copied into
                                            // face_count. Example: faces [A status 1 face_used 3,
                                            // B status 0] and scene cids [A, B, C] give deviceList
                                            // [A with face_count 3]. A cid listed twice in the
                                            // scene is added twice.
                                            if (face.status == 0) {
                                                continue
                                            }
                                            for (cidData in cidDatas) {
                                                if (face.cid == cidData.cid) {
                                                    cidData.face_count = face.face_used
                                                    deviceList.add(cidData)
                                                }
                                            }
                                        }
                                        if (deviceList.size > 0) {
                                            // The current label decides the mode. When it reads
                                            // mutiple_choice, a tap switches it to CANCEL, shows
                                            // next_btn and puts the adapter into edit mode; the
                                            // next tap reverts all three. searchResultAdapters is
                                            // read only on click, after initAdapter below has
                                            // assigned it.
                                            setRightBtn(R.string.mutiple_choice, View.OnClickListener {
                                                val choiceMode: Boolean = mRightView?.text == getString(R.string.mutiple_choice)
                                                if (choiceMode) {
                                                    setRightBtn(R.string.CANCEL)
                                                    next_btn.visibility = View.VISIBLE
                                                    searchResultAdapters.setEditMode(true)
                                                } else {
                                                    setRightBtn(R.string.mutiple_choice)
                                                    next_btn.visibility = View.GONE
                                                    searchResultAdapters.setEditMode(false)
                                                }
                                            })
                                        }else {
                                            mRightView.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                        // Builds the adapter over the list as it now stands, whether or not
                        // anything was added.
                        initAdapter()
                        searchResultAdapters.notifyDataSetChanged()
                    }

                })
            }
        }
        next_btn.setOnClickListener(this)
        search_view.setOnClickListener(this)
    }

    /**
     * Uses the same scene device source as the register_face path, but filters by device os
     * capability rather than by face status.
     */
    fun initData() {
        val sceneData: MsgSceneData? = DevicePropsManager.getInstance().enableSceneData
        if (sceneData != null) {
            val cidDatas = sceneData.cidDataCompat
            // With no scene devices the list stays empty and initAdapter shows the empty
            // container.
            if (cidDatas == null || cidDatas.size == 0) {
                return
            }
            if ("kaoqin_control" == type) {
                for (cidData in cidDatas) {
                    if (DeviceParamUtil.hasKaoqinFunction(cidData.os)) {
                        deviceList.add(cidData)
                    }
                }
            } else if ("door_access_control" == type) {
                for (cidData in cidDatas) {
                    if (DeviceParamUtil.hasDoorAccessFunction(cidData.os)) {
                        deviceList.add(cidData)
                    }
                }
            }
        }
    }

    /**
     * Fills the shared empty-state view with the no-device icon and message; every mode uses the
     * same message.
     */
    fun initView() {
        empty_access_container = findViewById(R.id.empty_access_container)
        val empty_icon = empty_access_container.findViewById<ImageView>(R.id.empty_icon)
        val empty_text = empty_access_container.findViewById<TextView>(R.id.empty_text)

        empty_icon.setImageResource(R.drawable.no_data)
        empty_text.setText(getString(R.string.AI_ACCESS_CONTROL_SERVICE_NO_DEVICE_SUPORT))
        empty_text.setTextColor(resources.getColor(R.color.text_333333))
    }

    /**
     * Each call creates a new adapter and adds another divider decoration to the RecyclerView.
     * Visibility is picked from the list size at call time: zero shows only the empty container,
     * otherwise only data_view.
     */
    fun initAdapter() {
        val data_view = findViewById<LinearLayout>(R.id.data_view)
        val rv = findViewById<RecyclerView>(R.id.rv_list)
        empty_access_container.visibility = if (deviceList.size == 0) View.VISIBLE else View.GONE
        data_view.visibility = if (deviceList.size == 0) View.GONE else View.VISIBLE

        searchResultAdapters = SearchResultAdapters(deviceList, this)
        searchResultAdapters.setType(type)
        searchResultAdapters.setItemSelectListener(object : SearchResultAdapters.ItemSelectListener {
            override fun onSelect(selectedSize: Boolean) {
                // next_btn's enabled state follows the flag the adapter reports.
                next_btn.isEnabled = selectedSize
            }

        })
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(ListDividerLineDecoration(this))
        rv.adapter = searchResultAdapters
    }

    override fun onClick(v: View) {
        when (v) {
            search_view -> {
                val intent = Intent(this, SearchActivity::class.java)
                // Passes the mode on so the search screen filters the same kind of device.
                intent.putExtra("search_type", type)
                startActivity(intent)
            }
            next_btn -> {
                val cids: List<String> = searchResultAdapters.selectedRegisterDevice
                // Two or more selected cids go as one list with "multi_register"; otherwise only
                // the first cid is sent with "single_register".
                if (cids.size > 1) {
                    RegisterFaceActivity.launch(this, cids as ArrayList<String>, "multi_register")
                } else {
                    RegisterFaceActivity.launch(this, cids.get(0), "single_register")
                }
                // Closes this picker so going back from registration skips it.
                finish()
            }
        }
    }
}
