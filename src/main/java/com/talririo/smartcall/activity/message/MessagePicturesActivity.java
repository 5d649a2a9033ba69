/*
 * Pager of a device's message pictures. It starts on the position MessageProvider gives for the
 * message with the given time, plus the sub index, clamped into the pager's range. Each page
 * change looks up that position's message to set the title from its time in seconds. Download
 * offers the picture, and the video only when cloud storage is open. The picture is fetched
 * through Glide and saved on a pool thread; the save result returns through mHandler, which toasts
 * and tells the system about the new file.
 */
package com.talririo.smartcall.activity.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.adapter.PicDetailPagerAdapter;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.talririo.smartcall.worker.SaveShotPhotoRunnable;
import com.lordario.SLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full-screen, zoomable pictures of a device's messages (the pictures MessageProvider holds for the
 * cid), opened on the first picture of the message with time "time" (seconds) plus "sub_index".
 * Swiping moves through the other pictures; the title is the shown picture's time. Download saves
 * the shown picture, or (with cloud storage, "isCloudOpen") downloads the cloud video around it.
 */
public class MessagePicturesActivity extends FragmentActivity {

    private String cid;
    private boolean isCloudOpen;
    private ViewPager viewPager;
    private TextView tvTitle;
    /**
     * Both formats use the default locale; titleFormat is for the title and fileFormat for saved
     * file names.
     */
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /** Receives SaveShotPhotoRunnable's result on the main thread and has the gallery scan it. */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is assumed to be the SaveShotPhoto that SaveShotPhotoRunnable posts; t.mPath
            // is the file it wrote.
            SaveShotPhotoRunnable.SaveShotPhoto t = (SaveShotPhotoRunnable.SaveShotPhoto) msg.obj;
            ToastUtil.showSuccessToast(MessagePicturesActivity.this, getString(R.string.SAVED_PHOTOS));
            Utils.sendBroad2System(MessagePicturesActivity.this, t.mPath);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pictures);
        cid = getIntent().getStringExtra("cid");
        isCloudOpen = getIntent().getBooleanExtra("isCloudOpen", false);
        long time = getIntent().getLongExtra("time", 0);
        int subIndex = getIntent().getIntExtra("sub_index", 0);
        boolean to2Image = getIntent().getBooleanExtra("to2Image", false);

        tvTitle = findViewById(R.id.title);
        viewPager = findViewById(R.id.vp_message_pictures);
        // The adapter builds its pages from the cid, and to2Image is passed through to it
        // unchanged.
        viewPager.setAdapter(new PicDetailPagerAdapter(cid, to2Image));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        MessageProvider.MessageStruct struct = MessageProvider.getInstance().getMessageStructByContentTime(cid, time);
        // Example: a message at position 10 with sub_index 2 gives 12; with 8 pages it is clamped
        // to 7. An unknown time starts at 0, and an empty adapter gives -1, which clamps back to
        // 0.
        int start = struct == null ? 0 : struct.position + subIndex;
        start = Math.max(0, Math.min(start, viewPager.getAdapter().getCount() - 1));
        viewPager.setCurrentItem(start, false);
        // Set directly because setting the first item does not fire onPageSelected.
        updateTitle(start);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.download).setOnClickListener(v -> showDownloadDialog());
    }

    /**
     * The shown page's message, looked up by pager index; it is null when no message matches.
     */
    private MessageProvider.MessageStruct currentStruct() {
        return MessageProvider.getInstance().getMessageStructByContentIndex(cid, viewPager.getCurrentItem());
    }

    private void updateTitle(int position) {
        MessageProvider.MessageStruct struct = MessageProvider.getInstance().getMessageStructByContentIndex(cid, position);
        // Times are in seconds, so they are multiplied by 1000 for Date; a missing message clears
        // the title.
        tvTitle.setText(struct == null ? "" : titleFormat.format(new Date(struct.time * 1000L)));
    }

    private void showDownloadDialog() {
        MessageProvider.MessageStruct struct = currentStruct();
        // Without a message on the shown page no dialog opens.
        if (struct == null) return;
        DownloadMsgDialog dialog = new DownloadMsgDialog(this, isCloudOpen);
        dialog.setCallback(new DownloadMsgDialog.Callback() {
            @Override
            public void downloadPic() {
                dialog.dismiss();
                // The name is the save time, to the second, followed by the message's index, in
                // the photos folder.
                String path = PathGetter.getJiaFeiGouPhotos() + fileFormat.format(new Date()) + struct.index + ".png";
                // The picture is fetched (from Glide's cache or the network) off the main thread.
                ThreadPoolUtils.execute(() -> {
                    try {
                        Bitmap bitmap = Glide.with(getApplicationContext()).asBitmap().load(struct.glideUrl).submit().get();
                        // run() executes on this pool thread; the success result reaches the UI
                        // only through mHandler.
                        new SaveShotPhotoRunnable(bitmap, path, mHandler, 0xFF).run();
                    } catch (Exception e) {
                        // A failed fetch or save is only logged; the user sees no toast.
                        SLog.e("save message picture failed: " + e.getMessage());
                    }
                });
            }

            @Override
            public void downloadVideo() {
                dialog.dismiss();
                // Downloads the cloud video at the shown message's time, in seconds.
                CloudDownloadutils.getInstance().downloadVideo(MessagePicturesActivity.this, cid, struct.time);
            }
        });
        dialog.show();
    }
}
