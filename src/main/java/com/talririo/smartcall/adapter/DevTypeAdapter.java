/*
 * Lists the device types of one DevTypeSeries, showing an icon and a name for each. A tap copies
 * the displayed name into the DevType as its pre-alias and then reports the position and the type
 * to the click listener.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.activity.add.DevTypeSeries;

public class DevTypeAdapter extends RecyclerView.Adapter<DevTypeAdapter.TypeHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Supplies both the row count and the DevType at each index.
     */
    DevTypeSeries devTypeSeries;

    public DevTypeAdapter(Context context, DevTypeSeries series) {
        this.context = context;
        this.devTypeSeries = series;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View view=inflater.inflate(R.layout.devtype_list_item,parent,false);
        TypeHolder typeHolder=new TypeHolder(view);

        return typeHolder;
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, int position) {
        // From the fourth row on, the top divider is made invisible. The first three rows keep the
        // layout's own setting.
        if (position>=3){
            holder.topLine.setVisibility(View.INVISIBLE);
        }
        final DevType devType = devTypeSeries.getDevTypeByIndex(position);
        holder.devTypeIcon.setImageResource(devType.getIconRes());
        holder.devTypeName.setText(devType.getDevnameRes());
        // Replaced on every bind. The handler captures the position and the DevType as they were
        // at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    // The alias is taken from the text actually shown, meaning the resolved string
                    // resource. It is set only when a listener exists.
                    devType.setPreAlias(holder.devTypeName.getText().toString());
                    onItemClickListener.onItemClick(position,devType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devTypeSeries.getDevTypeSize();
    }

    class TypeHolder extends RecyclerView.ViewHolder {
        ImageView devTypeIcon;
        TextView devTypeName;
        View topLine;
        public TypeHolder(View itemView) {
            super(itemView);
            devTypeIcon = (ImageView) itemView.findViewById(R.id.dev_icon);
            devTypeName = (TextView) itemView.findViewById(R.id.devtype_name);
            topLine= itemView.findViewById(R.id.top_line);
        }
    }

    /**
     * The listener can be set or changed at any time, because the click handlers read the field
     * only when a tap happens.
     */
    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position, DevType devType);
    }
}
