/*
 * Runs in three stages on the main thread. queryHistory clears the shared HistoryVideoContainer,
 * sends the map request and starts a timeout. Each matching reply, or the timeout, calls
 * onHistoryLoaded, which rebuilds the day buttons and selects a day. selectDay gives the
 * TimelineView that day's segments and scrolls it; every user scroll restarts a short delay that
 * ends in playAtTimeline. Play state lives in playing and connecting, which handleMsg and stop
 * keep in step, while followingPlayer keeps the player's own timeline moves from starting a new
 * seek.
 */
package com.talririo.smartcall.activity.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talririo.jiafeigou.R;
import com.talririo.panorama.CameraParam;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.entity.HistoryVideoContainer;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgTimeData;
import com.talririo.smartcall.entity.msg.req.HistoryBitReq;
import com.talririo.smartcall.entity.msg.req.HistoryBitRsp;
import com.talririo.smartcall.entity.msg.rsp.Details;
import com.talririo.smartcall.utils.DensityUtil;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.PlayUtils;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.PuzzleHistory;
import com.talririo.smartcall.utils.TimeUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.SlowHorizontalScrollView;
import com.talririo.smartcall.widget.VideoViewFactory;
import com.lordario.SLog;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plays back a camera's SD card recordings ("CIDINFO" MsgCidData; "device_width"/"device_height"
 * the stream size, for the picture's shape).
 * <p>
 * On open it asks the camera for its recording map (HistoryBitReq → 28 HistoryBitRsp), which
 * PuzzleHistory files per day into HistoryVideoContainer. The days are shown as a row of buttons
 * and the picked day as a 24-hour timeline with its recordings; the time under the centre line is
 * played once the timeline stops moving. Playing tells the camera the time (MsgPlayHistoryReq)
 * and then opens the history peer link; the stream's events come back in handleMsg.
 */
public class HistoryVideoActivity extends BaseActivity implements SlowHorizontalScrollView.OnScrollChangedListener {
    private static final String TAG = "HistoryVideoActivity";
    /**
     * Milliseconds to wait for the recording map. When it expires, whatever has been filed so far
     * is shown, which is an empty list if nothing came.
     */
    private static final long LOAD_TIMEOUT = 10000;
    /**
     * Milliseconds the timeline must rest before a seek is sent. Each scroll event restarts the
     * wait, so a fling sends one request once it settles.
     */
    private static final long SEEK_DELAY = 800;

    private MsgCidData dev;
    private VideoViewFactory factory;
    private TextureView videoView;
    private View loading;
    private TextView tips;
    private TextView timeText;
    private TextView emptyTip;
    private LinearLayout daysLayout;
    private SlowHorizontalScrollView timelineScroll;
    private TimelineView timeline;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Day strings from HistoryVideoContainer are matched against this format in onHistoryLoaded
     * and parsed with it in selectDay, so they must use this pattern.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Null until a day is picked; scroll handling and playAtTimeline do nothing while it is null.
     */
    private String selectedDay;
    /**
     * Start of the selected day, in seconds.
     */
    private long dayStart;
    /**
     * The recording time now shown, in seconds; -1 before anything plays.
     */
    private long playTime = -1;
    private boolean playing;
    /**
     * Set from opening the history peer link until it is disconnected or closed.
     */
    private boolean connecting;
    /**
     * Set while the timeline is moved by the player rather than by the user.
     */
    private boolean followingPlayer;

