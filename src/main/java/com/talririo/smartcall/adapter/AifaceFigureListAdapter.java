/*
 * Shows a grid of visitors with one selected cell. A tap on another cell moves the selection and
 * reports it to a listener; a tap on the selected cell opens a popup menu or a detail screen. In
 * "all" mode, setVisistor with clear puts a synthetic visitor with objectType 3 at index 0, and
 * convert draws it as the "all" entry. The select index is shared by convert, the click handler,
 * setSelect and updataName, and every change notifies both the old and new positions so their
 * border and more-icon redraw.
 */
package com.talririo.smartcall.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceInformationActivity;
import com.talririo.smartcall.activity.message.AiMenuPopFragment;
import com.talririo.smartcall.entity.msg.MessageMapper;
import com.talririo.smartcall.entity.msg.MessageMapper.Visitor;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.TimeUtils;
import com.talririo.smartcall.widget.CircleImageView;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

public class AifaceFigureListAdapter extends LoadMoreAdapter<AifaceFigureListAdapter.ViewHolder> {
    private String cid;
    private String dataType;
    private Activity context;
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Height of a bound row, measured after layout; stays 0 until the first posted measurement
     * runs.
     */
    private int itemHeight = 0;
    /**
     * Adapter position of the highlighted cell; starts at the first cell.
     */
    private int select = 0;
    private List<Visitor> visitors = new ArrayList<>();
    private boolean holdFirstPosition = false;

    public AifaceFigureListAdapter(Activity context, String dataType, String cid, boolean holdFirstPosition) {
        this.context = context;
        this.holdFirstPosition = holdFirstPosition;
        this.cid = cid;
        this.dataType = dataType;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = layoutInflater.inflate(R.layout.ai_face_grid_item, parent, false);
        ViewHolder holder = new ViewHolder(inflate);
        return holder;
    }

