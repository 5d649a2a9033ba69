package com.talririo.smartcall.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.activity.add.AddDevTypeActivity;
import com.talririo.smartcall.activity.doorbell.DoorBellActivity;
import com.talririo.smartcall.activity.efamily.magnetic.MagneticActivity;
import com.talririo.smartcall.activity.video.PlayerVideoActivity;
import com.talririo.smartcall.activity.video.TOCOPlayerVideoActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeNewActivity;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgClientPushSimpleNotice;
import com.talririo.smartcall.entity.msg.MsgDeviceConfig;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.entity.msg.rsp.MsgUnbindCidRsp;
import com.talririo.smartcall.utils.DeviceIconUtils;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MsgTypeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the cover, name and mode of the scene in use and the list of its devices, with the
 * side menu (SlidingMenuUiManger) to switch scenes and reach the other screens. Tapping a device
 * opens its screen; the add button (and the empty list) adds one. Extras action = "changeScene" with scene_id switch to that scene.
 */
public class MyVideos extends RootActivity {

    public TextView mMenuView;
    public TextView mModeView;
    public ImageView mTopPicLayout;

    private SlidingMenuUiManger mSlidingMenuUiManger;
    private HomeCoverHelper mHomeCoverHelper;
    private DeviceAdapter mDeviceAdapter;
    private TextView mEmptyView;

    private final DevicePropsManager.SceneObserver mSceneObserver = new DevicePropsManager.SceneObserver() {
        @Override
        public void onSceneDeleted(int sceneId) {
            refreshDevices();
        }

        @Override
        public void onSceneListChanged(List<MsgSceneData> sceneList, long modifyTime) {
            refreshDevices();
        }

        @Override
        public void onEnabledSceneChanged(int sceneId, MsgSceneData data) {
            // SlidingMenuUiManger passes this on to onEnabledSceneChanged(MsgSceneData).
        }

        @Override
        public void onSceneError(int msgId, String message) {
        }
    };

    private final DevicePropsManager.DevicePropObserver mPropObserver = this::refreshDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        mMenuView = findViewById(R.id.home_scene_name);
        mModeView = findViewById(R.id.home_scene_mode);
        mTopPicLayout = findViewById(R.id.home_top_pic);
        mEmptyView = findViewById(R.id.home_device_empty);
        ListView deviceList = findViewById(R.id.home_device_list);
        mDeviceAdapter = new DeviceAdapter(this);
        deviceList.setAdapter(mDeviceAdapter);
        deviceList.setOnItemClickListener(this::onDeviceClick);

        // The menu wraps the window content set above; the cover helper draws into both.
        mSlidingMenuUiManger = new SlidingMenuUiManger(this);
        mHomeCoverHelper = new HomeCoverHelper(this);

        findViewById(R.id.home_menu_btn).setOnClickListener(v -> openMenu());
        mMenuView.setOnClickListener(v -> openMenu());
        findViewById(R.id.home_add_btn).setOnClickListener(v -> addDevice());
        mEmptyView.setOnClickListener(v -> addDevice());

        DevicePropsManager props = DevicePropsManager.getInstance();
        props.addSceneObserver(mSceneObserver);
        props.addObserver(mPropObserver);
        // Sent once the session is up; the reply (16219) fills the scenes.
        props.refreshList();

