/*
 * Feeds an ExpandableListView with light-hint groups and their light states, drawing each header
 * and row from a reusable layout. Groups and children are read by position straight from the list
 * given to the constructor. setStyle switches every text size between two looks and redraws the
 * list. Rows cannot be selected, so the list is for display only.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.LightPromptFactory;

import java.util.ArrayList;

/**
 * Device light hints: each group is a titled situation (no title when its title id is 0), each
 * child one light state with its icon and text. Style 0 is the full-page look, style 1 the compact
 * look used inside cards.
 */
public class LightPromptAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<LightPromptFactory.LightGroup> groups;
    /**
     * 1 selects the compact sizes; any other value gives the full-page sizes.
     */
    private int style = 0;

    public LightPromptAdapter(Context context, ArrayList<LightPromptFactory.LightGroup> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setStyle(int style) {
        this.style = style;
        // Redraws the rows already on screen so they pick up the new text sizes.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).list.size();
    }

    @Override
    public LightPromptFactory.LightGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public LightPromptFactory.Light getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups (the first child of every group is 0); hasStableIds reports
        // false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.light_prompt_group_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.tv_light_group_title);
        int titleRid = getGroup(groupPosition).tetleRid;
        // Visibility is set in both branches because a recycled header may have been hidden for an
        // earlier untitled group.
        if (titleRid == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleRid);
        }
        // setTextSize with a plain number is in scaled pixels: 13 for the compact style, 15
        // otherwise.
        title.setTextSize(style == 1 ? 13 : 15);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.light_prompt_child_item, parent, false);
        }
        LightPromptFactory.Light light = getChild(groupPosition, childPosition);
        ImageView icon = convertView.findViewById(R.id.iv_light_icon);
        TextView text = convertView.findViewById(R.id.tv_light_text);
        icon.setImageResource(light.imgRid);
        text.setText(light.strRid);
        // 12 sp for the compact style and 14 sp otherwise, always one step below the group title.
        text.setTextSize(style == 1 ? 12 : 14);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
