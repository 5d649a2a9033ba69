/*
 * Feeds a RecyclerView of faces read from FaceManagerProvider, with a loading footer after the
 * list outside edit mode. Selection is kept as a list of adapter positions, filled by the row
 * checkboxes or by select, and reported to SelectionChangedListener. calculateDataSetChanged
 * compares the provider's cached list with its current one through DiffUtil. Rows match by
 * person_id and count as unchanged when name and image path agree. It falls back to a full refresh
 * when the footer appears or disappears.
 */
package com.talririo.smartcall.activity.facemanager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.ai.FaceOperationPresenter;
import com.talririo.smartcall.oss.OssHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FaceManagerAdapter";
    private final static int VIEW_TYPE_FACE_ITEM = 0;
    private final static int VIEW_TYPE_LOAD_MORE = 1;

    /**
     * Holds positions, not person ids. Entries are boxed Integers, so remove(Object) deletes by
     * value rather than by index.
     */
    private List<Integer> mSelectionList = new ArrayList<>();
    private SelectionChangedListener mSelectionChangedListener;
    private OnItemClickListener mOnItemClickListener;

    private FaceManagerProvider mManagerProvider;

    private boolean mEditMode;

    private DiffUtil.Callback mDiffCallback = new DiffUtil.Callback() {
        @Override
        public int getOldListSize() {
            // Old size is the provider's cached list and new size its current list. The footer is
            // not counted, which works because it sits after every item.
            return mManagerProvider.getCachedFaceManagerListCount();
        }

        @Override
        public int getNewListSize() {
            return mManagerProvider.getFaceManagerListCount();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            FaceOperationPresenter.Person oldItem = mManagerProvider.getCachedFaceItemByIndex(oldItemPosition);
            FaceOperationPresenter.Person newItem = mManagerProvider.getFaceItemByIndex(newItemPosition);
            // Rows are the same person when both entries exist and share person_id.
            return oldItem != null && newItem != null && TextUtils.equals(oldItem.person_id, newItem.person_id);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // 检查name以及picture
            FaceOperationPresenter.Person oldItem = mManagerProvider.getCachedFaceItemByIndex(oldItemPosition);
            FaceOperationPresenter.Person newItem = mManagerProvider.getFaceItemByIndex(newItemPosition);

            return oldItem != null && newItem != null &&
                    TextUtils.equals(oldItem.person_name, newItem.person_name) &&
                    TextUtils.equals(getPathFromUri(oldItem.face_url), getPathFromUri(newItem.face_url));
        }
    };

    public FaceManagerAdapter(FaceManagerProvider managerProvider) {
        mManagerProvider = managerProvider;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FACE_ITEM) {
            View itemView = inflater.inflate(R.layout.item_face_manager, parent, false);
            FaceManagerViewHolder holder = new FaceManagerViewHolder(itemView);
            holder.mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Log.e(TAG, "onCreateViewHolder: check changed");
                        // Reads the position when the box changes, so a recycled holder records
                        // its current row.
                        Integer value = holder.getAdapterPosition();
                        // Adds a position at most once; unchecking removes that value.
                        if (isChecked && !mSelectionList.contains(value)) {
                            mSelectionList.add(value);
                        } else if (!isChecked) {
                            mSelectionList.remove(value);
                        }
                        if (mSelectionChangedListener != null) {
                            mSelectionChangedListener.onSelectionChanged(mSelectionList, isChecked);
                        }
                    }
            );
            holder.itemView.setOnClickListener((v) -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(v, holder.getAdapterPosition());
                }
            });

            return holder;
        }else {
            View itemView = inflater.inflate(R.layout.layout_load_more, parent, false);
            LoadMoreViewHolder holder = new LoadMoreViewHolder(itemView);
            return holder;
        }
    }

    @Override
    public int getItemViewType ( int position){
        // Only the last position outside edit mode is the footer: with 5 persons, position 5 of 6
        // is the footer.
        return position == (getItemCount() - 1) && !mEditMode ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_FACE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The footer reads as loaded once the list holds the total. With a total of 20 and 20
        // listed it shows Loaded; with 12 listed it shows the spinner.
        if (viewType == VIEW_TYPE_FACE_ITEM) {
            ((FaceManagerViewHolder) holder).bindTo(mEditMode, mSelectionList.contains(position));
        }else if (viewType == VIEW_TYPE_LOAD_MORE) {
            ((LoadMoreViewHolder) holder).bindLoaded(mManagerProvider.getTotalFaceManagerCount() <= mManagerProvider.getFaceManagerListCount());
        }
    }

    @Override
    public int getItemCount () {
        int count = mManagerProvider.getFaceManagerListCount();
        // 5 persons give 6 items outside edit mode and 5 in it; an empty list gives 0, with no
        // footer.
        if (mEditMode || count <= 0) {
            return count;
        }else {
            return count + 1;
        }
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Leaving edit mode drops the selection, and a full refresh is needed because the footer
        // count changes too.
        if (!mEditMode) {
            mSelectionList.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
        mSelectionChangedListener = selectionChangedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public boolean isLoadMoreView(int position) {
        // Any position at or after the list count is the footer, which only exists outside edit
        // mode.
        return !mEditMode && position >= mManagerProvider.getFaceManagerListCount();
    }

    public void select(boolean select) {
        int size = mSelectionList.size();
        mSelectionList.clear();

        if (select) {
            // Fills every index below getItemCount(), so the selection matches the rows shown.
            for (int i = 0; i < getItemCount(); i++) {
                mSelectionList.add(i);
            }
        }

        // Refreshes only when the size changed. With 5 rows and 3 selected, select(true) gives 5
        // and refreshes; a second call changes nothing.
        if (mSelectionList.size() != size) {
            notifyDataSetChanged();
        }
    }

    public List<Integer> getSelectionList() {
        return mSelectionList;
    }

    public void clearSelectionList(List<Integer> selectionList) {
        // Removes the given values, not indexes, from the selection.
        mSelectionList.removeAll(selectionList);
    }

    public void calculateDataSetChanged() {
        int oldCount = mManagerProvider.getCachedFaceManagerListCount();
        int newCount = mManagerProvider.getFaceManagerListCount();
        // Outside edit mode, going from 0 to 10 items also adds a footer that the diff cannot see,
        // so the whole list is redrawn.
        if (!mEditMode && (oldCount <= 0) != (newCount <= 0)) {
            notifyDataSetChanged();
            return;
        }
        // Computes the diff on the calling thread and dispatches the moves, inserts and changes to
        // this adapter.
        DiffUtil.calculateDiff(mDiffCallback).dispatchUpdatesTo(this);
    }

    public boolean isAllSelected() {
        // True when the selection has as many entries as getItemCount(); both the checkbox path
        // and select add no duplicates.
        return mSelectionList.size() == getItemCount();
    }

    private static String getPathFromUri(String pathString) {
        Uri uri = Uri.parse(pathString);
        String path = uri.getPath();
        // Falls back to the raw string when it has no path part.
        return TextUtils.isEmpty(path) ? pathString : path;
    }

    public class FaceManagerViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "FaceManagerViewHolder";
        ImageView mPictureView;
        CheckBox mCheckbox;
        TextView mNameText;

        public FaceManagerViewHolder(@NonNull View itemView) {
            super(itemView);
            mPictureView = itemView.findViewById(R.id.picture);
            mCheckbox = itemView.findViewById(R.id.checkbox);
            mNameText = itemView.findViewById(R.id.name);
        }

        public void bindTo(boolean editMode, boolean selected) {
            // The checkbox shows only in edit mode. setChecked here also runs the listener set in
            // onCreateViewHolder whenever the state changes.
            mCheckbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            mCheckbox.setChecked(selected);

            int position = getAdapterPosition();
            // The person is looked up by the current adapter position; a null entry leaves the
            // views as they were.
            FaceOperationPresenter.Person person = mManagerProvider.getFaceItemByIndex(position);
            if (person == null) {
                Log.e(TAG, "unable to bind viewholder duo to null person entry");
                // 在这种情况下，ViewHolder的任何属性不用绑定显示数据了
                return;
            }

            bindPreview(person.face_url);
            // An empty or null name shows the face_Unnamed string.
            mNameText.setText(TextUtils.isEmpty(person.person_name) ? itemView.getContext().getString(R.string.face_Unnamed): person.person_name);
        }

        private void bindPreview(String url) {
            // The URL goes through OssHelper.applySinger before loading. The avatar placeholder
            // shows while loading and on error, and the result is cached on disk.
            Glide.with(itemView.getContext()).load(OssHelper.applySinger(-1, url))
                    .placeholder(R.drawable.avatar_place).error(R.drawable.avatar_place)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mPictureView);
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView mFooterText;
        ProgressBar mLoadingBar;
        public LoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            mLoadingBar = itemView.findViewById(R.id.loading_bar);
            mFooterText = itemView.findViewById(R.id.footer_text);

        }

        public void bindLoaded(boolean loaded) {
            // Loaded hides the spinner and shows the Loaded text; otherwise the spinner shows with
            // the LOADING text.
            mLoadingBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
            mFooterText.setText(loaded ? R.string.Loaded : R.string.LOADING);
        }
    }
    public interface SelectionChangedListener {
        void onSelectionChanged(List<Integer> selection, boolean check);
    }
    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }
}
