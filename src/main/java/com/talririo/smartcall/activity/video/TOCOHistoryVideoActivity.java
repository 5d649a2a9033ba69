/*
 * Uses the TOCOPlayerHelper singleton: onCreate sets it up for the camera's sn and account,
 * onStart registers this page and connects on a pool thread, and onStop unregisters and stops
 * record play. The first successful connection loads the record list on the callback's thread and
 * hands it to the UI thread. Taps start a record on a pool thread, and player callbacks post their
 * UI changes with runOnUiThread. The TextureView listener keeps the Surface that play passes to
 * the player.
 */
package com.talririo.smartcall.activity.video;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.CustomToolbar;
import com.ixretro.playlibrary.TOCOPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * SD card recordings of a TOCO camera ("cid"), newest first; a tap plays one in the picture
 * above the list. Opened from a TOCO alarm notification and from the live view.
 */
public class TOCOHistoryVideoActivity extends RootActivity implements TOCOPlayerHelper.TOCOPlayListener,
        TextureView.SurfaceTextureListener {
    private static final String TAG = "TOCOHistoryVideo";

    private TOCOPlayerHelper playerHelper;
    private TextureView textureView;
    private View loading;
    private TextView tips;
    private TextView emptyTip;
    private ArrayAdapter<String> adapter;
    /**
     * Each entry is {start in seconds, duration in seconds}, at the same index as its row in
     * adapter.
     */
    private final List<long[]> records = new ArrayList<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private Surface surface;
    /**
     * Set once the list is shown, so later reconnects do not reload it.
     */
    private boolean listLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toco_history_video);
        String cid = getIntent().getStringExtra("cid");
        MsgCidData data = DevicePropsManager.getInstance().getCidDataByCid(cid);
        // The player needs the sn, so without it the page closes.
        if (data == null || TextUtils.isEmpty(data.sn)) {
            finish();
            return;
        }
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(TextUtils.isEmpty(data.alias) ? data.cid : data.alias);
        toolbar.setOnBackClickListener(v -> finish());
        textureView = findViewById(R.id.video_texture);
        textureView.setSurfaceTextureListener(this);
        loading = findViewById(R.id.load_progress);
        tips = findViewById(R.id.tv_history_tips);
        emptyTip = findViewById(R.id.empty_tip);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.lv_toco_records);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> play(records.get(position)));

        // The player identity comes from share_account when set, otherwise from the bound phone
        // number.
        String uuid = TextUtils.isEmpty(data.share_account) ? PreferenceUtil.getBindingPhone(this) : data.share_account;
        playerHelper = TOCOPlayerHelper.getInstance();
        playerHelper.initPlayer(data.sn, uuid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered before connecting, so the connection result is not missed.
        playerHelper.addListener(this);
        loading.setVisibility(View.VISIBLE);
        // The result arrives through onConnectStateChanged.
        ThreadPoolUtils.execute(() -> playerHelper.connect());
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerHelper.removeListener(this);
        // The handle is read here, and the native stop runs on a worker thread.
        long player = playerHelper.getPlayer();
        ThreadPoolUtils.execute(() -> TOCOPlayer.TOCO_StopRecordPlay(player));
    }

    @Override
    public void onConnectStateChanged(boolean connected) {
        if (!connected) {
            // No tip is shown while the helper still reports that it is connecting.
            if (!playerHelper.isConnecting()) runOnUiThread(() -> showTips(getString(R.string.Device_connection_failed)));
            return;
        }
        // Once the list is shown, a later connection loads nothing more.
        if (!listLoaded) loadRecords();
    }

    /**
     * Runs on the connecting thread; the list is shown on the UI thread.
     */
    private void loadRecords() {
        // The native call fills a fixed 8192-byte buffer; trim strips the zero padding and
        // whitespace around the JSON.
        byte[] buff = new byte[8192];
        TOCOPlayer.TOCO_GetRecordList(playerHelper.getPlayer(), buff);
        List<long[]> found = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(new String(buff).trim()).getJSONArray("list");
            // Read backwards, reversing the device's order for display.
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject item = list.getJSONObject(i);
                found.add(new long[]{item.getLong("start"), item.getLong("duration")});
            }
        } catch (JSONException e) {
            // A parse error keeps the entries read so far; an empty result shows the empty tip.
            Log.e(TAG, "record list: " + e.getMessage());
        }
        runOnUiThread(() -> {
            // records and adapter rows change together on the UI thread, keeping them aligned for
            // the click handler.
            listLoaded = true;
            loading.setVisibility(View.GONE);
            records.clear();
            records.addAll(found);
            adapter.clear();
            for (long[] r : found) {
                // Example: {1700000000, 60} shows as that local time followed by (60s).
                adapter.add(format.format(new Date(r[0] * 1000)) + "  (" + r[1] + "s)");
            }
            emptyTip.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The picture goes to the surface once the view has one; the recording plays regardless.
     */
    private void play(long[] record) {
        tips.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        long player = playerHelper.getPlayer();
        // The surface is read on the UI thread before the worker starts, since the texture
        // callbacks change it there.
        Surface target = surface;
        ThreadPoolUtils.execute(() -> {
            if (target != null) TOCOPlayer.TOCO_SetSurface(player, target);
            // Duration is narrowed to int for the native call. A non-zero return goes to the
            // helper and shows as a playback failure.
            int ret = TOCOPlayer.TOCO_StartRecordPlay(player, record[0], (int) record[1]);
            if (ret != 0) {
                playerHelper.processTocoRetCode(ret);
                runOnUiThread(() -> showTips(getString(R.string.Playback_failed)));
            }
        });
    }

    private void showTips(String text) {
        loading.setVisibility(View.GONE);
        tips.setText(text);
        tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void gotIFrameCallback() {
        runOnUiThread(() -> loading.setVisibility(View.GONE));
    }

    @Override
    public void recPlayOverCallback() {
        runOnUiThread(() -> ToastUtil.showToast(this, getString(R.string.FILE_FINISHED)));
    }

    @Override
    public void playAbnormalCallback() {
        runOnUiThread(() -> showTips(getString(R.string.Playback_failed)));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made for each available texture; the previous one was released when its
        // texture was destroyed.
        surface = new Surface(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
