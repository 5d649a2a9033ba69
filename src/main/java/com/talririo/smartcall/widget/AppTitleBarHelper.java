/*
 * Wraps a title bar view tree that already holds views with the expected ids, looking up the back
 * icon, title, option container, default option container and text menu once in the constructor
 * and then changing their text, listeners and visibility. setAppBarStyle picks which of the two
 * built-in option views is shown, while addAppBarOption appends extra views to the option
 * container.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.talririo.jiafeigou.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppTitleBarHelper {

    /**
     * 不显示右侧按钮
     */
    public static final int APP_BAR_STYLE_NO_OPTION = 1;

    /**
     * 显示设置按钮
     */
    public static final int APP_BAR_STYLE_SETTING_OPTION = 2;
    public static final int APP_BAR_STYLE_TEXT_OPTION = 3;

    ImageView mTitleBack;
    TextView mTitleText;
    LinearLayout mTitleOptionContainer;
    FrameLayout mTitleOptionDefaultContainer;
    TextView mTitleOptionTextMenu;

    public AppTitleBarHelper(@NonNull ViewGroup titleBarParent) {
        // @NonNull is only a lint hint, so this explicit check turns a null parent into an
        // IllegalArgumentException straight away.
        if (titleBarParent == null) {
            throw new IllegalArgumentException("AppTitleBarHelper: titleBarParent is null");
        }
        mTitleBack = titleBarParent.findViewById(R.id.title_icon_back);
        mTitleText = titleBarParent.findViewById(R.id.title_text);

        mTitleOptionContainer = titleBarParent.findViewById(R.id.title_option_container);
        mTitleOptionDefaultContainer = titleBarParent.findViewById(R.id.title_option_default_container);
        mTitleOptionTextMenu = titleBarParent.findViewById(R.id.title_option_text_menu);
    }

    public AppTitleBarHelper(Context context, ViewGroup parent) {
    }

    @AppBarStyle
    public void setAppBarStyle(int style) {
        // The style only toggles the default option container and the text menu: SETTING shows the
        // first, TEXT the second, and NO_OPTION or any unknown value hides both; views added
        // through addAppBarOption are not touched.
        switch (style) {
            case APP_BAR_STYLE_SETTING_OPTION: {
                mTitleOptionDefaultContainer.setVisibility(View.VISIBLE);
                mTitleOptionTextMenu.setVisibility(View.GONE);
                break;
            }
            case APP_BAR_STYLE_TEXT_OPTION: {
                mTitleOptionTextMenu.setVisibility(View.VISIBLE);
                mTitleOptionDefaultContainer.setVisibility(View.GONE);
                break;
            }
            case APP_BAR_STYLE_NO_OPTION: {
                mTitleOptionDefaultContainer.setVisibility(View.GONE);
                mTitleOptionTextMenu.setVisibility(View.GONE);
                break;
            }
            default: {
                mTitleOptionDefaultContainer.setVisibility(View.GONE);
                mTitleOptionTextMenu.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void setAppBarTitle(@StringRes int resId) {
        mTitleText.setText(resId);
    }

    public void setAppBarTitle(String title) {
        mTitleText.setText(title);
    }

    public void setAppBarBackListener(View.OnClickListener clickListener) {
        mTitleBack.setOnClickListener(clickListener);
    }

    public void addAppBarOption(@NonNull View customOptionView) {
        // Each call appends one more view at the end of the option container, wrap-sized and
        // centred vertically; nothing removes earlier ones, and ViewGroup.addView throws
        // IllegalStateException if the view already has a parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTitleOptionContainer.addView(customOptionView, layoutParams);
    }

    public void setAppBarMenuText(String text) {
        mTitleOptionTextMenu.setText(text);
    }

    public void setAppBarMenuText(@StringRes int resId) {
        mTitleOptionTextMenu.setText(resId);
    }

    /**
     * SOURCE retention keeps this annotation only for compile-time lint checks; at run time the
     * style is a plain int.
     */
    @IntDef({
            APP_BAR_STYLE_NO_OPTION,
            APP_BAR_STYLE_SETTING_OPTION,
            APP_BAR_STYLE_TEXT_OPTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppBarStyle {
    }
}