        MsgSceneData enabled = props.getEnableSceneData();
        if (enabled != null) {
            onEnabledSceneChanged(enabled);
        }
        refreshDevices();
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshReddot();
        refreshDevices();
    }

    @Override
    protected void onDestroy() {
        DevicePropsManager.getInstance().removeSceneObserver(mSceneObserver);
        DevicePropsManager.getInstance().removeObserver(mPropObserver);
        mSlidingMenuUiManger.onDestory();
        mHomeCoverHelper.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenuUiManger.isMenuShowing()) {
            mSlidingMenuUiManger.toggleMenu(true);
            return;
        }
        super.onBackPressed();
    }

    public SlidingMenuUiManger getSlidingMenuUiManger() {
        return mSlidingMenuUiManger;
    }

    /** The scene in use changed: its name, mode and devices are shown. */
    public void onEnabledSceneChanged(MsgSceneData info) {
        if (info != null) {
            mMenuView.setText(info.scene_name);
            String[] modes = MsgTypeMap.getModeString();
            if (modes != null && info.mode >= 0 && info.mode < modes.length) {
                mModeView.setText(modes[info.mode]);
            }
        }
        refreshDevices();
    }

    public void refreshReddot() {
        mSlidingMenuUiManger.refreshReddot();
    }

    @Override
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
        super.handleMsgpackMsg(msgId, header);
        if (header instanceof MsgClientPushSimpleNotice) {
            mSlidingMenuUiManger.onPushNotify((MsgClientPushSimpleNotice) header);
            refreshDevices();
        } else if (header instanceof MsgUnbindCidRsp && ((MsgUnbindCidRsp) header).ret == 0) {
            mSlidingMenuUiManger.onDeviceDelete(((MsgUnbindCidRsp) header).cid);
            refreshDevices();
        } else if (header instanceof MsgDeviceConfig && ((MsgDeviceConfig) header).ret == 0) {
            mSlidingMenuUiManger.changeVideoVid((MsgDeviceConfig) header);
        }
    }

    private void openMenu() {
        if (!mSlidingMenuUiManger.isMenuShowing()) {
            mSlidingMenuUiManger.toggleMenu(true);
            if (FeatureReddotManger.hasFeatureForType(FeatureReddotManger.FeatrueEvent.MORE_SERVICE_ITEM)) {
                mSlidingMenuUiManger.showGuideView();
            }
        }
    }

    /** Adding a camera starts with the choice of how it connects. */
    private void addDevice() {
        startActivity(new Intent(this, ChooesConnectTypeNewActivity.class).putExtra("dev_type", AddDevTypeActivity.TYPE_CAM));
    }

    private void handleAction(Intent intent) {
        if (intent != null && "changeScene".equals(intent.getStringExtra("action"))) {
            int sceneId = intent.getIntExtra("scene_id", DevicePropsManager.SCENE_ID_INVALIDED);
            if (sceneId != DevicePropsManager.SCENE_ID_INVALIDED) {
                mSlidingMenuUiManger.changeSceneById(sceneId);
            }
        }
    }

    private void refreshDevices() {
        if (mDeviceAdapter == null) {
            return;
        }
        MsgSceneData scene = DevicePropsManager.getInstance().getEnableSceneData();
        List<MsgCidData> devices = scene == null ? null : scene.getCidDataCompat();
        mDeviceAdapter.clear();
        if (devices != null) {
            mDeviceAdapter.addAll(new ArrayList<>(devices));
        }
        mEmptyView.setText(scene == null ? R.string.main_no_scene : R.string.main_no_device);
        mEmptyView.setVisibility(mDeviceAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onDeviceClick(AdapterView<?> parent, View view, int position, long id) {
        MsgCidData dev = mDeviceAdapter.getItem(position);
        if (dev == null) {
            return;
        }
        if (dev.os == 6 || dev.os == 15) {
            startActivity(new Intent(this, DoorBellActivity.class).putExtra("CIDINFO", dev.cid));
        } else if (dev.os == 11) {
            startActivity(new Intent(this, MagneticActivity.class).putExtra("CIDINFO", dev));
        } else if (DeviceParamUtil.isTOCODevice(dev.os)) {
            startActivity(new Intent(this, TOCOPlayerVideoActivity.class).putExtra("cid", dev.cid));
        } else {
            startActivity(new Intent(this, PlayerVideoActivity.class).putExtra("CIDINFO", dev.cid));
        }
    }

    /** One row per device: type icon (grey when offline), name, state and missed calls. */
    private static class DeviceAdapter extends ArrayAdapter<MsgCidData> {

        DeviceAdapter(Context context) {
            super(context, 0, new ArrayList<>());
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_home_device, parent, false);
            MsgCidData dev = getItem(position);
            // As in the search results, os 1010 and 1663 always count as online.
            boolean online = dev.net != 0 || dev.os == 1010 || dev.os == 1663;
            ((ImageView) view.findViewById(R.id.home_device_icon))
                    .setImageResource(DeviceIconUtils.getOsDrawable(dev.os, online));
            ((TextView) view.findViewById(R.id.home_device_name)).setText(dev.getFinalAlias());
            TextView state = view.findViewById(R.id.home_device_state);
            state.setText(online ? R.string.main_device_online : R.string.main_device_offline);
            state.setTextColor(getContext().getResources().getColor(online ? R.color.main_online : R.color.main_text_grey));
            TextView missed = view.findViewById(R.id.home_device_missed);
            missed.setText(String.valueOf(dev.noAnswerBC));
            missed.setVisibility(dev.noAnswerBC > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
