/*
 * Lists one kind of search result at a time from a single generic list whose element type must
 * match mType: Person objects for "person", MsgCidData for the device and face-registration modes.
 * getItemViewType maps mType to a view type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder casts each element to the type that holder expects. In "register_face" mode
 * rows carry checkboxes shown through setEditMode. Each toggle writes isSelected on the MsgCidData
 * itself, and getSelectedRegisterDevice collects the cids so flagged; the same scan decides the
 * value passed to ItemSelectListener.
 */
package com.talririo.smartcall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.activity.ai.RegisterFaceActivity;
import com.talririo.smartcall.activity.facemanager.PersonDetailActivity;
import com.talririo.smartcall.activity.main.SearchActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.DeviceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapters<T> extends RecyclerView.Adapter {
    /**
     * Stored by reference; every row is cast from it at bind time, so its elements must all be of
     * the type the current mType expects.
     */
    private List<T> dataList;
    private Context context;
    private LayoutInflater layoutInflater;
    public static final int PERSON_ITEM_TYPE = 4;
    /**
     * Type codes: 2 for device rows, 3 for face-registration rows, 4 for person rows;
     * getItemViewType only ever returns one of these.
     */
    public static final int DEVICE_ITEM_TYPE = 2;
    public static final int FACE_REGISTER_ITEM_TYPE = 3;

    // Search source; decides the item type and what clicking an item opens
    private String mType = "";
    /**
     * Told after each checkbox toggle whether any row is now selected; it may stay null.
     */
    private ItemSelectListener selectListener;
    /**
     * Last type chosen by getItemViewType; an mType outside the four cases keeps the previous
     * value, which starts as DEVICE_ITEM_TYPE.
     */
    private int viewType = DEVICE_ITEM_TYPE;
    /**
     * Read by FaceRegisterItemHolder at bind time to show or hide its checkbox.
     */
    private boolean isEditMode = false;

    public SearchResultAdapters(List<T> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Set this before the list is laid out, since mType selects the view type as well as the click
     * targets; switching on a null mType throws NullPointerException.
     */
    public void setType(String type) {
        this.mType = type;
    }

    public void setItemSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ItemSelectListener {
        void onSelect(boolean hasSelect);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, because only mType decides it.
        switch (mType) {
            case "person":
                viewType = PERSON_ITEM_TYPE;
                break;
            case "door_access_control":
                viewType = DEVICE_ITEM_TYPE;
                break;
            case "kaoqin_control":
                viewType = DEVICE_ITEM_TYPE;
                break;
            case "register_face":
                viewType = FACE_REGISTER_ITEM_TYPE;
                break;
        }
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PERSON_ITEM_TYPE) {
            // Person rows reuse the device item layout, since PersonItemHolder looks up the same
            // view ids.
            return new PersonItemHolder(layoutInflater.inflate(R.layout.search_result_device_item, parent, false));
        }
        if (viewType == DEVICE_ITEM_TYPE) {
            return new DeviceItemHolder(layoutInflater.inflate(R.layout.search_result_device_item, parent, false));
        }
        if (viewType == FACE_REGISTER_ITEM_TYPE) {
            return new FaceRegisterItemHolder(layoutInflater.inflate(R.layout.device_register_face_item, parent, false));
        }

        return new MoreItemHolder(layoutInflater.inflate(R.layout.search_result_more_item, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the element to its holder's data type: Person for "person", MsgCidData
        // otherwise.
        if (holder instanceof SearchResultAdapters.PersonItemHolder) {
            ((PersonItemHolder) holder).setData((FaceOperationPresenter.Person) dataList.get(position));
        } else if (holder instanceof SearchResultAdapters.DeviceItemHolder) {
            ((DeviceItemHolder) holder).setData((MsgCidData) dataList.get(position));
        } else if (holder instanceof SearchResultAdapters.FaceRegisterItemHolder) {
            ((FaceRegisterItemHolder) holder).setData((MsgCidData) dataList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * notifyDataSetChanged rebinds every row so each checkbox's visibility follows the new flag;
     * the isSelected flags are left as they are.
     */
    public void setEditMode(boolean edit) {
        isEditMode = edit;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list on every call and casts each element to MsgCidData, so it only works in
     * the MsgCidData modes; an empty list gives an empty result.
     */
    public List<String> getSelectedRegisterDevice() {
        List<String> selectedCidList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            MsgCidData data = (MsgCidData) dataList.get(i);
            if (data.isSelected) {
                selectedCidList.add(data.cid);
            }
        }
        return selectedCidList;
    }

    class PersonItemHolder extends RecyclerView.ViewHolder {
        ImageView deviceIcon;
        TextView deviceAlice;
        RelativeLayout deviceItemLayout;

        public PersonItemHolder(@NonNull View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            deviceAlice = itemView.findViewById(R.id.device_alice);
            deviceItemLayout = itemView.findViewById(R.id.device_item_layout);
        }

        public void setData(FaceOperationPresenter.Person item) {
            // The face URL is passed through OssHelper.applySinger before Glide loads it; the
            // avatar drawable covers loading and failure, and DiskCacheStrategy.ALL caches both
            // the source and the transformed image.
            Glide.with(itemView.getContext()).load(OssHelper.applySinger(-1, item.face_url))
                    .placeholder(R.drawable.avatar_place)
                    .error(R.drawable.avatar_place)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(deviceIcon);
            deviceAlice.setText(item.person_name);
            deviceItemLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // The whole Person object is passed under the key
                                                        // "person_id", not just an id value.
                                                        context.startActivity(new Intent(context, PersonDetailActivity.class).putExtra("person_id", item));
                                                    }
                                                }
            );

        }
    }

    class DeviceItemHolder extends RecyclerView.ViewHolder {
        ImageView deviceIcon;
        TextView deviceAlice;
        RelativeLayout deviceItemLayout;

        public DeviceItemHolder(@NonNull View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            deviceAlice = itemView.findViewById(R.id.device_alice);
            deviceItemLayout = itemView.findViewById(R.id.device_item_layout);
        }

        public void setData(MsgCidData msgCidData) {
            // Same online rule as the other holders: a nonzero net, or os 1010 or 1663.
            boolean isOnline = msgCidData.net != 0;
            if (msgCidData.os == 1010 || msgCidData.os == 1663) {
                isOnline = true;
            }
            deviceIcon.setImageResource(DeviceIconUtils.getOsDrawable(msgCidData.os, isOnline));
            // Falls back to the cid when alias is empty; alias must be non-null because isEmpty is
            // called on it.
            if (msgCidData.alias.isEmpty()) {
                deviceAlice.setText(msgCidData.cid);
            } else {
                deviceAlice.setText(msgCidData.alias);
            }
            deviceItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "door_access_control" and "kaoqin_control" react; any other mType
                    // leaves the click with no effect.
                    if ("door_access_control".equals(mType)) {
                        ARouter.getInstance().build("/home/accessrecord")
                                .withString("cid", msgCidData.cid)
                                .withString("alias", msgCidData.alias)
                                .navigation();
                    } else if ("kaoqin_control".equals(mType)) {
                        ARouter.getInstance().build("/home/kaoqincontrol")
                                .withString("cid", msgCidData.cid)
                                .withString("alias", msgCidData.alias)
                                .navigation();
                    }
                }
            });
        }
    }

    class FaceRegisterItemHolder extends RecyclerView.ViewHolder {
        ImageView deviceIcon;
        TextView deviceAlice, registerCount;
        RelativeLayout deviceItemLayout;
        CheckBox checkBox;

        public FaceRegisterItemHolder(@NonNull View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            deviceAlice = itemView.findViewById(R.id.device_alice);
            deviceItemLayout = itemView.findViewById(R.id.device_item_layout);
            checkBox = itemView.findViewById(R.id.checkbox);
            registerCount = itemView.findViewById(R.id.register_count);

        }

        public void setData(MsgCidData data) {
            boolean isOnline = data.net != 0;
            if (data.os == 1010 || data.os == 1663) {
                isOnline = true;
            }
            deviceIcon.setImageResource(DeviceIconUtils.getOsDrawable(data.os, isOnline));
            if (data.alias.isEmpty()) {
                deviceAlice.setText(data.cid);
            } else {
                deviceAlice.setText(data.alias);
            }
            deviceItemLayout.setOnClickListener(view -> {
                // context is cast to Activity, so in this mode the adapter must be built with an
                // Activity; that activity finishes right after single registration is launched.
                RegisterFaceActivity.launch((Activity) context, data.cid, "single_register");
                ((Activity) context).finish();
            });
            // Shown only in edit mode. The checked state is set from data.isSelected here.
            checkBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // The listener is detached first so that setChecked on a recycled holder cannot fire
            // the previous row's listener, which would write this state into the old item and
            // report a false selection change.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(data.isSelected);
            // Each toggle stores its state on the item so it survives recycling, then rescans the
            // list; hasSelect is true when at least one row is selected.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                data.isSelected = isChecked;
                if (selectListener != null) {
                    selectListener.onSelect(getSelectedRegisterDevice().size() > 0);
                }
            });
            // Shows the registered label, a colon and face_count; a face_count of 3 gives the
            // label followed by ":3".
            String size = context.getString(R.string.registered) + ":" + data.face_count;
            registerCount.setText("" + size);

        }
    }

    class MoreItemHolder extends RecyclerView.ViewHolder {
        TextView textView;
        int itemType;

        public MoreItemHolder(View itemView, int key) {
            super(itemView);
            textView = (TextView) itemView;
            this.itemType = key;
        }

        public void setText(String text, final String searchMode, final String searchkey) {
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent searchWithMode = new Intent(context, SearchActivity.class);
                    searchWithMode.putExtra("mode_key", searchMode);
                    searchWithMode.putExtra("search_key", searchkey);
                    context.startActivity(searchWithMode);
                }
            });
        }
    }

}
