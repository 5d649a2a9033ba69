/*
 * Fills the shared devTypes list with the doorbell models in grid order. The last argument of each
 * entry is its type id, and both getNextPage overloads ignore their arguments.
 */
package com.talririo.smartcall.activity.add;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;

/**
 * Doorbell models (type ids as in DeviceParamUtil.DevType). Doorbells are set up through their
 * hotspot only, so every model goes straight to binding.
 */
public class BellSeries extends DevTypeSeries {

    public BellSeries() {
        // Order matters: getDevTypeByIndex hands out the model at the tapped grid position, so
        // reordering these entries reorders the grid.
        devTypes.add(new DevType(R.drawable.list_pic_doorbell,
                R.string.doorbell_standard, R.string.CALL_CAMERA_NAME,
                R.drawable.doorbell_connecting_new, R.drawable.doorbell_connecting,
                R.string.long_press_the_wifi_button, R.string.DOOR_BLUE_BRIGHT, 16));
        devTypes.add(new DevType(R.drawable.list_pic_doorbell_power,
                R.string.doorbell_power, R.string.CALL_CAMERA_NAME,
                R.drawable.doorbell_connecting_new, R.drawable.doorbell_connecting,
                R.string.long_press_the_wifi_button, R.string.DOOR_BLUE_BRIGHT, 12));
        devTypes.add(new DevType(R.drawable.list_pic_doorbell_face,
                R.string.doorbell_face, R.string.CALL_CAMERA_NAME,
                R.drawable.doorbell_connecting_new, R.drawable.doorbell_connecting,
                R.string.long_press_the_wifi_button, R.string.DOOR_BLUE_BRIGHT, 13));
        // Unlike the other models, this one uses battery_camera_sureing and the battery_cam_guide
        // strings in place of the connecting picture and Wi-Fi-button texts the others share.
        devTypes.add(new DevType(R.drawable.list_pic_doorbell_battery,
                R.string.doorbell_battery, R.string.CALL_CAMERA_NAME,
                R.drawable.doorbell_connecting_new, R.drawable.battery_camera_sureing,
                R.string.battery_cam_guide, R.string.battery_cam_guide_btn, 14));
        devTypes.add(new DevType(R.drawable.list_pic_doorbell_boat,
                R.string.doorbell_boat, R.string.CALL_CAMERA_NAME,
                R.drawable.doorbell_connecting_new, R.drawable.doorbell_connecting,
                R.string.long_press_the_wifi_button, R.string.DOOR_BLUE_BRIGHT, 17));
    }

    @Override
    public Class getNextPage(DevType devType) {
        // Every model and every connection type continue on BindDeviceActivity.
        return BindDeviceActivity.class;
    }

    @Override
    public Class getNextPage(DevType devType, int connectType) {
        return BindDeviceActivity.class;
    }
}
