/*
 * Activity that only inflates the cloud event detail layout; it binds no views, listeners or data
 * of its own.
 */
package com.talririo.smartcall.activity.cloud.cloudevent;

import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;

public class CloudEventDetailActivity extends RootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_event_detail);
    }
}
