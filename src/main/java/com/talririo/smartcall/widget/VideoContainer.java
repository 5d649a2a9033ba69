/*
 * Builds a video player panel from an inflated layout and drives its cover image, play/pause
 * buttons, control ViewFlipper, stream switcher, landscape title and control bars, and a traffic
 * readout. The host supplies a TextureView through addVideoView and resizes everything through
 * setReslution, which needs that view to be set already. The portrait and landscape play buttons
 * both report to one shared PlayCtrlLinstener. The error, reset and cover methods each set several
 * views together, so the flipper page, cover, tips and buttons stay in step.
 */
package com.talririo.smartcall.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.OEMConf;
import com.talririo.smartcall.utils.StringUtils;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.lordario.SLog;

import java.text.DecimalFormat;

public class VideoContainer extends LinearLayout {
    private static final String TAG = "VideoContainer";
    private ImageView cover, refresh, ivRingHorizontal;
    private TextureView videoView;
    private Switcher switcher;
    private FrameLayout videoLayout;
    private RelativeLayout container, horizontalCtrl, horizontalTitle;
    private ViewFlipper vf;
    private SwitchButton tbPlay;
    private SwitchButton tbHorizontalPlay;
    private TextView flow;
    private ScrollView sv;
    private PlayCtrlLinstener linstener;
    private TextView tips;
    private TextView help;
    /**
     * Device data set by setDev. Only handlerScreenChange reads it, and that method does nothing
     * while this is null.
     */
    private MsgCidData dev;


    /**
     * Formats with one decimal digit and no forced integer digit, so 1.5 prints as "1.5".
     */
    private DecimalFormat df = new DecimalFormat("###.0");

    public VideoContainer(Context context) {
        super(context);
    }

