/*
 * Shows a loading state for one device's history video and sends a single history request for it
 * through JniPlay. onCreate reads the device info from the intent, sets the title, shows the
 * spinner, schedules the switch to the empty tip, then calls queryDate. The scroll, message and
 * headset callbacks have empty bodies in this class.
 */
package com.talririo.smartcall.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.JniPlay;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.HistoryVideoContainer;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.req.HistoryBitReq;
import com.talririo.smartcall.receiver.HeadsetPlugObserver;
import com.talririo.smartcall.widget.SlowHorizontalScrollView;

public class HistoryVideoActivity_New extends BaseActivity implements SlowHorizontalScrollView.OnScrollChangedListener, HeadsetPlugObserver.OnHeadsetPlugListener {
    TextView emptyTip;
    ProgressBar loadProgress;
    private MsgCidData cidData;
    private long init_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histiory_video_new);
        // A missing CIDINFO extra falls back to a fresh MsgCidData, so the title and the request
        // below still have an object to read from.
        this.cidData = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (this.cidData == null) {
            this.cidData = new MsgCidData();
        }
        setTitle(this.cidData.getFinalAlias());
        this.loadProgress = (ProgressBar) findViewById(R.id.load_progress);
        this.emptyTip = (TextView) findViewById(R.id.empty_tip);
        this.loadProgress.setVisibility(View.VISIBLE);
        // Runs three seconds later whatever the request does, hiding the spinner and showing the
        // empty tip.
        this.emptyTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                HistoryVideoActivity_New.this.loadProgress.setVisibility(View.GONE);
                HistoryVideoActivity_New.this.emptyTip.setVisibility(View.VISIBLE);
            }
        }, 3000L);
        queryDate();
    }

    private void queryDate() {
        HistoryVideoContainer.getInstance().clear();
        // now() and the current time are both cut to whole seconds by integer division, e.g. 5999
        // ms becomes 5; timeBegin is then set again from System.currentTimeMillis() before the
        // request is packed.
        HistoryBitReq historyBitReq = new HistoryBitReq(this.cidData.cid, (int) (now() / 1000), 1, 365);
        historyBitReq.timeBegin = (int) (System.currentTimeMillis() / 1000);
        JniPlay.SendBytes(historyBitReq.toBytes());
    }

    @Override
    public void getScrollDistance(int scrollLeft) {
    }

    @Override
    public void handleMsg(int checkID, Object value) {
    }

    @Override
    public void onHeadsetPlugOff() {
    }

    @Override
    public void onHeadsetPlugOn() {
    }
}
