/*
 * Records, plays, uploads and deletes a short custom alarm sound for the device named by the "cid"
 * extra. Holding the record button starts AudioUtil recording and a one-second Timer, and each
 * tick goes through handler to update the RecordingDialog. Sliding the finger up 40 px or more
 * marks the take as cancelled. On release, recording stops and the file is either thrown away or
 * shown as a playable item. The right button uploads the file at ClientConstants.LOCAL_AUDIO_PATH
 * and then writes its storage path to the device as DP 552, and delete writes the same DP with
 * type 0. With recordType 1, an existing recording is first downloaded to that same local path.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.engine.ClientConstants;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.utils.AudioUtil;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.widget.dialog.RecordingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 录音类
 * <p>
 * <pre>
 * 1.从开始录音到录音完成不超过5秒
 * 2.按住为开始录音
 * </pre>
 */
public class RecordAlarmActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "MainActivity";

    private static final int REQUEST_PERMISSIONS = 1000;

    /**
     * message.what value for a timer tick; handler matches on it.
     */
    private static final int RECORDING = 1;

    private ImageButton mStartRecordBtn;

    //已录制秒数
    static int count = 0;
    private String[] permissions;
    private AudioUtil mAudioUtil;
    private ExecutorService mExecutorService;
    /**
     * Set true only when an upload succeeds, and set back to false when an upload fails or the
     * recording is deleted.
     */
    private boolean uploadAlarmSuccess = false;
    /**
     * Set after a successful upload or a delete, and handed back to the caller on back.
     */
    private boolean shouldRefresh = false;

    public class RecordItem {
        int length;

        public RecordItem(int length) {
            super();
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }


    //录音图标
    RecordingDialog recordingDialog = null;
    //录音状态View
    private View recordLayout;

    private TimerTask task = null;
    /**
     * Where ACTION_DOWN touched; each ACTION_MOVE point is compared with it to detect an upward
     * slide.
     */
    private double downX = 0;
    private double downY = 0;

    /**
     * Only ACTION_MOVE assigns this, and ACTION_UP reads whatever the last move left in it.
     */
    private boolean recordCancel = false;

    private ViewFlipper mPlayFliper;
    /**
     * True while the flipper is in play mode; each tap on the flipper toggles it.
     */
    private boolean isPlayState = false;

    private ImageView mDeleteBtn;
    private ImageView mPlayAudioBtn;
    private TextView recordTime;
    private TextView recordLength;
    private RecordItem mRecordItem = null;
    private File mAudioFile;

    /**
     * Replaced in onCreate by the "cid" extra.
     */
    private String mCid = "250000000089";
    private SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
    /**
     * Remote object key of the form long/<account>/JFG/<cid>/<local file name>, built once in
     * onCreate.
     */
    private String uploadPath;
    /**
     * 1 means an existing recording is shown and downloaded; any other value, including the
     * default -1, starts with the empty view.
     */
    private int recordType;
    private TextView mEmptyRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_alarm_layout);
        requestPermissons();
        setTitle(R.string.sound_auth);
        setRightBtn(R.string.SECURE_ALARM_RECORD_UPLOAD_3_4_1, this);
        mCid = getIntent().getStringExtra("cid");
        recordType = getIntent().getIntExtra("recordType", -1);
        mStartRecordBtn = (ImageButton) findViewById(R.id.audio_play_image);
        mDeleteBtn = (ImageView) findViewById(R.id.delete);
        mPlayAudioBtn = (ImageView) findViewById(R.id.play);
        mPlayFliper = (ViewFlipper) findViewById(R.id.play_fliper);
        recordLength = (TextView) findViewById(R.id.record_length);
        recordTime = (TextView) findViewById(R.id.record_time);
        mEmptyRecord = (TextView) findViewById(R.id.empty_record);
        recordLayout = findViewById(R.id.record_layout);
        mStartRecordBtn.setOnTouchListener(this);

        // New recordings, downloads and playback all use this one local path.
        mAudioFile = new File(ClientConstants.LOCAL_AUDIO_PATH);
        // Example: account "a", cid "c" and a local file named "rec" give the key
        // "long/a/JFG/c/rec".
        uploadPath = String.format(Locale.getDefault(), "long/%s/JFG/%s/" + mAudioFile.getName(), PreferenceUtil.getLoginAccount(this), mCid);
        // Starts at 5, the recording limit in seconds, for display; ACTION_UP replaces it with the
        // seconds counted for the take.
        mRecordItem = new RecordItem(5);
        recordLength.setText(String.valueOf(mRecordItem.length));
        mExecutorService = Executors.newSingleThreadExecutor();
        mAudioUtil = AudioUtil.getInstance();

        recordingDialog = new RecordingDialog();
        initEvent();

        if (recordType == 1) {
            showRecordView(true);
            String audioPath = getIntent().getStringExtra("audioPath");
            // The audioPath extra is itself a format string that takes the account and then the
            // cid.
            String url = String.format(Locale.getDefault(), audioPath, PreferenceUtil.getLoginAccount(this), mCid);
            loadFile(url);
        } else {
            showRecordView(false);
        }
    }

    private void showRecordView(boolean isShow) {
        // The time shown is the current time, not the time the file was made.
        String date = formatter.format(System.currentTimeMillis());
        if (isShow) {
            recordTime.setText(date);
            recordLayout.setVisibility(View.VISIBLE);
            mPlayFliper.setDisplayedChild(0);
            mDeleteBtn.setVisibility(View.GONE);
            isPlayState = false;
            // Shows seconds with a trailing double quote, so 3 is shown as 3".
            recordLength.setText(String.valueOf(mRecordItem.length + "\""));
            mEmptyRecord.setVisibility(View.GONE);
        } else {
            recordLayout.setVisibility(View.GONE);
            mEmptyRecord.setVisibility(View.VISIBLE);
        }
    }

    private void requestPermissons() {
        permissions = new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO};
        if (ContextCompat.checkSelfPermission(RecordAlarmActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(RecordAlarmActivity.this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(RecordAlarmActivity.this, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
        }
        // Asks for all three permissions each time this runs, including from onTouch when the
        // check fails.
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    /**
     * All three permissions must be granted before recording can start; if any is missing, onTouch
     * asks again instead.
     */
    private boolean checkAudioPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    //定时器设置
    private void TimerSchedule() {
        // Ticks start at once and repeat every 1000 ms on the Timer's own thread, so all UI work
        // goes through handler.
        Timer timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Each tick posts count before changing it, so ticks send 0, 1, 2, 3, 4, 5; after
                // sending 5 the task cancels itself, about five seconds after the press.
                Message message = new Message();
                message.what = RECORDING;
                message.arg1 = count;
                handler.sendMessage(message);
                if (count == 5) {
                    cancel();
                } else {
                    count++;
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages run there
     * and may touch the dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == RECORDING) {
                int time = msg.arg1;
                if (recordingDialog != null) {
                    // Shows time plus one, so the first tick, sent with 0, reads 1".
                    recordingDialog.setTime(String.valueOf(time + 1) + "\"");
                }
                // The tick sent with 5 stops recording and closes the dialog, which caps a take at
                // five seconds even if the finger is still down.
                if (time == 5) {
                    mAudioUtil.stopRecord();
                    if (recordingDialog != null) {
                        recordingDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Type 1 announces an uploaded file and type 0 is sent on delete; the record is packed with
     * MessagePack and written to the device as DP 552.
     */
    public void sendCustomizedAlarm(int type, String url, int ossType) {
        DP.DPCustomizedRecord client = new DP.DPCustomizedRecord();
        client.ossType = ossType;
        client.type = type;
        client.url = url;
        DPManager.get().setSingleDP(mCid, 552L, MsgPackUtils.packNoThrow(client));
    }

    private void uploadFile() {
        // The result is handled on the main thread, and the device is told the object path only
        // after the upload succeeds.
        CloudAPI.putFileToRegionCloud(OssHelper.getOssType(), uploadPath, mAudioFile.getPath())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            sendCustomizedAlarm(1, uploadPath, OssHelper.getOssType());
            Toast.makeText(RecordAlarmActivity.this, getResources().getString(R.string.upload_succ), Toast.LENGTH_SHORT).show();
            uploadAlarmSuccess = true;
            shouldRefresh = true;
        }, e -> {
            uploadAlarmSuccess = false;
            // A timeout gets the same failure toast as any other error.
            if (e instanceof TimeoutException) {
            }
            Toast.makeText(RecordAlarmActivity.this, getResources().getString(R.string.RET_EUPLOADFILE), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        });
    }

    private void loadFile(String url) {
        // The url is signed for the current storage type before it is downloaded.
        String host = OssHelper.applySinger(OssHelper.getOssType(), url).toStringUrl();
        CloudAPI.getInstance().downByUrl(host).map(responseBody -> {
            InputStream inputStream = responseBody.byteStream();
            // Overwrites the local audio file with the response body; writeFile's boolean reports
            // whether the write worked.
            return FileUtils.writeFile(ClientConstants.LOCAL_AUDIO_PATH, inputStream);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            // When the write fails, the possibly partial file is removed; mAudioFile points at the
            // same path, so upload and playback then find no file.
            if (!b) {
                File f = new File(ClientConstants.LOCAL_AUDIO_PATH);
                if (f.exists()) {
                    f.delete();
                }
            }
        }, e -> {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Down_Fail), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Uploads only when a non-empty recording exists; otherwise the tap does nothing.
                if (mAudioFile.exists() && mAudioFile.length() > 0) {
                    //上传录音文件
                    Log.i(TAG, "mAudioFile length:" + mAudioFile.length());
                    uploadFile();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.println("downX: " + downX + " downY:" + downY);
        // The method returns true in every case, so every touch on the button is consumed.
        if (v.equals(mStartRecordBtn)) {

            // Without the permissions no recording starts, and the touch only triggers another
            // permission request.
            if (checkAudioPermission()) {
                // ACTION_MASK removes the pointer index bits so the action can be compared with
                // the plain constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        if (recordingDialog != null) {
                            recordingDialog.show(getSupportFragmentManager(), "recordingdialog");
                        }
                        // The timer starts together with recording, and both run until ACTION_UP
                        // or the tick sent with 5.
                        TimerSchedule();
                        mAudioUtil.startRecord();
                        mStartRecordBtn.setBackgroundResource(R.drawable.icon_sound_recording_pressed);
                        break;
                    //实时监测上滑手势判断是否取消录音
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        System.out.println("x: " + x + " y:" + y);

                        // Cancels only when the finger is at least 40 px above where it went down:
                        // with downY 300, y 250 gives 50 and marks cancel, while y 270 gives 30
                        // and keeps the take.
                        if (recordingDialog != null && (y - downY >= 0 || downY - y < 40)) {
                            //显示上滑取消界面
                            recordingDialog.showChildIndex(0);
                            recordCancel = false;
                        } else {
                            //显示手指释放取消发送
                            recordingDialog.showChildIndex(1);
                            recordCancel = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //录音结束
                        mAudioUtil.stopRecord();
                        if (recordCancel) {//结束录制，判定为取消录音
                            showRecordView(false);
                            mAudioFile.delete();
                        } else {//正常录制
                            showRecordView(true);
                        }
                        if (recordingDialog != null) {
                            recordingDialog.dismiss();
                        }
                        // Cancelling the task stops further tick messages after release.
                        if (task != null) {
                            task.cancel();
                        }
                        // count is the number of ticks that have fired: a release at about 2.5 s
                        // comes after ticks at 0, 1 and 2 s, so it gives 3; count never goes past
                        // 5.
                        mRecordItem.length = count;
                        recordLength.setText(String.valueOf(mRecordItem.length) + "\"");
                        mStartRecordBtn.setBackgroundResource(R.drawable.icon_sound_recording);
                        // Reset so the next press counts from zero; count is static, so all
                        // instances share it.
                        count = 0;
                        break;
                    default:
                        break;
                }
            } else {//检查权限失败
                requestPermissons();
            }
        }
        return true;
    }

    private void initEvent() {
        mPlayFliper.setOnClickListener(v -> {
            // A tap while playing pauses playback and returns the flipper to its idle child.
            if (isPlayState) {
                isPlayState = false;
                mPlayFliper.setDisplayedChild(0);
                mAudioUtil.pause();
            } else {
                isPlayState = true;
                // Playback runs on the single-thread executor, and its callbacks arrive off the UI
                // thread, so each view change goes through runOnUiThread.
                if (mAudioFile != null)
                    mExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            mAudioUtil.playAudio(mAudioFile, new AudioUtil.AudioCallback() {
                                @Override
                                public void playComplete() {
                                    runOnUiThread(() -> mPlayFliper.setDisplayedChild(0));
                                }

                                @Override
                                public void startPlay() {
                                    runOnUiThread(() -> mPlayFliper.setDisplayedChild(1));
                                }
                            });
                        }
                    });
            }
        });

        recordLayout.setOnLongClickListener(v -> {
            mDeleteBtn.setVisibility(View.VISIBLE);
            // Returns false, so the long press is not reported as consumed.
            return false;
        });

        mDeleteBtn.setOnClickListener(v -> {
            showRecordView(false);
            // Deletes the local file and sends type 0 with the same path, so the device drops its
            // custom record.
            mAudioFile.delete();
            Log.i(TAG, "ossType:" + OssHelper.getOssType());
            sendCustomizedAlarm(0, uploadPath, OssHelper.getOssType());
            shouldRefresh = true;
            if (uploadAlarmSuccess)
                uploadAlarmSuccess = false;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁时删除本地录音文件
        if (mAudioFile.exists()) {
            // The local recording exists only while this screen is open; the AudioUtil reference
            // is cleared only when a file was found.
            mAudioFile.delete();
            if (mAudioUtil != null) {
                mAudioUtil = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // Tells the caller whether DP 552 on the device was written, that is after a successful
        // upload or a delete.
        result.putExtra("shouldRefresh", shouldRefresh);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
