/*
 * Turns a list of SelectItem into single-line or two-line rows, with a checkmark drawable on the
 * right of the selected ones. The constructor fixes the mode. Without a list, rows come from the
 * ArrayAdapter's own storage. With one list, they come from a private copy. With two lists, they
 * come from a copy of the first, use the two-line layout, and read each description at the same
 * position from the second. Checkmarks follow either the single index field or each item's
 * isSelected flag, as chosen by setIsRepeatSelect.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talririo.smart.base.R;
import com.talririo.smartcall.entity.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class MySelectItmAdapter extends ArrayAdapter<SelectItem> {
    List<SelectItem> itemList;
    List<SelectItem> itemList2;
    /**
     * Row checked in single-select mode, -1 for none; a new value shows only when rows are
     * redrawn.
     */
    public int index = -1;
    /**
     * Only the three-argument constructor sets this to TYPE2 and nothing changes it later, so a
     * recycled view's tag always matches the holder class getView casts to.
     */
    private int type = 0;
    private int TYPE2 = 2;
    private boolean isRepeatSelect = false;

    public MySelectItmAdapter(Context context) {
        super(context, 0);
    }

    public void setIsRepeatSelect(boolean isRepeat) {
        this.isRepeatSelect = isRepeat;
    }

    public MySelectItmAdapter(Context context, List<SelectItem> list) {
        super(context, 0);
        // Copied, so later changes to the caller's list do not reach the rows.
        itemList = new ArrayList<>();
        itemList.addAll(list);
    }

    public MySelectItmAdapter(Context context, List<SelectItem> list, List<SelectItem> list2) {
        super(context, 0);
        type = TYPE2;
        itemList = new ArrayList<>();
        itemList.addAll(list);
        // Not copied; it needs at least as many entries as itemList, because each row reads its
        // description at the same position.
        itemList2 = list2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectItem item = itemList == null ? getItem(position) : itemList.get(position);
        ViewHolder viewHolder = null;
        ViewHolder2 viewHolder2 = null;
        if (convertView == null) {
            if (type == TYPE2) {
                viewHolder2 = new ViewHolder2();
                convertView = View.inflate(getContext(), R.layout.single_text_list_item2, null);
                viewHolder2.selectTv = (TextView) convertView.findViewById(R.id.select_tv);
                viewHolder2.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.single_text_list_item, null);
                viewHolder.selectTv = (TextView) convertView.findViewById(R.id.select_tv);
                convertView.setTag(viewHolder);
            }
        } else {
            if (type == TYPE2) {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        if (type == TYPE2) {
            // The display text follows a space only when non-empty: value "5" with display "min"
            // gives "5 min", and an empty display gives just "5".
            viewHolder2.selectTv.setText(
                    TextUtils.isEmpty(item.diaplay)
                            ? item.value
                            : (item.value + " " + item.diaplay));
            viewHolder2.desc.setText(itemList2.get(position).diaplay);
            if (!isRepeatSelect) {
                if (index != -1 && index == position) {
                    viewHolder2.selectTv.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_wifi_selected, 0);
                } else {
                    // Clears stale flags on rows other than index as they are drawn, so isSelected
                    // cannot linger after the selection moves.
                    item.isSelected = false;
                    viewHolder2.selectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                if (item.isSelected) {
                    viewHolder2.selectTv.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_wifi_selected, 0);
                } else {
                    viewHolder2.selectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        } else {
            viewHolder.selectTv.setText(
                    TextUtils.isEmpty(item.diaplay)
                            ? item.value
                            : (item.value + " " + item.diaplay));
            if (!isRepeatSelect) {
                if (index != -1 && index == position) {
                    viewHolder.selectTv.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_wifi_selected, 0);
                } else {
                    item.isSelected = false;
                    viewHolder.selectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                if (item.isSelected) {
                    viewHolder.selectTv.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_wifi_selected, 0);
                } else {
                    viewHolder.selectTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Uses the same source as getView, so positions never run past itemList.
        return itemList == null ? super.getCount() : itemList.size();
    }

    class ViewHolder {
        TextView selectTv;
    }

    class ViewHolder2 {
        TextView selectTv;
        TextView desc;
    }
}
