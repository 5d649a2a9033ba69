/*
 * Wraps a custom dialog layout with a title, an optional message, a text field and two buttons,
 * and lets callers fill it in before showing it. The constructor inflates the layout once and
 * caches each view. The setters and show overloads then only change visibility, text and listeners
 * on those cached views. A button with no caller listener falls back to the dialog's own onClick,
 * which dismisses it.
 */
package com.talririo.smartcall.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.HintEvent;

public class NotifyEditDialog extends Dialog implements View.OnClickListener {

    protected TextView mTitleView;
    protected Button mPosBtn;
    protected Button mNegBtn;
    protected EditText mEditView;
    protected TextView mContent;

    private Context mContext;

    public NotifyEditDialog(final Context context) {
        super(context, R.style.dialog);
        mContext = context;
        // Touches outside the window leave the dialog open, so it closes through its buttons or an
        // explicit dismiss or cancel.
        setCanceledOnTouchOutside(false);

        View view = View.inflate(mContext, R.layout.dialog_edit_notify, null);

        // The title and content ids come from com.bytedance.R while the other views use the app's
        // R; if the layout lacks a view with one of these ids, findViewById returns null and the
        // later setters on that view throw.
        mTitleView = view.findViewById(com.bytedance.R.id.title);
        mPosBtn = view.findViewById(R.id.confirm);
        mNegBtn = view.findViewById(R.id.cancel);
        mEditView = view.findViewById(R.id.edit_text);
        mContent = view.findViewById(com.bytedance.R.id.content);

        setContentView(view);
    }

    public void show(String content, View.OnClickListener posListener, View.OnClickListener
            negListener, TextWatcher c) {
        mEditView.setText(content);
        // The watcher is attached after setText, so it does not see the prefilled content, only
        // later edits.
        mEditView.addTextChangedListener(c);
        // A null listener falls back to this dialog, whose onClick only dismisses it; a listener
        // the caller supplies must dismiss the dialog itself if the dialog should close.
        View.OnClickListener posClick = posListener == null ? this : posListener;
        View.OnClickListener negClick = negListener == null ? this : negListener;
        mPosBtn.setOnClickListener(posClick);
        mNegBtn.setOnClickListener(negClick);
        // Any exception from Dialog.show() is caught and dropped, so the call returns normally
        // without the dialog appearing.
        try {
            show();
        } catch (Exception e) {

        }
    }

    public void show(int stringRes, View.OnClickListener posListener, View.OnClickListener
            negListener, TextWatcher c) {
        // Resolves the resource through the dialog's context and then takes the String overload.
        String str = getContext().getString(stringRes);
        show(str, posListener, negListener, c);
    }

    public void setContent(String content) {
        // Content is made visible only here, so a dialog whose caller never sets content keeps the
        // visibility the layout gives it.
        mContent.setVisibility(View.VISIBLE);
        mContent.setText(content);
    }

    public void show(HintEvent hintEvent) {
    }

    public String getEditText() {
        return mEditView.getText().toString();
    }

    /**
     * 隐藏positive 按钮
     */
    public void hidePosButton() {
        hideButton(mPosBtn);
    }

    /**
     * 隐藏negetive按钮
     */
    public void hideNegButton() {
        mNegBtn.setVisibility(View.GONE);
        // With the negative button gone, the positive button switches to the middle selector
        // background.
        mPosBtn.setBackgroundResource(R.drawable.btn_dialog_middle_selector);
        hideButton(mNegBtn);
    }

    private void hideButton(View hideButton) {
        hideButton.setVisibility(View.GONE);
        View buttonParent = (View) hideButton.getParent();
        // The cast requires the button's parent to be laid out inside a LinearLayout; that parent
        // is then widened to MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonParent.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        buttonParent.setLayoutParams(layoutParams);
    }

    public void setButtonText(int posStringRes, int negStringRes) {
        String posString = mContext.getString(posStringRes);
        String negString = mContext.getString(negStringRes);
        setButtonText(posString, negString);
    }

    /**
     * Hidden buttons are skipped, so calling this after hidePosButton or hideNegButton leaves the
     * hidden button's text unchanged.
     */
    public void setButtonText(String posString, String negString) {
        if (mPosBtn.getVisibility() == View.VISIBLE)
            mPosBtn.setText(posString);
        if (mNegBtn.getVisibility() == View.VISIBLE)
            mNegBtn.setText(negString);
    }

    public void setPosBtnBold() {
        if (mPosBtn.getVisibility() == View.VISIBLE) {
            // Fake bold is drawn by the button's paint and is applied only if the button is
            // visible at call time.
            mPosBtn.getPaint().setFakeBoldText(true);
        }
    }

    public void setNegBtnBold() {
        if (mNegBtn.getVisibility() == View.VISIBLE) {
            mNegBtn.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Default handler for either button when show was given a null listener.
        dismiss();
    }

    public void setPosRedTheme(int id, int color) {
        mPosBtn.setTextColor(color);
    }

    public void setNegRedTheme(int id, int color) {
        mNegBtn.setTextColor(color);
    }

    public void showUpdateTheme(String text) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(text);
        // Showing the title this way also hides the text field, so getEditText then returns
        // whatever text the field held before.
        mEditView.setVisibility(View.GONE);
    }

    public void setTitle(String text) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(text);
    }
}
