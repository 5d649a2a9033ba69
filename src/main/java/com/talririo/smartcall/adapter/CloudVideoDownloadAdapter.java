/*
 * Shows cloud video downloads as RecyclerView rows in one of two modes. In normal mode a tap
 * reports the item and a long press opens a shared menu dialog whose delete action reports the
 * row. In edit mode checkboxes appear and taps toggle selection. A wrapped check listener keeps a
 * list of selected items in step with each item's isChecked flag. New lists are diffed by begin
 * and end time: a change limited to progress or speed is sent as a Bundle payload that redraws
 * just the progress bar and speed text, while other changes rebind the row, whose status code
 * picks the visible views.
 */
package com.talririo.smartcall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.HomeMenuDialog;
import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DownloaderWrapper;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.TimeUtils;
import com.lzy.okserver.download.DownloadListener;
import com.lordario.SLog;

import java.util.ArrayList;
import java.util.List;

public class CloudVideoDownloadAdapter extends RecyclerView.Adapter<CloudVideoDownloadAdapter.CloudVideoDownloadViewHolder> {

    /**
     * Mode values passed to setViewDisplayMode. Holders treat any value other than
     * DISPLAY_MODE_EDITER as non-edit when showing checkboxes, but the long-press menu opens only
     * for DISPLAY_MODE_NORMAL.
     */
    public static final int DISPLAY_MODE_NORMAL = 0;
    public static final int DISPLAY_MODE_EDITER = 1;
    private Context mContext;
    private LayoutInflater inflater;
    private List<VideoDownloadItem> mDownloadItems;
    private OnItemCheckChangeListener mOnCheckedChangedListener;
    private OnItemClickedListener mOnItemClickedListener;
    /**
     * Items whose box is checked. The wrapper below and select() keep it in step with each item's
     * isChecked flag. getCheckedItems hands out this same list object.
     */
    private List<VideoDownloadItem> mSelectedItems = new ArrayList<>();
    private int mViewDisplayMode = DISPLAY_MODE_NORMAL;
    /**
     * One callback is reused for every diff, and updateDownloadItems loads the old and new lists
     * into it just before each calculation.
     */
    private DiffCallback mDiffCallback;

    /**
     * A single dialog shared by all rows, with its settings button hidden once here. Each long
     * press installs a fresh delete handler on it.
     */
    private HomeMenuDialog mMenuDialog;


    /**
     * Adds the item only when it is absent and now checked, and removes it only when it is present
     * and now unchecked. Repeated events for the same state therefore never duplicate an entry.
     * The outer listener is told afterwards, whether or not the list changed.
     */
    private OnItemCheckChangeListener mOnItemCheckChangeListenerWrapper = (position, isChecked) -> {
        VideoDownloadItem downloadItem = mDownloadItems.get(position);
        final boolean contains = mSelectedItems.contains(downloadItem);
        if (!contains && isChecked) {
            mSelectedItems.add(downloadItem);
        } else if (contains && !isChecked) {
            mSelectedItems.remove(downloadItem);
        }
        if (mOnCheckedChangedListener != null) {
            mOnCheckedChangedListener.onItemCheckChanged(position, isChecked);
        }
    };

    /**
     * Keeps the caller's list object itself; updateDownloadItems later swaps in the new list.
     */
    public CloudVideoDownloadAdapter(Context context, List<VideoDownloadItem> downloadItems) {
        mDownloadItems = downloadItems;
        mContext = context;
        inflater = LayoutInflater.from(context);
        mDiffCallback = new DiffCallback();

        mMenuDialog = new HomeMenuDialog(context);
        mMenuDialog.hideSettingBtn();
    }

