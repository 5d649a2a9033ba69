/*
 * Ties each screen to the app's shared services for as long as it exists. onCreate plays the enter
 * animation and registers with AppManager, CallbackManager and AppConnector; onDestroy undoes each
 * registration, disposes the Rx subscriptions and closes the progress dialog. handleMsg filters
 * incoming messages, and session changes are mapped onto connectServer and disconnectServer, which
 * are empty hooks for subclasses. registerDev adds a scene observer that checks whether the
 * watched cid still exists. Once it is gone, the observer unregisters it and calls onDevUnbinded,
 * which by default shows a toast and closes the screen.
 */
package com.talririo.smartcall.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.CallMessageCallBack;
import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.engine.CallbackManager;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.listener.RequestCallback;
import com.talririo.smartcall.utils.AppConnector;
import com.talririo.smartcall.utils.AppManager;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens. While it exists it receives the cloud session's messages
 * (decoded ones through handleMsgpackMsg), hears when the session goes up or down, can watch one
 * device and closes when that device leaves the account, keeps Rx subscriptions until it is
 * destroyed, and is tracked by AppManager.
 */
public class RootActivity extends FragmentActivity implements RequestCallback {

    /**
     * Computed once, so handleMsg compares plain ints.
     */
    private static final int MSGPACK_MESSAGE = CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal();

    public ProgressDialogUtil mProgressDialog;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Null or empty while no device is watched; checkWatchedDev then does nothing.
     */
    private String mWatchedCid;
    private boolean mWatchedIsShare;

    private final AppConnector.SessionChangedListener mSessionListener =
            (session, available, reportedCode, desc) -> {
                if (available) {
                    connectServer();
                } else {
                    disconnectServer();
                }
            };

    /**
     * Watches the scene list for the device given to registerDev.
     */
    private final DevicePropsManager.SceneObserver mDevWatcher = new DevicePropsManager.SceneObserver() {
        @Override
        public void onSceneDeleted(int sceneId) {
            checkWatchedDev();
        }

        @Override
        public void onSceneListChanged(List<MsgSceneData> sceneList, long modifyTime) {
            checkWatchedDev();
        }

        // A change of the enabled scene or a scene error cannot remove a device, so nothing is
        // checked here.
        @Override
        public void onEnabledSceneChanged(int sceneId, MsgSceneData data) {
        }

        @Override
        public void onSceneError(int msgId, String message) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] enter = getOverridePendingTransitionEnter();
        // A null array, or one whose length is not two, leaves the system's default animation; 0
        // in a slot means no animation for that side.
        if (enter != null && enter.length == 2) {
            overridePendingTransition(enter[0], enter[1]);
        }
        AppManager.getAppManager().addActivity(this);
        mProgressDialog = new ProgressDialogUtil(this);
        CallbackManager.getInstance().addObserver(this);
        AppConnector.getInstance().addSessionListener(mSessionListener);
    }

    @Override
    protected void onDestroy() {
        CallbackManager.getInstance().delObserver(this);
        AppConnector.getInstance().removeSessionListener(mSessionListener);
        DevicePropsManager.getInstance().removeSceneObserver(mDevWatcher);
        mDisposables.dispose();
        if (mProgressDialog != null && mProgressDialog.isShow()) {
            mProgressDialog.dismissDialog();
        }
        // Only a screen that is really closing leaves AppManager; one destroyed for a
        // configuration change is not removed here.
        if (isFinishing()) {
            AppManager.getAppManager().finishActivity(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish so that it applies to this close.
        super.finish();
        int[] exit = getOverridePendingTransitionExit();
        if (exit != null && exit.length == 2) {
            overridePendingTransition(exit[0], exit[1]);
        }
    }

    /**
     * {enter animation of this screen, exit animation of the one below} used when it opens.
     */
    protected int[] getOverridePendingTransitionEnter() {
        return new int[]{R.anim.slide_in_from_right, 0};
    }

    /**
     * {enter animation of the screen below, exit animation of this one} used when it closes.
     */
    protected int[] getOverridePendingTransitionExit() {
        return new int[]{0, R.anim.slide_out_to_right};
    }

    /**
     * msgType is a CallMessageCallBack.MSG_TO_UI ordinal; decoded messages go on to
     * handleMsgpackMsg.
     */
    @Override
    public void handleMsg(int msgType, Object data) {
        // Other message types, and data that is not a decoded header, are ignored.
        if (msgType == MSGPACK_MESSAGE && data instanceof MsgpackMsg.MsgHeader) {
            MsgpackMsg.MsgHeader header = (MsgpackMsg.MsgHeader) data;
            handleMsgpackMsg(header.msgId, header);
        }
    }

    /**
     * A decoded reply or push of the cloud session (main thread).
     */
    public void handleMsgpackMsg(int msgId, MsgpackMsg.MsgHeader header) {
    }

    /** The cloud session is up (again). */
    public void connectServer() {
    }

    /** The cloud session is down. */
    public void disconnectServer() {
    }

    /**
     * Keeps the subscription until the screen is destroyed.
     */
    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Wall-clock milliseconds, so the value jumps if the phone's clock is changed.
     */
    protected long now() {
        return System.currentTimeMillis();
    }

    /**
     * Watches the device: when it is no longer in the account's scene list (unbound, or its
     * sharing ended), onDevUnbinded is called.
     */
    public void registerDev(String cid, boolean isShare) {
        mWatchedCid = cid;
        mWatchedIsShare = isShare;
        DevicePropsManager.getInstance().addSceneObserver(mDevWatcher);
    }

    public void unregistDev(String cid) {
        // Only the watched cid stops the watch; any other cid leaves it untouched.
        if (TextUtils.equals(cid, mWatchedCid)) {
            mWatchedCid = null;
            DevicePropsManager.getInstance().removeSceneObserver(mDevWatcher);
        }
    }

    /**
     * The watched device left the account (cid empty: the screen had no device): tells the user
     * and closes the screen.
     */
    public void onDevUnbinded(String cid, boolean isShare) {
        // With an empty cid no toast is shown, but the screen still closes when shouldFinish
        // allows it.
        if (!TextUtils.isEmpty(cid)) {
            ToastUtil.showToast(this, getString(isShare ? R.string.core_share_cancelled : R.string.core_device_removed));
        }
        if (shouldFinish()) {
            finish();
        }
    }

    /**
     * Whether the screen closes itself when its device is gone.
     */
    protected boolean shouldFinish() {
        return true;
    }

    private void checkWatchedDev() {
        // Read into a local because unregistDev clears the field before onDevUnbinded needs the
        // id.
        String cid = mWatchedCid;
        if (TextUtils.isEmpty(cid) || isFinishing()) {
            return;
        }
        // A cid missing from DevicePropsManager's data means the device is no longer in the
        // account.
        if (DevicePropsManager.getInstance().getCidDataByCid(cid) == null) {
            // The watch ends before the callback, so a second scene event cannot report the same
            // device again.
            unregistDev(cid);
            onDevUnbinded(cid, mWatchedIsShare);
        }
    }
}
