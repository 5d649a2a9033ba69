/*
 * Lists the cloud-video downloads stored on the device, keeps each item's status and progress in
 * step with its per-fragment download records, and merges an item's fragments into one video file
 * once they are all finished. On create, a background stream loads the items into mDownloadItems,
 * names each by its device, summarises its fragment progress and then starts a polling thread.
 * Every 2 seconds that thread reads a snapshot of the list and posts messages to a Handler, which
 * on the main thread rebinds a row or starts a merge. Failed fragments can be fetched again
 * through a cloud playlist covering their timestamps, and items can be deleted in an edit mode or
 * by long press. Every Rx stream goes into one CompositeDisposable, which onDestroy clears after
 * stopping the polling loop.
 */
package com.talririo.smartcall.activity.cloud;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.main.MyVideos;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.adapter.CloudVideoDownloadAdapter;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.VideoDownloadItem;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.CloudVideo;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DownloaderWrapper;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ResolveM3u8Utils;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.ToastUtils;
import com.talririo.smartcall.utils.Utils;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.lordario.SLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Cloud video download manager
 */

public class CloudVideoDownloadActivity extends RootActivity {

    RecyclerView mCloudVideoDownloadList;
    ViewSwitcher videoBottomPanel;
    TextView delete;
    TextView cloudVideoSelectAll;
    TextView cloudVideoDelete;
    TextView cloudVideoStorageRemain;
    TextView cloudVideoEmptyView;
    /**
     * The divider above the bottom panel. refreshViewState hides it together with the panel and
     * the delete button when the list is empty.
     */
    View view;

    private CloudVideoDownloadAdapter mCloudVideoDownloadAdapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Holds every Rx subscription started here: cloud info, list fetch, re-downloads, merges and
     * the storage monitor. onDestroy cancels all of them with one clear().
     */
    private CompositeDisposable compositeSubscription = new CompositeDisposable();

    /**
     * Kept in its own field so that a new fetch can dispose a previous one that is still running.
     * It is also added to compositeSubscription.
     */
    private Disposable cloudDownloadListFetcherSubscription;

    private Oss oss;
    /**
     * A value of 1 makes the close button open PlayerVideoActivity for cid. The value is also
     * forwarded to CloudVideoPlayerActivity. When the extra is missing it defaults to 0.
     */
    private int from;    //区分是从视频列表跳转进入的还是在直播界面跳转进入的
    private String cid;

    /**
     * Set by each re-download to its playlist URL up to and including the last slash, so
     * "a/b/list.m3u8" gives "a/b/". It is passed as the base for the fragment downloads, and it
     * keeps the value from the latest retry.
     */
    private String httpPrefix;
    //当前是否有正在下载的任务
    private boolean mHasDownloadingTask = true;

    /**
     * The one list shared by the adapter, the list fetch, the polling thread and the merge
     * results. The adapter holds this same instance, so each structural change here must be
     * followed by a notify call. deleteVideoItem and the polling snapshot synchronize on it.
     */
    private List<VideoDownloadItem> mDownloadItems = new ArrayList<>();

