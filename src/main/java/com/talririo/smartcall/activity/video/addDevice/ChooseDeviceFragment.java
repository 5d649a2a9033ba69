/*
 * Takes the scan results as a Parcelable list from its arguments and lists each one's SSID. A tap
 * caches the chosen ScanResult in the binding session under KEY_CACHE_PICK_SCAN_RESULT, then
 * passes it to the session's current state. setaContext must be called before the user picks, or
 * taps do nothing.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.bind.AContext;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.IBindState;
import com.talririo.smartcall.entity.MyScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device hotspots the scan found. Picking one remembers it for the binding session and
 * starts the next step, joining that hotspot.
 */
public class ChooseDeviceFragment extends Fragment {
    private static final String ARG_RESULTS = "scan_results";
    private ArrayList<MyScanResult> results;
    private BinderContext aContext;

    /**
     * The results travel in the arguments, so they survive the fragment being recreated; the
     * session set by setaContext does not and must be set again.
     */
    public static ChooseDeviceFragment newInstance(ArrayList<MyScanResult> results) {
        ChooseDeviceFragment fragment = new ChooseDeviceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_RESULTS, results);
        fragment.setArguments(args);
        return fragment;
    }

    public void setaContext(BinderContext aContext) {
        this.aContext = aContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = getArguments() == null ? null : getArguments().getParcelableArrayList(ARG_RESULTS);
        // A missing list becomes empty, so the page shows no rows rather than failing in
        // onCreateView.
        if (results == null) results = new ArrayList<>();
        if (getActivity() instanceof BindDeviceActivity) {
            // The title is the PICK_PAGE entry of the shared title array; on another host the
            // title is left as it is.
            getActivity().setTitle(getResources().getStringArray(R.array.addvideo_title)[BindDeviceActivity.PICK_PAGE]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search_result, container, false);
        ListView listView = view.findViewById(R.id.search_result_listView);
        List<String> names = new ArrayList<>();
        for (MyScanResult result : results) {
            // Quotes are stripped in case the SSID comes quoted.
            names.add(NetUtils.removeDoubleQuotes(result.scanResult.SSID));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.search_wifi_result_list_item_zhongxing, names));
        // Row positions match positions in results, since names is built from the same list in the
        // same order.
        listView.setOnItemClickListener((parent, v, position, id) -> pick(results.get(position).scanResult));
        return view;
    }

    private void pick(ScanResult scanResult) {
        if (aContext == null) return;
        // Cached first so later steps can read the pick from the session, then handed to the
        // current state to join that hotspot.
        aContext.putCache(AContext.KEY_CACHE_PICK_SCAN_RESULT, scanResult);
        IBindState state = aContext.getCurrentState();
        if (state != null) state.startAction(scanResult);
    }
}
