/*
 * Shows search results in one RecyclerView list: all scene entries come first, then all device
 * entries, so a position at or past the scene count indexes the device list after subtracting that
 * count. getItemViewType picks one of four row kinds per position; in "search_all" mode a scene
 * with scene_id -1 or a device with os -1 becomes a "more" row that reopens SearchActivity
 * narrowed to locations or devices. onCreateViewHolder builds the holder for that kind, and
 * onBindViewHolder fills it and sets its click to start an activity or an ARouter route. The mType
 * given to setType is read only when a row is clicked, so changing it also affects rows already
 * bound.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.doorbell.DoorBellActivity;
import com.talririo.smartcall.activity.efamily.magnetic.MagneticActivity;
import com.talririo.smartcall.activity.main.HomeCoverHelper;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.main.SearchActivity;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.TOCOPlayerVideoActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DeviceIconUtils;
import com.talririo.smartcall.utils.DeviceParamUtil;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Both lists are stored by reference and never copied here, so a caller that changes them must
     * notify the adapter itself.
     */
    private final List<MsgSceneData> sceneResult;
    private final List<MsgCidData> deviceResult;
    private final LayoutInflater layoutInflater;
    private final Context context;
    /**
     * Only the value "search_all" turns sentinel entries into more rows; with any other mode,
     * including null, they are bound as ordinary items.
     */
    private final String searchMode;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps 0 and 2 to item holders
     * and any other value to MoreItemHolder.
     */
    public static final int SCENE_ITEM_TYPE = 0;
    public static final int SCENE_MORE_TYPE = 1;
    public static final int DEVICE_ITEM_TYPE = 2;
    public static final int DEVICE_MORE_TYPE = 3;
    // Search source; decides what clicking a device item opens
    private String mType = "";
    /**
     * The context is used for inflation, string lookup and every startActivity call made by the
     * row clicks.
     */
    public SearchResultAdapter(List<MsgSceneData> sceneResult, List<MsgCidData> deviceResult, String mode, Context context) {
        this.sceneResult = sceneResult;
        this.deviceResult = deviceResult;
        this.searchMode = mode;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 scenes and 2 devices, positions 0 to 2 are scenes, and position 4 reads
        // deviceResult index 4 - 3 = 1.
        if (position < sceneResult.size()) {
            // A scene whose scene_id is -1 is the marker for the location more row.
            if (sceneResult.get(position).scene_id == -1 && "search_all".equals(searchMode)) {
                return SCENE_MORE_TYPE;
            } else {
                return SCENE_ITEM_TYPE;
            }
        } else {
            //设备Item
            if (deviceResult.get(position - sceneResult.size()).os == -1 && "search_all".equals(searchMode)) {
                // A device with os equal to -1 is the marker for the device more row, again only
                // in search_all mode.
                return DEVICE_MORE_TYPE;
            } else {
                return DEVICE_ITEM_TYPE;
            }

        }

    }

    /**
     * Read only inside click handlers, so it may be set after binding. "device",
     * "door_access_control" and "kaoqin_control" choose the device click target, and more rows
     * forward the value to SearchActivity.
     */
    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SCENE_ITEM_TYPE) {
            return new SceneItemHolder(layoutInflater.inflate(R.layout.search_result_scene_item, parent, false));
        }
        if (viewType == DEVICE_ITEM_TYPE) {
            return new DeviceItemHolder(layoutInflater.inflate(R.layout.search_result_device_item, parent, false));
        }
        // SCENE_MORE_TYPE and DEVICE_MORE_TYPE both end here; the holder keeps viewType so that at
        // bind time it can tell which list the row came from.
        return new MoreItemHolder(layoutInflater.inflate(R.layout.search_result_more_item, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SceneItemHolder) {
            ((SceneItemHolder) holder).setSceneData(sceneResult.get(position));
        } else if (holder instanceof DeviceItemHolder) {
            ((DeviceItemHolder) holder).setDate(deviceResult.get(position - sceneResult.size()));
        } else if (holder instanceof MoreItemHolder) {
            String text;
            String key;
            String mode;
            // The more row's text is formatted with the marker's vid for scenes or err for
            // devices, and its scene_name or cid becomes the key for the narrowed search.
            if (((MoreItemHolder) holder).itemType == SCENE_MORE_TYPE) {
                MsgSceneData data = sceneResult.get(position);
                text = context.getString(R.string.results_page_view_location, String.valueOf(data.vid));
                key = data.scene_name;
                mode = "search_location";
            } else {
                MsgCidData data = deviceResult.get(position - sceneResult.size());
                text = context.getString(R.string.results_page_view_device, String.valueOf(data.err));
                key = data.cid;
                mode = "search_device";
            }
            ((MoreItemHolder) holder).setText(text, mode, key);
        }
    }

    @Override
    public int getItemCount() {
        // Sum of both lists; getItemViewType and onBindViewHolder rely on this same
        // scenes-then-devices order.
        return sceneResult.size() + deviceResult.size();
    }

    class SceneItemHolder extends RecyclerView.ViewHolder {
        ImageView sceneIcon;
        TextView sceneName, deviceNumTv;
        RelativeLayout sceneItemLayout;

        public SceneItemHolder(View view) {
            super(view);
            sceneIcon = view.findViewById(R.id.scene_icon);
            sceneName = view.findViewById(R.id.scene_name);
            deviceNumTv = view.findViewById(R.id.device_num);
            sceneItemLayout = view.findViewById(R.id.scene_item_layout);
        }

        public void setSceneData(MsgSceneData sceneData) {
            // The same drawable is used as placeholder and as error image, so a failed cover load
            // looks the same as one still loading.
            int errorIcon = HomeCoverHelper.buildHomeCoverErrorDrawable(sceneData.scene_id);
            HomeCoverHelper.buildHomeCoverRequest(sceneData.scene_id)
                    .placeholder(errorIcon)
                    .error(errorIcon)
                    .into(sceneIcon);
            sceneName.setText(sceneData.scene_name);
            // The count shows "0" when getCidDataCompat returns null or an empty list, and its
            // size otherwise.
            String size = "0";
            if (sceneData.getCidDataCompat() != null && sceneData.getCidDataCompat().size() != 0) {
                size = String.valueOf(sceneData.getCidDataCompat().size());
            }
            deviceNumTv.setText(context.getString(R.string.result_page_device, size));
            // The listener is replaced on every bind because it captures sceneData; a recycled
            // holder would otherwise open the scene it showed before.
            sceneItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts MyVideos with action "changeScene" and the scene id as extras.
                    Intent changeScene2 = new Intent(context, MyVideos.class);
                    changeScene2.putExtra("action", "changeScene");
                    changeScene2.putExtra("scene_id", sceneData.scene_id);
                    context.startActivity(changeScene2);//切换场景
                }
            });
        }
    }

    class DeviceItemHolder extends RecyclerView.ViewHolder {
        ImageView deviceIcon;
        TextView deviceAlice;
        RelativeLayout deviceItemLayout;

        public DeviceItemHolder(View view) {
            super(view);
            deviceIcon = view.findViewById(R.id.device_icon);
            deviceAlice = view.findViewById(R.id.device_alice);
            deviceItemLayout = view.findViewById(R.id.device_item_layout);
        }

        public void setDate(MsgCidData msgCidData) {
            // A device counts as online when net is nonzero; os 1010 and 1663 are always drawn as
            // online, whatever net holds.
            boolean isOnline = msgCidData.net != 0;
            if (msgCidData.os == 1010 || msgCidData.os == 1663) {
                isOnline = true;
            }
            deviceIcon.setImageResource(DeviceIconUtils.getOsDrawable(msgCidData.os, isOnline));
            deviceAlice.setText(msgCidData.alias);
            deviceItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any other mType, including the default empty string, makes the click do
                    // nothing.
                    if ("device".equals(mType)) {
                        // The magnetic screen is the only target here given the whole MsgCidData;
                        // the others get the cid string, and TOCOPlayerVideoActivity reads it
                        // under "cid" rather than "CIDINFO".
                        if (msgCidData.os == 6 || msgCidData.os == 15) {
                            context.startActivity(new Intent(context, DoorBellActivity.class).putExtra("CIDINFO", msgCidData.cid));
                        } else if (msgCidData.os == 11) {
                            context.startActivity(new Intent(context, MagneticActivity.class).putExtra("CIDINFO", msgCidData));
                        } else if (DeviceParamUtil.isTOCODevice(msgCidData.os)) {
                            context.startActivity(new Intent(context, TOCOPlayerVideoActivity.class).putExtra("cid", msgCidData.cid));
                        } else {
                            context.startActivity(new Intent(context, PlayerVideoActivity.class).putExtra("CIDINFO", msgCidData.cid));
                        }
                    } else if ("door_access_control".equals(mType)) {
                        // Routes by path with cid and alias as string extras.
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

    class MoreItemHolder extends RecyclerView.ViewHolder {
        TextView textView;
        /**
         * Fixed at creation; RecyclerView reuses a holder only for the same view type, so the
         * value stays valid across binds.
         */
        int itemType;

        public MoreItemHolder(View itemView, int key) {
            super(itemView);
            // The root view of the more layout must itself be a TextView, or this cast throws when
            // the holder is built.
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
                    // mType is read at click time, so the latest value given to setType is sent
                    // along as search_type.
                    searchWithMode.putExtra("search_type", mType);
                    context.startActivity(searchWithMode);
                }
            });
        }
    }
}
