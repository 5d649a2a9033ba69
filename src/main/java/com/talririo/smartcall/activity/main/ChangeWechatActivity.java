/*
 * Shows the WeChat binding screen, where each of two rows opens an information dialog with a
 * single acknowledgement button.
 */
package com.talririo.smartcall.activity.main;

import android.os.Bundle;
import android.view.View;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;

public class ChangeWechatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wechat);
        setTitle(R.string.Alarm_WeChat2);
        // The cil_unbind row calls change and the cil_change row calls unbind; each only shows a
        // dialog.
        findViewById(R.id.cil_unbind).setOnClickListener((view) -> this.change());
        findViewById(R.id.cil_change).setOnClickListener((view) -> this.unbind());
    }
    private void showDialog(String hint) {
        NotifyDialog dialog = new NotifyDialog(this);
        // With the negative button hidden, both texts are set to I_KNOW so only one
        // acknowledgement remains.
        dialog.hideNegButton();
        dialog.setButtonText(R.string.I_KNOW, R.string.I_KNOW);
        dialog.show(hint, null, null);
    }

    public void change() {
        showDialog(getString(R.string.SETTINGS_Wechat_Switch_Cancel));
    }

    public void unbind() {
        showDialog(getString(R.string.SETTINGS_Wechat_Switch_Open));
        // Only this path logs an analytics event.
        MtaManager.trackCustomEvent(this, "changeWeChatClicked", "osType", "0");
    }
}