    @Override
    public CloudVideoDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_cloud_download_item, parent, false);
        CloudVideoDownloadViewHolder viewHolder = new CloudVideoDownloadViewHolder(view);
        // Holders get the wrapper rather than the outer listener, so the selection list is
        // maintained even when no outer check listener was set.
        viewHolder.bindOnItemCheckChangeListener(mOnItemCheckChangeListenerWrapper);
        // The click listener is read once, when the holder is created. If it is still null here,
        // that holder never gets a row click handler.
        viewHolder.bindOnItemClickListener(mOnItemClickedListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CloudVideoDownloadViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read; any later payloads queued for the same row are not
        // applied.
        if (!payloads.isEmpty()) {
            // partial update: only progress and speed
            Bundle messageUpdate = (Bundle) payloads.get(0);
            // Example: currentProgress 30 and maxProgress 120 give 30/120*100 = 25, and the cast
            // stores 25. When maxProgress is 0 the division is skipped and the bar shows 0.
            double currentProcess = messageUpdate.getDouble("maxProgress") != 0 ? (messageUpdate.getDouble("currentProgress") / messageUpdate.getDouble("maxProgress")) * 100 : 0;
            holder.cloudVideoProgressBar.setProgress((int) currentProcess);
            long loadSpeed = messageUpdate.getLong("loadSpeed");
            holder.cloudVideoSpeed.setText(StringUtils.convertStorageNoB(loadSpeed));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Runs on every full bind. The retry and long-press listeners are replaced each time, so they
     * never point at a previously bound item.
     */
    @Override
    public void onBindViewHolder(CloudVideoDownloadViewHolder holder, int position) {
        holder.bindTo(mDownloadItems.get(position), mViewDisplayMode);
        holder.cloudVideoRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row's current position, so a move or removal without a rebind
                // still retries this row's item.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                VideoDownloadItem videoDownloadItem = mDownloadItems.get(position);
                if (mOnItemClickedListener != null) {
                    mOnItemClickedListener.onItemRestoreDown(position, videoDownloadItem);
                }


            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In edit mode the long press returns false, leaving the event unconsumed and
                // opening no menu.
                if (mViewDisplayMode == DISPLAY_MODE_NORMAL) {
                    // The single shared dialog gets a new delete handler on every long press. The
                    // handler reads the item at this row's current position.
                    mMenuDialog.setListenter(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMenuDialog.dismiss();
                            int position = holder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) return;
                            if (mOnItemClickedListener != null) {
                                mOnItemClickedListener.onLongClickDelete(position, mDownloadItems.get(position));
                            }
                        }
                    });
                    mMenuDialog.show();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onViewRecycled(CloudVideoDownloadViewHolder holder) {
        super.onViewRecycled(holder);
    }


    public void setOnItemCheckChangedListener(OnItemCheckChangeListener listener) {
        mOnCheckedChangedListener = listener;
    }

    /**
     * Returns the live list rather than a copy, so later selection changes show up in the caller's
     * reference.
     */
    public List<VideoDownloadItem> getCheckedItems() {
        return mSelectedItems;
    }


    /**
     * Holders created before this call keep the listener that was set at their creation, which may
     * be none. Set it before the adapter is attached.
     */
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDownloadItems.size();
    }

    /**
     * Setting the current mode again does nothing. Switching to normal first unchecks every item
     * through select(false), which notifies on its own, and then notifies again for the mode
     * change.
     */
    public void setViewDisplayMode(int displayMode) {
        final boolean changed = displayMode != mViewDisplayMode;
        mViewDisplayMode = displayMode;
        if (changed) {
            if (displayMode == DISPLAY_MODE_NORMAL) {
                select(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the selection from scratch. Every item's flag is set to doSelectAll, so the list
     * ends up holding all items or none. A null list returns early without notifying.
     */
    public void select(boolean doSelectAll) {
        if (mDownloadItems == null) return;
        mSelectedItems.clear();
        for (VideoDownloadItem item : mDownloadItems) {
            item.isChecked = doSelectAll;
            if (item.isChecked) {
                mSelectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The diff compares field values of the old and new items. The caller must pass a new list
     * holding separate item objects: reusing the same list, or the same items changed in place,
     * makes every comparison equal and nothing is updated.
     */
    public void updateDownloadItems(List<VideoDownloadItem> downloadItems) {

        mDiffCallback.update(mDownloadItems, downloadItems);
        // Runs synchronously with move detection enabled. The old list stays in the field until
        // the updates have been dispatched, and only then is it replaced.
        DiffUtil.calculateDiff(mDiffCallback, true).dispatchUpdatesTo(this);
        this.mDownloadItems = downloadItems;
    }

    public interface OnItemCheckChangeListener {
        void onItemCheckChanged(int position, boolean isChecked);
    }

    public interface OnItemClickedListener {

        void onItemClicked(int position, View itemView, VideoDownloadItem message);

        void onItemRestoreDown(int position, VideoDownloadItem downloadItem);

        void onLongClickDelete(int position, VideoDownloadItem message);
    }

    /**
     * Two items count as the same when both begin and end times match. Their contents count as
     * equal when size, merge result, check state, status, progress and speed are unchanged; a
     * change of progress or speed alone is applied through the payload.
     */
    private static class DiffCallback extends DiffUtil.Callback {

        private List<VideoDownloadItem> mOldItems;
        private List<VideoDownloadItem> mNewItems;

        /**
         * Must be called before each calculateDiff, because the size and comparison methods read
         * these two fields.
         */
        public void update(List<VideoDownloadItem> oldItems, List<VideoDownloadItem> newItems) {
            mOldItems = oldItems;
            mNewItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, so a diff from null to a list reports every item as
            // inserted.
            return mOldItems == null ? 0 : mOldItems.size();
        }

        @Override
        public int getNewListSize() {
            return mNewItems == null ? 0 : mNewItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            VideoDownloadItem oldItem = mOldItems.get(oldItemPosition);
            VideoDownloadItem newItem = mNewItems.get(newItemPosition);
            // Rows are matched only by their time range, so two items with equal begin and end
            // times are taken for the same item.
            return oldItem.videoBeginTime == newItem.videoBeginTime
                    && oldItem.videoEndTime == newItem.videoEndTime;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            VideoDownloadItem oldItem = mOldItems.get(oldItemPosition);
            VideoDownloadItem newItem = mNewItems.get(newItemPosition);
            return oldItem.size == newItem.size
                    && oldItem.isMergeSuccess == newItem.isMergeSuccess
                    && oldItem.isChecked == newItem.isChecked
                    && oldItem.downloadStatus == newItem.downloadStatus
                    && oldItem.currentProgress == newItem.currentProgress
                    && oldItem.loadSpeed == newItem.loadSpeed;

        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            VideoDownloadItem oldItem = mOldItems.get(oldItemPosition);
            VideoDownloadItem newItem = mNewItems.get(newItemPosition);

            // Example: progress goes from 40 to 55 while speed and status stay the same. The
            // bundle then holds currentProgress 55 plus the current maxProgress, and the payload
            // path redraws just the bar. A change to only size, merge result or check state leaves
            // the bundle empty and falls back to a full rebind.
            Bundle messageUpdate = new Bundle();
            if (oldItem.currentProgress != newItem.currentProgress) {
                messageUpdate.putDouble("currentProgress", newItem.currentProgress);
                messageUpdate.putDouble("maxProgress", newItem.maxProgress);
            }
            if (oldItem.loadSpeed != newItem.loadSpeed) {
                messageUpdate.putLong("loadSpeed", newItem.loadSpeed);
            }

            // A changed status needs the full rebind, which the payload would replace.
            if (messageUpdate.size() == 0 || oldItem.downloadStatus != newItem.downloadStatus) {
                return null;  // 没有更新

            }
            return messageUpdate;
        }

    }

    /**
     * Holds the row's views together with the item and display mode from the last bind. The click
     * and check handlers are installed once at creation and read these fields, so they always act
     * on the currently bound item.
     */
    public class CloudVideoDownloadViewHolder extends RecyclerView.ViewHolder {

        private VideoDownloadItem videoDownloadItem;
        private int displayMode;

        TextView cloudVideoTitle;
        TextView cloudVideoSpeed;
        TextView cloudVideoProcess;
        ProgressBar cloudVideoProgressBar;
        CheckBox cloudVideoCheckBox;
        ImageView cloudVideoThumb;
        ImageView cloudVideoRetry;
        View cloudVideoRetryOverlay;
        TextView deviceName;
        private DownloadListener downloadListener = null;

        /**
         * Rounds to the nearest pixel for positive input. Example: 10 dp at density 2.75 gives
         * 27.5 + 0.5 = 28.0, which the cast stores as 28.
         */
        public int dp2px(float dpValue) {
            float scale = Resources.getSystem().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

        public CloudVideoDownloadViewHolder(View itemView) {
            super(itemView);

            cloudVideoTitle = (TextView) itemView.findViewById(R.id.cloud_video_title);
            cloudVideoSpeed = (TextView) itemView.findViewById(R.id.cloud_video_download_speed);
            cloudVideoProcess = (TextView) itemView.findViewById(R.id.cloud_video_download_process);
            cloudVideoProgressBar = (ProgressBar) itemView.findViewById(R.id.cloud_video_download_progress_bar);
            cloudVideoCheckBox = (CheckBox) itemView.findViewById(R.id.cloud_video_check_box);
            cloudVideoThumb = (ImageView) itemView.findViewById(R.id.cloud_video_thumb);
            cloudVideoRetry = (ImageView) itemView.findViewById(R.id.cloud_video_retry);
            cloudVideoRetryOverlay = itemView.findViewById(R.id.cloud_video_retry_overlay);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
        }

        public void bindTo(VideoDownloadItem videoDownloadItem, int displayMode) {
            this.videoDownloadItem = videoDownloadItem;
            this.displayMode = displayMode;
            cloudVideoTitle.setText(getVideoTitle(videoDownloadItem.videoBeginTime, videoDownloadItem.videoEndTime));
            boolean isEditerModel = displayMode == DISPLAY_MODE_EDITER;
            cloudVideoCheckBox.setVisibility(isEditerModel ? View.VISIBLE : View.GONE);
            // Outside edit mode this clears the item's own flag, so no item stays checked in
            // normal mode once it has been bound.
            this.videoDownloadItem.isChecked = isEditerModel && this.videoDownloadItem.isChecked;
            deviceName.setText(videoDownloadItem.deviceName);


            // Changing the box fires the check listener set at creation. That listener writes the
            // same value back to the item and, when a position is known, updates the selection
            // list through the wrapper.
            if (this.videoDownloadItem.isChecked != this.cloudVideoCheckBox.isChecked()) {
                cloudVideoCheckBox.setChecked(this.videoDownloadItem.isChecked);
            }
            updateVideoDownloadDynamically1();
        }

        /**
         * Loads the thumbnail from the item's local download path. The default image is shown
         * while loading and also if the load fails.
         */
        private void loadFirstAvailablePreview(VideoDownloadItem videoDownloadItem) {
            String path = DownloaderWrapper.getCloudVideoDownloadPath(videoDownloadItem);
            Glide.with(mContext)
                    .load(path)
                    .placeholder(R.drawable.pic_default_map)
                    .error(R.drawable.pic_default_map)
                    .into(cloudVideoThumb);
        }

        private void updateVideoDownloadDynamically1() {
            // An item without fragments returns before any status view or thumbnail is set.
            if (videoDownloadItem == null || videoDownloadItem.videoFragments == null || videoDownloadItem.videoFragments.size() == 0) {
                SLog.d("videoDownloadItem is null,so  skipped");
                return;
            }
            long start = System.currentTimeMillis();
            boolean isMergeSuccess = videoDownloadItem.isMergeSuccess;
            int downloadStatus = videoDownloadItem.downloadStatus;
            double currentProgress = videoDownloadItem.currentProgress;
            double maxProgress = videoDownloadItem.maxProgress;

            bindDownloadStatus(downloadStatus, currentProgress, maxProgress, videoDownloadItem.size, videoDownloadItem.loadSpeed);
            // The thumbnail is read from the file only after the merge has succeeded; until then
            // the default picture is shown.
            if (!isMergeSuccess) {
                cloudVideoThumb.setImageResource(R.drawable.pic_default_map);
            } else {
                loadFirstAvailablePreview(videoDownloadItem);
            }

            Log.e("COST", "updateVideoDownloadDynamically cost:" + (System.currentTimeMillis() - start) + "ms");
        }

        /**
         * The status code selects the layout. Codes 0 and 4 show red failure text with the retry
         * button, 1 shows waiting, 2 shows downloading with speed, and 3 shows paused. Codes 5 and
         * 6 show merging with the bar hidden, and 7 shows done with the size. Any other code
         * leaves the views as they were.
         */
        private void bindDownloadStatus(int downloadStatus, double currentProgress, double maxProgress, long size, long loadSpeed) {
            long start = System.currentTimeMillis();
            // Fractions are truncated. Example: 3.5 of 10 gives 35, 0.999 of 1 gives 99, and a max
            // of 0 gives 0.
            int pro = (maxProgress == 0) ? 0 : (int) ((currentProgress / maxProgress) * 100);

            switch (downloadStatus) {
                // Unlike code 4, this branch never sets the bar's progress, so the bar keeps
                // whatever value it last showed.
                case 0: {
                    cloudVideoRetryOverlay.setVisibility(View.VISIBLE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    cloudVideoProgressBar.setVisibility(View.VISIBLE);
                    cloudVideoProcess.setTextColor(Color.parseColor("#FF3B2F"));
                    cloudVideoProcess.setText(R.string.Down_Fail);
                    cloudVideoRetry.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    cloudVideoRetryOverlay.setVisibility(View.GONE);
                    cloudVideoProcess.setTextColor(Color.parseColor("#666666"));
                    cloudVideoRetry.setVisibility(View.GONE);
                    cloudVideoSpeed.setVisibility(View.VISIBLE);
                    cloudVideoProgressBar.setVisibility(View.VISIBLE);
                    cloudVideoProgressBar.setProgress(pro);
                    cloudVideoProcess.setText(R.string.Downing);
                    cloudVideoSpeed.setText(getDownloadSpeed(loadSpeed));
                    break;
                }
                case 3: {
                    cloudVideoRetryOverlay.setVisibility(View.GONE);
                    cloudVideoProcess.setTextColor(Color.parseColor("#666666"));
                    cloudVideoRetry.setVisibility(View.GONE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    cloudVideoProgressBar.setVisibility(View.VISIBLE);
                    cloudVideoProgressBar.setProgress(pro);
                    cloudVideoProcess.setText(R.string.Pause);
                    break;
                }
                case 4: {
                    videoDownloadItem.downloadStatus = downloadStatus;
                    cloudVideoRetryOverlay.setVisibility(View.VISIBLE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    cloudVideoProgressBar.setVisibility(View.VISIBLE);
                    cloudVideoProgressBar.setProgress(pro);
                    cloudVideoProcess.setTextColor(Color.parseColor("#FF3B2F"));
                    cloudVideoProcess.setText(R.string.Down_Fail);
                    cloudVideoRetry.setVisibility(View.VISIBLE);
                    break;
                }
                case 5:
                case 6:

                    cloudVideoRetryOverlay.setVisibility(View.GONE);
                    videoDownloadItem.downloadStatus = downloadStatus;
                    cloudVideoProcess.setTextColor(Color.parseColor("#666666"));
                    cloudVideoRetry.setVisibility(View.GONE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    cloudVideoProcess.setText("合成中...");
                    cloudVideoProgressBar.setVisibility(View.GONE);


                    break;
                case 7: {
                    videoDownloadItem.downloadStatus = downloadStatus;

                    cloudVideoRetryOverlay.setVisibility(View.GONE);
                    cloudVideoProcess.setTextColor(Color.parseColor("#666666"));
                    cloudVideoRetry.setVisibility(View.GONE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    // The size is formatted with the same helper that formats the download speed.
                    String sizeByte = StringUtils.convertStorageNoB(size);
                    cloudVideoProcess.setText(String.format("%s %s", ContextUtils.getContext().getString(R.string.Down_OK), sizeByte));
                    cloudVideoProgressBar.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    cloudVideoRetryOverlay.setVisibility(View.GONE);
                    cloudVideoProcess.setTextColor(Color.parseColor("#666666"));
                    cloudVideoRetry.setVisibility(View.GONE);
                    cloudVideoSpeed.setVisibility(View.GONE);
                    cloudVideoProgressBar.setVisibility(View.VISIBLE);
                    cloudVideoProgressBar.setProgress(pro);
                    cloudVideoProcess.setText(R.string.Down_Wait);
                    break;
                }
            }

            videoDownloadItem.size = size;
            Log.e("COST:", "bindDownloadStatus,cost:" + (System.currentTimeMillis() - start) + "ms");

        }

        private String getVideoTitle(long videoBeginTime, long videoEndTime) {
            return TimeUtils.getCloudDownloadTime(videoBeginTime, videoEndTime);
        }

        private String getDownloadSpeed(long downloadSpeed) {
            return StringUtils.convertStorageNoB(downloadSpeed);
        }

        /**
         * A null listener leaves the row without any click handler, so taps do nothing even in
         * edit mode.
         */
        public void bindOnItemClickListener(final OnItemClickedListener listener) {
            if (listener == null) return;
            Log.e("BindTag", "F:" + itemView.isFocusable());
            itemView.setOnClickListener(v -> {
                if (displayMode == DISPLAY_MODE_EDITER) {
                    // Flips both the item flag and the box. setChecked then fires the check
                    // listener, which updates the selection list through the wrapper.
                    cloudVideoCheckBox.setChecked(videoDownloadItem.isChecked = !cloudVideoCheckBox.isChecked());
                } else {
                    // getAdapterPosition may be NO_POSITION (-1) here and is passed on to the
                    // listener as it is.
                    listener.onItemClicked(getAdapterPosition(), v, videoDownloadItem);
                }
            });

        }

        public void bindOnItemCheckChangeListener(OnItemCheckChangeListener listener) {
            if (listener == null) return;
            cloudVideoCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // getAdapterPosition can be NO_POSITION while layout is pending; the wrapper is
                // then not called.
                int position = getAdapterPosition();
                videoDownloadItem.isChecked = isChecked;
                if (position == RecyclerView.NO_POSITION) return;
                listener.onItemCheckChanged(position, isChecked);
            });
        }
    }

}
