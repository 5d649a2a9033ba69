/*
 * Holds the shared context for a device-binding flow: the Android context, the system WifiManager,
 * a lazily fetched ClientUDP singleton, a string-keyed cache, and a stack of IBindState objects
 * whose top is the active state. Callers push states with addState and read the active one with
 * getCurrentState, which also attaches this context to that state. The other fields are holders
 * read and written through their accessors, and the KEY_CACHE constants name the cache slots.
 */
package com.talririo.smartcall.bind;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.engine.IUpdListener;
import com.lordario.SLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

public abstract class AContext implements IContext {
    private Context context;
    private ClientUDP clientUDP;
    private WifiManager wifiManager;
    private ActionListener actionListener;
    /**
     * Values stored here are untyped, so a reader must cast the result of getCache to the type the
     * writer stored under that key.
     */
    private Map<String, Object> cacheMap = new HashMap<>();
    private Stack<IBindState> stateStack = new Stack<>();
    public static final String KEY_CACHE_SUBMIT_OBJECT = "key_submit_object";
    public static final String KEY_CACHE_PICK_SCAN_RESULT = "key_cache_scan_result";
    public static final String KEY_CACHE_FULL_CID = "key_full_cid";
    public static final String KEY_CACHE_BINDING_RESULT = "key_binding";
    public static final String KEY_CACHE_UPDATE_RESULT = "key_update_dog_result";
    public static final String KEY_CACHE_OS = "key_os";
    public static final String KEY_CACHE_ALREADY_BIND_ACCOUNT = "already_bind_accout";

    public static final String KEY_DISABLED_WIFI_CONFIGS = "key_disabled_wifi";
    private IUpdListener iUpdListener;
    private String PRESSID;
    private ISetWifiListener setWifiListener;
    public Pattern pattern;
    /**
     * Created eagerly, so getCidPingInfo never returns null; its pong fields stay null until
     * assigned.
     */
    private CidPingInfo cidPingInfo=new CidPingInfo();
    private DevType bindDevType;

    public CidPingInfo getCidPingInfo() {
        return cidPingInfo;
    }

    public int getBindDevType() {
        // Dereferences bindDevType, so setBindDevType must have been called first or this throws
        // NullPointerException.
        return bindDevType.getTypeId();
    }

    public void setBindDevType(DevType bindDevType) {
        this.bindDevType = bindDevType;
    }

    public DevType getDevType() {
        return bindDevType;
    }

    public ISetWifiListener getSetWifiListener() {
        return setWifiListener;
    }

    public void setSetWifiListener(ISetWifiListener setWifiListener) {
        this.setWifiListener = setWifiListener;
    }

    public void setPreSSID(String PRESSID) {
        this.PRESSID = PRESSID;
    }
    public String getPRESSID() {
        // Reading consumes the value: after setPreSSID("home"), the first call returns "home" and
        // later calls return an empty string until it is set again.
        String s = PRESSID;
        PRESSID = "";
        return s;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public AContext(Context context) {
        this.context = context;
        // The WifiManager is looked up once here and reused by getWifiManager.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public ClientUDP getClientUdp() {
        // The singleton is fetched on first use and kept, so later calls skip getInstance.
        if (clientUDP == null) {
            clientUDP = ClientUDP.getInstance();
        }
        return clientUDP;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /***
     * 操作缓存
     */
    public void putCache(String key, Object value) {
        if (cacheMap == null) cacheMap = new HashMap<>(16);
        cacheMap.put(key, value);
        SLog.d("setCache: {key:" + key + ",value:" + value + "}");
    }

    @Override
    public Object getCache(String key) {
        return cacheMap == null ? null : cacheMap.get(key);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /***
     * 状态操作
     */
    @Override
    public boolean removeState(IBindState state) {
        // Removes the first entry equal to state wherever it sits in the stack, not only the top,
        // and reports whether one was found.
        return stateStack.remove(state);
    }

    public void addState(IBindState state) {
        // Duplicates are detected with equals, so pushing a state already on the stack leaves it
        // where it is instead of moving it to the top.
        if (stateStack != null && !stateStack.contains(state)) {
            stateStack.add(state);
        }
    }

    public IBindState getCurrentState() {
        if (stateStack == null || stateStack.size() == 0) {
            return null;
        }
        IBindState iState = stateStack.peek();
        // Attaching this context on every lookup lets a state reach the shared cache and services
        // even if it was created without one.
        iState.setAContext(this);
        SLog.i("current: " + iState.getClass().getSimpleName());
        return iState;
    }

    public Stack<IBindState> getStateStack() {
        return stateStack;
    }

    @Override
    public IContext getAContext() {
        return this;
    }

    public static final class DisabledWifiConfig {
        public List<WifiConfiguration> list;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            DisabledWifiConfig that = (DisabledWifiConfig) o;

            // Two configs are equal when their lists are equal element by element, or when both
            // lists are null.
            return list != null ? list.equals(that.list) : that.list == null;

        }

        @Override
        public int hashCode() {
            return list != null ? list.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "DisabledWifiConfig{" +
                    "list=" + list +
                    '}';
        }
    }
    public static class CidPingInfo {
        public ClientUDP.JFG_PONG jfgPong;
        public ClientUDP.JFG_F_PONG jfgFPong;

        @Override
        public String toString() {
            return "CidPingInfo{" +
                    "jfgPong=" + jfgPong +
                    ", jfgFPong=" + jfgFPong +
                    '}';
        }
    }
}
