/*
 * Wires a VideoPlayStateView to its child views: the constructor looks up six views under a source
 * root, stores them in the target's fields, and attaches click handlers to four of them. unbind()
 * undoes all of this once, clearing the fields and detaching the listeners.
 */
package com.talririo.smartcall.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.R;

public class VideoPlayStateView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so it also marks whether the bindings are still live.
   */
  private VideoPlayStateView target;

  /**
   * Held only so unbind() can remove the click listener set on this view.
   */
  private View playButtonView;

  private View refreshButtonView;

  private View tipsTextView;

  private View helpTextView;

  @UiThread
  public VideoPlayStateView_ViewBinding(VideoPlayStateView target) {
    this(target, target);
  }

  @UiThread
  public VideoPlayStateView_ViewBinding(final VideoPlayStateView target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with the quoted field description if the id is absent or the view has
    // the wrong type.
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.center, "field 'mViewFlipper'", ViewFlipper.class);
    view = Utils.findRequiredView(source, com.talririo.jiafeigou.R.id.play_button, "field 'mPlayButton' and method 'onPlayClicked'");
    target.mPlayButton = Utils.castView(view, com.talririo.jiafeigou.R.id.play_button, "field 'mPlayButton'", SwitchButton.class);
    playButtonView = view;
    // The debouncing listener drops rapid repeat clicks before calling the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayClicked();
      }
    });
    target.mLoadingBar = Utils.findRequiredViewAsType(source, com.talririo.jiafeigou.R.id.load_progress, "field 'mLoadingBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, com.talririo.jiafeigou.R.id.refresh, "field 'mRefreshButton' and method 'onRefreshClicked'");
    target.mRefreshButton = Utils.castView(view, com.talririo.jiafeigou.R.id.refresh, "field 'mRefreshButton'", ImageView.class);
    refreshButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, com.talririo.jiafeigou.R.id.tv_tips, "field 'mTipsText' and method 'onMainContentClicked'");
    target.mTipsText = Utils.castView(view, com.talririo.jiafeigou.R.id.tv_tips, "field 'mTipsText'", TextView.class);
    tipsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMainContentClicked();
      }
    });
    view = Utils.findRequiredView(source, com.talririo.jiafeigou.R.id.tv_help, "field 'mHelpText' and method 'onSubContentClicked'");
    target.mHelpText = Utils.castView(view, com.talririo.jiafeigou.R.id.tv_help, "field 'mHelpText'", TextView.class);
    helpTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubContentClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayStateView target = this.target;
    // A second unbind() call reaches this throw because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewFlipper = null;
    target.mPlayButton = null;
    target.mLoadingBar = null;
    target.mRefreshButton = null;
    target.mTipsText = null;
    target.mHelpText = null;

    // Removing the listeners drops each anonymous listener's captured reference to the target.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
    tipsTextView.setOnClickListener(null);
    tipsTextView = null;
    helpTextView.setOnClickListener(null);
    helpTextView = null;
  }
}
