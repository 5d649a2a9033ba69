/*
 * Settings screen: opens About, and on confirmation signs out and restarts at the login screen in
 * a fresh task.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.SmartCall;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.utils.NotifyDialog;

/**
 * Settings from the side menu: About, and signing out (after a confirmation the session ends and
 * the login screen replaces every open screen).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        setTitle(R.string.main_menu_setting);
        // Each creation of this screen hides the SETING_ITEM feature mark.
        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.SETING_ITEM);
        findViewById(R.id.setting_about).setOnClickListener(v -> startActivity(new Intent(this, About.class)));
        findViewById(R.id.btn_logout).setOnClickListener(v -> confirmLogout());
    }

    private void confirmLogout() {
        NotifyDialog dialog = new NotifyDialog(this);
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        // The first listener belongs to the OK button and the second to Cancel; Cancel only closes
        // the dialog.
        dialog.show(getString(R.string.main_logout_confirm), v -> {
            dialog.dismiss();
            // The session ends before the login screen starts, so that screen starts with the user
            // already signed out.
            MyApp.logout(this);
            // NEW_TASK together with CLEAR_TASK removes every screen of the task, so Back cannot
            // return to a signed-in screen.
            startActivity(new Intent(this, SmartCall.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }, v -> dialog.dismiss());
    }
}
