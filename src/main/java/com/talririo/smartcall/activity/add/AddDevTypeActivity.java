/*
 * Shows the device models of one family in a three-column grid and opens the next add-device
 * screen for a tapped model. The DEV_TYPE extra picks the DevTypeSeries that supplies both the
 * list and the next page. Each tap asks that series for the target activity class and starts it
 * with the chosen DevType as the "dev_serise" extra.
 */
package com.talririo.smartcall.activity.add;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.DevTypeAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.widget.view.AdLayout;

public class AddDevTypeActivity extends BaseActivity {

    private int showType;
    public static final String DEV_TYPE = "dev_type";
    public static final int TYPE_CAM = 0;
    public static final int TYPE_BELL = 1;
    public static final int TYPE_KAOQIN_CAM = 2;
    AdLayout adLayout;
    RecyclerView typeList;
    DevTypeSeries devTypeSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_type_list);
        typeList = findViewById(R.id.device_type_list);
        adLayout = findViewById(R.id.ad_layout);
        // A missing extra defaults to TYPE_CAM.
        showType = getIntent().getIntExtra(DEV_TYPE, TYPE_CAM);
        // Both camera types share one title; every other value gets the call camera title.
        setTitle((showType == TYPE_CAM
                || showType == TYPE_KAOQIN_CAM) ? R.string.DOG_CAMERA_NAME : R.string.CALL_CAMERA_NAME);
        initView();
    }

    private void initView() {
        typeList.setLayoutManager(new GridLayoutManager(this, 3));
        if (showType == TYPE_CAM) {
            devTypeSeries = new CameraSeries();
        } else if (showType == TYPE_KAOQIN_CAM) {
            devTypeSeries = new KaoqinCameraSeries();
        } else {
            devTypeSeries = new BellSeries();
        }
        DevTypeAdapter adapter = new DevTypeAdapter(this, devTypeSeries);
        adapter.setOnItemClickListener(new DevTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, DevType item) {
                startActivity(item);
            }
        });
        typeList.setAdapter(adapter);
    }

    /**
     * Overload that keeps the series choosing the next screen, so this activity needs no per-model
     * branches.
     */
    private void startActivity(DevType item) {
        Class nextClass = devTypeSeries.getNextPage(item);
        startActivity(new Intent(this, nextClass).putExtra("dev_serise", item));
    }

}
