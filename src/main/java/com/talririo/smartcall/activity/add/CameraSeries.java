/*
 * Supplies the camera models shown in the add-device grid and picks the screen that follows a
 * choice. The constructor fills the inherited devTypes list in display order. Under
 * OEMConf.isGecurity() it adds only the outdoor camera; otherwise it adds six models. Each
 * getNextPage variant checks the item's getTypeId() against isSupportMultiWayBinding. A match goes
 * to ChooesConnectTypeActivity to choose a connection method, and anything else goes straight to
 * BindDeviceActivity.
 */
package com.talririo.smartcall.activity.add;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeActivity;
import com.talririo.smartcall.utils.OEMConf;

public class CameraSeries extends DevTypeSeries {
    public CameraSeries() {
        // This build shows a single outdoor model; grid order below follows insertion order.
        if (OEMConf.isGecurity()) {
            devTypes.add(new DevType(R.drawable.list_pic_cam_outdoor,
                    R.string.Camera_Outdoor, R.string.DOG_CAMERA_NAME,
                    R.drawable.pic_cam_outdoor, R.drawable.outside_cam_sureing,
                    R.string.CAMERA_BLUE_BLINKING, R.string.OUTDOOR_ADD_BTN,
                    R.drawable.device_add_cam_cable, R.string.Tap1_AddDevice_Wiredconnection,
                    R.string.OUTDOOR_NET_LED_LIGHT, 1));
        } else {
            devTypes.add(new DevType(R.drawable.list_pic_cam,
                    R.string.Camera_Standard, R.string.DOG_CAMERA_NAME,
                    R.drawable.ico_addvideo_cam, R.drawable.sureing,
                    R.string.BLUE_BLINKING, R.string.BLINKING, 0));
            devTypes.add(new DevType(R.drawable.list_pic_cam_outdoor,
                    R.string.Camera_Outdoor, R.string.DOG_CAMERA_NAME,
                    R.drawable.pic_cam_outdoor, R.drawable.outside_cam_sureing,
                    R.string.CAMERA_BLUE_BLINKING, R.string.OUTDOOR_ADD_BTN,
                    R.drawable.device_add_cam_cable, R.string.Tap1_AddDevice_Wiredconnection,
                    R.string.OUTDOOR_NET_LED_LIGHT, 1));
            // Built apart from the list so its bind result tip can be set before it is added.
            DevType type = new DevType(R.drawable.yuntai_version,
                    R.string.ADD_CAMERA_PTZ, R.string.DOG_CAMERA_NAME,
                    R.drawable.xiaohui_bind_success, R.drawable.xiaohui_adding_animation,
                    R.string.PRESS_RESET_DI_RANG, R.string.DI_HAS_RANG,
                    R.drawable.pic_wired_jack, R.string.Tap1_AddDevice_Wiredconnection,
                    R.string.OUTDOOR_NET_LED_LIGHT, 0);
            type.setBindResultTips(R.string.PLEASE_WAIT_3);
            devTypes.add(type);
            devTypes.add(new DevType(R.drawable.square_version,
                    R.string.ADD_CAMERA_MINI, R.string.DOG_CAMERA_NAME,
                    R.drawable.square_version_binding, R.drawable.square_camera_sureing,
                    R.string.BLUE_BLINKING, R.string.BLINKING, 3));
            devTypes.add(new DevType(R.drawable.battery_version,
                    R.string.battery_cam_name, R.string.add_device_battery_cam,
                    R.drawable.power_bind_success, R.drawable.battery_camera_sureing,
                    R.string.battery_cam_guide, R.string.battery_cam_guide_btn,
                    5));
            devTypes.add(new DevType(R.drawable.fire_lighting_version,
                    R.string.visual_fire_light, R.string.DOG_CAMERA_NAME,
                    R.drawable.fire_light_bind_result, R.drawable.fire_light_binding,
                    R.string.tip_added, R.string.BLINKING, 18));
        }
    }

    /**
     * A type id of 2 gives ChooesConnectTypeActivity, while 5 gives BindDeviceActivity.
     */
    @Override
    public Class getNextPage(DevType item) {
        return isSupportMultiWayBinding(item.getTypeId()) ? ChooesConnectTypeActivity.class :
                BindDeviceActivity.class;
    }

    /**
     * 判断是否支持多种绑定方式
     *
     * @param type 设备类型
     */
    public boolean isSupportMultiWayBinding(int type) {
        // Fixed set of type ids that offer more than one binding method; a model needs its id
        // listed here to get the connection choice screen.
        return type == 1 || type == 2 || type == 19
                || type == 20 || type == 21;
    }

    /**
     * A bindType of 1 skips the choice screen even for multi-way models: id 1 with bindType 1
     * gives BindDeviceActivity, and with bindType 0 gives ChooesConnectTypeActivity.
     */
    @Override
    public Class getNextPage(DevType item, int bindType) {
        return isSupportMultiWayBinding(item.getTypeId()) && bindType != 1
                ? ChooesConnectTypeActivity.class : BindDeviceActivity.class;
    }
}
