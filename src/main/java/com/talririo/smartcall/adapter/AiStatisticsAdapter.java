/*
 * Binds a list of visitor statistic records to RecyclerView rows. Each row shows a signed face
 * image, a name, an age, a sex-driven enabled state, the last visit time and a visit count. The
 * adapter keeps the caller's list and reads it by position on each bind. The ViewHolder's initData
 * fills the views, and loadPictureIntoView signs the image URL through OssHelper before passing it
 * to Glide.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.AiStatisticVipOrderByVisitNumberBean.VisitorRecord;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class AiStatisticsAdapter extends RecyclerView.Adapter<AiStatisticsAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list reference is stored as is, so later changes to it show once the caller
     * notifies the adapter.
     */
    private List<VisitorRecord> visitorRecords;
    /**
     * One formatter is shared by every row; it turns epoch milliseconds into text such as
     * "2024.01.05 09:30".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    public AiStatisticsAdapter(Context context, List<VisitorRecord> visitorRecords) {
        this.context = context;
        this.visitorRecords = visitorRecords;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.aistatistics_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VisitorRecord visitorRecord = visitorRecords.get(position);
        // A null entry leaves the row's views exactly as the last bind set them.
        if (visitorRecord != null) {
            holder.initData(visitorRecord);
        }
    }

    @Override
    public int getItemCount() {
        return visitorRecords.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvVisitorName, tvVisitorGender, tvLastVisitTime, tvVisitorCount;
        CircleImageView cimgFace;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cimgFace = itemView.findViewById(R.id.cimg_face);
            tvVisitorName = itemView.findViewById(R.id.tv_visitor_name);
            tvVisitorGender = itemView.findViewById(R.id.tv_visitor_gender);
            tvLastVisitTime = itemView.findViewById(R.id.tv_last_visit_time);
            tvVisitorCount = itemView.findViewById(R.id.tv_visitor_count);
        }

        public void initData(VisitorRecord visitorRecord) {
            loadPictureIntoView(cimgFace, visitorRecord.oss_type, visitorRecord.face_url);
            tvVisitorName.setText(visitorRecord.person_name);
            // An empty or null age shows "0"; otherwise the text is parsed as a double and
            // truncated toward zero, so "34.7" shows "34", and text that cannot be parsed also
            // shows "0".
            if (TextUtils.isEmpty(visitorRecord.age)) {
                tvVisitorGender.setText("0");
            } else {
                try {
                    double age = Double.valueOf(visitorRecord.age);
                    int temp = (int) age;
                    tvVisitorGender.setText(String.valueOf(temp));
                } catch (NumberFormatException e) {
                    tvVisitorGender.setText("0");
                }
            }
            // Enabled only when sex is exactly "female" (case-sensitive); null or any other value
            // disables the view.
            tvVisitorGender.setEnabled("female".equals(visitorRecord.sex));
            // last_visit_time is a string of epoch seconds, multiplied by 1000 for milliseconds,
            // e.g. "1700000000" becomes 1700000000000; a null or non-numeric value throws
            // NumberFormatException, which nothing here catches.
            tvLastVisitTime.setText(new StringBuilder(context.getString(R.string.LAST_VISIT)).append(simpleDateFormat.format(Long.valueOf(visitorRecord.last_visit_time) * 1000)));
            tvVisitorCount.setText(visitorRecord.visit_number);
        }

        /**
         * 为显示图片的view设置图片
         *
         * @param view
         * @param ossType
         * @param presentationUrl
         */
        private void loadPictureIntoView(ImageView view, int ossType, String presentationUrl) {
            GlideUrl signedFormatUrl = null;
            GlideUrl glideUrl = null;
            try {
                // Any exception from signing leaves signedFormatUrl null, which selects the
                // placeholder drawable below.
                signedFormatUrl = OssHelper.applySinger(ossType, presentationUrl);
                glideUrl = signedFormatUrl;
            } catch (Exception e) {
                Log.e("face", "signer fails");
            }
            Log.d("GLIDE", "loadPictureIntoView: " + (signedFormatUrl == null ? "null" : signedFormatUrl.toStringUrl()));
            // The placeholder drawable is shown while loading and is also the final image whenever
            // no signed URL was produced.
            Glide.with(context).load(signedFormatUrl == null ? R.drawable.avatar_placeholder : glideUrl)
                    .placeholder(R.drawable.avatar_placeholder).dontAnimate()
                    .into(view);
        }
    }
}
