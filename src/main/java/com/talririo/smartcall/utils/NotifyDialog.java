/*
 * Builds a message dialog from one inflated layout, which touching outside does not close, and
 * keeps references to its title, message, two buttons and button row. Every show overload ends in
 * show(String, View.OnClickListener, View.OnClickListener), which sets the text, wires both
 * buttons and then displays the dialog. The hide and style methods change the cached views
 * directly, so they work before or after a show. A button hidden once stays hidden for later
 * shows, because nothing here makes it visible again.
 */
package com.talririo.smartcall.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talririo.jiafeigou.R;

/**
 * Message dialog with an optional title and a positive (R.id.confirm, first) and negative
 * (R.id.cancel, second) button; cannot be dismissed by touching outside. The message-only
 * sibling of NotifyEditDialog, with the same button API.
 */
public class NotifyDialog extends Dialog implements View.OnClickListener {

    protected TextView mTitleView;
    protected TextView mContentView;
    protected Button mPosBtn;
    protected Button mNegBtn;
    private View mButtonBar;

    private Context mContext;

    /**
     * The context is kept so the int and Integer overloads can resolve string resources later. The
     * layout must contain title, content, confirm, cancel and button_bar; a missing id leaves its
     * field null, and the first call that uses that field throws.
     */
    public NotifyDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        setCanceledOnTouchOutside(false);

        View view = View.inflate(mContext, R.layout.dialog_notify, null);

        mTitleView = view.findViewById(R.id.title);
        mContentView = view.findViewById(R.id.content);
        mPosBtn = view.findViewById(R.id.confirm);
        mNegBtn = view.findViewById(R.id.cancel);
        mButtonBar = view.findViewById(R.id.button_bar);

        setContentView(view);
    }

    public void show(String content, View.OnClickListener posListener, View.OnClickListener negListener) {
        mContentView.setText(content);
        // A null listener falls back to this dialog, whose onClick only dismisses.
        mPosBtn.setOnClickListener(posListener == null ? this : posListener);
        mNegBtn.setOnClickListener(negListener == null ? this : negListener);
        // Like NotifyEditDialog, a failed show (e.g. the activity is already gone) is ignored.
        try {
            show();
        } catch (Exception e) {

        }
    }

    public void show(int stringRes, View.OnClickListener posListener, View.OnClickListener negListener) {
        // Resolves the resource through the stored context and reuses the String path, so the
        // listener fallback and the ignored show failure behave the same way.
        show(mContext.getString(stringRes), posListener, negListener);
    }

    /**
     * The View listener serves the positive button (the one left visible by hideNegButton); the
     * DialogInterface listener serves the negative button and gets BUTTON_NEGATIVE. Null listeners
     * just dismiss.
     * The message is an Integer so that Java calls like show(R.string.x, null, listener) still
     * pick the View-listener overload; Kotlin reaches this one by casting null to
     * DialogInterface.OnClickListener.
     */
    public void show(Integer stringRes, final DialogInterface.OnClickListener negListener,
                     View.OnClickListener posListener) {
        // Adapts the DialogInterface callback to the View-based button. A null listener stays
        // null, so the String overload's dismissing fallback takes over.
        View.OnClickListener negClick = negListener == null ? null
                : v -> negListener.onClick(NotifyDialog.this, DialogInterface.BUTTON_NEGATIVE);
        show(mContext.getString(stringRes), posListener, negClick);
    }

    /**
     * Shows the message prefixed with the code, as the app's error toasts do: "(-code)message".
     * Both buttons only dismiss.
     */
    public void show(String content, int code) {
        // Example: content "No network" with code 12 is shown as "(-12)No network".
        show("(-" + code + ")" + content, null, null);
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
        // The single remaining button uses the middle-style selector.
        mPosBtn.setBackgroundResource(R.drawable.btn_dialog_middle_selector);
        hideButton(mNegBtn);
    }

    private void hideButton(View button) {
        // The buttons share the row by weight, so the remaining one fills it.
        button.setVisibility(View.GONE);
        // With both buttons hidden only the message is left.
        if (mPosBtn.getVisibility() == View.GONE && mNegBtn.getVisibility() == View.GONE) {
            mButtonBar.setVisibility(View.GONE);
        }
    }

    public void setButtonText(int posStringRes, int negStringRes) {
        // Both arguments are string resource ids, not text. A button gets its label even while it
        // is hidden.
        mPosBtn.setText(posStringRes);
        mNegBtn.setText(negStringRes);
    }

    /**
     * drawableRes 0 keeps the button's background; the color is always applied.
     */
    public void setNegRedTheme(int drawableRes, int color) {
        // Example: setNegRedTheme(0, Color.RED) only recolors the negative button's text and keeps
        // the background from the layout.
        if (drawableRes != 0) {
            mNegBtn.setBackgroundResource(drawableRes);
        }
        mNegBtn.setTextColor(color);
    }

    public void setTitle(String text) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // This is the fallback for any button shown without a listener: it closes the dialog and
        // does nothing else.
        dismiss();
    }
}