    @Override
    void convert(ViewHolder holder, int position) {
        // The height is read in a posted Runnable because a view has no height until it is laid
        // out; once a nonzero height is stored, later binds stop posting.
        if (itemHeight == 0) {
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = holder.itemView.getHeight();
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position is read at click time, while position is the value captured
                // when this row was bound; considerItemClicked uses the captured one.
                if (holder.getAdapterPosition() == select) {
                    // In "all" mode the synthetic cell at 0 opens nothing when tapped again.
                    if ((!"all".equals(dataType)) || position != 0) {
                        considerItemClicked(dataType, position);
                    }
                } else {
                    onItemViewClick(holder.getAdapterPosition());
                }
            }
        });
        // A border width of 8 marks the selected cell and 0 marks the rest.
        holder.avator.setBorderWidth(holder.getAdapterPosition() == select ? 8 : 0);
        if (position == select) {
            // The more icon appears only on the selected cell, and never on the "all" cell at
            // position 0.
            if ((!"all".equals(dataType)) || position != 0) {
                holder.selectFaceMore.setVisibility(View.VISIBLE);
            } else {
                holder.selectFaceMore.setVisibility(View.GONE);
            }
        } else {
            holder.selectFaceMore.setVisibility(View.GONE);
        }


        Visitor visitor = visitors.get(position);
        String name = "";
        boolean attion = false;
        // The synthetic entry gets a fixed icon and label and no time text, and never shows the
        // attention icon.
        if ("all".equals(dataType) && position == 0) {
            holder.avator.setImageResource(R.drawable.all_normal_icon);
            name = "" + context.getResources().getString(R.string.MESSAGES_FILTER_ALL);
            holder.timeCreate.setVisibility(View.GONE);
        } else {
            holder.timeCreate.setVisibility(View.VISIBLE);
            String personName = visitor.personName;
            if (!TextUtils.isEmpty(personName)) {
                name = personName;
            } else {
                // With no person name, objectType 1 shows a blank name and any other type shows
                // the stranger label.
                if (visitor.objectType == 1) {
                    name = "";
                } else {
                    name = "" + holder.personName.getResources().getString(R.string.MESSAGES_STRANGER);
                }
            }
            attion = visitor.star;
            // The first detail's image is the avatar; with no details, ossType -1 and a null URL
            // go to loadPictureIntoView.
            if (visitor.detailList == null || visitor.detailList.size() == 0) {
                loadPictureIntoView(holder.avator, -1, null);
            } else {
                MessageMapper.VisitorDetail visitorDetail = visitor.detailList.get(0);
                loadPictureIntoView(holder.avator, visitorDetail.ossType, visitorDetail.imgUrl);
            }
            holder.selectFaceMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // lastTime is in seconds; multiplying by 1000L does the math in long, so large values
            // do not overflow int.
            String visitorTime = TimeUtils.getVisitorTime(visitor.lastTime * 1000L);
            holder.timeCreate.setText(visitorTime);
        }
        holder.attention.setVisibility(attion ? View.VISIBLE : View.GONE);
        holder.personName.setText(name);
    }

    /**
     * Picks a popup or a detail screen for an already-selected visitor. The visitor counts as
     * strange when objectType is 1, unless a first detail entry exists and is null. A strange
     * visitor gets AiMenuPopFragment, which needs the activity to be a FragmentActivity. Every
     * other visitor opens FaceInformationActivity. Both receive !strange as the flag and the first
     * detail's image, and personId falls back to the first detail's faceId when empty.
     */
    private void considerItemClicked(String dataType, int position) {
        final Visitor visitor = visitors.get(position);
        if (visitor == null) {
            SLog.e("visitor is null");
            return;
        }
        String personId = visitor.personId;
        boolean strange = visitor.objectType == 1;

        String imgUrl = "";
        int ossType = 0;

        if (visitor.detailList != null && visitor.detailList.size() > 0) {
            MessageMapper.VisitorDetail visitorDetail = visitor.detailList.get(0);
            strange = strange && visitorDetail != null;
            if (visitorDetail != null) {
                imgUrl = visitorDetail.imgUrl;
                ossType = visitorDetail.ossType;
                if (TextUtils.isEmpty(personId)) personId = visitorDetail.faceId;
            }
        }
        String personName = visitor.personName;
        boolean attion = visitor.star;

        if (strange) {
            AiMenuPopFragment.newInstance(cid, personId, !strange, imgUrl, ossType, personName, attion)
                    .show(((FragmentActivity) context).getSupportFragmentManager(), "AiMenuPopFragment");

        } else {
            FaceInformationActivity.launch(context, cid, personId, !strange, imgUrl, ossType, personName, attion);
        }


    }

    /**
     * Notifies both the previous and the new position so the border and more-icon move, then
     * reports the new subject to the listener.
     */
    private void onItemViewClick(int selectPosition) {
        int before = select;
        select = selectPosition;
        notifyItemChanged(before);
        notifyItemChanged(select);
        Visitor visitor = visitors.get(selectPosition);
        if (onItemClickListener != null) {
            // Listener types: 2 passes a personId, 1 passes a faceId from the first detail, 3
            // passes the literal "all". The unregister and objectType 0 branches make no call when
            // detailList is null or empty.
            if ("vip".equals(dataType) || "blacklist".equals(dataType) || "whitelist".equals(dataType)) {
                onItemClickListener.onItemClick(visitors.get(selectPosition).personId, 2, selectPosition);
            } else if (("unregister").equals(dataType)) {
                List<MessageMapper.VisitorDetail> detailList = visitor.detailList;
                if (detailList != null && !detailList.isEmpty()) {
                    onItemClickListener.onItemClick(detailList.get(0).faceId, 1, selectPosition);
                }
            } else {
                // Outside the registered-list modes, position 0 is always reported as "all",
                // whatever its objectType.
                if (selectPosition == 0) {
                    onItemClickListener.onItemClick("all", 3, selectPosition);
                } else {
                    if (visitor.objectType == 1 || visitor.objectType == 3 || visitor.objectType == 4) {
                        onItemClickListener.onItemClick(visitor.personId, 2, selectPosition);
                    } else {
                        if (visitor.objectType == 0) {
                            if (visitor.detailList != null && !visitor.detailList.isEmpty()) {
                                onItemClickListener.onItemClick(visitor.detailList.get(0).faceId, 1, selectPosition);
                            }
                        } else {
                            onItemClickListener.onItemClick("all", 3, selectPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Signing failures fall back to the placeholder; DiskCacheStrategy.DATA makes Glide cache the
     * downloaded source data rather than transformed results.
     */
    private void loadPictureIntoView(ImageView view, int ossType, String presentationUrl) {
        GlideUrl signedFormatUrl = null;
        try {
            signedFormatUrl = OssHelper.applySinger(ossType, presentationUrl);
        } catch (Exception e) {
            Log.e("face", "signer fails");
        }
        Glide.with(context)
                .load(signedFormatUrl == null ? R.drawable.avatar_placeholder : signedFormatUrl)
                .placeholder(R.drawable.avatar_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .into(view);
    }


    @Override
    public int getItemCount() {
        return visitors.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avator;
        private TextView personName, timeCreate;
        private ImageView selectFaceMore, attention;

        public ViewHolder(View itemView) {
            super(itemView);
            avator = (CircleImageView) itemView.findViewById(R.id.face_picture);
            timeCreate = (TextView) itemView.findViewById(R.id.face_create_time);
            selectFaceMore = (ImageView) itemView.findViewById(R.id.more_face);
            attention = (ImageView) itemView.findViewById(R.id.user_attention);
            personName = (TextView) itemView.findViewById(R.id.face_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String subjectId, int type, int position);
    }

    /**
     * Returns 0 until a row has been laid out and measured.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Ignores a repeat of the current value and any index past the last item: with 5 items, 5 is
     * ignored and 4 is applied. Only the upper bound is checked.
     */
    public void setSelect(int select) {
        if (this.select == select) return;
        if (select > getItemCount() - 1) return;
        int before = this.select;
        this.select = select;
        notifyItemChanged(before);
        notifyItemChanged(this.select);
    }

    public int getSelect() {
        return select;
    }

    /**
     * Renames the selected visitor only for the registered ("vip") data type.
     */
    public void updataName(String name) {
        if (("vip").equals(dataType)) {
            // The visitor object is changed in place, and only its row is redrawn.
            visitors.get(select).personName = name;
            notifyItemChanged(select);
        }
    }

    /**
     * With clear, all visitors are dropped and, in "all" mode, the synthetic entry is put back at
     * index 0; without clear, the page is appended after the existing entries. A null page only
     * triggers the full refresh.
     */
    public synchronized void setVisistor(List<Visitor> data, long lastVisiteTime, boolean clear) {
        if (clear) {
            visitors.clear();
            if ("all".equals(dataType)) {
                Visitor visitor = new Visitor();
                visitor.objectType = 3;
                visitors.add(visitor);
            }
        }
        if (data != null) visitors.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Returns lastTime of the final entry, or 0 when empty; right after a clear with no data in
     * "all" mode, that entry is the synthetic one.
     */
    public long getLastVisitTime() {
        for (Visitor visitor : visitors) {
            Log.e("VISITOR", "getLastVisitTime visitor: " + visitor.lastTime);
        }
        int size = visitors.size() - 1;
        if (size >= 0) {
            return visitors.get(size).lastTime;
        } else return 0;
    }

    /**
     * Returns star of the final entry, or true when the list is empty.
     */
    public boolean isLastStar() {
        int size = visitors.size() - 1;
        if (size >= 0) {
            return visitors.get(size).star;
        } else return true;
    }
}
