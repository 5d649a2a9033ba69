/*
 * Shows a paged three-column grid of face records and lets the user open, delete, authorize or
 * de-authorize them. It runs in one of two modes. When both an access type and an auth type are
 * set, it loads the access-control list for the camera id read from the arguments. Otherwise it
 * loads the plain list filtered by DATA_TYPE. FaceManagerPresenter fills the shared
 * FaceManagerProvider and reports back through the FaceManagerView callbacks, and
 * FaceManagerAdapter renders the provider and reports selection changes. The setters for type,
 * auth type and access type must be called before onCreateView and onResume, because the register
 * button visibility and the first load read them there.
 */
package com.talririo.smartcall.activity.facemanager

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.accesscontrol.AccessControlActivity
import com.talririo.smartcall.activity.ai.FaceOperationPresenter
import com.talririo.smartcall.activity.ai.FaceOperationPresenter.ListCameraPersonBody
import com.talririo.smartcall.activity.ai.FaceOperationPresenter.Person
import com.talririo.smartcall.activity.facemanager.GroupPresent.ACCESS_TYPE
import com.talririo.smartcall.activity.facemanager.GroupPresent.AUTH_OPERATE_TYPE
import com.talririo.smartcall.activity.facemanager.GroupPresent.AUTH_TYPE
import com.talririo.smartcall.activity.facemanager.GroupPresent.DATA_TYPE
import com.talririo.smartcall.base.AccessEvent
import com.talririo.smartcall.base.FaceEvent
import com.talririo.smartcall.base.MyApp
import com.talririo.smartcall.utils.NotifyDialog
import com.talririo.smartcall.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class FaceFragment : Fragment(), FaceManagerPresenter.FaceManagerView, FaceManagerAdapter.SelectionChangedListener,
        LoadMoreHelper.OnLoadMoreListener, FaceManagerAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * In edit mode a tap clears mCurrentPerson. Outside edit mode the tapped person is kept so
     * that the result with request code 1234 can update it in place. The detail screen opens only
     * for VIP, BLACKLIST and WHITELIST lists. With ALL the person is still stored, but nothing is
     * opened.
     */
    override fun onItemClicked(view: View, position: Int) {
        Log.e(TAG, "onItemClicked view:$view,position:$position")
        if (this.mEditMode) {
            this.mCurrentPerson = null
        } else {
            this.mCurrentPerson = this.mManagerProvider.getFaceItemByIndex(position)
            this.mCurrentPerson?.let {
                if (this.mType === GroupPresent.DATA_TYPE.VIP || this.mType === GroupPresent.DATA_TYPE.BLACKLIST || this.mType === GroupPresent.DATA_TYPE.WHITELIST) {
                    val intent: Intent = Intent(this.context, PersonDetailActivity::class.java)
                    // The person goes in as a Parcelable extra under "person_id". Request code
                    // 1234 routes the answer to the detail branch of onActivityResult.
                    intent.putExtra("person_id", this.mCurrentPerson as Parcelable)
                    this.startActivityForResult(intent, 1234)
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. A null view gives a null id, which matches no branch.
     */
    override fun onClick(v: View?) {
        val id: Int? = v?.id
        when(id) {
            R.id.register_face ->{
                Log.e(this.TAG, "onRegisterFaceClicked")
                // The limit is checked with >=, so 199 stored faces still allow registration while
                // 200 shows the warning. The runnable passed to the warning is empty, so the
                // dialog only closes.
                if (this.mManagerProvider.allTypeFaceManagerCount >= MAX_REGISTER_FACE_NUMBER) {
                    showMaxFaceLimitWarming(Runnable {
                    })
                } else {
                    val intent1 = Intent(this.activity, AccessControlActivity::class.java)
                    intent1.putExtra("type", "register_face")
                    this.activity!!.startActivity(intent1)
                }
            }
            R.id.delete ->{
                Log.e(this.TAG, "onDeleteClicked")
                // With an auth type set, Delete revokes door or attendance authorization for the
                // selected items. The run block returns Unit, so the elvis fallback runs only when
                // mAuthType is null, and then the selected faces are deleted outright.
                this.mAuthType?.run {
                    var result = -1
                    if (this@FaceFragment.mAuthType != null) {
                        // DOOR maps to 1 and KAOQIN to 2. Any other value maps to 0, which matches
                        // no case below, so nothing is sent.
                        result = when(this@FaceFragment.mAuthType!!) {
                            AUTH_TYPE.DOOR -> 1
                            AUTH_TYPE.KAOQIN -> 2
                            else -> 0
                        }

                    }

                    when(result) {
                        1 -> {
                            // The operation type is stored before the request because
                            // onOperateSuccess branches on it. An unauth result keeps the screen
                            // open, while an auth result finishes the activity.
                            this@FaceFragment.mAuthOperateType = GroupPresent.AUTH_OPERATE_TYPE.DOOR_UNAUTH
                            this@FaceFragment.mPresenter?.accessControlAuth(this@FaceFragment.mFaceManagerAdapter.getSelectionList(), this@FaceFragment.cid, this@FaceFragment.mAuthOperateType!!.value)
                        }
                        2 -> {
                            this@FaceFragment.mAuthOperateType = GroupPresent.AUTH_OPERATE_TYPE.KAOQIN_UNAUTH
                            this@FaceFragment.mPresenter?.accessControlAuth(this@FaceFragment.mFaceManagerAdapter.getSelectionList(), this@FaceFragment.cid, this@FaceFragment.mAuthOperateType!!.value) }
                    }
                }?: let {
                    this@FaceFragment.mPresenter?.deleteManagedFace(this@FaceFragment.mFaceManagerAdapter.getSelectionList())
                }
            }
            R.id.select_all ->{
                Log.e(this.TAG, "onSelectAllClicked")
                // Toggles the selection: when everything is selected this clears it, otherwise it
                // selects every item.
                this.mFaceManagerAdapter.select(!this.mFaceManagerAdapter.isAllSelected)
            }
            R.id.assign ->{
                Log.e(this.TAG, "onAssignClicked")
                // Uses the same mapping as Delete, but grants authorization. A null auth type
                // gives -1 and any other type gives 0, and neither sends a request.
                when (if(this.mAuthType != null) {
                    (if ((this.mAuthType === GroupPresent.AUTH_TYPE.DOOR)) {
                        1
                    } else {
                        (if ((this.mAuthType === GroupPresent.AUTH_TYPE.KAOQIN)) {
                            2
                        } else {
                            0
                        })
                    })
                } else {
                    -1
                }) {
                    1 -> {
                        this.mAuthOperateType = GroupPresent.AUTH_OPERATE_TYPE.DOOR_AUTH
                        this.mPresenter?.accessControlAuth(this.mFaceManagerAdapter.getSelectionList(), this.cid, this.mAuthOperateType!!.value)
                    }
                    2 -> {
                        this.mAuthOperateType = GroupPresent.AUTH_OPERATE_TYPE.KAOQIN_AUTH
                        this.mPresenter?.accessControlAuth(this.mFaceManagerAdapter.getSelectionList(), this.cid, this.mAuthOperateType!!.value)
                    }
                }
            }
            // The access menu has its own select-all button, and it behaves the same as
            // select_all.
            R.id.assign_select_all ->{
                Log.e(this.TAG, "assign onSelectAllClicked")
                this.mFaceManagerAdapter.select(!this.mFaceManagerAdapter.isAllSelected)
            }
        }
    }

    var TAG:String = "FaceFragment"
    private val MAX_REGISTER_FACE_NUMBER = 200
    var mCallback: Callback? = null
    var mEditMode: Boolean = false
    /**
     * Chooses the filter for the plain list and which server count bounds paging in
     * onReceiveFaceManagerList.
     */
    private var mType:DATA_TYPE = DATA_TYPE.ALL
    /**
     * When null, together with a null mAccessType, the fragment is in plain list mode. When both
     * are set it is in access-control mode.
     */
    private var mAuthType:AUTH_TYPE? = null
    private var mAccessType:ACCESS_TYPE? = null
    /**
     * The camera id from argument "PARAMETER_1". It stays empty until onActivityCreated and is
     * sent with every access-list and authorization request.
     */
    private var cid = ""
    /**
     * One provider is shared by the presenter and the adapter, so pages fed by the presenter are
     * what the adapter shows. It must be declared before both, because property initializers run
     * top to bottom.
     */
    var mManagerProvider = FaceManagerProvider()
    private var mPresenter: FaceManagerPresenter? = FaceManagerPresenter(this, this.mManagerProvider, MyApp.getContext())

    var mFaceManagerAdapter:FaceManagerAdapter = FaceManagerAdapter(this.mManagerProvider)
    private var mAuthOperateType:AUTH_OPERATE_TYPE? = null
    lateinit var listView: RecyclerView
    lateinit var mEmptyContainer: View
    lateinit var mErrorLayoutContent: TextView
    lateinit var mConfirm: Button
    lateinit var mContentAndStateSwitcher: ViewSwitcher
    lateinit var mProgressBar: ProgressBar
    lateinit var mDelete: Button
    lateinit var mSelectAll: Button
    lateinit var mRegisterView: View
    lateinit var mAssign: Button
    lateinit var mAssignSelectAll: Button
    private var mBottomMenuContainer: View? = null
    private var mBottomMenuContainer1: View? = null
    lateinit var mGridLayoutManager: GridLayoutManager
    private var mLoadMoreHelper: LoadMoreHelper? = null
    /**
     * The person opened in the detail screen. onActivityResult changes its fields in place.
     */
    private var mCurrentPerson: FaceOperationPresenter.Person? = null
    private val mSpanSizeLookup:SpanSizeLookup

    /**
     * getSpanSize reads mGridLayoutManager lazily. It only runs once the layout manager is
     * attached in onCreateView, after that lateinit is set.
     */
    init {
        this.mFaceManagerAdapter.setOnItemClickListener(this)
        // The load-more footer spans the whole row
        this.mSpanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With the three-span grid, the footer takes 3 spans and each face takes 1.
                return if (this@FaceFragment.mFaceManagerAdapter.isLoadMoreView(position)) this@FaceFragment.mGridLayoutManager.spanCount else 1
            }
        }
    }

    fun parseIntent() {
        if(this.arguments != null) {
            // A missing argument leaves cid as the empty string.
            this.cid = this.arguments!!.getString("PARAMETER_1") ?: ""
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.parseIntent()
    }

    /**
     * Pushes the type to the presenter and the provider so that requests and stored items use the
     * same filter.
     */
    fun setType(type: DATA_TYPE) {
        this.mType = type
        this.mPresenter?.setType(this.mType)
        this.mManagerProvider?.setType(type)
    }

    fun setAuthType(authType: AUTH_TYPE?) {
        this.mAuthType = authType
    }

    fun setAccessType(operateType: ACCESS_TYPE) {
        this.mAccessType = operateType
    }

    /**
     * Returns the provider's own list instead of a separate list.
     */
    fun getPersonList():List<Person> {
        return this.mManagerProvider.personList
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_face_manager, container, false)
        // A three-column grid whose span sizes come from mSpanSizeLookup.
        this.mGridLayoutManager = GridLayoutManager(inflater?.context, 3)
        this.mGridLayoutManager.spanSizeLookup = this.mSpanSizeLookup
        this.listView = (rootView?.findViewById(R.id.face_list) as RecyclerView)
        this.listView.layoutManager = this.mGridLayoutManager
        this.listView.adapter = this.mFaceManagerAdapter
        // LoadMoreHelper watches the RecyclerView and calls onLoadMore with the footer position.
        this.mLoadMoreHelper = LoadMoreHelper(this.listView)
        this.mLoadMoreHelper?.setOnLoadMoreListener(this)
        this.mEmptyContainer = rootView?.findViewById(R.id.empty_container) as View
        this.mContentAndStateSwitcher = rootView?.findViewById(R.id.content_and_state_switcher) as ViewSwitcher
        this.mErrorLayoutContent = rootView?.findViewById(R.id.net_work_error_picture) as TextView
        this.mConfirm = rootView?.findViewById(R.id.confirm) as Button
        this.mProgressBar = rootView?.findViewById(R.id.progress) as ProgressBar
        // The two bottom menus are looked up without a cast, so either may be null, and every use
        // goes through ?. to allow for that.
        this.mBottomMenuContainer = rootView?.findViewById(R.id.bottom_menu_container)
        this.mBottomMenuContainer1 = rootView?.findViewById(R.id.bottom_menu_container1)
        this.mRegisterView = rootView?.findViewById(R.id.register_face) as View
        this.mRegisterView.setOnClickListener(this)
        this.mFaceManagerAdapter.setSelectionChangedListener(this)
        this.mDelete = rootView?.findViewById(R.id.delete) as Button
        this.mDelete.setOnClickListener(this)
        this.mAssign = rootView?.findViewById(R.id.assign) as Button
        this.mAssign.setOnClickListener(this)
        this.mSelectAll = rootView?.findViewById(R.id.select_all) as Button
        this.mSelectAll.setOnClickListener(this)
        this.mAssignSelectAll = rootView?.findViewById(R.id.assign_select_all) as Button
        this.mAssignSelectAll.setOnClickListener(this)
        // Register visibility is decided only here. Changing the access type after the view exists
        // does not update it.
        this.setViewByType()
        return rootView
    }

    /**
     * The register button is shown only in plain mode, that is, when no access type is set.
     */
    private fun setViewByType() {
        this.mRegisterView.visibility = if(this.mAccessType == null) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    override fun onResume() {
        super.onResume()
        // Every resume clears the provider and requests the first page. That is offset 0 in plain
        // mode and 0 passed as the paging time in access mode.
        this.mManagerProvider.reset()
        if(this.mAccessType != null && this.mAuthType != null) {
            this.mPresenter?.setType(this.mType)
            this.mPresenter?.loadAccessFaceManagerList(this.mAuthType!!.value, this.mAccessType!!.value, 0, this.cid)
        } else {
            this.mPresenter?.setType(this.mType)
            this.mPresenter?.loadFaceManagerList(0, "")
        }
        // Unauthorized access lists open directly in edit mode, based on the adapter's item count
        // at this moment, before the requested page has arrived.
        if (this.mAccessType === ACCESS_TYPE.KAOQIN_UNAUTH || this.mAccessType === ACCESS_TYPE.DOOR_UNAUTH) {
            this.setEditMode(this.mFaceManagerAdapter.itemCount > 0)
        }

        this.mCallback?.updateEditMode(this.mEditMode, this.mFaceManagerAdapter.itemCount > 0)
        this.mFaceManagerAdapter.notifyDataSetChanged()
    }

    /**
     * Unauth access lists use bottom_menu_container1. Every other case uses bottom_menu_container
     * and disables Delete until a selection re-enables it. The host is told about every change.
     */
    fun setEditMode(editMode: Boolean) {
        this.mEditMode = editMode
        this.mFaceManagerAdapter.setEditMode(editMode)
        when(this.mAccessType) {
            ACCESS_TYPE.KAOQIN_UNAUTH, ACCESS_TYPE.DOOR_UNAUTH ->{
                this.mBottomMenuContainer1?.visibility = if (this.mEditMode) View.VISIBLE else View.GONE
            }
            ACCESS_TYPE.KAOQIN_AUTH, ACCESS_TYPE.DOOR_AUTH ->{
                this.mBottomMenuContainer?.visibility = if (this.mEditMode) View.VISIBLE else View.GONE
                setDeleteEnable(false)
            }

            else ->{
                this.mBottomMenuContainer?.visibility = if (this.mEditMode) View.VISIBLE else View.GONE
                setDeleteEnable(false)
            }
        }

        this.mCallback?.updateEditMode(editMode, this.mFaceManagerAdapter.itemCount > 0)
    }

    /**
     * Child 0 of the switcher holds the list and the empty container, and child 1 holds the
     * progress and error views. The empty state also leaves edit mode.
     */
    override fun onEmptyFaceManagerList() {
        Log.e(this.TAG, "onEmptyFaceManagerList")
        this.mContentAndStateSwitcher.displayedChild = 0
        this.listView.visibility = View.GONE
        this.mEmptyContainer.visibility = View.VISIBLE
        this.setEditMode(false)
    }

    override fun onReceiveFaceManagerList(listPersonBody: FaceOperationPresenter.BodyHeader) {
        // Per-type counts, in the order VIP, blacklist, whitelist. The host's subtitle and the
        // provider both receive this order.
        val resultArr = intArrayOf(0, 0, 0)
        if(listPersonBody is FaceOperationPresenter.ListPersonBody) {
            this.mManagerProvider.feedFaceManagerItems(listPersonBody.data, false)
            // The count for the current filter becomes the paging bound. With ALL it is 0, so
            // onLoadMore never requests a further page. With VIP and vip_count 45, pages are
            // requested while the footer position is below 45.
            val matchCount = (when(this.mType) {
                DATA_TYPE.VIP -> listPersonBody.vip_count
                DATA_TYPE.BLACKLIST -> listPersonBody.black_count
                DATA_TYPE.WHITELIST -> listPersonBody.white_count
                else -> 0
            })
            resultArr[0] = listPersonBody.vip_count
            resultArr[1] = listPersonBody.black_count
            resultArr[2] = listPersonBody.white_count
            this.mManagerProvider.feedFaceManagerTotalCount(matchCount)
            // The overall count is what the registration limit in onClick compares against, and it
            // is updated only by plain-list pages.
            this.mManagerProvider.allTypeFaceManagerCount = listPersonBody.count
            this.mManagerProvider.typeFaceManagerCount = resultArr
            this.mCallback?.updateTitleView(listPersonBody.count)
            this.mCallback?.updateSubTitleView(resultArr)
            this.mContentAndStateSwitcher.displayedChild = 0
            this.listView.visibility = View.VISIBLE
            this.mEmptyContainer.visibility = View.GONE
            // A freshly received plain page always leaves edit mode.
            this.setEditMode(false)
            this.mFaceManagerAdapter.calculateDataSetChanged()
        } else if(listPersonBody is ListCameraPersonBody) {
            this.mManagerProvider.feedFaceManagerItems(listPersonBody.data, false)
            val matchCount:Int = (when(this.mAccessType) {
                ACCESS_TYPE.KAOQIN_UNAUTH, ACCESS_TYPE.DOOR_UNAUTH -> {
                    // An unauthorized list enters edit mode only when there is at least one
                    // unauthorized person. An authorized list always leaves edit mode.
                    this.setEditMode(listPersonBody.unauthorized_count >0)
                    listPersonBody.unauthorized_count
                }
                ACCESS_TYPE.KAOQIN_AUTH, ACCESS_TYPE.DOOR_AUTH -> {
                    this.setEditMode(false)
                    listPersonBody.authorized_count
                }
                else -> 0
            })
            this.mManagerProvider.feedFaceManagerTotalCount(matchCount)
            this.mContentAndStateSwitcher.displayedChild = 0
            this.listView.visibility = View.VISIBLE
            this.mEmptyContainer.visibility = View.GONE
            this.mFaceManagerAdapter.calculateDataSetChanged()
        }

    }

    override fun onFaceManagerListTimeout() {
        Log.e(this.TAG, "onFaceManagerListTimeout")
        val message = getString(R.string.Item_LoadFail)
        this.setErrorLayout(message)
    }

    /**
     * Shows the state child with the message and the confirm button, hides the spinner, and leaves
     * edit mode so the bottom menus disappear.
     */
    private fun setErrorLayout(message: String?) {
        this.mContentAndStateSwitcher.displayedChild = 1
        this.mProgressBar.visibility = View.GONE
        this.mErrorLayoutContent.visibility = View.VISIBLE
        this.mErrorLayoutContent.text = message
        this.mConfirm.visibility = View.VISIBLE
        this.setEditMode(false)
    }

    /**
     * Shows the spinner on the state child while the first page loads.
     */
    override fun onFirstLoadFaceManagerList() {
        Log.e(this.TAG, "onFirstLoadFaceManagerList")
        this.mContentAndStateSwitcher.displayedChild = 1
        this.mProgressBar.visibility = View.VISIBLE
        this.mErrorLayoutContent.visibility = View.GONE
        this.mConfirm.visibility = View.GONE
    }

    /**
     * Removes the deleted indices from the provider and from the adapter's selection, then
     * refreshes the titles from the provider's counts. If nothing remains, it falls through to the
     * empty state.
     */
    override fun onFaceDeleteSuccess(indexList: MutableList<Int>?) {
        Log.e(this.TAG, "onFaceDeleteSuccess:$indexList")
        this.mManagerProvider.removeFaceItemsByIndexList(indexList)
        this.mFaceManagerAdapter.clearSelectionList(indexList)
        this.mFaceManagerAdapter.calculateDataSetChanged()
        this.mCallback?.updateTitleView(this.mManagerProvider.allTypeFaceManagerCount)
        this.mCallback?.updateSubTitleView(this.mManagerProvider.getTypeFaceManagerCount())
        this.setEditMode(false)
        if(this.mManagerProvider.faceManagerListCount == 0) {
            this.onEmptyFaceManagerList()
        }

    }

    override fun onFaceDeleteFailed() {
        Log.e(this.TAG, "onFaceDeleteFailed")
        ToastUtil.showFailToast(this.context, this.getString(R.string.Cloud_Delete_fail))
    }

    override fun onBadNetwork() {
        Log.e(this.TAG, "onBadNetwork: ")
        val message = this.getString(R.string.NO_NETWORK_DOOR)
        this.setErrorLayout(message)
    }

    /**
     * An unauth result removes the items and keeps the screen in browse mode. An auth result
     * removes them, posts AccessEvent on the default EventBus, clears the selection and finishes
     * the host activity.
     */
    override fun onOperateSuccess(indexList: MutableList<Int>) {
        when {
            this.mAuthOperateType === AUTH_OPERATE_TYPE.DOOR_UNAUTH || this.mAuthOperateType === AUTH_OPERATE_TYPE.KAOQIN_UNAUTH -> {
                Log.e(this.TAG, "onOperateSuccess:$indexList")
                this.mManagerProvider.removeFaceItemsByIndexList(indexList)
                this.mFaceManagerAdapter.clearSelectionList(indexList)
                this.mFaceManagerAdapter.notifyDataSetChanged()
                this.setEditMode(false)
                if(this.mManagerProvider.faceManagerListCount == 0) {
                    this.onEmptyFaceManagerList()
                }

            }
            this.mAuthOperateType === AUTH_OPERATE_TYPE.DOOR_AUTH || this.mAuthOperateType === AUTH_OPERATE_TYPE.KAOQIN_AUTH -> {
                Log.e(this.TAG, "onOperateSuccess:$indexList")
                this.mManagerProvider.removeFaceItemsByIndexList(indexList)
                this.mFaceManagerAdapter.clearSelectionList(indexList)
                this.mFaceManagerAdapter.notifyDataSetChanged()
                if(this.mManagerProvider.faceManagerListCount == 0) {
                    this.onEmptyFaceManagerList()
                }

                EventBus.getDefault().post(AccessEvent())
                this.mFaceManagerAdapter.select(false)
                activity?.finish()
            }
        }
        // This toast is shown after either branch, and also when mAuthOperateType matches neither.
        ToastUtil.showFailToast(this.context, this.getString(R.string.PWD_OK_2))
    }

    /**
     * Selecting enables Delete and Assign. Deselecting disables them only once the selection is
     * empty or null, so deselecting one of three selected items leaves both enabled.
     */
    override fun onSelectionChanged(selection: MutableList<Int>?, selected: Boolean) {
        if(selected) {
            this.setDeleteEnable(true)
            this.setAssignEnable(true)
        } else if(selection == null || selection.isEmpty()) {
            this.setDeleteEnable(false)
            this.setAssignEnable(false)
        }
        setSelectAllStyle(isAllSelected = this.mFaceManagerAdapter.isAllSelected)
    }

    fun setDeleteEnable(deleteEnable: Boolean) {
        this.mDelete.isEnabled = deleteEnable
    }

    fun setAssignEnable(assignEnable:Boolean) {
        this.mAssign.isEnabled = assignEnable
    }

    /**
     * Selected-all gives white text on the selector background. Anything less gives the unenable
     * color and background. Both select-all buttons get the same style.
     */
    fun setSelectAllStyle(isAllSelected: Boolean) {
        val resources: Resources = this.resources
        this.mSelectAll.setTextColor(if (isAllSelected) resources.getColor(R.color.white) else resources.getColor(R.color.del_all_message_unenable))
        this.mSelectAll.setBackgroundResource(if (isAllSelected) R.drawable.bg_message_del_all_selector else R.drawable.bg_message_del_all_unenable)
        if(this.mAssignSelectAll != null) {
            this.mAssignSelectAll.setTextColor(if (isAllSelected) this.resources.getColor(R.color.white) else this.resources.getColor(R.color.del_all_message_unenable))
            this.mAssignSelectAll.setBackgroundResource(if (isAllSelected) R.drawable.bg_message_del_all_selector else R.drawable.bg_message_del_all_unenable)
        }

    }

    override fun onLoadMore(itemPosition: Int) {
        Log.e(this.TAG, "onLoadMore: $itemPosition")
        // Paging stops while in edit mode and once the footer position reaches the total from the
        // last page. For example, with total 45 and the footer at 30, the plain list asks for
        // offset 30.
        if (itemPosition < this.mManagerProvider.totalFaceManagerCount && !this.mEditMode) {
            // Access lists page by the create_time of the last item (itemPosition is the load-more
            // footer's, one past it), while the plain list pages by index. If that item or its
            // time is missing, nothing is requested.
            if(this.mAuthType != null && this.mAccessType != null) {
                val person: FaceOperationPresenter.Person? = this.mManagerProvider.getFaceItemByIndex(itemPosition - 1)
                val createTime: Long? = person?.create_time
                createTime?.let {
                    this.mPresenter?.loadAccessFaceManagerList(this.mAuthType!!.value, this.mAccessType!!.value, createTime, this.cid)
                }
            } else {
                this.mPresenter?.loadFaceManagerList(itemPosition, "")
            }
        } else {
            Log.e(this.TAG, "onLoadMore: all item has been loaded")
        }

    }

    /**
     * Every handled result only clears the provider and refreshes the adapter. The list is
     * refilled by the first-page request that onResume sends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 12345 resets only when the extra REGISTER_SUCCESS is true.
        if(requestCode == 12345 && data != null) {
            if(data.getBooleanExtra("REGISTER_SUCCESS", false)) {
                this.mManagerProvider.reset()
                this.mFaceManagerAdapter.notifyDataSetChanged()
            }
        } else if(requestCode == 1234 && data != null) {
            val rename_result = data.getStringExtra("rename_result")
            val change_type = data.getIntExtra("change_type_reqest", -1)
            val attention = data.getBooleanExtra("attention_result", false)
            val delete = data.getBooleanExtra("delete_result", false)
            // Rename and star changes are written into the stored person before the reset. These
            // branches do nothing when no person was tapped.
            if(!TextUtils.isEmpty(rename_result) && this.mCurrentPerson != null) {
                if(this.mCurrentPerson != null) {
                    this.mCurrentPerson!!.person_name = rename_result
                }

                this.mManagerProvider.reset()
                this.mFaceManagerAdapter.notifyDataSetChanged()
            }

            if(attention && this.mCurrentPerson != null) {
                if(this.mCurrentPerson != null) {
                    this.mCurrentPerson!!.is_star = attention
                }

                this.mManagerProvider.reset()
                this.mFaceManagerAdapter.notifyDataSetChanged()
            }

            if(delete && this.mCurrentPerson != null) {
                this.mManagerProvider.reset()
                this.mFaceManagerAdapter.notifyDataSetChanged()
            }

            // The inner expression is 0 when the person's type differs from change_type. For
            // example, person_type 1 with change_type 2 resets the list and posts FaceEvent(2),
            // while an equal type does nothing. A missing extra gives -1, which is skipped.
            if(change_type != -1 && this.mCurrentPerson != null && (if (this.mCurrentPerson == null || this.mCurrentPerson!!.person_type != change_type) 0 else 1) == 0) {
                this.mManagerProvider.reset()
                this.mFaceManagerAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(FaceEvent(change_type))
            }
        } else if(requestCode == 1111 && data != null) {
            this.mManagerProvider.reset()
            this.mFaceManagerAdapter.notifyDataSetChanged()
        }

    }

    /**
     * A non-cancelable dialog with only the positive button (WELL_OK). Tapping it dismisses the
     * dialog first and then runs sureRunnable.
     */
    private fun showMaxFaceLimitWarming(sureRunnable: Runnable) {
        val dialog = NotifyDialog(this.context)
        dialog.setCancelable(false)
        dialog.setButtonText(R.string.WELL_OK, R.string.DELETE)
        dialog.hideNegButton()
        dialog.show(R.string.REGISTER_FACE_LIMIT, null as DialogInterface.OnClickListener?
        ) { dialog.dismiss()
            sureRunnable.run()
        }
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    /**
     * Leaving edit mode here also sends updateEditMode to the host.
     */
    override fun onDetach() {
        super.onDetach()
        this.setEditMode(false)
    }

    /**
     * Implemented by the host screen. updateSubTitleView receives the VIP, blacklist and whitelist
     * counts in that order, and updateEditMode's second argument tells whether the adapter has any
     * items.
     */
    interface Callback {
        fun updateSubTitleView(count: IntArray?)

        fun updateTitleView(count: Int)

        fun updateEditMode(editMode: Boolean, visible: Boolean)
    }
}