    /**
     * The label texts are read once in onCreate. The delete and select-all buttons decide what to
     * do by comparing their shown text with these, so the toggle state lives in the text on
     * screen.
     */
    private String deleteText;
    private String cancelText;
    private String selectAllText;
    private String selectNoneText;
    private String storageRemainText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_download);
        mCloudVideoDownloadList = (RecyclerView) findViewById(R.id.cloud_video_download_list);
        videoBottomPanel = (ViewSwitcher) findViewById(R.id.cloud_video_bottom_panel_container);
        delete = (TextView) findViewById(R.id.delete);
        cloudVideoSelectAll = (TextView) findViewById(R.id.cloud_video_select_all);
        cloudVideoDelete = (TextView) findViewById(R.id.cloud_video_delete);
        cloudVideoStorageRemain = (TextView) findViewById(R.id.cloud_video_storage_remain);
        cloudVideoEmptyView = (TextView) findViewById(R.id.cloud_video_empty_view);
        view = findViewById(R.id.bottom_line);
        findViewById(R.id.cloud_video_delete).setOnClickListener(v -> onCloudVideoDeleteClicked());
        findViewById(R.id.cloud_video_select_all).setOnClickListener(v -> onCloudVideoSelectAllClicked());
        findViewById(R.id.delete).setOnClickListener(v -> onDeleteClicked());
        oss = Oss.get();
        // Account info is requested only when a cloud token exists, and the response is only
        // logged here. A later re-download returns early while oss.cloudInfo or cloudToken is
        // still null.
        if (oss.cloudToken != null) {
            // the cloud account (Oss.cloudInfo) that a retry asks the playlist for
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("token", oss.cloudToken.token));
            compositeSubscription.add(CloudAPI.getInstance().getCloudInofRx(params)
                    .subscribe(countries -> SLog.i("cloud info " + oss.cloudInfo), throwable -> SLog.e(throwable.getMessage())));
        }
        from = getIntent().getIntExtra("from", 0);
        cid = getIntent().getStringExtra("cid");
        // The adapter wraps mDownloadItems itself. The clear and addAll done in the fetch become
        // visible after notifyDataSetChanged.
        mCloudVideoDownloadAdapter = new CloudVideoDownloadAdapter(this, mDownloadItems);
        mCloudVideoDownloadAdapter.setOnItemCheckChangedListener(mOnItemCheckChangedListener);
        mCloudVideoDownloadAdapter.setOnItemClickedListener(mOnItemClickedListener);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCloudVideoDownloadList.setLayoutManager(linearLayoutManager);
        mCloudVideoDownloadList.setAdapter(mCloudVideoDownloadAdapter);
        deleteText = CloudVideoDownloadActivity.this.getString(R.string.DELETE);
        cancelText = CloudVideoDownloadActivity.this.getString(R.string.CANCEL);
        selectAllText = CloudVideoDownloadActivity.this.getString(R.string.SELECT_ALL);
        selectNoneText = CloudVideoDownloadActivity.this.getString(R.string.Select_NO);
        storageRemainText = CloudVideoDownloadActivity.this.getString(R.string.Memory);
        findViewById(R.id.close_iv_indownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MtaManager.trackCustomEvent(CloudVideoDownloadActivity.this, "CloudStorage_Video", "Cloudstorage_ClosePage");
                // When entered from the live screen (from == 1), the close button opens the player
                // for the same cid. Otherwise it leaves closing to AppManager, with MyVideos
                // passed as the argument.
                if (from == 1) {
                    Intent intent = new Intent(CloudVideoDownloadActivity.this, PlayerVideoActivity.class)
                            .putExtra("CIDINFO", cid);
                    startActivity(intent);
                } else {
                    AppManager.getAppManager().finishAllOtherActivity(MyVideos.class);
                }
            }
        });
        this.findViewById(R.id.back_iv_indownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //准备需要下载文件的List
        performCloudVideoDownloadListFetcher();
        // The storage monitor runs independently of the fetch. It only updates the remaining-space
        // label.
        performDeviceStorageMonitorAction();
    }

    @Override
    public void connectServer() {
        // Restarts every task OkDownload knows about, not only the tasks of the items listed here.
        OkDownload.getInstance().startAll();

    }

    @Override
    public void disconnectServer() {
        // For each item that is loading (status 2), every fragment task still loading or waiting
        // is paused and its stored status is rewritten as ERROR. The next summary in
        // initVideoDownLoadItem then finds no loading or waiting fragment, so the item turns
        // failed (4) and can be retried by the user. Items in other states only get a rebind, and
        // only when they are already failed.
        for (int i = 0; i < mDownloadItems.size(); i++) {
            VideoDownloadItem item = mDownloadItems.get(i);
            if (item.downloadStatus == 2) {
                for (String key : item.videoFragments) {
                    Progress progress = DownloaderWrapper.getProgress(item.cid, key);
                    if (progress != null && (progress.status == Progress.LOADING || progress.status == Progress.WAITING)) {
                        OkDownload.getInstance().getTask(progress.tag).pause();
                        progress.status = Progress.ERROR;
                        ContentValues values = Progress.buildUpdateContentValues(progress);
                        // Writes the changed status back to OkGo's download database under the
                        // task's tag, so the ERROR survives a reload of the progress records.
                        DownloadManager.getInstance().update(values, progress.tag);
                    }
                }
                mCloudVideoDownloadAdapter.notifyItemChanged(i);
            } else if (item.downloadStatus == 4) {
                mCloudVideoDownloadAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Streams, including the storage monitor and merge work, keep running while the screen
        // is stopped and are disposed in onDestroy. The polling thread is a plain Runnable and
        // keeps running.
    }

    /**
     * The button is enabled only while at least one item is checked, as
     * mOnItemCheckChangedListener ensures, and it starts disabled on entering edit mode.
     */
    void onCloudVideoDeleteClicked() {
        SLog.d("CloudVideoDownloadActivity:onCloudVideoDeleteClicked");
        MtaManager.trackCustomEvent(this, "Cloudstorage_DownloadList", "DownloadList_DeleteVideo");
        for (VideoDownloadItem item : mCloudVideoDownloadAdapter.getCheckedItems()) {
            deleteVideoItem(item);
        }
        ToastUtil.showToast(CloudVideoDownloadActivity.this, getString(R.string.DELETED_SUC));
        // The empty view is refreshed only once the last item is gone. While items remain, the
        // list rows were already removed one by one.
        if (mDownloadItems.size() == 0) {
            refreshViewState();
        }
    }

    void onCloudVideoSelectAllClicked() {
        SLog.d("CloudVideoDownloadActivity:onCloudVideoSelectAllClicked");
        // The label doubles as the state. While it reads "select all", pressing checks everything
        // and switches the label to "select none". Otherwise every item is unchecked and the label
        // goes back to "select all".
        boolean selectAll = TextUtils.equals(cloudVideoSelectAll.getText(), selectAllText);
        mCloudVideoDownloadAdapter.select(selectAll);
        cloudVideoSelectAll.setText(selectAll ? selectNoneText : selectAllText);
    }

    void onDeleteClicked() {
        SLog.d("CloudVideoDownloadActivity:onDeleteClicked");
        // Toggles edit mode by the button's text. DELETE becomes CANCEL, the switcher shows child
        // 1 and the adapter enters mode 1. CANCEL reverses the label, the panel and the mode.
        CharSequence text = delete.getText();
        if (TextUtils.equals(text, deleteText)) {
            delete.setText(cancelText);
            cloudVideoDelete.setEnabled(false);
            // Child 0 is the panel that the storage monitor waits for, so the free-space label is
            // not refreshed while in edit mode.
            videoBottomPanel.setDisplayedChild(1);
            mCloudVideoDownloadAdapter.setViewDisplayMode(1);
        } else if (TextUtils.equals(cancelText, text)) {
            delete.setText(deleteText);
            videoBottomPanel.setDisplayedChild(0);
            mCloudVideoDownloadAdapter.setViewDisplayMode(0);
        }
    }

    /**
     * Keeps the select-all label and the delete button in step with the check counts, and treats a
     * null checked list as 0. For example, with 3 items all checked and the label still "select
     * all", the label becomes "select none". Unchecking one then gives 3 against 2, and because
     * the label is not "select all" it switches back.
     */
    private CloudVideoDownloadAdapter.OnItemCheckChangeListener mOnItemCheckChangedListener = (position, checked) -> {
        SLog.d("CloudVideoDownloadActivity:onItemCheckChanged,position:" + position + ",checked:" + checked);
        List<VideoDownloadItem> checkedItems = mCloudVideoDownloadAdapter.getCheckedItems();
        int totalItemsCount = mCloudVideoDownloadAdapter.getItemCount();
        int checkedItemsCount = checkedItems == null ? 0 : checkedItems.size();
        CharSequence selectText = cloudVideoSelectAll.getText();
        boolean changeSelectAllText = totalItemsCount != checkedItemsCount && !TextUtils.equals(selectText, selectAllText);
        boolean changeSelectNoneText = totalItemsCount == checkedItemsCount && TextUtils.equals(selectText, selectAllText);
        boolean enableDelete = checkedItemsCount > 0;
        if (changeSelectAllText) {
            cloudVideoSelectAll.setText(selectAllText);
        } else if (changeSelectNoneText) {
            cloudVideoSelectAll.setText(selectNoneText);
        }
        if (enableDelete != cloudVideoDelete.isEnabled()) {
            cloudVideoDelete.setEnabled(enableDelete);
        }
    };

    private CloudVideoDownloadAdapter.OnItemClickedListener mOnItemClickedListener = new CloudVideoDownloadAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(int position, View itemView, VideoDownloadItem downloadItem) {
            SLog.d("CloudVideoDownloadActivity:onItemClicked,position:" + position + ",downloadItem:" + downloadItem);
            // Only merged items (status 7) can be played. The merged file is also checked on disk
            // before the player opens with the item, from and cid. Any other status, or a missing
            // file, only shows a toast.
            if (downloadItem.downloadStatus == 7) {
                //此时已下载完成
                if (DownloaderWrapper.checkIsVideoFileExist(downloadItem)) {
                    //文件已下载完成
                    Intent intent = new Intent(CloudVideoDownloadActivity.this, CloudVideoPlayerActivity.class);
                    intent.putExtra("download_item", downloadItem);
                    intent.putExtra("from", from);
                    intent.putExtra("cid", cid);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(R.string.VIDEO_No);
                }
            } else {
                SLog.e("无法合成和播放该视频,当前视频还未下载完成");
                //未下载完成
                ToastUtils.showToast(R.string.VIDEO_No);
            }
        }

        @Override
        public void onItemRestoreDown(int position, VideoDownloadItem downloadItem) {
            SLog.d("需要重新下载失败的文件");
            // The network is checked first and then free space. Only if both pass is a retry
            // attempted.
            if (!NetUtil.isNetworkAvailable(CloudVideoDownloadActivity.this)) {
                ToastUtil.showToast(CloudVideoDownloadActivity.this, CloudVideoDownloadActivity.this.getString(R.string.OFFLINE_ERR_1));
                return;
            }
            if (judgeSdcardFree()) {
                performCloudVideoCheckerAndReDownload(position, downloadItem);
            }
        }

        @Override
        public void onLongClickDelete(int position, VideoDownloadItem downloadItem) {
            MtaManager.trackCustomEvent(CloudVideoDownloadActivity.this, "Cloudstorage_DownloadList", "DownloadList_DeleteVideo");
            // Deletes one item the same way the bulk delete does, without entering edit mode.
            deleteVideoItem(downloadItem);
            ToastUtil.showToast(CloudVideoDownloadActivity.this, getString(R.string.DELETED_SUC));
            if (mDownloadItems.size() == 0) {
                refreshViewState();
            }
        }
    };

    private void deleteVideoItem(VideoDownloadItem item) {
        // Items no longer in the list are ignored, so a second delete of the same item does
        // nothing. Removing the task, record and folder runs on the thread pool, while the row
        // disappears at once.
        if (mDownloadItems.contains(item)) {
            //删除  任务 + 数据库 + 文件夹
            ThreadPoolUtils.execute(() -> {
                DownloaderWrapper.deleteDownloadItem(item);
            });
            int index;
            // The index is looked up and removed under the same lock the polling thread copies
            // under, and notifyItemRemoved then uses that index.
            synchronized (mDownloadItems) {
                index = mDownloadItems.indexOf(item);
                mDownloadItems.remove(index);
            }
            mCloudVideoDownloadAdapter.notifyItemRemoved(index);
        }
    }

    private boolean judgeSdcardFree() {
        // The threshold is 1024 bytes of usable space on primary external storage. Below it, a
        // dialog with a single button is shown and the retry is refused.
        if (Environment.getExternalStorageDirectory().getUsableSpace() < 1024) {
            NotifyDialog dialog = new NotifyDialog(this);
            dialog.hideNegButton();
            dialog.setButtonText(R.string.OK, R.string.CANCEL);
            dialog.show(R.string.isStorageLow, null, null);
            return false;
        }
        return true;
    }

    /**
     * If no error fragments are recorded, the item's fragments are checked again from the cache
     * first. If there are still none, the item is marked 5 so the next poll asks for a merge.
     * Otherwise, provided cloud credentials are present, the item turns waiting (1). A playlist
     * covering the failed timestamps is then fetched, the matching fragments are queued, and the
     * item turns loading (2).
     */
    private void performCloudVideoCheckerAndReDownload(int position, VideoDownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        if (downloadItem.errorFragments.size() == 0) {
            //check file size and progress
            DownloaderWrapper.loadVideoCacheAndCheckFile(downloadItem);
        }
        if (downloadItem.errorFragments.size() == 0) {
            //无需重下载,可以直接合成该视频
            downloadItem.downloadStatus = 5;
            mCloudVideoDownloadAdapter.notifyItemChanged(position);
            return;
        }
        if (oss == null || oss.cloudInfo == null || oss.cloudToken == null) {
            return;
        }
        downloadItem.downloadStatus = 1;
        mCloudVideoDownloadAdapter.notifyItemChanged(position);
        //计算所需要下载的视频的时间戳区域
        Collections.sort(downloadItem.errorFragments, mVideoFragmentsComparator);
        String firstFragmentArea = downloadItem.errorFragments.get(0);
        String lastFragmentArea = downloadItem.errorFragments.get(downloadItem.errorFragments.size() - 1);
        // Keys are numeric strings that match CloudVideo.begin. Each end is divided by 1000 with
        // integer division and widened by 5. For example, first "12345" and last "70000" give
        // begin 7 and end 75.
        Long begin = Long.valueOf(firstFragmentArea) / 1000 - 5;
        long end = Long.valueOf(lastFragmentArea) / 1000 + 5;
        // The playlist request yields a URL string, which is then downloaded as the playlist body.
        Disposable reDownloadSubscription = CloudAPI.getInstance()
                .getPlayListByDate(downloadItem.cid, oss.cloudInfo.account, oss.cloudToken.token, begin, end, 1)
                .flatMap(s -> {
                    int index = s.lastIndexOf("/");
                    if (index != -1) {
                        httpPrefix = s.substring(0, index + 1);
                        SLog.i("http url prefix:   " + httpPrefix);
                    }
                    SLog.i("download m3u8 form url: " + s);
                    return CloudAPI.getInstance().downByUrl(s);
                })
                .map(responseBody -> {
                    if (responseBody == null) {
                        return null;
                    }
                    InputStream inputStream = responseBody.byteStream();
                    // The whole playlist body is read into one string before it is parsed.
                    byte[] buffer = new byte[4096];
                    StringBuilder stringBuilder = new StringBuilder();
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        stringBuilder.append(new String(buffer, 0, length));
                    }
                    IoUtils.closeSilently(inputStream);
                    ArrayList<CloudVideo> cloudVideoList = ResolveM3u8Utils.parseM3U8String(stringBuilder.toString());
                    // An empty or unparsable playlist gives false, which leaves the item waiting.
                    if (cloudVideoList == null || cloudVideoList.size() == 0) {
                        return false;
                    }
                    // The map is keyed by begin as a string, so each error key can be looked up
                    // directly. Duplicate begins keep the last entry.
                    Map<String, CloudVideo> cloudVideoMap = new HashMap<>(16);
                    for (CloudVideo video : cloudVideoList) {
                        cloudVideoMap.put(String.valueOf(video.begin), video);
                    }
                    // The list is reused to hold only the videos that will be downloaded again.
                    cloudVideoList.clear();
                    //根据errorFragments里的时间戳从新去选择需要重新下载的云视频
                    Log.e("RESUME:", "httpPrefix" + httpPrefix);
                    List<String> errorFragmentTemp = new ArrayList<>();
                    // Each error fragment found in the playlist is queued and dropped from
                    // errorFragments, while the rest stay for a later retry. For example, errors
                    // {a, b, c} with a and c in the playlist download a and c and leave {b}.
                    for (String key : downloadItem.errorFragments) {
                        CloudVideo video = cloudVideoMap.get(key);
                        Log.d("RESUME:", "Resume Error Fragment" + key + " success:" + video);
                        if (video != null) {
                            errorFragmentTemp.add(key);
                            cloudVideoList.add(video);
                        }
                    }
                    downloadItem.errorFragments.removeAll(errorFragmentTemp);
                    if (cloudVideoList.size() > 0) {
                        // Starts fragment downloads relative to httpPrefix. Returning true lets
                        // the main-thread step mark the item as loading.
                        DownloaderWrapper.startDownload(downloadItem.cid, httpPrefix, cloudVideoList);
                        return true;
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isRefresh -> {
                    // On false the item stays at 1, and the polling thread then re-summarises it
                    // from its fragment progress.
                    if (isRefresh) {
                        downloadItem.downloadStatus = 2;
                        mCloudVideoDownloadAdapter.notifyItemChanged(position);
                    }
                }, throwable -> {
                    SLog.e(throwable.getMessage());
                });
        // Added so that onDestroy cancels a retry still in flight.
        compositeSubscription.add(reDownloadSubscription);
    }

    private void performCloudVideoDownloadListFetcher() {
        ProgressDialogUtil dialog = new ProgressDialogUtil(this);
        // A fetch still running is cancelled before it is replaced.
        if (cloudDownloadListFetcherSubscription != null
                && !cloudDownloadListFetcherSubscription.isDisposed()) {
            cloudDownloadListFetcherSubscription.dispose();
        }
        // On the io scheduler the shared list's contents are replaced, every OkDownload task is
        // restarted, and the shared list itself is emitted rather than a copy.
        cloudDownloadListFetcherSubscription = Flowable.create((FlowableEmitter<List<VideoDownloadItem>> flowableEmitter) -> {
            List<VideoDownloadItem> downloadItems = DownloaderWrapper.getDownloadItems();
            mDownloadItems.clear();
            mDownloadItems.addAll(downloadItems);
            OkDownload.getInstance().startAll();
            flowableEmitter.onNext(mDownloadItems);
            flowableEmitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(videoDownloadItems -> {
                    // On the main thread, an empty list shows the empty state and disposes the
                    // chain. Otherwise a progress dialog covers the summarising step.
                    if (videoDownloadItems.size() == 0) {
                        refreshViewState();
                        cloudDownloadListFetcherSubscription.dispose();
                    } else if (dialog != null) {
                        dialog.showDialog("");
                    }
                    return videoDownloadItems;
                })
                .observeOn(Schedulers.io())
                .map(videoDownloadItems -> {
                    Log.e("WHAT:", "CHANGED");

                    if (videoDownloadItems == null || videoDownloadItems.size() <= 0) {
                        return videoDownloadItems;
                    }
                    for (int i = 0; i < videoDownloadItems.size(); ++i) {
                        VideoDownloadItem item = videoDownloadItems.get(i);
                        MsgCidData cidData = JFGDevices.getInstance().getDeviceInfoByCid(item.cid);
                        if (cidData != null) {
                            item.deviceName = cidData.getFinalAlias();
                        } else {
                            item.deviceName = getString(R.string.Unknown_device_name);
                        }
                        if (item.videoFragments == null) {
                            continue;
                        }
                        Collections.sort(item.videoFragments, mVideoFragmentsComparator);
                        initVideoDownLoadItem(item);
                    }
                    return videoDownloadItems;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDownloadItems -> {
                    mCloudVideoDownloadAdapter.notifyDataSetChanged();
                    refreshViewState();
                    if (videoDownloadItems != null && (dialog.isShow())) {
                        dialog.dismissDialog();
                    }
                    new Thread(updateProcess).start();
                }, throwable -> {
                    SLog.e("-----------------");
                    SLog.e(throwable.getMessage());
                });
        compositeSubscription.add(cloudDownloadListFetcherSubscription);
    }

    /**
     * Called both from the fetch's io stage and from the polling thread, and synchronized on the
     * activity. The precedence is: any loading fragment gives 2, else any waiting fragment gives
     * 1, else any error or missing record gives 4, else any pause gives 3, else allFinish gives 5.
     * For example, fragments LOADING, ERROR and FINISH give 2. If no branch matches, the old
     * status stays.
     */
    private synchronized void initVideoDownLoadItem(VideoDownloadItem item) {
        Log.e("initdownitem", "start==>" + item.cid + item._id);
        //根据每个片段的Progress对downloadItem里的状态,大小,进度等信息进行归纳计算
        long size = 0;
        double currentSize = 0;
        long speed = 0;

        boolean hasError = false;
        boolean hasLoading = false;
        boolean hasWaiting = false;
        boolean hasPause = false;
        boolean allFinish = false;
        for (String k : item.videoFragments) {
            Progress progress = DownloaderWrapper.getProgress(item.cid, k);
            // A fragment with no progress record counts as an error. It adds nothing to size,
            // progress or speed.
            if (progress == null) {
                hasError = true;
                Log.e("WHAT:", "Progress is Not exist");
                continue;
            }
            // Negative sizes and speeds are clamped to 0 so that they cannot lower the totals.
            size += Math.max(0, progress.totalSize);
            // Adds the fraction currentSize/totalSize, which lies between 0 and 1, so three
            // fragments, two done and one at half, give currentSize 2.5 against maxProgress 3.
            // When totalSize is 0 the division gives NaN or infinity.
            currentSize += Math.max(0, (double) (progress.currentSize) / progress.totalSize);
            speed += Math.max(0, progress.speed);

            if (progress.status == Progress.ERROR) {
                hasError = true;
                allFinish = false;
            } else if (progress.status == Progress.WAITING) {
                hasWaiting = true;
                allFinish = false;
            } else if (progress.status == Progress.LOADING) {
                hasLoading = true;
                allFinish = false;
            } else if (progress.status == Progress.FINISH) {
                allFinish = true;
            } else if (progress.status == Progress.PAUSE) {
                allFinish = false;
                hasPause = true;
            } else {
                allFinish = false;
            }
        }
        if (hasLoading) {
            item.downloadStatus = 2;
        } else if (hasWaiting) {
            item.downloadStatus = 1;
        } else if (hasError) {
            MtaManager.trackCustomEvent(this, "Cloudstorage_DownloadList", "DownloadList_DownloadFailed");
            item.downloadStatus = 4;
        } else if (hasPause) {
            item.downloadStatus = 3;
        } else if (allFinish) {
            item.downloadStatus = 5;
        }
        // An existing merged file, or a recorded merge success, overrides any fragment state with
        // 7.
        if (FileUtils.isFileExist(DownloaderWrapper.getCloudVideoDownloadPath(item)) || item.isMergeSuccess) {
            item.downloadStatus = 7;
        }
        item.size = size;
        item.currentProgress = currentSize;
        // maxProgress is the fragment count, so currentProgress divided by maxProgress is the
        // overall fraction.
        item.maxProgress = item.videoFragments.size();
        item.loadSpeed = speed;
        Log.e("initdownitem", "size==>" + size + "   currentSize==>" + currentSize + "  progress==>" + item.maxProgress);
        Log.e("initdownitem", "end==>" + item.cid + item._id);
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     * Messages are dropped once it has been collected.
     */
    private static class DownloadHandler extends Handler {
        //弱引用
        private final WeakReference<CloudVideoDownloadActivity> instance;

        public DownloadHandler(CloudVideoDownloadActivity activity) {
            // The handler is created in a field initialiser, so it binds to the looper of the
            // thread constructing the activity, which is the main thread.
            instance = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CloudVideoDownloadActivity activity = instance.get();
            if (activity != null) {
                activity.handlerMsg(msg);
            }
        }
    }

    /**
     * Set in onDestroy to end the polling loop. The flag is checked once per pass, so one more
     * pass can start after it is set.
     */
    boolean killRunnable = false;
    private final DownloadHandler handler = new DownloadHandler(this);

    /**
     * Polls every 2 seconds. Items in state 5 request a merge (what 1). Waiting or loading items
     * are re-summarised here, off the main thread, then posted as what 2, with arg2 2 for an item
     * still loading and 1 for the others (waiting, or failed or done since the last poll).
     */
    private Runnable updateProcess = new Runnable() {
        @Override
        public void run() {
            while (!killRunnable) {
                List<VideoDownloadItem> items;
                synchronized (mDownloadItems) {
                    // Iterates over a copy, so deletions on the main thread cannot disturb the
                    // pass. The index is only a hint, because handlerMsg finds the position again
                    // by object.
                    items = new ArrayList<>(mDownloadItems);
                }
                for (int index = 0; index < items.size(); index++) {
                    VideoDownloadItem item = items.get(index);
                    // An item in state 5 asks for a merge on each pass until mergeFile moves it to
                    // 6.
                    if (item.downloadStatus == 5) {
                        //全部下完了,开始合成视频
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = index;
                        msg.obj = item;
                        handler.sendMessage(msg);

                    } else if (item.downloadStatus == 1 || item.downloadStatus == 2) {
                        //刷新列表
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = index;
                        msg.obj = item;
                        // arg2 is first taken from the old status and then set to 1 whenever the
                        // fresh summary is anything but loading. Only items still loading get the
                        // partial rebind.
                        msg.arg2 = item.downloadStatus == 1 ? 1 : 2;
                        initVideoDownLoadItem(item);
                        if (item.downloadStatus != 2) {
                            msg.arg2 = 1;
                        }

                        //主线程更新
                        handler.sendMessage(msg);
                        Log.e("downtask", "updata ==>" + index + " state?==>" + item.downloadStatus);
                    }
                }
                Log.e("downtask", "checkrunnable");

                try {
                    // The 2-second pause sets the refresh rate of every row that is in progress.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void handlerMsg(Message msg) {
        // The position is found again with indexOf, so stale snapshot indexes cannot update the
        // wrong row. Items deleted in the meantime give -1 and are ignored.
        int index = msg.obj instanceof VideoDownloadItem ? mDownloadItems.indexOf(msg.obj) : msg.arg1;
        if (index < 0) {
            return;
        }
        switch (msg.what) {
            case 1:
                mergeFile(index);
                break;
            case 2:
                // Loading items get a partial rebind, with a payload carrying only the progress
                // values. The others get a full rebind.
                if (msg.arg2 == 1) {
                    //可更新view
                    mCloudVideoDownloadAdapter.notifyItemChanged(index);

                } else {
                    // The bundle carries only the three progress values, under these keys, as the
                    // payload for a partial rebind.
                    Bundle bundle = new Bundle();
                    VideoDownloadItem item = mDownloadItems.get(index);
                    bundle.putDouble("currentProgress", item.currentProgress);
                    bundle.putDouble("maxProgress", item.maxProgress);
                    bundle.putLong("loadSpeed", item.loadSpeed);
                    mCloudVideoDownloadAdapter.notifyItemChanged(index, bundle);

                }
                break;
            case 3:
                // what 3 does a plain full rebind.
                mCloudVideoDownloadAdapter.notifyItemChanged(index);
                break;
        }
    }

    private void mergeFile(int position) {
        // The item is taken when the merge starts. Its result is applied at the item's current
        // position, and dropped if the item was deleted in the meantime.
        VideoDownloadItem mergeItem = mDownloadItems.get(position);
        // The first stage runs on the main thread and marks the item merging (6). On io, an
        // existing merged file counts as success. Otherwise the fragments are sorted and checked
        // again, and they are merged only when no error fragment remains, with result code 0
        // meaning success. Having no fragments, or any error fragment remaining, means failure.
        Disposable mergeFileSubscription = Flowable.just(mergeItem)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(item -> {
                    //合成视频中,需要把对应的Item状态改变
                    item.downloadStatus = 6;
                    // The position passed in is used here because the item was just taken from it
                    // on the same thread.
                    CloudVideoDownloadActivity.this.mCloudVideoDownloadAdapter.notifyItemChanged(position);
                    return item;
                })
                .observeOn(Schedulers.io())
                .map(item -> {
                    //开始合成视频
                    boolean isSuccess = DownloaderWrapper.checkIsVideoFileExist(item);
                    if (!isSuccess) {
                        if (item.videoFragments == null || item.videoFragments.size() == 0) {
                            return false;
                        }
                        Collections.sort(item.videoFragments, mVideoFragmentsComparator);
                        //check file size and progress
                        DownloaderWrapper.loadVideoCacheAndCheckFile(item);
                        if (item.errorFragments.size() == 0) {
                            String videoPath = DownloaderWrapper.getCloudVideoDownloadPath(item);
                            Log.e("Merge", "file:" + item.videoFragmentPaths.toString());
                            int result = DownloaderWrapper.mergeTs(item.videoFragmentPaths, videoPath);
                            // The merged file is announced to the system's media store, whether or
                            // not the merge succeeded.
                            Utils.sendVideoBroad2System(CloudVideoDownloadActivity.this, videoPath);
                            isSuccess = result == 0;
                            SLog.e("Merge Result success:" + isSuccess + ",result code is:" + result);
                        }
                    }
                    item.isMergeSuccess = isSuccess;
                    return isSuccess;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isOk -> {
                    VideoDownloadItem item = mergeItem;
                    int index = mDownloadItems.indexOf(item);
                    if (index < 0) {
                        return;
                    }
                    if (isOk) {
                        item.downloadStatus = 7;
                        item.isMergeSuccess = true;
                        // The merged state is stored in the item box when one is available, so a
                        // later reload sees isMergeSuccess.
                        if (DownloaderWrapper.getVideoDownloadItemBox() != null) {
                            DownloaderWrapper.getVideoDownloadItemBox().put(item);
                        }
                    } else {
                        // A failed merge deletes any output at the merge path, because
                        // initVideoDownLoadItem would otherwise treat an existing file as merged
                        // (7).
                        String path = DownloaderWrapper.getCloudVideoDownloadPath(item);
                        if (FileUtils.isFileExist(path)) {
                            FileUtils.deleteFile(path);
                        }
                        item.downloadStatus = 4;
                    }
                    CloudVideoDownloadActivity.this.mCloudVideoDownloadAdapter.notifyItemChanged(index);
                }, throwable -> {
                    SLog.e(throwable.getMessage());
                });
        compositeSubscription.add(mergeFileSubscription);
    }

    /**
     * Compares fragment keys as numbers, so "900" sorts before "1000", unlike string order.
     */
    private Comparator<String> mVideoFragmentsComparator = (o1, o2) -> (int) (Long.valueOf(o1) - Long.valueOf(o2));

    private void refreshViewState() {
        // Shows only the empty view when no items are left, and otherwise hides it and shows the
        // panel, divider and delete button.
        boolean isEmpty = mDownloadItems.size() == 0;
        cloudVideoEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        videoBottomPanel.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        view.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        delete.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void performDeviceStorageMonitorAction() {
        // Runs only while external storage is mounted.
        boolean sdAvailable = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
        if (!sdAvailable) return;
        // Ticks every second starting at once. Free space is computed only while the bottom panel
        // is visible and showing child 0. It is available blocks times block size, so 1000 blocks
        // of 4096 bytes give 4,096,000 bytes, formatted by Formatter.formatFileSize.
        Disposable deviceStorageMonitorSubscription = Flowable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .filter(aLong -> videoBottomPanel.getVisibility() == View.VISIBLE
                        && videoBottomPanel.getDisplayedChild() == 0)
                .map(aLong -> {
                    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long availableBlocksLong = statFs.getAvailableBlocks();
                    long blockSizeLong = statFs.getBlockSize();
                    long freeMemory = availableBlocksLong * blockSizeLong;
                    return Formatter.formatFileSize(CloudVideoDownloadActivity.this, freeMemory);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sRest -> {
                    // Records on each tick whether OkDownload holds any task at all.
                    mHasDownloadingTask = OkDownload.getInstance().getTaskMap().size() > 0;
                    cloudVideoStorageRemain.setText(String.format("%s %s", storageRemainText, sRest));
                }, throwable -> {
                    SLog.e(throwable.getMessage());
                });
        compositeSubscription.add(deviceStorageMonitorSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages first keeps merges and rebinds from starting after destruction.
        // The poll is then told to stop, and clear() disposes every stream while leaving the
        // container usable.
        handler.removeCallbacksAndMessages(null);
        killRunnable = true;
        compositeSubscription.clear();
    }
}