    public VideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates player_v into this layout and caches the child views that every other method uses.
     * Only the two constructors that take an AttributeSet call this.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_v, this);
        cover = (ImageView) findViewById(R.id.iv_cover);
        container = (RelativeLayout) findViewById(R.id.root_container);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        switcher = (Switcher) findViewById(R.id.sv_switch_stream);
        vf = (ViewFlipper) findViewById(R.id.vf_center);
        tbPlay = (SwitchButton) findViewById(R.id.tb_player);
        tbHorizontalPlay = (SwitchButton) findViewById(R.id.tb_horizontal_player);
        flow = (TextView) findViewById(R.id.tv_flow);
        sv = (ScrollView) findViewById(R.id.scroll);
        horizontalCtrl = (RelativeLayout) findViewById(R.id.horizontal_ctrl);
        horizontalTitle = (RelativeLayout) findViewById(R.id.horizontal_titlebar);
        tips = (TextView) findViewById(R.id.tv_tips);
        help = (TextView) findViewById(R.id.tv_help);
        refresh = (ImageView) findViewById(R.id.refresh);
        ivRingHorizontal = (ImageView) findViewById(R.id.iv_ring_horizontal);
    }

    /**
     * 显示指定索引的控制界面
     *
     * @param index index of 0:play/pause,1:progress,2:retry/help/tips
     */
    public void showCtrlViewByIndex(int index) {
        vf.setVisibility(VISIBLE);
        vf.setDisplayedChild(index);
    }

    public void setDev(MsgCidData dev) {
        this.dev = dev;
    }

    /**
     * 设置播放/暂停按钮UI状态
     *
     * @param play true:暂停 false：播放
     */
    public void setPlayerUiChecked(boolean play) {
        // Sets both the portrait and landscape buttons with the two-argument setChecked, passing
        // false. setPlayerChecked instead uses the one-argument form on the portrait button only.
        tbPlay.setChecked(play, false);
        tbHorizontalPlay.setChecked(play, false);
    }

    /**
     * 触发事件
     */
    public void setPlayerChecked(boolean play) {
        tbPlay.setChecked(play);
    }

    /**
     * 播放/暂停按钮点击
     */
    public interface PlayCtrlLinstener {
        /**
         * 播放暂停UI状态变化
         *
         * @param buttonView UI view
         * @param play       true:处于暂停状态，点击后播放
         *                   false:处于播放状态，点击后暂停
         */
        void onPlayButtonUiChanged(CompoundButton buttonView, boolean play);
    }

    /**
     * set play/pause buttons linstener
     */
    public void setOnPlayerListener(PlayCtrlLinstener linstener) {
        this.linstener = linstener;
        // The lambdas read this.linstener when they fire rather than capturing the argument. A
        // later call that replaces the listener, or sets it to null, therefore takes effect for
        // both buttons.
        tbPlay.setOnCheckedChangeListener((buttonView, isPause) -> {
            if (this.linstener != null) this.linstener.onPlayButtonUiChanged(buttonView, isPause);
        });
        tbHorizontalPlay.setOnCheckedChangeListener((buttonView, isPause) -> {
            if (this.linstener != null) this.linstener.onPlayButtonUiChanged(buttonView, isPause);
        });
    }

    public void addVideoView(TextureView videoView) {
        // Only the first view is kept; later calls return here, even when they pass a different
        // view.
        if (this.videoView != null) return;
        SLog.d("addVideoView " + videoView.toString());
        this.videoView = videoView;
        // The addView is posted to the scroll view's queue, so it runs later on the UI thread. The
        // videoView field is set at once, so setReslution can use it before the post runs. -1 is
        // MATCH_PARENT for both width and height.
        sv.post(() -> {
            videoLayout.addView(this.videoView, new FrameLayout.LayoutParams(-1, -1));
            cover.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        });
    }

    /**
     * 是否隐藏Switcher
     *
     * @param hide true 隐藏
     */
    public void hideSwitch(boolean hide) {
        switcher.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * 是否隐藏封面，隐藏时同时隐藏提示和帮助
     */
    public void hideCover(boolean hide) {
        if (hide) {
            tips.setVisibility(GONE);
            help.setVisibility(GONE);
        }
        cover.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * 隐藏或显示封面，并设置封面透明度
     *
     * @param hide  true 隐藏封面
     * @param alpha 小于50时清空封面图片
     */
    public void hideCover(boolean hide, int alpha) {
        hideCover(hide);
        // Example: alpha 30 swaps the image for a transparent color and leaves the alpha
        // unchanged. Alpha 128 keeps the image and applies ImageView's 0-255 int alpha, which is
        // about half opacity. This method never restores a cleared image.
        if (alpha < 50) {
            cover.setImageResource(android.R.color.transparent);
        } else {
            cover.setAlpha(alpha);
        }
    }

    /**
     * 获取封面的imageview
     */
    public ImageView getCover() {
        return cover;
    }

    /**
     * 设置封面的图片bitmap
     */
    public void setCoverImg(Bitmap mpic) {
        // View.post applies the bitmap on the UI thread, so callers may invoke this from another
        // thread.
        cover.post(() -> cover.setImageBitmap(mpic));
    }

    /**
     * 是否隐藏控制层
     */
    public void hideCtrl(boolean hide) {
        vf.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * 是否隐藏横屏控制层
     */
    public void hideLandCtrl(boolean hide) {
        // The ring icon is toggled only for one OEM configuration. It uses INVISIBLE, so the icon
        // keeps its space.
        if ("nistulgrow".equals(OEMConf.getOEM())) {
            ivRingHorizontal.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
        // Both bars fade and slide over 200 ms. The title moves up by its height minus one and the
        // control bar moves down by its own height minus one; for example, a 120 px title ends at
        // translationY -119. Hiding leaves visibility VISIBLE and relies on alpha 0, while showing
        // sets VISIBLE at once so the fade-in can be seen.
        if (hide) {
            YoYo.with(new MyAnimator(-(horizontalTitle.getHeight() - 1), false)).duration(200).playOn(horizontalTitle);
            YoYo.with(new MyAnimator(horizontalCtrl.getHeight() - 1, false)).duration(200).playOn(horizontalCtrl);
        } else {
            YoYo.with(new MyAnimator(-(horizontalTitle.getHeight() - 1), true)).duration(200).playOn(horizontalTitle);
            YoYo.with(new MyAnimator(horizontalCtrl.getHeight() - 1, true)).duration(200).playOn(horizontalCtrl);
            horizontalTitle.setVisibility(VISIBLE);
            horizontalCtrl.setVisibility(VISIBLE);
        }
    }

    public int dip2px(int unit) {
        return DensityUtil.dip2px(getContext(), unit);
    }

    /**
     * Animates alpha and translationY from the target's current values, so a show started in the
     * middle of a hide continues from where the hide stopped. y is used only when show is false;
     * showing always returns to translationY 0 and alpha 1. reset is empty, so the end state stays
     * after the animation.
     */
    public static class MyAnimator extends BaseViewAnimator {
        int y;
        boolean show;

        public MyAnimator(int y, boolean show) {
            this.y = y;
            this.show = show;
        }

        @Override
        protected void prepare(View target) {
            Log.e(TAG, "prepare,alpha:" + target.getAlpha() + ",translationY:" + target.getTranslationY() + ",show:" + show);
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), show ? 1 : 0),
                    ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), show ? 0 : y));
        }

        @Override
        public void reset(View target) {
        }
    }

    /**
     * 设置播放view的宽高
     *
     * @param w     宽
     * @param h     高
     * @param baseH 视频view的高度
     * @param land  是否横屏
     */
    public void setReslution(int w, int h, int baseH, boolean land) {
        // Requires this view to already have layout params and addVideoView to have been called,
        // because both lp and videoView are dereferenced. The panel, container and cover take w by
        // h, while the video view takes w by baseH, so the video can differ in height from the
        // panel.
        Log.i(TAG, "setReslution: 宽：" + w + " 高：" + h + " view的高度：" + baseH);
        handlerScreenChange(land);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = w;
        lp.height = h;
        setLayoutParams(lp);
        // LayoutParams here resolves to the inherited LinearLayout.LayoutParams, because the
        // container sits inside this LinearLayout.
        container.setLayoutParams(new LayoutParams(w, h));
        cover.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        RelativeLayout.LayoutParams switcherLp = (RelativeLayout.LayoutParams) switcher.getLayoutParams();
        RelativeLayout.LayoutParams flowLp = (RelativeLayout.LayoutParams) flow.getLayoutParams();
        // In landscape the switcher sits 64 dp above the bottom and the traffic text 46 dp from
        // the top; in portrait these are 16 dp and 10 dp. Both orientations keep them 10 dp from
        // the right edge.
        if (land) {
            switcherLp.setMargins(0, 0, dip2px(10), dip2px(64));
            flowLp.setMargins(0, dip2px(46), dip2px(10), 0);
        } else {
            switcherLp.setMargins(0, 0, dip2px(10), dip2px(16));
            flowLp.setMargins(0, dip2px(10), dip2px(10), 0);
        }
        flow.setLayoutParams(flowLp);
        switcher.setLayoutParams(switcherLp);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(w, baseH));
    }

    private void handlerScreenChange(boolean land) {
        if ("nistulgrow".equals(OEMConf.getOEM())) {
            // The ring icon follows orientation only for that OEM, and only when the device set
            // through setDev has the matching os value.
            if (dev == null) return;
            if (dev.os == 0x34) {
                ivRingHorizontal.setVisibility(land ? VISIBLE : GONE);
            }
        }
    }

    /**
     * 播放异常恢复
     */
    public void resetPlayCtrl() {
        // Brings back flipper page 0 and the cover, hides the tips, help and switcher, and
        // unchecks both buttons without going through setPlayerChecked.
        vf.setDisplayedChild(0);
        vf.setVisibility(VISIBLE);
        tips.setVisibility(GONE);
        help.setVisibility(GONE);
        cover.setVisibility(VISIBLE);
        tbPlay.setChecked(false, false);
        switcher.setVisibility(GONE);
        tbHorizontalPlay.setChecked(false, false);
    }


    /**
     * 设置清晰度切换按钮的模式
     */
    public void setSwitcherIndex(int index) {
        switcher.setMode(index);
    }

    public void setSwitcherListener(Switcher.SwitcherListener listener) {
        switcher.setSwitcherListener(listener);
    }

    public void setHelpListener(OnClickListener listener) {
        help.setOnClickListener(listener);
    }

    public void setRefreshListener(OnClickListener listener){
        refresh.setOnClickListener(listener);
    }

    public void refreshPlay(){
        // Uses the one-argument setChecked on the portrait button only, unlike the reset and error
        // methods.
        tbPlay.setChecked(true);
    }

    /**
     * 播放异常处理UI状态
     *
     * @param res 提示文字资源id
     */
    public void setExceptionStyle(int res) {
        // Shows flipper page 2 with the failure image in the cover. res is a string resource id
        // passed to TextView.setText(int).
        vf.setVisibility(VISIBLE);
        vf.setDisplayedChild(2);
        tbPlay.setChecked(false, false);
        tbHorizontalPlay.setChecked(false, false);
        cover.setVisibility(VISIBLE);
        cover.setImageResource(R.drawable.play_failure_bg);
        tips.setVisibility(VISIBLE);
        help.setVisibility(VISIBLE);
        tips.setText(res);
        switcher.setVisibility(GONE);
    }

    /**
     * value[1] bitRate
     * value[2] flow
     *
     * @param value value
     */
    public void setFlowValue(String[] value) {
        // Expects at least three entries, and value[0] is not read. value[1] is divided by 8 with
        // integer division, so "820" shows as "102K/s".
        if (flow.getVisibility() != VISIBLE) flow.setVisibility(VISIBLE);
        StringBuilder sb = new StringBuilder();
        int bttr = StringUtils.toInt(value[1]) / 8;
        int flow = StringUtils.toInt(value[2]);
        sb.append(bttr).append("K/s ");
        // Examples: 500 gives "500KB", 1536 gives "1.5M" and 1572864 gives "1.5G". The local flow
        // shadows the field, which is why the text is set through this.flow.
        if (flow < 1024) {
            sb.append(flow).append("KB");
        } else if (flow < 1024 * 1024) {
            sb.append(df.format((double) flow / 1024)).append("M");
        } else {
            sb.append(df.format((double) flow / 1024 / 1024)).append("G");
        }
        this.flow.setText(sb);
    }

}
