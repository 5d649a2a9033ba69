/*
 * Presenter between the player screen and a data model picked from the launching intent. init
 * chooses the model by video type, shows a progress dialog, prepares the view and then hands the
 * intent to the model. Results come back through onUrlReady, which stores the playable URL and
 * tells the view to play it, or shows a message and closes the screen after 1.5 seconds.
 * moveFileTo later copies the file at that stored URL into the public DCIM folder on an RxJava io
 * thread and reports back on the main thread. onDestory cancels that copy if it is still running.
 */
package com.talririo.smartcall.activity.cloud;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.cloud.model.CloudVideoModel;
import com.talririo.smartcall.activity.cloud.model.WarnMessageModel;
import com.talririo.smartcall.utils.AlbumNotifyHelper;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.lordario.SLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CloudPlayerPrecent implements VideoPlayerContact.PlayerPresent {


    /**
     * Holds only the latest copy subscription; a second moveFileTo replaces it, so onDestory can
     * cancel only the most recent one.
     */
    private Disposable disposable;
    VideoPlayerContact.PlayerView playerView;
    VideoPlayerContact.PlayerModel playerModel;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * CLOUD_VIDEO (0) or WARN_MESSAGE (1) from the intent; a missing extra gives 0.
     */
    private int videoType;
    /**
     * Set only when onUrlReady receives status 0; moveFileTo reads it as a local file path.
     */
    private String videoUrl;
    /**
     * The presenter is built in the activity's onCreate, so this handler is tied to the main
     * looper and its posted runnables may touch views.
     */
    private Handler handler = new Handler();


    public CloudPlayerPrecent(VideoPlayerContact.PlayerView playerView) {
        this.playerView = playerView;
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        progressDialogUtil = new ProgressDialogUtil((FragmentActivity) playerView.getContext());
    }

    @Override
    public void init(Intent intent) {
        videoType = intent.getIntExtra(CloudVideoPlayerActivity.VIDEO_TYPE, 0);
        if (videoType == CloudVideoPlayerActivity.CLOUD_VIDEO) {
            playerModel = new CloudVideoModel(this);
        } else if (videoType == CloudVideoPlayerActivity.WARN_MESSAGE) {
            playerModel = new WarnMessageModel(this);
            //延迟3秒，隐藏控制栏，让用户去点击才会出现
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerView.toggleVerticalVideoBar();
                }
            }, 3000);
        }
        // The dialog stays up until onUrlReady dismisses it.
        progressDialogUtil.showDialog("");
        //初始化
        playerView.initVIew(videoType);
        //由模型处理 intent
        playerModel.process(intent);
    }

    @Override
    public void moveFileTo() {
        // Skips a second dialog when one is already showing.
        if(!progressDialogUtil.isShow()){
            progressDialogUtil.showDialog("");
        }
        disposable=Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext(videoUrl);
            }
        }).subscribeOn(Schedulers.io()).map(new Function<String, String>() {
            @Override
            public String apply(String path) throws Exception {
                File srcFile = new File(path);
                String externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                SLog.i("system DICM==>"+externalPath);
                // The copy keeps the source file name, so a file of that name already in DCIM is
                // truncated and overwritten by FileOutputStream.
                File dest = new File(externalPath,srcFile.getName());
                // If the source is missing, nothing is copied and an error is raised, so the
                // error consumer runs instead of the success toast.
                if (srcFile.exists()) {
                    FileInputStream inputStream = new FileInputStream(srcFile);
                    FileOutputStream fileOutputStream = new FileOutputStream(dest);
                    int len;
                    byte[] bytes = new byte[1024];
                    // read returns -1 at end of file. Otherwise it returns the count filled, for
                    // example 300 on a short last read, and only those len bytes are written, so
                    // stale buffer bytes never reach the copy.
                    while((len = inputStream.read(bytes))!=-1){
                        fileOutputStream.write(bytes,0,len);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                } else {
                    throw new FileNotFoundException(path);
                }
                // This absolute path is what the main-thread consumer scans and reports.
                return dest.getAbsolutePath();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                if(!TextUtils.isEmpty(path)){
                    AlbumNotifyHelper.scanFile(playerView.getContext(),path);
                }
                // The toast and the dismissal run even when the path is empty; only the scan
                // depends on it.
                ToastUtil.showToast(playerView.getContext(),playerView.getContext().getString(R.string.SAVED_PHOTOS));
                progressDialogUtil.dismissDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any failure, including the FileNotFoundException above, only closes the dialog
                // and logs; the user gets no toast.
                progressDialogUtil.dismissDialog();
                SLog.e("move to system DICM fails");
            }
        });
    }

    @Override
    public void onDestory() {
        // Disposing stops a pending result from reaching a destroyed screen's dialog and toast.
        if(disposable!=null&&!disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
    /**
     * video url ready
     *
     * @param status 0 成功, 1 无视频, -1 离线
     * @param getUrl 视频地址
     */
    @Override
    public void onUrlReady(final int status, final String getUrl) {
        // Posting moves the dialog and view work onto the main looper before anything touches the
        // UI.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialogUtil.dismissDialog();
                // Status 0 stores the URL and autoplays only for WARN_MESSAGE. Status 1 or -1
                // shows a toast and finishes after 1500 ms. Any other value only dismisses the
                // dialog.
                if (status == 0) {
                    videoUrl = getUrl;
                    playerView.palyUrl(getUrl,videoType==CloudVideoPlayerActivity.WARN_MESSAGE);
                }else if(status==1){
                    ToastUtil.showToast(getPlayerView().getContext(),getPlayerView().getString(R.string.VIDEO_No));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlayerView().finish();
                        }
                    },1500);
                }else if(status==-1){
                    ToastUtil.showFailToast(getPlayerView().getContext(),getPlayerView().getString(R.string.OFFLINE_ERR_1));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPlayerView().finish();
                        }
                    },1500);
                }
            }
        });
    }

    @Override
    public VideoPlayerContact.PlayerView getPlayerView() {
        return playerView;
    }
}
