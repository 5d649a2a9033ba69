/*
 * Shows two three-column grids of service tiles: four built-in services and one third-party
 * service. initServiceType fills both backing lists before the adapters are built around them.
 * Each adapter gets a click listener that acts only on position 0. The first tile of the first
 * grid logs an event and opens a page through OssJumper. The first tile of the second grid logs an
 * event and opens WebViewActivity with a title and URL.
 */
package com.talririo.smartcall.activity.main

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talririo.jiafeigou.R
import com.talririo.smartcall.activity.websupport.WebViewActivity
import com.talririo.smartcall.adapter.ServiceTypeAdapter
import com.talririo.smartcall.base.BaseActivity
import com.talririo.smartcall.oss.OssJumper
import com.talririo.smartcall.utils.HtmlUrlGetter
import com.talririo.smartcall.utils.MtaManager

import java.util.ArrayList

class MoreServiceActivity : BaseActivity() {
    var adapter: ServiceTypeAdapter? = null
    var thirdPartAdapter: ServiceTypeAdapter? = null
    /**
     * Backing list for the first grid, in display order: cloud, human, animal, danger.
     */
    val list: ArrayList<ServiceType> = ArrayList()
    /**
     * Backing list for the second grid; it holds only the Alexa entry.
     */
    val thirdList: ArrayList<ServiceType> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the adapters are created so they receive filled lists. Calling it again
        // would append duplicate tiles, because the lists are never cleared.
        initServiceType()
        setContentView(R.layout.more_service_layout)
        setTitle(R.string.VALUE_ADDED_SERVICES_3_4_0)
        val serviceListView = findViewById<RecyclerView>(R.id.service_rvList)
        val thirdServiceListView = findViewById<RecyclerView>(R.id.third_service_rvList)
        serviceListView.layoutManager = GridLayoutManager(this, 3)
        adapter = ServiceTypeAdapter(this, list)
        adapter?.setOnItemClickListener(object : ServiceTypeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, serviceType: ServiceType) {
                // Positions 1 to 3, the human, animal and danger tiles, have no click action.
                if (position == 0) {
                    MtaManager.trackCustomEvent(
                        this@MoreServiceActivity,
                        "CloudStorage_Service",
                        "CloudStorage_Service_Device List"
                    )
                    // Page type 1 is passed to the builder, and jump() performs the navigation.
                    val builder = OssJumper.OssJumperBuilder(this@MoreServiceActivity)
                        .setPageType(1)
                        .build()
                    builder.jump()
                }
            }
        })
        serviceListView.adapter = adapter
        thirdServiceListView.layoutManager = GridLayoutManager(this, 3)
        thirdPartAdapter = ServiceTypeAdapter(this, thirdList)
        thirdPartAdapter?.setOnItemClickListener(object : ServiceTypeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, serviceType: ServiceType) {
                // Position 0 is the only entry in thirdList, so every tap in this grid opens the
                // page.
                if (position == 0) {
                    MtaManager.trackCustomEvent(
                        this@MoreServiceActivity,
                        "Alexa_Service",
                        "Alexa_service_introduction"
                    )
                    // WebViewActivity receives the localized title under "page_title" and the URL
                    // from HtmlUrlGetter under "web_url".
                    val intent =
                        Intent(this@MoreServiceActivity, WebViewActivity::class.java).putExtra(
                            "page_title",
                            this@MoreServiceActivity.resources.getString(R.string.VALUE_ADDED_SERVICES_THIRD_PARTY_INTERFACE_SERVICE_ALEXA_3_4_1)
                        )
                            .putExtra(
                                "web_url",
                                HtmlUrlGetter.getAlexaPageUrl(this@MoreServiceActivity)
                            )
                    this@MoreServiceActivity.startActivity(intent)
                }
            }
        })
        thirdServiceListView.adapter = thirdPartAdapter
    }

    /**
     * Resolves names from string resources at call time, so tiles follow the current locale. Each
     * tile pairs a drawable with its resolved name.
     */
    fun initServiceType() {
        val serviceName = resources.getString(R.string.Cloud_service)
        val cloudService = ServiceType(R.drawable.icon_cloud_service, serviceName)
        val humanServiceName =
            resources.getString(R.string.VALUE_ADDED_SERVICES_HUMAN_DETECTION_3_4_0)
        val humanService = ServiceType(R.drawable.icon_human_disable, humanServiceName);
        val animalServiceName =
            resources.getString(R.string.VALUE_ADDED_SERVICES_ANIMAL_DETECTION_3_4_0)
        val animalService = ServiceType(R.drawable.icon_zoo_disable, animalServiceName);
        val fightServiceName =
            resources.getString(R.string.VALUE_ADDED_SERVICES_DANGER_DETECTION_3_4_0)
        val fightService = ServiceType(R.drawable.icon_westling_disable, fightServiceName);
        // The add order fixes grid positions, so position 0 in the first listener means the cloud
        // tile.
        list.add(cloudService)
        list.add(humanService)
        list.add(animalService)
        list.add(fightService)

        val alexaName =
            resources.getString(R.string.VALUE_ADDED_SERVICES_THIRD_PARTY_INTERFACE_SERVICE_ALEXA_3_4_1)
        val alexa = ServiceType(R.drawable.icon_alexa, alexaName)
        thirdList.add(alexa)
    }
}
