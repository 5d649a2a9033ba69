/*
 * Drives the steps of binding a device over Wi-Fi by reacting to callbacks from a stack of bind
 * states kept in a BinderContext. The constructor registers a Wi-Fi broadcast receiver, then
 * builds the context with five states: binding is added first and scan last. As each state reports
 * through the ActionListener methods, the handler removes finished states and moves to the new
 * current state. It also points the receiver's Wi-Fi listener and the UDP listener at that state,
 * starts it, and reports progress or failure codes to the BindView. stop() ends every state,
 * unregisters the receiver and drops the held references.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.talririo.smartcall.activity.add.DevType;
import com.talririo.smartcall.bind.AContext;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.BinderContext;
import com.talririo.smartcall.bind.BindingState;
import com.talririo.smartcall.bind.ConnectApState;
import com.talririo.smartcall.bind.IBindState;
import com.talririo.smartcall.bind.IContext;
import com.talririo.smartcall.bind.IWifiState;
import com.talririo.smartcall.bind.PingInfoState;
import com.talririo.smartcall.bind.ScanState;
import com.talririo.smartcall.bind.SetWifiState;
import com.talririo.smartcall.bind.UpdateDogState;
import com.talririo.smartcall.bind.WifiResultBR;
import com.talririo.smartcall.engine.MyService;
import com.talririo.smartcall.entity.msg.MsgClientPost;
import com.talririo.smartcall.listener.RequestCallback;
import com.lordario.SLog;

import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

public class BinderHandler implements IContext.ActionListener {

    private Context context;
    /**
     * This receiver is shared by every state. Whichever state is current is set as its listener,
     * so Wi-Fi events reach only that state.
     */
    private WifiResultBR wifiResultBR;
    private BindView bindView;
    private BinderContext binderContext;
    /**
     * Holds the scan state as the Wi-Fi listener that start() installs. init assigns it, so it is
     * set only for calls to start() made after construction.
     */
    private IWifiState iWifiState;
    private Pattern pattern;
    private DevType type;

    public BinderHandler(Context context, BindView bindView, Pattern pattern) {
        this.context = context;
        this.bindView = bindView;
        this.pattern = pattern;
        // start must run before init, because init hands wifiResultBR to the context. At this
        // point iWifiState is not yet assigned, so the listener installed now is null until a
        // state callback sets one.
        start();
        init();
    }

    public BinderHandler(Context context, BindView bindView, Pattern pattern, DevType type) {
        this.context = context;
        this.bindView = bindView;
        this.pattern = pattern;
        this.type = type;
        start();
        init();
    }

    public BinderContext getBinderContext() {
        return binderContext;
    }

    private void init() {
        // The handler registers itself as the action listener, so every state's start, result and
        // failure comes back to the three callback methods below. Binding is added first and scan
        // last; onDoAction removes the current state and then uses whatever getCurrentState
        // returns next.
        binderContext = new BinderContext(context);
        binderContext.setSetWifiListener(wifiResultBR);
        binderContext.setPattern(pattern);
        binderContext.setBindDevType(this.type);
        ScanState scanState = new ScanState(bindView.getDeviceType());
        ConnectApState connectApState = new ConnectApState();
        SetWifiState setWifiState = new SetWifiState();
        BindingState bindingState = new BindingState();
        PingInfoState pingInfoState = new PingInfoState();
        iWifiState = (IWifiState) scanState;
        binderContext.setActionListener(this);
        binderContext.addState(bindingState);
        binderContext.addState(setWifiState);
        binderContext.addState(pingInfoState);
        binderContext.addState(connectApState);
        binderContext.addState(scanState);
    }

    public void start() {
        if (wifiResultBR == null) {
            wifiResultBR = new WifiResultBR();
        }
        wifiResultBR.setWifiResultListener(iWifiState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // From Android 13 (TIRAMISU) a runtime receiver is registered with RECEIVER_NOT_EXPORTED,
        // so it does not take broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wifiResultBR, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wifiResultBR,filter);
        }
    }


    /**
     * Each state is stopped inside its own try, so one failing stopAction does not skip the rest.
     * Unregistering is also wrapped, because unregisterReceiver throws when the receiver is not
     * registered. The listener is cleared first so no late event reaches a state.
     */
    public void stop() {
        Log.e("BINDERHANDLER", "stop:--------------------" );
        Stack<IBindState> states = binderContext == null ? null : binderContext.getStateStack();
        if (states != null) {
            for (IBindState iBindState : states) {
                try {
                    iBindState.stopAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (wifiResultBR != null) {
                wifiResultBR.setWifiResultListener(null);
                context.unregisterReceiver(wifiResultBR);
                wifiResultBR = null;
            }
        } catch (Exception e) {
            // ignore
        }
        // After this the handler is spent. The bindView calls below are null-guarded, but several
        // branches use binderContext directly.
        bindView = null;
        context = null;
        binderContext = null;
    }

    @Override
    public void onDoAction(IBindState state, Object object) {
        SLog.d("onDoAction: " + state + " " + object);
        if (state instanceof ScanState) {
            // A null scan result is reported to the view as scan failure code -1.
            if (object == null) {
                SLog.d("object is null");
                if (bindView != null) bindView.scanFailed(-1);
                return;
            }
            if (object instanceof ScanState.ScanObject) {
                // A full scan result is filtered by the device-name pattern before display. The
                // current state is then stopped and the scan state removed, each in its own try so
                // a failure still lets scanFinish reach the view.
                List list = BindUtils.transformMyList(((ScanState.ScanObject) object).resultList, pattern);
                SLog.d("resultList: " + list);
                if (binderContext != null) {
                    try {
                        IBindState currentState = binderContext.getCurrentState();
                        if (currentState != null) currentState.stopAction();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.e("get current state stop action error:" + e.getMessage());
                    }
                    try {
                        binderContext.removeState(state);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SLog.e("bind context remove state error:" + e.getMessage());
                    }
                }
                if (bindView != null) bindView.scanFinish(list);
                return;
            }
            if (object instanceof List) {
                // A plain List result skips straight to Wi-Fi setup. After the scan state is
                // removed, states are popped until a SetWifiState is current, which drops the
                // connect-AP and ping-info states. That state is then started and the setup screen
                // shown.
                this.binderContext.removeState(state);
                while (!(this.binderContext.getCurrentState() instanceof SetWifiState)) {
                    this.binderContext.removeState(this.binderContext.getCurrentState());
                }
                this.binderContext.getCurrentState().startAction();
                if (bindView != null) bindView.showSetWifiFragment();
            }
            if (object instanceof Integer) {
                int code = (Integer) object;
            }
        }
        // Ping result 4 moves on, unless handle3G has already restarted the flow. The ping state
        // is removed, Wi-Fi events are routed to the next state, and the view gets connect-AP
        // result 7.
        if (state instanceof PingInfoState && (object instanceof Integer && ((Integer) object) == 4)) {
            if (handle3G()) {
                return;
            }
            this.binderContext.removeState(state);
            wifiResultBR.setWifiResultListener((IWifiState) this.binderContext.getCurrentState());
            if (bindView != null) bindView.connectApResult(7);
        }
        if (state instanceof UpdateDogState && object instanceof Integer) {
            int i = (Integer) object;
            SLog.d("ucos version check: " + Integer.toHexString(i) + " " + this.bindView);
            // Codes 5 to 8 are only shown on the view. Code 9 stops and removes the update state
            // and reports connect-AP result 7, like the ping path above. Any other code is
            // ignored.
            switch (i) {
                case 5:
                case 6:
                case 7:
                case 8:
                    if (bindView != null) bindView.updateDogState(i);
                    break;
                case 9:
                    try {
                        binderContext.getCurrentState().stopAction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.binderContext.removeState(state);
                    wifiResultBR.setWifiResultListener((IWifiState) binderContext.getCurrentState());
                    if (bindView != null) bindView.connectApResult(7);
                    break;
            }
        }
        if (state instanceof ConnectApState) {
            if (object instanceof Integer) {
                int i = (Integer) object;
                // Only result 7 advances: the connect-AP state is removed and the next state
                // started; other integers are ignored.
                if (i == 7) {
                    binderContext.removeState(state);
                    binderContext.getCurrentState().startAction();
                }
            } else {
                SLog.d("ConnectApState.." + object);
            }
        }
        if (state instanceof SetWifiState) {
            // The Wi-Fi setup payload goes to the next state's startAction. That state is also
            // registered with MyService when it implements RequestCallback, so it receives the
            // service's replies.
            if (object instanceof MsgClientPost.ArrayObject) {
                if (binderContext != null) {
                    binderContext.removeState(state);
                    wifiResultBR.setWifiResultListener((IWifiState) this.binderContext.getCurrentState());
                    SLog.d("setWifiFinish： " + object);
                    binderContext.getCurrentState().startAction(object);
                    if (binderContext.getCurrentState() instanceof RequestCallback) {
                        MyService.addObserver((RequestCallback) binderContext.getCurrentState());
                    } else {
                        SLog.d("ABindState god err happen");
                    }
                }

            } else if (object instanceof String) {
                // A String result advances the same way but keeps the Wi-Fi listener unchanged and
                // has no null check on binderContext.
                this.binderContext.removeState(state);
                binderContext.getCurrentState().startAction(object);
                if (binderContext.getCurrentState() instanceof RequestCallback) {
                    MyService.addObserver((RequestCallback) binderContext.getCurrentState());
                } else {
                    SLog.d("ABindState god err happen");
                }
            }

        }
        if (state instanceof BindingState) {
            if (bindView != null && object instanceof Integer) {
                Integer i = (Integer) object;
                bindView.bindingState(i);
                // Codes 2 and 4 end the binding, so the state is removed from MyService's
                // observers. Other codes are only shown on the view.
                boolean delObserver = i == 2 || i == 4;
                if (delObserver) {
                    MyService.delObserver((RequestCallback) state);
                }
            }
        }
    }

    /**
     * Returns true when the last pong reports network type 2. The two current states are then
     * removed and the context restarted, so the ping step does not advance.
     */
    private boolean handle3G() {
        AContext.CidPingInfo cidPingInfo = binderContext.getCidPingInfo();
        // 设备使用3G网络时，移除两个状态后重新开始
        if (cidPingInfo != null && cidPingInfo.jfgPong != null
                && cidPingInfo.jfgPong.mNet == 2) {
            this.binderContext.removeState(binderContext.getCurrentState());
            this.binderContext.removeState(binderContext.getCurrentState());
            this.binderContext.start();
            return true;
        }
        return false;
    }

    @Override
    public void onActionFailed(IBindState state, int code) {
        SLog.d("onFailed: " + state + " " + code);
        if (state instanceof ScanState) {
            if (bindView != null) bindView.scanFailed(code);
        }
        if (state instanceof ConnectApState) {
            if (bindView != null) bindView.connectApResult(code);
            SLog.d("connectApResult： " + code);
        }

        if (state instanceof SetWifiState) {
            SLog.d("setWifiFailed： " + "failcode ==>" + code);
            // Set-Wi-Fi code 5 reports that the device's Wi-Fi changed, passing the state's Wi-Fi
            // value; any other code is a setup failure.
            if(code == 5){
                if (bindView != null) bindView.deviceWifiChange(((SetWifiState) state).getWifi());
            }else {
                if (bindView != null) bindView.setWifiFailed(code);
            }
        }
        if (state instanceof BindingState) {
            if (bindView != null) bindView.bindingState(code);
            SLog.d("bindState： " + code);
        }

        if (state instanceof PingInfoState) {
            SLog.d("PingInfoStateFailed " + "failcode =>" + code);
            // Ping code 3 is a timeout and code 5 a device Wi-Fi change; other ping failure codes
            // are only logged.
            if (code == 3) {
                if (bindView != null) bindView.pingOverTime();
            }else if(code == 5) {
                if (bindView != null) bindView.deviceWifiChange(((PingInfoState) state).getWifi());
            }
        }
    }

    @Override
    public void onActionStart(IBindState state) {
        SLog.d("onActionStart: " + state);
        if (state instanceof ScanState) {
            if (bindView != null) bindView.startScan();
            SLog.d("startScan");
        }
        if (state instanceof UpdateDogState) {
            binderContext.getClientUdp().addIUdpListener(binderContext.getCurrentState());
            wifiResultBR.setWifiResultListener((IWifiState) binderContext.getCurrentState());
            if (bindView != null) bindView.startConnectAp();
            SLog.d("startConnectAp");
        }
        if (state instanceof ConnectApState) {
            wifiResultBR.setWifiResultListener((IWifiState) binderContext.getCurrentState());
            binderContext.getClientUdp().addIUdpListener(binderContext.getCurrentState());
            if (bindView != null) bindView.startConnectAp();
            SLog.d("startConnectAp");
        }
        // The ping step only updates the view; it keeps whatever Wi-Fi and UDP listeners were
        // already set.
        if (state instanceof PingInfoState) {
            if (bindView != null) bindView.startConnectAp();
            SLog.d("startPingInfo");
        }
        if (state instanceof SetWifiState) {
            wifiResultBR.setWifiResultListener((IWifiState) binderContext.getCurrentState());
            binderContext.getClientUdp().addIUdpListener(binderContext.getCurrentState());
            if (bindView != null) {
                bindView.setWifiStart();
                SLog.d("setWifiStart");
            }
        }
        if (state instanceof BindingState) {
            if (bindView != null) {
                bindView.startBinding();
            }
            // The binding state registers with MyService on start; onDoAction removes it again on
            // result 2 or 4.
            if (binderContext.getCurrentState() instanceof RequestCallback) {
                MyService.addObserver((RequestCallback) (binderContext.getCurrentState()));
            } else {
                SLog.d("ABindState god err happen");
            }
        }
    }
}
