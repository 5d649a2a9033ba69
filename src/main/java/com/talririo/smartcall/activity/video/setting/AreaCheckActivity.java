/*
 * Lets the user pick a motion-detection area over a picture of a device's view, and saves that
 * area to the device as data point 519. Startup first shows a locally stored picture. It then
 * forwards request 521 to the device, loads the picture URL from the reply, and only after that
 * queries the saved area and lays the crop box over the picture. A Handler runs three timeouts: -1
 * when no picture arrives, -3 when the area query is slow, and -2 when a save gets no answer. The
 * area travels as a RectF whose edges are 0..1 fractions of the picture; initArea turns them into
 * pixel margins and over() reads them back from the CropLayout.
 */
package com.talririo.smartcall.activity.video.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.JFGDevices;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.dp.DetectionArea;
import com.talririo.smartcall.entity.msg.dp.RectF;
import com.talririo.smartcall.utils.BitmapUtil;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.MtaManager;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.crop.CropLayout;
import com.talririo.smartcall.widget.crop.EffectLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lordario.SLog;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import org.msgpack.annotation.Index;

/**
 * 设置检测区域
 */

public class AreaCheckActivity extends RootActivity {

    ProgressBar loadding;
    RelativeLayout rlAdd;
    TextView tvOver;
    ImageView backPic;

    CropLayout cropLayout;//可裁剪的容器
    EffectLayout effectLayout;//跟随cropLayout一起变化的布局
    ImageView ivDefault;
    TextView tips;
    /**
     * Device record found by the CIDINFO extra; its cid keys the data point requests, the
     * first-load preference and the live picture path.
     */
    MsgCidData dev;

    /**
     * Carries the three timeout codes handled in initHandler; onDestroy clears it so none of them
     * fires after the screen is gone.
     */
    Handler handler;
    Context ctx;

