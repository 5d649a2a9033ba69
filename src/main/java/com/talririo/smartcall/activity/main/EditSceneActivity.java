/*
 * Sets up the scene editor layout and picks the title from the flag extra. No scene data is read
 * or sent.
 */
package com.talririo.smartcall.activity.main;

import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;

/**
 * Scene editor, opened from the last cell of the side menu's scene grid with extra
 * flag = FLAG_ADD. Only the screen itself exists: there is no scene-editing request to send.
 */
public class EditSceneActivity extends BaseActivity {

    public static final int FLAG_ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        // Any value other than FLAG_ADD, including a missing extra (0), shows the edit title.
        boolean add = getIntent().getIntExtra("flag", 0) == FLAG_ADD;
        setTitle(add ? R.string.main_add_scene : R.string.main_edit_scene);
    }
}
