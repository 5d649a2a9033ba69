/*
 * Gives the plugin screens one setup path: onCreate uses either the bare subclass layout or the
 * shared title frame with the subclass layout inflated into its content area, and only then calls
 * initView so subclasses can look up their own views. The title, right-text and back views exist
 * only on the framed path, so the helpers that touch them check for null and do nothing on the
 * bare path.
 */
package com.talririo.smart.plugin.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;

/**
 * Base of the attendance / door-access plugin screens: onCreate shows layoutRes() (under the
 * common title bar when useCommonTitle()) and then calls initView(). Without the common bar
 * titleTv and rightText stay null.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected TextView titleTv;
    protected TextView rightText;
    private ImageView backIcon;

    protected abstract int layoutRes();

    protected abstract void initView();

    protected boolean useCommonTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useCommonTitle()) {
            setContentView(R.layout.activity_plugin_base);
            ViewGroup content = findViewById(R.id.plugin_content);
            // Attached straight into the frame's content area, so findViewById on the activity
            // also finds the subclass views.
            LayoutInflater.from(this).inflate(layoutRes(), content, true);
            titleTv = findViewById(R.id.plugin_title);
            rightText = findViewById(R.id.plugin_right_text);
            backIcon = findViewById(R.id.backIcon);
            // Default back action; setBackBtnOnClickListener replaces this listener on the same
            // view.
            backIcon.setOnClickListener(v -> onBackPressed());
        } else {
            setContentView(layoutRes());
        }
        initView();
    }

    public TextView getRightText() {
        return rightText;
    }

    public void initTilte(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public void setBackBtnOnClickListener(View.OnClickListener listener) {
        if (backIcon != null) {
            backIcon.setOnClickListener(listener);
        }
    }
}
