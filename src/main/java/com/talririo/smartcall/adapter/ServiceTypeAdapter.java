/*
 * Shows a list of service types, each row holding the icon and name resources of the ServiceType
 * at that position. Each bind installs a touch listener instead of a click listener: it dims the
 * icon while pressed and reports the row through OnItemClickListener on release. The listener
 * consumes every touch, and only the row at position 0 reacts, so other rows give no feedback and
 * report no choice.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.ServiceType;

import java.util.ArrayList;

public class ServiceTypeAdapter extends RecyclerView.Adapter<ServiceTypeAdapter.TypeHolder> {
    private LayoutInflater inflater;

    ArrayList<ServiceType> typeList;

    private Context context;

    public ServiceTypeAdapter(Context context, ArrayList<ServiceType> typeList) {
        this.context = context;
        this.typeList = typeList;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new TypeHolder(inflater.inflate(R.layout.servicetype_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TypeHolder holder, int position) {
        ServiceType serviceType = typeList.get(position);
        // getIconRes and getNameRes must return resource ids; setText with an int treats it as a
        // string resource.
        holder.devTypeIcon.setImageResource(serviceType.getIconRes());
        holder.devTypeName.setText(serviceType.getNameRes());
        // The lambda captures the position from bind time, so inserting or moving rows without
        // rebinding would report a stale index.
        holder.itemView.setOnTouchListener((v, event) -> {
            // Only case 0 exists, so any other position falls straight through to return true.
            switch (position) {
                case 0:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dims the icon to 70 % opacity while the finger is down; cancel and
                            // up both restore full opacity, so an interrupted touch does not leave
                            // the icon dimmed.
                            holder.devTypeIcon.setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.devTypeIcon.setAlpha(1f);
                            break;
                        // Only a lift fires the click. onItemClickListener
                        // must be set before the first touch.
                        case MotionEvent.ACTION_UP:
                            holder.devTypeIcon.setAlpha(1f);
                            onItemClickListener.onItemClick(position, serviceType);
                            break;
                        default:
                            break;
                    }
            }

            // Returning true consumes every event, so the row never receives a normal click or
            // long click.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ServiceType serviceType);
    }

    class TypeHolder extends RecyclerView.ViewHolder {

        ImageView devTypeIcon;
        TextView devTypeName;
        View topLine;

        public TypeHolder(@NonNull View itemView) {
            super(itemView);
            devTypeIcon = itemView.findViewById(R.id.dev_icon);
            devTypeName = itemView.findViewById(R.id.devtype_name);
            topLine = itemView.findViewById(R.id.top_line);
        }
    }


}
