/*
 * Static screen: it only sets the WeChat tips layout and its title, with no state or actions.
 */
package com.talririo.smartcall.activity.main;

import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;

/**
 * How to get alarm notices in WeChat; shown from the device settings while no WeChat account is
 * bound.
 */
public class BindWechatTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat_tips);
        setTitle(R.string.Alarm_WeChat2);
    }
}
