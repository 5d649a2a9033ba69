/*
 * Registers a single device type, type id 21 in Wi-Fi mode, and decides which add-device activity
 * follows a chosen type. Type ids in the multi-way set go to the connect-type chooser, and all
 * others go straight to the bind page.
 */
package com.talririo.smartcall.activity.add;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeActivity;

public class GreenCameraSeries extends DevTypeSeries {


    public GreenCameraSeries(){

        DevType h_model = new DevType(R.drawable.list_pic_greencam,
                R.string.greenpass_addbtn,
                R.string.greenpass_addbtn,
                R.drawable.ico_addgreenvideo_cam_result,
                R.drawable.green_video_add_animation,
                R.string.reset_to_restart,
                R.string.NEXT,
                R.drawable.greenvideo_wired_add,
                R.string.please_inser, R.string.OUTDOOR_NET_LED_LIGHT, 21);
        // Wi-Fi is already the default, so this call leaves force binding enabled; the entry still
        // carries wired-mode search resources for when the mode is switched.
        h_model.setConnectType(DevType.DEV_CONNECT_TYPE_WIFI);
        devTypes.add(h_model);
    }

    @Override
    public Class getNextPage(DevType dev) {

        // The only entry here has type id 21, which is in the multi-way set, so it goes to
        // ChooesConnectTypeActivity.
        return isSupportMultiWayBinding(dev.getTypeId()) ? ChooesConnectTypeActivity.class:BindDeviceActivity.class;

    }

    @Override
    public Class getNextPage(DevType devType, int connectType) {

        boolean isSupport = isSupportMultiWayBinding(devType.getTypeId());

        // A wired connect type skips the chooser. For example, type id 21 with connectType 1 gives
        // BindDeviceActivity, and with 0 it gives ChooesConnectTypeActivity.
        return isSupport && connectType != DevType.DEV_CONNECT_TYPE_WIRE ? ChooesConnectTypeActivity.class :BindDeviceActivity.class;
    }

    /**
     * Unlike the set in KaoqinCameraSeries, this one also contains 21.
     */
    public boolean isSupportMultiWayBinding(int typeId) {

        return typeId == 1 || typeId == 2 ||
                typeId == 19 || typeId == 20 ||
                typeId == 21;
    }
}
