/*
 * Holds an ordered list of server addresses and steps through them for failover. A shared instance
 * from get() is filled by init(), usually from the reply that requestAddress() receives.
 * getFinalAddress() returns the address at the current position, and next() moves that position
 * forward and wraps back to the start. When the list is empty, a fetch is started and a fixed
 * fallback is returned in the meantime.
 */
package com.talririo.smartcall.entity.msg.dp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talririo.publicApi.MsgPackUtils;
import com.talririo.publicApi.UniversalMsg;
import com.talririo.smartcall.oss.CloudAPI;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DPManager;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.lordario.SLog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class RobotAddressV2 implements Parcelable {
    @Ignore
    private int index;
    @Index(0)
    public LinkedList<String> addrs;

    public String getFinalAddress() {
        if (addrs == null || addrs.size() == 0) {
            SLog.e("获取服务器地址为空,返回一个默认的值");
            // The fetch is asynchronous, so this call still returns a fallback below; later calls
            // see the list once the reply has filled it.
            requestAddress(null);

            String ip = PreferenceUtil.getIP(ContextUtils.getContext());
            if (!TextUtils.isEmpty(ip)) {
                if (ip.contains("test1")) {
                    return "http://test1.cam-service.example:81";
                } else if (ip.contains("yf")) {
                    return "http://yf.cam-service.example:81";
                }
            }
            return "http://open.device-api.example:81";
        } else {
            return addrs.get(index);
        }
    }

    /**
     * Returns false when the move wraps back to the first address. For example, with three
     * addresses, calling at position 2 moves to 3, which equals the size, so the position resets
     * to 0.
     */
    public boolean next() {
        index++;
        if (addrs == null || addrs.size() == 0) {
            index = 0;
            return false;
        } else {
            if (index == addrs.size()) {
                index = 0;
                return false;
            } else {
                return true;
            }
        }
    }

    public static RobotAddressV2 get() {
        if (instans == null) {
            synchronized (RobotAddressV2.class) {
                if (instans == null) {
                    instans = new RobotAddressV2();
                }
            }
        }
        return instans;
    }

    public void init(List<String> list) {
        // Works on the shared instance, not on the object it is called on.
        if (!instans.addrs.isEmpty()) {
            instans.addrs.clear();
        }
        for (String s : list) {
            SLog.i("云存储访问地址：" + s);
            // Addresses containing "https" go to the back and all others to the front, so the
            // others come first and in reverse of their input order: [a, b(https), c] becomes [c,
            // a, b].
            if (s.contains("https")) {
                instans.addrs.addLast(s);
            } else {
                instans.addrs.addFirst(s);
            }
        }
    }

    private static RobotAddressV2 instans;

    public RobotAddressV2() {
        addrs = new LinkedList<>();
    }

    public void requestAddress(OnAddressListener listener) {
        try {
            // Sends a message of type 15 carrying a packed RobotAddressReq and subscribes to the
            // matching reply.
            DPManager.get().getTargetObservable(DPManager.get()
                    .sendUniversalMsg("", 15, MsgPackUtils.pack(new RobotAddressReq("0001"))))
                    .subscribe(header -> {
                        UniversalMsg.Respone respone = MsgPackUtils.unpack(header.source, UniversalMsg.Respone.class);
                        SLog.i(respone.toString());
                        RobotAddressV2 robotAddress = MsgPackUtils.unpack(respone.rsp, RobotAddressV2.class);
                        // A reply with a missing or empty list leaves the current addresses
                        // unchanged. A non-empty one replaces them, then re-initialises CloudAPI
                        // and requests a new Oss token.
                        if (robotAddress != null && robotAddress.addrs != null && robotAddress.addrs.size() != 0) {
                            RobotAddressV2.get().init(robotAddress.addrs);
                            CloudAPI.getInstance().init();
                            Oss.get().getToken();
                        }
                        if (listener != null) {
                            // Passes this object, not the shared instance that was just filled. On
                            // error only a log line is written and the listener is never called.
                            listener.addressResult(RobotAddressV2.this);
                        }
                    }, throwable -> {
                        SLog.i("time out: " + throwable.toString());
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.addrs);
        dest.writeInt(this.index);
    }

    protected RobotAddressV2(Parcel in) {
        this.addrs = new LinkedList<>();
        List<String> arr = in.createStringArrayList();
        for (String s : arr
        ) {
            this.addrs.add(s);
        }
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<RobotAddressV2> CREATOR = new Parcelable.Creator<RobotAddressV2>() {
        @Override
        public RobotAddressV2 createFromParcel(Parcel source) {
            return new RobotAddressV2(source);
        }

        @Override
        public RobotAddressV2[] newArray(int size) {
            return new RobotAddressV2[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public interface OnAddressListener {
        void addressResult(RobotAddressV2 address);
    }
}