    /**
     * Both runnables are kept as fields so removeCallbacks can cancel the exact instance that was
     * posted.
     */
    private final Runnable loadTimeout = () -> onHistoryLoaded();
    private final Runnable seek = this::playAtTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video);
        dev = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        if (dev == null) {
            finish();
            return;
        }
        setTitle(dev.getFinalAlias());
        loading = findViewById(R.id.load_progress);
        tips = findViewById(R.id.tv_history_tips);
        timeText = findViewById(R.id.tv_history_time);
        emptyTip = findViewById(R.id.empty_tip);
        daysLayout = findViewById(R.id.ll_history_days);
        timelineScroll = findViewById(R.id.sv_history_timeline);
        initVideoView();

        int screenWidth = DensityUtil.getScreenWidth(this);
        timeline = new TimelineView(this, screenWidth);
        // The ruler's width is fixed from the screen width at creation: 24 × 60 × 3 = 4320 px plus
        // a half-screen margin on each side, e.g. 5400 px on a 1080 px screen.
        timelineScroll.addView(timeline, new ViewGroup.LayoutParams(timeline.getTotalWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is set after the view is added; scrolls made by selectDay also reach
        // getScrollDistance and so schedule playback.
        timelineScroll.setOnScrollChangedListener(this);
        findViewById(R.id.btn_history_play).setOnClickListener(v -> {
            if (playing) stop();
            else playAtTimeline();
        });
        // Asked last, once every view that onHistoryLoaded uses exists.
        queryHistory();
    }

    private void initVideoView() {
        FrameLayout videoLayout = findViewById(R.id.history_video_layout);
        int width = DensityUtil.getScreenWidth(this);
        int devWidth = getIntent().getIntExtra("device_width", 0);
        int devHeight = getIntent().getIntExtra("device_height", 0);
        factory = DeviceParamUtil.getPlayView(this, dev.os);
        // Panoramas are square; a plain picture follows the stream's shape (16:9 when unknown).
        int height = factory.getViewType() != VideoViewFactory.VIEW_TYPE_RECTANGLE_0 ? width
                : devWidth > 0 && devHeight > 0 ? width * devHeight / devWidth : width * 9 / 16;
        // Example: a 1080 px screen and a 1920×1080 stream give 1080 × 1080 / 1920 = 607 px;
        // integer division rounds down.
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        lp.height = height;
        videoLayout.setLayoutParams(lp);
        if (factory.getViewType() != VideoViewFactory.VIEW_TYPE_RECTANGLE_0) {
            // A saved lens config, if any, is parsed into the panorama parameters; without one the
            // top preset is used.
            String json = PreferenceUtil.getRoundConfig(this, dev.cid);
            Details details = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Details.class);
            factory.configV360(details == null ? CameraParam.getTopPreset()
                    : PlayUtils.getInstance().getCameraParam(details, dev.os));
            // Stored perspective mode 1 means wall mount; any other value means top mount.
            factory.setMountMode(PreferenceUtil.getPerspectiveMode(this, dev.cid) == 1
                    ? VideoViewFactory.MountMode.WALL : VideoViewFactory.MountMode.TOP);
        }
        videoView = factory.getView();
        // Index 0 places the picture beneath any children the layout already holds.
        videoLayout.addView(videoView, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    private void queryHistory() {
        // Cleared first so days from an earlier query cannot mix into this map.
        HistoryVideoContainer.getInstance().clear();
        loading.setVisibility(View.VISIBLE);
        emptyTip.setVisibility(View.GONE);
        // The current time is converted from milliseconds to whole seconds before the int cast.
        HistoryBitReq req = new HistoryBitReq(dev.cid, (int) (now() / 1000), 1, 365);
        JniPlay.SendBytes(req.toBytes());
        // If no reply arrives, the timeout still runs onHistoryLoaded, so the spinner goes away
        // and the empty tip can show.
        handler.postDelayed(loadTimeout, LOAD_TIMEOUT);
    }

    /**
     * Shows the days that have recordings and opens the latest one.
     */
    private void onHistoryLoaded() {
        // Reached both from the timeout and from every reply, so the pending timeout is dropped
        // either way.
        handler.removeCallbacks(loadTimeout);
        loading.setVisibility(View.GONE);
        ArrayList<String> days = HistoryVideoContainer.getInstance().getSortedDateList();
        // Buttons are rebuilt from scratch on each call, so repeated replies do not duplicate
        // days.
        daysLayout.removeAllViews();
        emptyTip.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        for (String day : days) {
            TextView dayView = new TextView(this);
            dayView.setText(day);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(24, 12, 24, 12);
            dayView.setBackgroundResource(R.drawable.video_history_day_bg);
            dayView.setOnClickListener(v -> selectDay(day, 0));
            daysLayout.addView(dayView);
        }
        // The event time a message opens the page at ("time", ms), else the latest day's first recording.
        long time = getIntent().getLongExtra("time", 0) / 1000;
        // Example: a time extra of 1700000000000 ms becomes 1700000000 s and its local day. If
        // that day has no recordings, the last day in the list opens instead.
        String day = time > 0 ? dayFormat.format(new Date(time * 1000)) : null;
        if (day != null && days.contains(day)) selectDay(day, time);
        else if (!days.isEmpty()) selectDay(days.get(days.size() - 1), 0);
    }

    /**
     * Shows the day's recordings and moves the timeline to time (seconds), or to the day's first recording when
     * time is 0; the scroll then starts playing there.
     */
    private void selectDay(String day, long time) {
        selectedDay = day;
        // Highlights by text match: every button equal to day is selected and the rest are
        // cleared.
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            TextView v = (TextView) daysLayout.getChildAt(i);
            v.setSelected(TextUtils.equals(v.getText(), day));
        }
        try {
            // dayStart is the start of the day in seconds; all timeline offsets are measured from
            // it.
            dayStart = TimeUtils.getSpecificDayStartTime(dayFormat.parse(day).getTime()) / 1000;
        } catch (ParseException e) {
            // On an unparsable day string, the timeline keeps the previous day's segments and
            // dayStart.
            return;
        }
        List<MsgTimeData> list = HistoryVideoContainer.getInstance().getDateList(day);
        // A day with no list shows an empty ruler rather than leaving the old bars.
        timeline.setSegments(list == null ? new ArrayList<>() : list, dayStart);
        if (list != null && !list.isEmpty()) {
            long at = time > 0 ? time : list.get(0).begin;
            // Posted so the scroll happens after layout; the scroll event it raises schedules
            // playback. Example: a recording 510 minutes into the day gives scrollX = 510 × 3 =
            // 1530 px, which puts it under the centre line because the margin is half the screen.
            timelineScroll.post(() -> timelineScroll.scrollTo(timeline.toScroll(at - dayStart), 0));
        }
    }

    @Override
    public void getScrollDistance(int scrollLeft) {
        // Ignored while the player drives the scroll or before any day is chosen, so following the
        // picture never triggers a new seek.
        if (followingPlayer || selectedDay == null) return;
        // Example: scrollLeft 1530 gives 1530 / 3 × 60 = 30600 s after dayStart.
        long time = dayStart + timeline.toSeconds(scrollLeft);
        timeText.setText(timeFormat.format(new Date(time * 1000)));
        // Restarting the delay merges a burst of scroll events into one seek.
        handler.removeCallbacks(seek);
        handler.postDelayed(seek, SEEK_DELAY);
    }

    /**
     * Plays from the time under the centre line, or from the next recording after it.
     */
    private void playAtTimeline() {
        if (selectedDay == null) return;
        // Reads the live scroll position, so a button press plays whatever is under the centre
        // line now.
        long time = dayStart + timeline.toSeconds(timelineScroll.getScrollX());
        MsgTimeData target = null;
        List<MsgTimeData> list = HistoryVideoContainer.getInstance().getDateList(selectedDay);
        if (list != null) {
            // The first segment in list order that ends after time wins. Example: with recordings
            // at 08:00–08:10 and 09:00–09:20, time 08:30 skips the first and plays from 09:00,
            // while 09:05 plays from 09:05.
            for (MsgTimeData t : list) {
                if (t.begin + t.duration > time) {
                    target = t;
                    break;
                }
            }
        }
        if (target == null) {
            ToastUtil.showToast(this, getString(R.string.No_video));
            return;
        }
        // Inside a recording the chosen time is kept; in a gap it moves forward to the next
        // recording's start.
        play(Math.max(time, target.begin));
    }

    private void play(long time) {
        // An offline camera gets a tip and no request, and playTime stays unchanged.
        if (!DeviceParamUtil.isDevOnLine(dev.net)) {
            showTips(getString(R.string.OFFLINE_ERR));
            return;
        }
        // Set before any RTCP report arrives, so the timeline counts on from this time.
        playTime = time;
        tips.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // The camera is told the time first: a new link starts there, a running one jumps there.
        JniPlay.SendBytes(new MsgPlayHistoryReq(dev.cid, (int) time).toBytes());
        // When already playing, only the time request is needed. Otherwise the history link is
        // opened, and connecting marks it until handleMsg or stop clears it.
        if (!playing) {
            connecting = true;
            PlayUtils.getInstance().connectToPeer(dev.cid, true, dev.os);
        }
    }

    private void stop() {
        // Drops a pending seek so a late timeline delay cannot restart a stopped player.
        handler.removeCallbacks(seek);
        // Disconnects only when a link is open or opening.
        if (playing || connecting) {
            PlayUtils.getInstance().disconnect(dev.cid);
        }
        playing = false;
        connecting = false;
        loading.setVisibility(View.GONE);
        findViewById(R.id.btn_history_play).setSelected(false);
    }

    private void showTips(String text) {
        loading.setVisibility(View.GONE);
        tips.setText(text);
        tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMsg(int eventType, Object data) {
        // eventType is an ordinal of MSG_TO_UI; values outside the enum are ignored instead of
        // throwing.
        CallMessageCallBack.MSG_TO_UI[] types = CallMessageCallBack.MSG_TO_UI.values();
        if (eventType < 0 || eventType >= types.length) return;
        switch (types[eventType]) {
            case CONNECT_SERVER_FAILED:
            case RESOLVE_SERVER_FAILED:
            case SERVER_DISCONNECTED:
                // stop() runs first to clear the link and flags; then the tip replaces the spinner
                // it hid.
                stop();
                showTips(getString(R.string.GLOBAL_NO_NETWORK));
                break;
            case NOTIFY_RESOLUTION:
                SLog.i(TAG + " resolution: " + new String((byte[]) data));
                // A resolution report is the first sign the stream runs, so only here does playing
                // turn true and rendering start into videoView.
                playing = true;
                loading.setVisibility(View.GONE);
                tips.setVisibility(View.GONE);
                findViewById(R.id.btn_history_play).setSelected(true);
                // The render key is cid plus TAG, the same key onDestroy stops.
                PlayUtils.getInstance().startRender(dev.cid + TAG, videoView);
                break;
            case RECV_DISCONN:
                SLog.i(TAG + " disconnect: " + new String((byte[]) data));
                // The camera closed the link, so both flags clear and the next play opens a new
                // link.
                playing = false;
                connecting = false;
                findViewById(R.id.btn_history_play).setSelected(false);
                showTips(getString(R.string.Playback_failed));
                break;
            case MSGPACK_MESSAGE:
                super.handleMsg(eventType, data);
                break;
            case NOTIFY_RTCP:
                // One report a second while the stream runs: the timeline follows the picture.
                if (playing && playTime >= 0) {
                    // Each report adds one second. Example: starting at 30600 s, three reports
                    // give 30603 s and scroll to 30603 / 60 × 3 = 1530.15, truncated to 1530 px.
                    playTime++;
                    timeText.setText(timeFormat.format(new Date(playTime * 1000)));
                    // followingPlayer brackets the scroll so any scroll callback raised during
                    // scrollTo is ignored by getScrollDistance.
                    followingPlayer = true;
                    timelineScroll.scrollTo(timeline.toScroll(playTime - dayStart), 0);
                    followingPlayer = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(msgId, header);
        // Only reply 28 carrying a HistoryBitRsp is handled. Replies naming another camera are
        // dropped; replies with no caller are accepted.
        if (msgId == 28 && header instanceof HistoryBitRsp) {
            if (!TextUtils.isEmpty(header.caller) && !TextUtils.equals(header.caller, dev.cid)) return;
            // Files this reply's bits into the shared container, then refreshes the day list, so
            // several replies each rebuild it.
            PuzzleHistory.parseBit((HistoryBitRsp) header);
            onHistoryLoaded();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always ends the link; playback resumes only on a new press or scroll.
        stop();
    }

    @Override
    protected void onDestroy() {
        // Removes the timeout and any pending seek so neither runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (dev != null) {
            // dev is null when onCreate closed early, in which case nothing was rendered.
            PlayUtils.getInstance().stopRender(dev.cid + TAG);
        }
        if (factory != null) factory.onDestroy();
        super.onDestroy();
    }

    /**
     * Tells a camera which recording time its history link plays: [33, caller, callee, cid,
     * time]. Sent before the history peer link is opened, and again to jump while it runs.
     * Request 33; no reply of its own: the stream's resolution and RTCP reports follow.
     */
    @Message
    public static class MsgPlayHistoryReq extends MsgpackMsg.MsgHeader {
        @Index(3)
        public String cid;
        /**
         * Seconds since 1970.
         */
        @Index(4)
        public int time;

        /**
         * The no-argument constructor leaves cid and time unset; msgpack uses it to build an
         * instance when unpacking.
         */
        public MsgPlayHistoryReq() {
            super(33);
        }

        public MsgPlayHistoryReq(String cid, int time) {
            super(33);
            this.cid = cid;
            this.time = time;
        }
    }

    /**
     * A day as a ruler (3px a minute) with its recordings as bars. Half a screen of margin on
     * each side lets every minute reach the centre line.
     */
    private static class TimelineView extends View {
        /**
         * All conversions between pixels, seconds and scroll offsets derive from this one value.
         */
        private static final float PX_PER_MINUTE = 3f;
        /**
         * Half the screen width, so scrollX 0 puts the day's start under the centre line.
         */
        private final int margin;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<MsgTimeData> segments = new ArrayList<>();
        private long dayStart;

        TimelineView(Context context, int screenWidth) {
            super(context);
            margin = screenWidth / 2;
            paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        int getTotalWidth() {
            // Example: 1440 minutes × 3 = 4320 px, plus the two margins.
            return (int) (24 * 60 * PX_PER_MINUTE) + 2 * margin;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // the scroll view measures its child without a width limit: the ruler sets its own
            setMeasuredDimension(getTotalWidth(), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        /**
         * The recordings of the day starting at dayStart (seconds).
         */
        void setSegments(List<MsgTimeData> list, long dayStart) {
            segments = list;
            this.dayStart = dayStart;
            invalidate();
        }

        long toSeconds(int scrollX) {
            // The inverse of toScroll: pixels / 3 gives minutes and × 60 gives seconds, truncated.
            // One pixel is 20 s, so seeks land on 20-second steps.
            return (long) (scrollX / PX_PER_MINUTE * 60);
        }

        int toScroll(long secondsOfDay) {
            // Float division keeps partial minutes before truncation, e.g. 90 s → 1.5 min → 4.5,
            // giving 4 px.
            return (int) (secondsOfDay / 60f * PX_PER_MINUTE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int h = getHeight();
            paint.setColor(Color.parseColor("#36BDFF"));
            for (MsgTimeData t : segments) {
                // Bars sit at margin plus offset, the same position scrolling uses, so a bar's
                // start reaches the centre line when scrolled to its begin.
                float left = margin + toScroll(t.begin - dayStart);
                // At least 1 px wide, so a recording shorter than 20 s still shows.
                float right = Math.max(left + 1, margin + toScroll(t.begin + t.duration - dayStart));
                canvas.drawRect(left, h * 0.45f, right, h * 0.85f, paint);
            }
            paint.setColor(Color.GRAY);
            // 25 ticks close both ends of the day; hour 24 gets no label because it is the ruler's
            // end.
            for (int hour = 0; hour <= 24; hour++) {
                float x = margin + hour * 60 * PX_PER_MINUTE;
                canvas.drawLine(x, 0, x, h * 0.3f, paint);
                if (hour < 24) canvas.drawText(String.format(Locale.US, "%02d:00", hour), x + 4, h * 0.3f, paint);
            }
            // The baseline spans only the day, not the margins.
            canvas.drawLine(margin, h * 0.3f, getWidth() - margin, h * 0.3f, paint);
        }
    }
}
