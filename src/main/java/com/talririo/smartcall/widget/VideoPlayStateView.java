/*
 * Shows one of three overlay pages over a video: a play/pause button, a loading spinner, or a
 * refresh page with tips. These are children of a ViewFlipper whose indices are PLAY_VIEW,
 * LOAD_VIEW and REFRESH_VIEW. Each show method sets the page, visibility and button state
 * together, and clicks on the play and refresh buttons go to an optional PlayActionListener. The
 * hidePlayViewForce flag keeps the flipper hidden for the play and pause pages only.
 */
package com.talririo.smartcall.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talririo.jiafeigou.R;

public class VideoPlayStateView extends RelativeLayout {

    public static final int PLAY_VIEW = 0;
    public static final int LOAD_VIEW = 1;
    public static final int REFRESH_VIEW = 2;
    private static final String TAG = "PlayStateViewFlipper";
    ViewFlipper mViewFlipper;
    SwitchButton mPlayButton;
    ProgressBar mLoadingBar;
    ImageView mRefreshButton;
    TextView mTipsText;
    TextView mHelpText;

    private boolean hidePlayViewForce = false;
    private PlayActionListener listener;
    private View contentView;




    public VideoPlayStateView(Context context) {
        this(context, null);
    }

    public VideoPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view, so the transparent background goes on
        // this layout. contentView is then reassigned to the flipper, which is where the error and
        // retry methods later set the failure background.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_play_state, this, true);
        contentView.setBackground(getResources().getDrawable(R.color.transparent));
        contentView = findViewById(com.lxj.xpopup.R.id.center);
        mViewFlipper = (ViewFlipper) contentView;
        mPlayButton = (SwitchButton) findViewById(R.id.play_button);
        mLoadingBar = (ProgressBar) findViewById(R.id.load_progress);
        mRefreshButton = (ImageView) findViewById(R.id.refresh);
        mTipsText = (TextView) findViewById(R.id.tv_tips);
        mHelpText = (TextView) findViewById(R.id.tv_help);
        // Click handlers are attached here only for the play and refresh buttons.
        findViewById(R.id.play_button).setOnClickListener(v -> onPlayClicked());
        findViewById(R.id.refresh).setOnClickListener(v -> onRefreshClicked());
    }

    /**
     * Clearing the flag does not make the button visible again; it only stops later play and pause
     * calls from hiding the flipper.
     */
    public void setHidePlayViewForce(boolean hidePlayViewForce) {
        this.hidePlayViewForce = hidePlayViewForce;
        if (hidePlayViewForce) {
            mPlayButton.setVisibility(View.GONE);
        }
    }


    public void showPlayView() {
        Log.e(TAG, "showPlayView:");
        setVisibility(VISIBLE);
        mViewFlipper.setVisibility(hidePlayViewForce ? View.GONE : VISIBLE);
        mViewFlipper.setDisplayedChild(PLAY_VIEW);
        // showPlayView leaves the button unchecked and showPauseView checks it, both through the
        // two-argument setChecked with false.
        mPlayButton.setChecked(false, false);
    }

    public void showPauseView() {
        Log.e(TAG, "showPauseView:");
        setVisibility(VISIBLE);
        mViewFlipper.setVisibility(hidePlayViewForce ? View.GONE : VISIBLE);
        mViewFlipper.setDisplayedChild(PLAY_VIEW);
        mPlayButton.setChecked(true, false);
    }

    /**
     * Returns false whenever the flipper is hidden, so with hidePlayViewForce set this stays false
     * even after showPlayView or showPauseView.
     */
    public boolean isShowPlayView() {
        return mViewFlipper.getDisplayedChild() == PLAY_VIEW &&
                mViewFlipper.getVisibility() == VISIBLE;
    }

    /**
     * Ignores hidePlayViewForce, so the loading page shows even when the play pages are forced
     * hidden.
     */
    public void showLoadingView() {
        Log.e(TAG, "showLoadingView:");
        setVisibility(VISIBLE);
        mViewFlipper.setVisibility(VISIBLE);
        mViewFlipper.setDisplayedChild(LOAD_VIEW);
    }

    public void showErrorView(String mainContent, String subContent) {
        Log.e(TAG, "showErrorView," +
                "main content:" + mainContent + "," +
                "sub content:" + subContent
        );
        setVisibility(VISIBLE);
        contentView.setBackground(getResources().getDrawable(R.drawable.play_failure_bg));
        mViewFlipper.setVisibility(VISIBLE);
        mViewFlipper.setDisplayedChild(REFRESH_VIEW);

        // Tips show only when there is a main text, and help only when both texts are non-empty.
        // For example, main "A" with an empty sub shows tips alone, while an empty main hides both
        // whatever sub holds. Both texts are set even when hidden.
        boolean mainTxtEmpty = TextUtils.isEmpty(mainContent);
        boolean subTxtEmpty = TextUtils.isEmpty(subContent);

        mTipsText.setVisibility(mainTxtEmpty ? GONE : VISIBLE);
        mHelpText.setVisibility(mainTxtEmpty || subTxtEmpty ? GONE : VISIBLE);
        mTipsText.setText(mainContent);
        mHelpText.setText(subContent);

    }

    /**
     * Leaves the tips and help visibility as the last showErrorView or hide call left it.
     */
    public void showRetryView() {
        setVisibility(VISIBLE);
        contentView.setBackground(getResources().getDrawable(R.drawable.play_failure_bg));
        mViewFlipper.setVisibility(VISIBLE);
        mViewFlipper.setDisplayedChild(REFRESH_VIEW);

    }

    public void setPlayActionListener(PlayActionListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on the button's checked state at click time: checked calls onPlayAction and
     * unchecked calls onPauseAction. With no listener, the click does nothing.
     */
    void onPlayClicked() {
        if (listener != null) {
            boolean isPlayerAction = mPlayButton.isChecked();
            if (isPlayerAction) {
                listener.onPlayAction();
            } else {
                listener.onPauseAction();
            }
        }
    }

    void onRefreshClicked() {
        if (listener != null) {
            listener.onRefreshAction();
        }
    }

    void onMainContentClicked() {
        if (listener != null) listener.onMainContentAction();
    }

    void onSubContentClicked() {
        if (listener != null) listener.onSubContentAction();
    }

    /**
     * Hides tips and help as well, so a later showRetryView shows no earlier texts.
     */
    public void hide() {
        setVisibility(GONE);
        mViewFlipper.setVisibility(GONE);
        mTipsText.setVisibility(GONE);
        mHelpText.setVisibility(GONE);
    }

    public interface PlayActionListener {
        void onPlayAction();

        void onPauseAction();

        void onRefreshAction();

        void onMainContentAction();

        void onSubContentAction();
    }

    public void setPlayStateEnable(boolean enable) {
        mPlayButton.setEnabled(enable);
    }
}
