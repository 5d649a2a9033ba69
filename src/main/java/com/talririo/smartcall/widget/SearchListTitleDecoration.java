/*
 * Keeps the parent's drawing but replaces how titles are chosen: only row 0 gets one, the given
 * group name, so the whole list forms one section.
 */
package com.talririo.smartcall.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Person search list: one title, the person group's name, above the first row; lines between the
 * other rows.
 */
public class SearchListTitleDecoration extends SearchListDecoration {
    private final String personType;

    public SearchListTitleDecoration(Context context, String personType) {
        super(context);
        this.personType = personType;
    }

    @Override
    protected String getTitle(RecyclerView parent, int position) {
        // String.valueOf turns a null group name into the text null.
        return position == 0 ? String.valueOf(personType) : null;
    }
}
