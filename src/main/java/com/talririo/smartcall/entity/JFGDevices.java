/*
 * Lazily created singleton that answers device and scene lookups by delegating every call to
 * DevicePropsManager, so it holds no state of its own. Binding checks, scene names and scene modes
 * are all derived from those lookups.
 */
package com.talririo.smartcall.entity;

import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.utils.DevicePropsManager;

import java.util.List;

/**
 * The account's scenes and devices, as kept by DevicePropsManager.
 */
public class JFGDevices {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile JFGDevices sInstance;

    private JFGDevices() {
    }

    public static JFGDevices getInstance() {
        if (sInstance == null) {
            synchronized (JFGDevices.class) {
                if (sInstance == null) {
                    sInstance = new JFGDevices();
                }
            }
        }
        return sInstance;
    }

    /**
     * The device with this cid, or null when no scene has it.
     */
    public MsgCidData getDeviceInfoByCid(String cid) {
        return DevicePropsManager.getInstance().getCidDataByCid(cid);
    }

    /**
     * All scenes with their devices (never null).
     */
    public List<MsgSceneData> getDevs() {
        return DevicePropsManager.getInstance().getSceneDataList();
    }

    /**
     * The name of the scene with this id, or "" when there is none.
     */
    public String getSceneName(int sceneId) {
        MsgSceneData scene = DevicePropsManager.getInstance().getSceneById(sceneId);
        // A missing scene and a scene without a name both give an empty string.
        return scene == null || scene.scene_name == null ? "" : scene.scene_name;
    }

    public boolean isHasBindDeviceByCid(String cid) {
        // False when no scene holds the cid.
        return getDeviceInfoByCid(cid) != null;
    }

    /**
     * Whether the scene holding this device is in the given mode.
     */
    public boolean isSomeoneMode(String cid, int mode) {
        MsgSceneData scene = DevicePropsManager.getInstance().getSceneByCid(cid);
        // False when the device is in no scene, whatever mode is asked for.
        return scene != null && scene.mode == mode;
    }
}
