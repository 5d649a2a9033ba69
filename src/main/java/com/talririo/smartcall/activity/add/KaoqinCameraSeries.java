/*
 * Registers three device types, each with Wi-Fi and wired search resources, and routes a chosen
 * type either to the connect-type chooser or straight to the bind page. The first two types share
 * type id 1 and differ only in their drawables, and the third uses type id 20. Routing follows the
 * same rule as GreenCameraSeries, but its multi-way set lacks 21.
 */
package com.talririo.smartcall.activity.add;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.video.addDevice.BindDeviceActivity;
import com.talririo.smartcall.activity.video.addDevice.ChooesConnectTypeActivity;

public class KaoqinCameraSeries extends DevTypeSeries {


    public KaoqinCameraSeries(){

        // Eleven-argument constructor: the three resources just before the type id are the
        // wired-mode search drawable, tips and button text.
        devTypes.add(new DevType(R.drawable.md100,
                R.string.ai_access_control,
                R.string.ai_access_control,
                R.drawable.md100_xhdpi,
                R.drawable.md100_add_animation,
                R.string.CAMERA_BLUE_BLINKING,
                R.string.OUTDOOR_ADD_BTN,
                R.drawable.md100_add,
                R.string.Tap1_AddDevice_Wiredconnection,
                R.string.OUTDOOR_NET_LED_LIGHT, 1));

        // Uses the same type id 1 as the previous entry, so type id alone does not tell these two
        // entries apart.
        devTypes.add(new DevType(R.drawable.md200,
                R.string.ai_access_control,
                R.string.ai_access_control,
                R.drawable.md200_xhdpi,
                R.drawable.md200_adding_animation,
                R.string.CAMERA_BLUE_BLINKING,
                R.string.OUTDOOR_ADD_BTN,
                R.drawable.md200_add,
                R.string.Tap1_AddDevice_Wiredconnection,
                R.string.OUTDOOR_NET_LED_LIGHT,
                        1));

        devTypes.add(new DevType(R.drawable.me100,
                R.string.recognition_machine,
                R.string.recognition_machine,
                R.drawable.me100_bind_result,
                R.drawable.me100_adding_animation,
                R.string.reset_to_restart,
                R.string.NEXT,
                R.drawable.me100_add,
                R.string.plug_the_network_cable,
                R.string.OUTDOOR_NET_LED_LIGHT, 20));
    }

    @Override
    public Class getNextPage(DevType dev) {

        // All three entries here (ids 1, 1 and 20) are in the multi-way set, so each goes to
        // ChooesConnectTypeActivity.
        return isSupportMultiWayBinding(dev.getTypeId()) ? ChooesConnectTypeActivity.class:BindDeviceActivity.class;

    }

    @Override
    public Class getNextPage(DevType devType, int connectType) {

        boolean isSupport = isSupportMultiWayBinding(devType.getTypeId());

        // For example, type id 20 with connectType 1 (wired) gives BindDeviceActivity, and with
        // any other connect type it gives the chooser.
        return isSupport && connectType != DevType.DEV_CONNECT_TYPE_WIRE ? ChooesConnectTypeActivity.class :BindDeviceActivity.class;
    }

    /**
     * Type id 21 is not in this set, so here it would route straight to BindDeviceActivity.
     */
    public boolean isSupportMultiWayBinding(int typeId) {

        return typeId == 1 || typeId == 2 || typeId == 19
                || typeId == 20;
    }
}
