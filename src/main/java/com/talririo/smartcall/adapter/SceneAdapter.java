/*
 * Builds the cells of the side menu's scene grid from the scene list, turning each scene into a
 * cover picture and a name, and turning the last cell into the add entry. Covers are loaded
 * through HomeCoverHelper with a fallback picture for each scene.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.HomeCoverHelper;
import com.talririo.smartcall.entity.msg.MsgSceneData;

import java.util.List;

/**
 * Scene grid of the side menu: each cell shows the scene's cover and name, the scene in use is
 * marked. The last cell is the "add scene" entry (SlidingMenuUiManger appends an empty scene for
 * it).
 */
public class SceneAdapter extends ArrayAdapter<MsgSceneData> {

    public SceneAdapter(Context context, List<MsgSceneData> scenes) {
        super(context, 0, scenes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_scene_grid, parent, false);
        ImageView cover = view.findViewById(R.id.scene_cover);
        TextView name = view.findViewById(R.id.scene_grid_name);
        MsgSceneData scene = getItem(position);
        // The last position always shows the add entry, whatever scene it holds; a null scene
        // anywhere else is shown the same way. With three scenes plus the appended entry, position
        // 3 is the add cell.
        if (position == getCount() - 1 || scene == null) {
            cover.setImageResource(R.drawable.main_add_scene);
            name.setText(R.string.main_add_scene);
            // A recycled cell may have been marked, so the add cell is unmarked explicitly.
            view.setSelected(false);
            return view;
        }
        int errorIcon = HomeCoverHelper.buildHomeCoverErrorDrawable(scene.scene_id);
        // The same fallback picture is used while loading and when loading fails.
        HomeCoverHelper.buildHomeCoverRequest(scene.scene_id)
                .placeholder(errorIcon)
                .error(errorIcon)
                .into(cover);
        name.setText(scene.scene_name);
        // The selector background and text colour mark the scene in use.
        view.setSelected(scene.enable == 1);
        return view;
    }
}
