/*
 * Pop-up menu with two items, register a face and delete. Each item dismisses the menu before
 * acting. Register starts RegisterFaceActivity for the given cid in single_register mode. Delete
 * calls back the listener set by the host, if one is set. disableDelete greys the delete item, and
 * show places the menu under an anchor view.
 */
package com.talririo.smartcall.activity.message;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.RegisterFaceActivity;

/**
 * "More" menu of the AI message screen: register a face for the device (the result comes back to
 * the activity under request 12345) or enter message delete mode. Each item closes the menu.
 */
public class AiFaceMenuPopwindow extends PopupWindow {

    /**
     * Callback for the delete item, invoked after the menu has closed.
     */
    public interface OnDeleteSelectListener {
        void onDeleteSelete();
    }

    private final TextView deleteTv;
    /**
     * May stay null; the delete item then only closes the menu.
     */
    private OnDeleteSelectListener onDeleteSelectListener;

    public AiFaceMenuPopwindow(Activity activity, String cid) {
        super(activity);
        // A background lets outside touches and the back key close the menu.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable lets the back key reach the pop-up so it can close.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the pop-up's wrap-content size decides the layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.ai_menu_layout, null);
        TextView registerFaceTv = view.findViewById(R.id.register_face_menu);
        registerFaceTv.setText(R.string.messages_menu_register_face);
        registerFaceTv.setOnClickListener(v -> {
            dismiss();
            RegisterFaceActivity.launch(activity, cid, "single_register");
        });
        // Kept as a field because disableDelete changes this item after construction.
        deleteTv = view.findViewById(R.id.delete_message_menu);
        deleteTv.setText(R.string.DELETE);
        deleteTv.setOnClickListener(v -> {
            dismiss();
            if (onDeleteSelectListener != null) {
                onDeleteSelectListener.onDeleteSelete();
            }
        });
        setContentView(view);
    }

    public void setOnDeleteSelectListener(OnDeleteSelectListener listener) {
        this.onDeleteSelectListener = listener;
    }

    /** Greys out the delete item, for a tab with nothing to delete. */
    public void disableDelete() {
        // A disabled view no longer handles clicks, so neither the dismiss nor the listener runs.
        deleteTv.setEnabled(false);
        deleteTv.setAlpha(0.4f);
    }

    /** Drops the menu below the anchor, shifted right by half its width. */
    public void show(View anchor) {
        // The vertical offset of 15 is in pixels.
        showAsDropDown(anchor, anchor.getWidth() / 2, 15);
    }
}
