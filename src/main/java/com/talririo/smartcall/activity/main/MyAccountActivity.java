/*
 * Shows the bound phone number from preferences as the account name. It opens account deletion
 * with the current OEM setting passed in the intent.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;

/**
 * The signed-in account, with the entry to deleting it (LogoutAccountActivity).
 */
public class MyAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setTitle(R.string.main_menu_account);
        ConfigItemLayout account = findViewById(R.id.account_name);
        // PreferenceUtil.getBindingPhone supplies the value shown in the account row.
        account.setValueText(PreferenceUtil.getBindingPhone(this));
        // LogoutAccountActivity copies its "oem" extra into OEMConf.UseOEM, so the current brand
        // is passed on unchanged.
        findViewById(R.id.account_delete).setOnClickListener(v -> startActivity(
                new Intent(this, LogoutAccountActivity.class).putExtra("oem", OEMConf.getOEM())));
    }
}
