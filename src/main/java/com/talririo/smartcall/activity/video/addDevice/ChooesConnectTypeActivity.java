/*
 * Builds the list of connection methods offered for one device type, then on a tap sets the
 * connection mode on that same device-type object and passes it to BindDeviceActivity. The DevType
 * arrives as a parcelable under "dev_serise". init() picks the rows by its type id: 19, 5 or
 * anything else. clickItem() maps the tapped position back to a mode by switching on the same id,
 * so the two switches must be changed together. Rows are drawn by a private adapter that reuses
 * row views through a holder.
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
import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.adapter.BaseAdapter;
import com.talririo.smartcall.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooesConnectTypeActivity extends BaseActivity {

    ListView lv;
    ChooesConnectAdapter adapter;
    private DevType mDevType;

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
        // Kept in a field because clickItem reads it again, changes its connection mode and
        // forwards it to the next screen.
        mDevType = getIntent().getParcelableExtra("dev_serise");
        List<ConnectType> list = new ArrayList<>();

        // Type 19 gives QR then AP rows, type 5 only the AP row, and any other id gives wired then
        // AP. For example, id 7 gives wired at position 0 and AP at position 1.
        switch (mDevType.getTypeId()) {
            case 19:
                list.add(new ConnectType(R.string.battery_cam_QR, R.string.battery_cam_QR_tips, R.drawable.qr_connect));
                list.add(new ConnectType(R.string.ap_connection, R.string.OUTDOOR_CHOOSE_WIFI_CONNECTION_INTRO, R.drawable.ap_connect));
                break;
            case 5:
                list.add(new ConnectType(R.string.ap_connection, R.string.OUTDOOR_CHOOSE_WIFI_CONNECTION_INTRO, R.drawable.ap_connect));
                break;
            default:
                list.add(new ConnectType(R.string.DEVICE_WIRED_CONNECTION, R.string.OUTDOOR_CHOOSE_CONNECTION_MODE_INTRO, R.drawable.choose_icon_wired));
                list.add(new ConnectType(R.string.ap_connection, R.string.OUTDOOR_CHOOSE_WIFI_CONNECTION_INTRO, R.drawable.ap_connect));
                break;
        }
        adapter = new ChooesConnectAdapter(this, list);
        lv.setAdapter(adapter);
    }

    /**
     * Opens the binding flow for the tapped connection type; positions follow the list built in {@link #init()}.
     */
    public void clickItem(AdapterView<?> p_parent, View p_view, int p_index, long p_id) {

        // Reuses the intent that started this screen, so its extras go along, and the putExtra
        // below replaces the incoming "dev_serise" entry. The Bundle keeps the object reference
        // until startActivity parcels it, so setConnectType and setQRBind, though called after
        // putExtra, still reach the next screen.
        Intent intent = getIntent();
        if (null != mDevType) {
            intent.putExtra("dev_serise", mDevType);
            switch (mDevType.getTypeId()) {
                // Both branches send connect type 0 and differ only in the QR-bind flag.
                case 5:
                    if (p_index == 0) {
                        mDevType.setConnectType(0);
                        mDevType.setQRBind(true);
                        intent.setClass(this, BindDeviceActivity.class);
                        startActivity(intent);
                    } else {
                        mDevType.setConnectType(0);
                        mDevType.setQRBind(false);
                        intent.setClass(this, BindDeviceActivity.class);
                        startActivity(intent);

                    }
                    break;
                case 19:
                    if (p_index == 0) {//QR code
                        // A fresh intent, so none of the incoming extras are carried. Only "from"
                        // = "scan" and the device type are sent, with the connect type left as it
                        // was.
                        Intent intent1 = new Intent();
                        intent1.setClass(this, BindDeviceActivity.class);
                        intent1.putExtra("from", "scan");
                        intent1.putExtra("dev_serise", mDevType);
                        startActivity(intent1);
                    } else {
                        mDevType.setConnectType(0);
                        intent.setClass(this, BindDeviceActivity.class);
                        startActivity(intent);

                    }
                    break;
                default:
                    // Position 0, the wired row, sends connect type 1, and position 1, the AP row,
                    // sends 0. Any other position does nothing.
                    switch (p_index) {
                        case 0:
                            mDevType.setConnectType(1);
                            intent.setClass(this, BindDeviceActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            mDevType.setConnectType(0);
                            intent.setClass(this, BindDeviceActivity.class);
                            startActivity(intent);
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
         * A new row is inflated only when there is no recycled view, and its three child views are
         * cached in a VH set as the tag. A recycled row gets its holder back from the tag, and
         * every row is then filled from the item at its position.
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
