/*
 * Shows a small popup menu with two text entries whose labels and click actions come from the
 * caller. Tapping either entry first dismisses the popup and then runs that entry's listener, if
 * one was given. show places the menu below an anchor view, shifted right by half the anchor's
 * width. backgroundAlpha dims or restores the host activity's window.
 */
package com.talririo.smart.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talririo.smart.base.R;

public class MenuPopwindow extends PopupWindow {

    private TextView registerFaceTv;
    private TextView deleteTv;
    private TextView temperatureTv;
    private Activity activity;
    private String cid;

    public  MenuPopwindow(final Context context, String str1, String str2,
                          final View.OnClickListener onClickListener1, final View.OnClickListener onClickListener2) {
        super(context);
        // The context must be an Activity, because backgroundAlpha later changes that activity's
        // window; any other context fails here with a ClassCastException.
        activity = (Activity) context;
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.ai_menu_layout, null);
        registerFaceTv =  view.findViewById(R.id.register_face_menu);
        registerFaceTv.setText(str1);
        registerFaceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the caller's listener runs, and a null listener only
                // closes it.
                dismiss();
                if(onClickListener1 != null){
                    onClickListener1.onClick(v);
                }
            }
        });
        deleteTv =  view.findViewById(R.id.delete_message_menu);
        deleteTv.setText(str2);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(onClickListener2 != null){
                    onClickListener2.onClick(v);
                }
            }
        });
        setContentView(view);
    }

    public void show(View v){
        int View_Width = v.getWidth();
        this.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.getContentView().getMeasuredWidth();
        // For a 200-pixel-wide anchor, the menu's left edge sits 100 pixels right of the anchor's
        // left edge and 15 pixels below its bottom.
        this.showAsDropDown(v,View_Width/2,15);
    }
    /**
     * An alpha below 1, such as 0.5f, also sets the dim-behind flag, and a value of 1f or more
     * clears that flag again.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
        if (bgAlpha < 1f) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