    //屏幕的宽高
    double screenW;
    double screenH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_area);

        backPic = (ImageView) findViewById(R.id.iv_pic);
        tvOver = (TextView) findViewById(R.id.tv_over);
        rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
        cropLayout = (CropLayout) findViewById(R.id.cL_contain);
        loadding = (ProgressBar) findViewById(R.id.load_progress);
        effectLayout = (EffectLayout) findViewById(R.id.effect_view);
        ivDefault = (ImageView) findViewById(R.id.ib_default);
        tips = (TextView) findViewById(R.id.tv_tips);

        findViewById(R.id.ico_back).setOnClickListener(view -> back());
        findViewById(R.id.tv_over).setOnClickListener(view -> over());
        findViewById(R.id.ib_default).setOnClickListener(view -> changeToDefult());
        findViewById(R.id.tv_add_area).setOnClickListener(view -> addArea());

        // Each of these views passes ACTION_DOWN to touchView, so the first touch anywhere hides
        // the one-time tip.
        findViewById(R.id.set_area_root_layout).setOnTouchListener(this::touchView);
        findViewById(R.id.tv_over).setOnTouchListener(this::touchView);
        findViewById(R.id.tv_tips).setOnTouchListener(this::touchView);
        findViewById(R.id.ib_default).setOnTouchListener(this::touchView);
        findViewById(R.id.ico_back).setOnTouchListener(this::touchView);
        findViewById(R.id.effect_view).setOnTouchListener(this::touchView);
        findViewById(R.id.cL_contain).setOnTouchListener(this::touchView);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String cidInfo = getIntent().getStringExtra("CIDINFO");
        // Every later step reads dev.cid or dev.os from this record.
        dev = JFGDevices.getInstance().getDeviceInfoByCid(cidInfo);

        MtaManager.trackCustomEvent(this, "regionAlarmSetting", "osType",dev.os+"");

        screenW = DensityUtil.getScreenWidth(this);
        screenH = DensityUtil.getScreenHeight(this);
        // Starts as an empty rect; initArea or over() later replaces it with the area to show or
        // send.
        rect = new RectF();
        ctx = this;
        // The handler must exist before loadLivePic, which posts the -1 timeout at once.
        initHandler();
        loadding.setVisibility(View.VISIBLE);
        loadLivePic();
    }

    public void back() {
        onBackPressed();
    }

    /**
     * Returns false so the touched view still handles the event as usual; the tip flag is cleared
     * the first time the tip is seen and touched.
     */
    public boolean touchView(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (tips.getVisibility() == View.VISIBLE) {
                PreferenceUtil.setKeyFirstAreaTips(ctx, false);
                tips.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops pending -1, -2 and -3 messages, including the -2 still queued after a successful
        // save, so none of them runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // -3: the area query gave no reply within 5 s, so the area passed in the
                    // "area" extra is used; an absent extra gives null, which shows the add-area
                    // prompt.
                    case -3:
                        DetectionArea area = getIntent()
                                .getParcelableExtra("area");
                        initArea(area, backPic.getWidth(), backPic.getHeight());
                        break;
                    // -1: no usable live picture arrived, and the save button is enabled anyway.
                    // While this device's first-load flag is still true (no network picture ever
                    // loaded), the user can only leave. Otherwise the stored picture stays and the
                    // saved area is queried.
                    case -1:
                        loadding.setVisibility(View.GONE);
                        tvOver.setEnabled(true);
                        tvOver.setAlpha(1f);
                        if (PreferenceUtil.getFirstLoadLiveAreaPic(ctx, dev.cid)) {
                            final NotifyDialog dialog = new NotifyDialog(ctx);
                            dialog.hideNegButton();
                            dialog.setButtonText(R.string.WELL_OK, R.string.WELL_OK);
                            dialog.show(getString(R.string.DETECTION_AREA_FAILED_LOAD_RETRY),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            dialog.dismiss();
                                            onBackPressed();
                                        }

                                    }, null);

                        } else {
                            ToastUtil.showFailToast(ctx,
                                    getString(R.string.DETECTION_AREA_FAILED_LOAD));
                            loadArea();
                        }
                        break;
                    // -2: the save got no reply within 30 s; it acts only while the wait dialog is
                    // still showing.
                    case -2:
                        if (mProgressDialog.isShow()) {
                            mProgressDialog.dismissDialog();
                            ToastUtil.showToast(ctx,
                                    getString(R.string.SETTINGS_FAILED));
                        }
                }
                return false;
            }
        });

    }

    /**
     * Area to send, as 0..1 fractions of the picture; over() overwrites it just before sending.
     */
    RectF rect;

    /**
     * 保存检测区域到服务器
     */
    public void over() {
        showWaitView();

        // With the add prompt visible no box is drawn, so the whole frame 0,0,1,1 is sent. The
        // else-if both stores the CropLayout's area in rect and tests it; an illegal area falls
        // back to the same full frame.
        if (rlAdd.getVisibility() == View.VISIBLE) {
            rect.set(0, 0, 1, 1);
        } else if (!(rect = cropLayout.getMotionArea()).legal()) {
            SLog.i("不合法的区域!!!");
            rect.set(0, 0, 1, 1);
        }
        sendFinalArea();
    }


    private void sendFinalArea() {
        MtaManager.trackCustomEvent(this, "regionAlarmSetSuccess", "osType",dev.os+"");

        // Scheduled before sending. If packing throws below, nothing is sent, and this timeout
        // still closes the wait dialog after 30 s.
        handler.sendEmptyMessageDelayed(-2, 30000);
        // The area goes out as data point 519, msgpack-encoded, with the flag true and this single
        // rect.
        DetectionArea parcel = new DetectionArea(true, rect);
        SLog.i("send final area: " + parcel.toString());
        try {
            addDisposable(DPManager.get().getTargetObservable(
                    DPManager.get().setSingleDP(dev.cid, 519L, MsgPackUtils.pack(parcel)))
                    .subscribe(new Consumer<DP.MHeader>() {
                @Override
                public void accept(DP.MHeader mHeader) throws Exception {
                    if (mProgressDialog.isShow())
                        mProgressDialog.dismissDialog();

                    // Success hands RESULT_OK to the caller; a failed stream only logs, which
                    // leaves the -2 timeout to report the failure.
                    setResult(RESULT_OK);//返回码
                    finish();
                }
            }, throwable -> SLog.e(throwable.toString())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to whole-frame mode: hiding the crop box and showing the add prompt makes over()
     * send 0,0,1,1.
     */
    public void changeToDefult() {
        cropLayout.setVisibility(View.GONE);
        rlAdd.setVisibility(View.VISIBLE);
        ivDefault.setVisibility(View.GONE);
    }

    /**
     * Brings back the crop box at its last layout, and shows the tip once, clearing its flag right
     * away.
     */
    public void addArea() {
        cropLayout.setVisibility(View.VISIBLE);
        ivDefault.setVisibility(View.VISIBLE);
        rlAdd.setVisibility(View.GONE);
        if (PreferenceUtil.getKeyFirstAreaTips(this)) {
            tips.setVisibility(View.VISIBLE);
            PreferenceUtil.setKeyFirstAreaTips(ctx, false);
        }
    }

    /**
     * Posted to the UI thread so the dialog is shown correctly whatever thread calls this.
     */
    private void showWaitView() {
        if (mProgressDialog != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.showDialog("");
                }
            });
    }

    /**
     * Two-stage load: the picture stored at the live-picture path is shown at once, then a fresh
     * one is requested, whose URL arrives in a 522 entry of the forwarded reply.
     */
    private void loadLivePic() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .showImageOnFail(R.drawable.bg_loading)
                .showImageForEmptyUri(R.drawable.bg_loading).build();
        ImageLoader.getInstance().displayImage(
                "file://" + PathGetter.getLivePicPath(ctx, dev.cid), backPic, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        int w = loadedImage.getWidth();
                        int h = loadedImage.getHeight();

                        // Fits the picture inside the screen without distortion. For a 1080-wide,
                        // 1920-high screen and a 1280x720 picture, scaleW is 0.84375 and scaleH is
                        // 2.67, so sc is 0.84375 and the view becomes 1080x607, centered.
                        double scaleW = screenW / w;
                        double scaleH = screenH / h;
                        double sc = Math.min(scaleW, scaleH);
                        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (w * sc), (int) (h * sc));
                        rl.addRule(RelativeLayout.CENTER_IN_PARENT);

                        backPic.setLayoutParams(rl);
                        // The crop box gets the same size as the picture, so its fractions map
                        // onto the image.
                        cropLayout.setLayoutParams(rl);
                    }
                });
        // Timeout for the whole network stage. Any forwarded reply removes it, and a reply without
        // a usable URL re-sends it at once.
        handler.sendEmptyMessageDelayed(-1, 25000);


        DP.DPMsg msg;
        try {
            // Request 521 carries a msgpack true; if packing fails, an empty value is forwarded
            // instead.
            msg = new DP.DPMsg(521L, now(), MsgPackUtils.pack(true));
        } catch (IOException e) {
            e.printStackTrace();
            msg = new DP.DPMsg(521L, now(), new byte[0]);
        }

        addDisposable(DPManager.get().getTargetObservable(DPManager.get().forwordDPByGet(dev.cid, new DP.DPMsg[]{msg}))
                .subscribe(new Consumer<DP.MHeader>() {
            @Override
            public void accept(DP.MHeader mHeader) throws Exception {
                MsgpackMsg.MsgForwardDP forward = MsgPackUtils.unpack(mHeader.source, MsgpackMsg.MsgForwardDP.class);
                handler.removeMessages(-1);
                for (DP.DPMsg dpMsg : forward.list) {
                    if (dpMsg.id == 522L) {
                        A info = MsgPackUtils.unpack(dpMsg.value, A.class);
                        SLog.i(info.toString());
                        // A ret other than 0, or an empty url, counts as failure and takes the -1
                        // path immediately.
                        if (info.ret != 0 || TextUtils.isEmpty(info.url))

                            handler.sendEmptyMessage(-1);

                        else loadLivePicFromNet(info.url);
                    }
                }
            }
        }, throwable -> SLog.e(throwable.toString())));
    }

    private void loadLivePicFromNet(String url) {
        ImageLoader.getInstance().displayImage(url, backPic,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        // Caches the bitmap under the local picture path and clears the first-load
                        // flag, so a later -1 fallback keeps the user on this screen.
                        BitmapUtil.addBitmapToLruCache(PathGetter.getLivePicPath(ctx, dev.cid), (ImageView) view, null, loadedImage);
                        PreferenceUtil.setFirstLoadLiveAreaPic(ctx, dev.cid, false);

                        setFinalbackPic(loadedImage.getWidth(), loadedImage.getHeight());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        handler.sendEmptyMessage(-1);
                    }
                });
    }

    /**
     * Starts the area query, then applies the same fit-to-screen math as the local picture to the
     * network picture's size, and enables the save button.
     */
    private void setFinalbackPic(double width, double height) {
        loadArea();
        double scaleW = screenW / width;
        double scaleH = screenH / height;
        double sc = Math.min(scaleW, scaleH);
        SLog.i("最终缩放倍率: " + sc);
        int associate = (int) (width * sc);
        int associate1 = (int) (height * sc);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(associate, associate1);
        SLog.i("pic [" + associate + " * " + associate1 + "]");
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        backPic.setLayoutParams(rl);
        cropLayout.setLayoutParams(rl);

        tvOver.setEnabled(true);
        tvOver.setAlpha(1f);
        loadding.setVisibility(View.GONE);
    }

    private void loadArea() {
        // If no reply comes within 5 s, -3 uses the caller's area instead; a reply cancels that.
        handler.sendEmptyMessageDelayed(-3, 5000);
        addDisposable(DPManager.get().getTargetObservable(DPManager.get().querySingleDP(dev.cid, 519L, now()))
                .subscribe(new Consumer<DP.MHeader>() {

                    @Override
                    public void accept(DP.MHeader mHeader) throws Exception {

                        handler.removeMessages(-3);

                        DP.QueryDPRsp res = MsgPackUtils.unpack(mHeader.source, DP.QueryDPRsp.class);
                        // Each of these empty cases means no area is stored, so the add prompt is
                        // shown.
                        if (res.map.isEmpty()|| res.map.get(519)
                                .isEmpty()|| res.map.get(519)
                                .get(0) == null || res.map.get(519)
                                .get(0).value.length == 0) {
                            initArea(null, backPic.getWidth(), backPic.getHeight());
                        } else {
                            DetectionArea area = MsgPackUtils.unpack(res.map.get(519).get(0).value, DetectionArea.class);
                            SLog.i(area.toString());
                            initArea(area, backPic.getWidth(), backPic.getHeight());
                        }
                    }
                }, throwable -> SLog.e(throwable.toString())));
    }

    /**
     * targetW and targetH are the picture view's current size, so the fractions become pixels of
     * the picture as shown.
     */
    private void initArea(DetectionArea getArea, int targetW, int targetH) {

        if (getArea == null) {
            SLog.i(" area is null");
            rlAdd.setVisibility(View.VISIBLE);
            return;
        }
        cropLayout.setVisibility(View.VISIBLE);
        RectF f = getArea.list.get(0);
        SLog.i(f.toString());

        // Two passes clamp each edge into 0..1; for example, left -0.2 becomes 0 and right 1.3
        // becomes 1.
        f.set(Math.max(f.left, 0), Math.max(f.top, 0), Math.max(f.right, 0), Math.max(f.bottom, 0));
        f.set(Math.min(f.left, 1), Math.min(f.top, 1), Math.min(f.right, 1), Math.min(f.bottom, 1));
        // rect now holds the clamped area, the same object as the first entry of getArea's list.
        rect = f;
        SLog.i("兼容后: " + f.toString());
        // With a 1000x600 picture and edges 0.1, 0.2, 0.6, 0.7, the margins are l 100, t 120, r
        // 400, b 180 and the box is 500x300, so l + w + r equals the width.
        int l = (int) (f.left * targetW);
        int t = (int) (f.top * targetH);
        int r = (int) (targetW - f.right * targetW);
        int b = (int) (targetH - f.bottom * targetH);

        // When isEmpty() reports true, the margins are zeroed; the size below still comes from f.
        if (f.isEmpty()) {
            SLog.i(" 坐标不正确, l: " + l + ",t: " + t + ",r: " + r + ",b: " + b);
            l = t = r = b = 0;
        }

        SLog.i("f.width " + f.width() + " f.height " + f.height());
        int w = (int) (f.width() * targetW);
        int h = (int) (f.height() * targetH);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w, h);
        fl.setMargins(l, t, r, b);


        SLog.i("[" + w + "*" + h + "] setMargins(" + l + "," + t + "," + r + "," + b + ")");
        effectLayout.setLayoutParams(fl);
        // Showing the default button lets the user switch back to whole-frame mode.
        ivDefault.setVisibility(View.VISIBLE);
        if (PreferenceUtil.getKeyFirstAreaTips(this)) {
            tips.setVisibility(View.VISIBLE);
            PreferenceUtil.setKeyFirstAreaTips(ctx, false);
        }
    }


    /**
     * 实时画面图片信息
     */
    @org.msgpack.annotation.Message
    public static class A {
        @Index(0)
        public int ret;
        @Index(1)
        public int ossType;
        @Index(2)
        public long time;
        @Index(3)
        public String url;

        @Override
        public String toString() {
            return "A{" +
                    "ret=" + ret +
                    ", ossType=" + ossType +
                    ", time=" + time +
                    ", url='" + url + '\'' +
                    '}';
        }
    }


}
