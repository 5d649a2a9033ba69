/*
 * Shows the face-naming screen: it inflates its layout and sets up the app bar through
 * AppTitleBarHelper, with the set-name title, app bar style 3 and a finished label on the menu
 * item. The code sets up no input handling.
 */
package com.talririo.smartcall.activity.ai;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.widget.AppTitleBarHelper;

public class SetupFaceNameActivity extends RootActivity {

    ViewGroup mAppBarContainer;
    AppTitleBarHelper mAppTitleBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_face_name);
        mAppBarContainer = findViewById(R.id.app_bar);
        mAppTitleBarHelper = new AppTitleBarHelper(mAppBarContainer);
        mAppTitleBarHelper.setAppBarTitle(R.string.unregistered_remember_set_name);
        mAppTitleBarHelper.setAppBarStyle(3);
        mAppTitleBarHelper.setAppBarMenuText(R.string.FINISHED);
    }
}
