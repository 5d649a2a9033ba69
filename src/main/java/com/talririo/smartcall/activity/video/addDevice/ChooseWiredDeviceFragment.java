/*
 * Lists the devices found by a wired-network scan. When one is tapped, this fragment is replaced
 * by the naming step, ConnectWiredDevFragment, in the binding container. The results travel as a
 * parcelable list under "SCAN_LIST_PARAM" in the fragment arguments, which newInstance fills, and
 * the same list backs the adapter, so a tapped position indexes it directly.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.bind.PingDevice;
import com.talririo.smartcall.engine.ClientUDP;
import com.lordario.SLog;

import java.util.ArrayList;

public class ChooseWiredDeviceFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Read from the arguments in onCreate, then used both as the adapter's data and for the lookup
     * in onItemClick.
     */
    private ArrayList<PingDevice.LocalFPong> cids;

    public static ChooseWiredDeviceFragment newInstance(ArrayList<PingDevice.LocalFPong> cids) {
        ChooseWiredDeviceFragment fragment = new ChooseWiredDeviceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("SCAN_LIST_PARAM", cids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.e("onCreate");
        if (getArguments() != null) {
            cids = getArguments().getParcelableArrayList("SCAN_LIST_PARAM");
        }
        Activity activity = getActivity();
        // The title is set only when the host is BindDeviceActivity, and other hosts leave their
        // title unchanged.
        if (activity instanceof BindDeviceActivity) {
            ((BindDeviceActivity) activity).setTitle(R.string.OUTDOOR_CHOOSE_DEVICE_CID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SLog.e("onCreateView");
        View view = inflater.inflate(R.layout.layout_search_result, container, false);
        ListView listView = (ListView) view.findViewById(R.id.search_result_listView);
        listView.setOnItemClickListener(this);
        // ArrayAdapter writes each entry's toString() into the TextView of the item layout.
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.search_wifi_result_list_item_zhongxing, cids));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped device's cid, mac and os are copied into the naming fragment's arguments.
        ClientUDP.JFG_F_PONG jfg_f_pong = cids.get(position).fpong;
        ConnectWiredDevFragment fragment = ConnectWiredDevFragment.newInstance(
                jfg_f_pong.mCid,
                jfg_f_pong.mac,
                jfg_f_pong.os
        );
        // Replacing the container removes this fragment. commitAllowingStateLoss still schedules
        // the change if the host has already saved its state.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rLayout_binding_container, fragment, "ConnectWiredDevFragment")
                .commitAllowingStateLoss();

    }
}
