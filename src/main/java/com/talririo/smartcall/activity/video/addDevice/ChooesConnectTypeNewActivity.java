/*
 * Offers connection methods in the add-device flow based on an int "dev_type" extra. 0 shows four
 * rows and 1 shows two; any other value, including the -1 default when the extra is missing, shows
 * an empty list. A tap starts BindDeviceActivity with one of three prebuilt DevType templates, or
 * the page CameraSeries picks for the Wi-Fi template, or AddDevTypeActivity carrying dev_type
 * back. Most branches also set the static ConstantField.CONNECT_TYPE to 1 or 2. init() and
 * clickItem() both branch on dev_type and row position, so row order and click cases must be kept
 * in step.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.activity.add.AddDevTypeActivity;
import com.talririo.smartcall.activity.add.CameraSeries;
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.adapter.BaseAdapter;
import com.talririo.smartcall.base.BaseActivity;
import com.talririo.smartcall.utils.MtaManager;

import java.util.ArrayList;
import java.util.List;

public class ChooesConnectTypeNewActivity extends BaseActivity {

    ListView lv;
    ChooesConnectAdapter adapter;
    private int dev_type;
    /**
     * The templates are built per activity instance. wifiType and apType differ only in their
     * drawables, and doorbellType also differs in its prompt strings and in its last argument, 16
     * instead of 15. wifiType is changed in place by setConnectType(1) when position 1 is tapped,
     * and the change stays for later taps.
     */
    DevType wifiType=new DevType(R.drawable.wifi_connect_new, R.string.ADD_CAMERA_PTZ,
    R.string.DOG_CAMERA_NAME, R.drawable.wifi_connect_new,
    R.drawable.wifi_connect_new, R.string.PRESS_RESET_DI_RANG,
    R.string.NEXT, R.drawable.wifi_connect_new,
    R.string.Tap1_AddDevice_Wiredconnection, R.string.OUTDOOR_NET_LED_LIGHT,
    15);
    DevType apType=new DevType(R.drawable.ap_connect_new, R.string.ADD_CAMERA_PTZ,
    R.string.DOG_CAMERA_NAME, R.drawable.ap_connect_new,
    R.drawable.ap_connecting, R.string.PRESS_RESET_DI_RANG,
    R.string.NEXT, R.drawable.ap_connect_new,
    R.string.Tap1_AddDevice_Wiredconnection, R.string.OUTDOOR_NET_LED_LIGHT,
    15);

    DevType doorbellType = new DevType(R.drawable.doorbell_connecting_new, R.string.ADD_CAMERA_PTZ,
            R.string.DOG_CAMERA_NAME, R.drawable.doorbell_connecting_new,
            R.drawable.doorbell_connecting, R.string.long_press_the_wifi_button,
            R.string.DOOR_BLUE_BRIGHT, R.drawable.doorbell_connecting_new,
            R.string.Tap1_AddDevice_Wiredconnection, R.string.OUTDOOR_NET_LED_LIGHT,
            16);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_connect_type);

        lv = (ListView) findViewById(R.id.lv_select_connect_type);
        lv.setOnItemClickListener(this::clickItem);
        setTitle(R.string.OUTDOOR_CHOOSE_CONNECTION_MODE);

        init();
    }

    public void init() {
        // A missing extra gives -1, which leaves the list empty and makes clickItem ignore taps.
        dev_type = getIntent().getIntExtra("dev_type",-1);
        List<ConnectType> list = new ArrayList<>();
        if(1==dev_type){
            //1.avp连接
            list.add(new ConnectType(R.string.ap_connection, R.string.OUTDOOR_CHOOSE_WIFI_CONNECTION_INTRO,
                    R.drawable.ap_connect));
            // For dev_type 1, position 0 is the AP row and position 1 is the classic row, which
            // match cases 0 and 1 of the dev_type 1 branch in clickItem.
            list.add(new ConnectType(R.string.classic_connection, R.string.returnto_the_old_version,
                    R.drawable.original_connect));
        }else if(dev_type==0){
            //0.展示四种连接方式
            list.add(new ConnectType(R.string.ap_connection, R.string.OUTDOOR_CHOOSE_WIFI_CONNECTION_INTRO,
                    R.drawable.choose_icon_wifi));
            // For dev_type 0 the rows are AP, wired, QR and classic at positions 0 to 3, and
            // clickItem's dev_type 0 cases follow this order.
            list.add(new ConnectType(R.string.DEVICE_WIRED_CONNECTION, R.string.OUTDOOR_CHOOSE_CONNECTION_MODE_INTRO,
                    R.drawable.choose_icon_wired));
            list.add(new ConnectType(R.string.battery_cam_QR, R.string.battery_cam_QR_tips, R.drawable.qr_connect));
            list.add(new ConnectType(R.string.classic_connection, R.string.returnto_the_old_version,
                    R.drawable.original_connect));
        }
        adapter = new ChooesConnectAdapter(this, list);
        lv.setAdapter(adapter);
    }

    /**
     * Opens the binding flow for the tapped connection type; positions follow the list built in {@link #init()}.
     */
    public void clickItem(AdapterView<?> p_parent, View p_view, int p_index, long p_id) {

        if (dev_type != -1){
            if(dev_type==0){
                switch (p_index){
                    case 0:
                        // The AP path sends apType to BindDeviceActivity, and CONNECT_TYPE is then
                        // set to 1.
                        startActivity(new Intent(this,BindDeviceActivity.class).putExtra("dev_serise",apType));
                        ConstantField.CONNECT_TYPE=1;
                        break;
                    case 1:
                        //扫描摄像机二维码
                        MtaManager.trackCustomEvent(this,"Add_Device_Scan_QR ");
                        // A fresh intent whose target class comes from
                        // CameraSeries.getNextPage(wifiType, 1). It carries wifiType with connect
                        // type 1, bind type 0x1 and forced binding turned off.
                        Intent intent = new Intent();
                        CameraSeries cameraSeriese = new CameraSeries();
                        wifiType.setConnectType(1);
                        intent.setClass(this, cameraSeriese.getNextPage(wifiType, 1));
                        intent.putExtra("dev_serise", wifiType);
                        intent.putExtra("DEV_BIND_TYPE", 0x1);
                        intent.putExtra("is_support_force_binding", false);
                        startActivity(intent);
                        ConstantField.CONNECT_TYPE=1;

                        break;
                    case 2:
                        // Like position 0, it sends apType to BindDeviceActivity, but it adds
                        // "from" = "scan" and leaves CONNECT_TYPE unchanged.
                        Intent intent1 = new Intent();
                        intent1.setClass(this, BindDeviceActivity.class);
                        intent1.putExtra("from", "scan");
                        intent1.putExtra("dev_serise", apType);
                        startActivity(intent1);
                        break;
                    case 3:
                        // The classic path hands dev_type back to AddDevTypeActivity and sets
                        // CONNECT_TYPE to 2.
                        startActivity(new Intent(this, AddDevTypeActivity.class).putExtra("dev_type",dev_type));
                        ConstantField.CONNECT_TYPE=2;
                        break;
                }
            }else if(dev_type==1){
                // For dev_type 1, position 0 binds with doorbellType and position 1 takes the
                // classic path.
                switch (p_index) {
                    case 0:
                        startActivity(new Intent(this,BindDeviceActivity.class).putExtra("dev_serise",doorbellType));
                        ConstantField.CONNECT_TYPE=1;
                        break;
                    case 1:
                        startActivity(new Intent(this, AddDevTypeActivity.class).putExtra("dev_type",dev_type));
                        ConstantField.CONNECT_TYPE=2;
                        break;
                }
            }
        }

    }

    /**
     * One row: string resources for the title and the description, plus a drawable for the icon.
     */
    private static class ConnectType {
        int typeName;
        int typeDescription;
        int iconRid;

        private ConnectType(int typeName, int typeDescription, int iconRid) {
            this.typeName = typeName;
            this.typeDescription = typeDescription;
            this.iconRid = iconRid;
        }
    }

    private static class ChooesConnectAdapter extends BaseAdapter<ConnectType> {

        private ChooesConnectAdapter(Activity context, List<ConnectType> p_list) {
            super(context, p_list);
        }

        /**
         * A new row is inflated only when there is no recycled view, and its child views are
         * cached in a VH tag. A recycled row reuses that holder before being filled from the item
         * at its position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            VH vh;

            if (convertView == null) {

                vh = new VH();

                convertView = View.inflate(mContext, R.layout.item_select_connect_type, null);

                vh.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
                vh.type = (TextView) convertView.findViewById(R.id.tv_connect_type);
                vh.type1 = (TextView) convertView.findViewById(R.id.tv_connect_type_description);

                convertView.setTag(vh);
            } else {
                vh = (VH) convertView.getTag();
            }

            vh.iv.setImageResource(getItem(position).iconRid);
            vh.type.setText(getItem(position).typeName);
            vh.type1.setText(getItem(position).typeDescription);

            return convertView;
        }

        private static class VH {

            ImageView iv;

            TextView type;

            TextView type1;
        }
    }
}
