/*
 * Hosts two FaceFragment instances in one container, one set to the VIP data type and one to the
 * whitelist type, behind a two-tab bar. onCreate reads cid and the authorization kind from the
 * intent, builds both fragments for attendance or door access, and adds the VIP one first. Tab
 * taps then call switchFragment, which removes whatever current holds and shows the chosen
 * fragment, so current must always name the fragment in the container.
 */
package com.talririo.smartcall.activity.accesscontrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.facemanager.FaceFragment
import com.talririo.smartcall.activity.facemanager.GroupPresent
import com.talririo.smartcall.base.BaseActivity
import com.google.android.material.tabs.TabLayout

class AccessOperateActivity02 : BaseActivity() {
    /**
     * The fragment now in the container; the next switchFragment call removes it.
     */
    var current: FaceFragment? = null
    var vipFragment: FaceFragment? = null
    var whitelistFragment: FaceFragment? = null

   @Autowired
   @JvmField
    var cid = ""

    @Autowired
    @JvmField
    var type: Int? = 0

    @Autowired
    @JvmField
    var authType:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        val tabData = arrayOf(getString(R.string.FACE_MANAGEMENT_VIPLIST),getString(R.string.FACE_MANAGEMENT_WHITELIST))
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        // The "type" extra is read as a string into authType, which picks the title and the
        // fragments' auth settings; the Int field type is not used afterwards.
        cid = intent.getStringExtra("cid") ?: ""
        authType = intent.getStringExtra("type") ?: ""
        setContentView(R.layout.activity_access_operate02)

        if("door_access_control" == authType){
            setTitle(R.string.AI_ACCESS_CONTROL_SERVICE_SELECT_AUTHORIZATION)
        }
        else if("kaoqin_control" == authType){
            setTitle(getString(R.string.select_personnel))
        }

        setBackBtnOnClickListener { v ->
            val intent = Intent()
            // The result always reports 2, whichever tab or person was touched.
            intent.putExtra("person_count", 2)
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        for (tab in tabData) {
            val mTabTitle = tabLayout.newTab()
            mTabTitle.text = tab
            tabLayout.addTab(mTabTitle)
        }
        // Tabs are added before this listener is set, so the first tab's automatic selection never
        // reaches switchFragment while both fragments are still null.
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> switchFragment(vipFragment!!, "vip_auth")
                    1 -> switchFragment(whitelistFragment!!, "whitelist_auth")
                    else -> switchFragment(vipFragment!!, "vip_auth")
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        if (vipFragment == null) {
            vipFragment = FaceFragment()
            vipFragment!!.setType(GroupPresent.DATA_TYPE.VIP)
            // Any other authType leaves the fragment's auth and access types unset.
            when (authType) {
                "kaoqin_control" -> {
                    vipFragment!!.setAuthType(GroupPresent.AUTH_TYPE.KAOQIN)
                    vipFragment!!.setAccessType(GroupPresent.ACCESS_TYPE.KAOQIN_UNAUTH)
                }
                "door_access_control" -> {
                    vipFragment!!.setAuthType(GroupPresent.AUTH_TYPE.DOOR)
                    vipFragment!!.setAccessType(GroupPresent.ACCESS_TYPE.DOOR_UNAUTH)
                }
            }
        }
        if (whitelistFragment == null) {
            whitelistFragment = FaceFragment()
            whitelistFragment!!.setType(GroupPresent.DATA_TYPE.WHITELIST)
            when (authType) {
                "kaoqin_control" -> {
                    whitelistFragment!!.setAuthType(GroupPresent.AUTH_TYPE.KAOQIN)
                    whitelistFragment!!.setAccessType(GroupPresent.ACCESS_TYPE.KAOQIN_UNAUTH)
                }
                "door_access_control" -> {
                    whitelistFragment!!.setAuthType(GroupPresent.AUTH_TYPE.DOOR)
                    whitelistFragment!!.setAccessType(GroupPresent.ACCESS_TYPE.DOOR_UNAUTH)
                }
            }
        }

        current = vipFragment //默认
        // cid travels as the PARAMETER_1 argument and is set before the fragment is added.
        val bundle = Bundle()
        bundle.putString("PARAMETER_1", cid)
        current?.arguments = bundle

        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        // The tag matches the one tab 0 passes, so switchFragment can find this instance.
        mFragmentTransaction.add(R.id.fragment_container, current as Fragment, "vip_auth")
        mFragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Example: the first move to the whitelist finds no "whitelist_auth", so it adds that fragment
     * with cid and removes VIP. Moving back finds no "vip_auth", because it was removed, so the
     * same VIP instance is added again with a fresh bundle.
     */
    fun switchFragment(fragment: FaceFragment, tag: String) {
        val mFragmentTransaction = supportFragmentManager.beginTransaction()
        var mCurrentFragment = supportFragmentManager.findFragmentByTag(tag)
        if (mCurrentFragment == null) {
            mCurrentFragment = fragment
            mFragmentTransaction.add(R.id.fragment_container, mCurrentFragment, tag)
            val bundle = Bundle()
            bundle.putString("PARAMETER_1", cid)
            (mCurrentFragment as FaceFragment).arguments = bundle
        }
        if (current != null) {
            // Removal rather than hiding destroys the old fragment's view, so each return rebuilds
            // it.
            mFragmentTransaction.remove(current as Fragment)
        }
        mFragmentTransaction.show(mCurrentFragment!!)
        // Allowing state loss lets the swap run after state is saved, but the change is then lost
        // if the activity is restored.
        mFragmentTransaction.commitAllowingStateLoss()
        current = fragment
    }


}
