/*
 * Final step of wired binding: the user names the chosen device, then a MsgBindCidReq is built,
 * cached, handed to BindResultWiredFragment and sent. newInstance supplies the cid, mac and os as
 * arguments. onStart builds the name hint from the host's device type and the cid, and onClick
 * turns the typed or hinted name into the request. The fragment must run inside
 * BindDeviceActivity, because setHintNick reads devType from the host cast to that class.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.msg.req.MsgBindCidReq;
import com.talririo.smartcall.utils.CacheUtil;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.widget.EditDelText;

import java.util.TimeZone;

public class ConnectWiredDevFragment extends Fragment implements View.OnClickListener {

    protected EditDelText mDeviceName;
    protected Button mStartBtn;
    /**
     * Must hold at least 8 characters, since setHintNick takes the part from index 8 onward.
     */
    private String mBindCid;
    private int os;
    private String mac = "";
    /**
     * Set by setHintNick on every onStart, and replaced by the typed name when one is entered.
     */
    private String deviceAlias;


    public static ConnectWiredDevFragment newInstance(String bindCid, String mac, int os) {
        ConnectWiredDevFragment fragment = new ConnectWiredDevFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_BIND_CID", bindCid);
        args.putString("mac", mac);
        args.putInt("os", os);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBindCid = getArguments().getString("PARAM_BIND_CID");
            mac = getArguments().getString("mac");
            // Any "alias" value read here is replaced in onStart by setHintNick.
            deviceAlias = getArguments().getString("alias");
            os = getArguments().getInt("os");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_connect_wired_dev, container, false);
        mDeviceName = (EditDelText) view.findViewById(R.id.et_device_name);
        mStartBtn = (Button) view.findViewById(R.id.start);

        mStartBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hint is rebuilt on every start, so it follows the host's current devType.
        setHintNick();
        Activity activity = getActivity();
        if (activity instanceof BindDeviceActivity) {
            ((BindDeviceActivity) activity).setTitle(R.string.EQUIPMENT_NAME);
        }
    }


    /**
     * 设置默认设备昵称
     */
    protected void setHintNick() {
        BindDeviceActivity activity = ((BindDeviceActivity) getActivity());
        String str = getString(activity.devType.getPreDevNameRes());
        // Example: cid "123456789012" gives the suffix "9012", so the alias is the type's name
        // prefix followed by "9012". A cid shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException.
        deviceAlias = str + mBindCid.substring(8, mBindCid.length());
        mDeviceName.setHint(deviceAlias);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:// 完成绑定
                String bindName = mDeviceName.getText().toString().trim();
                // Blank or whitespace-only input keeps the hint alias built in onStart.
                if (!TextUtils.isEmpty(bindName)) {
                    deviceAlias = bindName;
                }
                // Hides the soft keyboard before this screen is replaced.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDeviceName.getWindowToken(), 0);
                // Points ClientUDP at the chosen cid, then at the server address stored in
                // preferences, with the int port passed as a String.
                ClientUDP.getInstance().setCid(mBindCid); // CID
                ClientUDP.getInstance().sendServer(PreferenceUtil.getIP(MyApp.getContext()), PreferenceUtil.getPort(MyApp.getContext()) + "");
                // The session id followed by SystemClock.currentThreadTimeMillis(), the calling
                // thread's running time in milliseconds, becomes the request's last argument.
                String s = PreferenceUtil.getSessionId(getContext()) + SystemClock.currentThreadTimeMillis();
                // Built from the cid, 0, the default time zone ID (for example "Europe/Berlin"),
                // the alias, the mac and the value above.
                MsgBindCidReq msgBindCidReq = new MsgBindCidReq(mBindCid, 0, TimeZone.getDefault().getID(), deviceAlias, mac, s);
                // The request is stored in the add-device cache before anything is sent.
                CacheUtil.saveObject(msgBindCidReq, CacheUtil.getADD_DEVICE_CACHE());
                // The result fragment gets the same request object, and listens for the reply before
                // the request is sent (an online device is bound at once).
                BindResultWiredFragment fragment = BindResultWiredFragment.newInstance(msgBindCidReq);
                // commitNowAllowingStateLoss runs the transaction synchronously, which puts the
                // result fragment in place before the send on the next line. A plain commit would
                // only schedule it.
                getActivity().getSupportFragmentManager().
                        beginTransaction()
                        .replace(R.id.rLayout_binding_container, fragment, "bindwiredResultFragment")
                        .commitNowAllowingStateLoss();
                // The serialized request goes out through MyApp.wsRequest.
                MyApp.wsRequest(msgBindCidReq.toBytes());
                break;
        }
    }

}
