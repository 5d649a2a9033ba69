/*
 * Runs an upgrade of one device, taken from the launching intent. It first checks that the phone
 * is online and on the same Wi-Fi as the device. It then pings the device and, once it answers,
 * sends it a URL for an asset file served from the phone's local address. The progress shown to
 * the user is simulated by a SimulatePercent, whose callbacks post text updates onto the
 * description view. Success is decided by an RxBus acknowledgement event carrying the device's
 * cid, while a ping failure or an ack timeout leads to retry or failure dialogs that share one
 * dialog field. The isUpdate flag blocks leaving the screen while an attempt runs, and onDestroy
 * detaches every callback source.
 */
package com.talririo.smartcall.activity.video.addDevice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.bind.BindUtils;
import com.talririo.smartcall.bind.PingDevice;
import com.talririo.smartcall.bind.SimulatePercent;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.RxBus;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.utils.Utils;
import com.lordario.SLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the ping listener, so onSuccess and onFailed below are the two outcomes of
 * each startUpdate attempt.
 */
public class UpgradeDogActivity extends RootActivity implements PingDevice.PingListener {
    /**
     * Values compared against msg.what in InnerHandler's switch; those used as cases there must
     * stay distinct from one another.
     */
    private static final int MSG_PING_SUC = 1000;
    private static final int MSG_PING_TIMEOUT = 5000;
    private static final int MSG_SEND_FILE_TIMEOUT_ID = 2;
    private static final int MSG_SEND_FILE_TIMEOUT = 1000 * 60;
    private static final int MSG_SEND_FILE_RESULT = 1000 * 30;
    Button updateBtn;
    TextView upgradeDes;
    ImageView imgComplete;
    ImageView imgUpgrade;
    Context ctx;
    PingDevice pingDevice;
    private MsgCidData mData;
    private InnerHandler handler;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to 0, and
     * InnerHandler reads 4 as a successful send result and 5 as a failed one.
     */
    private static int state = 0;
    private NotifyDialog dialog;
    private SimulatePercent percent;
    /**
     * Subscription to ack events; it is replaced on every startUpdate and disposed in onDestroy.
     */
    private Disposable ackDisposable;
    /**
     * Set once a matching ack arrives, so the later timeout error of the still-open ack stream
     * does not show the failure dialog.
     */
    boolean isUpgradeSuccessed;
    /**
     * True when the user may leave; startUpdate clears it, and the ack, ack-error and ping-failure
     * paths set it again.
     */
    boolean isUpdate = true;

    /**
     * Reads the device record from the CIDINFO extra before checkProgress runs, because checkNet
     * and startUpdate dereference mData; the upgrade therefore starts as soon as the screen opens
     * if the network checks pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ucos_upgrade);
        imgComplete = (ImageView) findViewById(R.id.img_complete);
        imgUpgrade = (ImageView) findViewById(R.id.img_upgrade);
        upgradeDes = (TextView) findViewById(R.id.upgrade_des);
        updateBtn = (Button) findViewById(R.id.update_btn);
        findViewById(R.id.img_complete).setOnClickListener(this::onClick);
        findViewById(R.id.ico_back).setOnClickListener(this::onClick);
        findViewById(R.id.img_upgrade).setOnClickListener(this::onClick);
        findViewById(R.id.upgrade_des).setOnClickListener(this::onClick);
        findViewById(R.id.update_btn).setOnClickListener(this::onClick);
        TextView title = (TextView) findViewById(R.id.titleview);
        title.setText(getString(R.string.DEVICE_UPGRADE));
        mData = (MsgCidData) getIntent().getSerializableExtra("CIDINFO");
        this.ctx = this;

        updateBtn.setText(getString(R.string.UPGRADE_NOW));
        state = 0;
        checkProgress();

    }

    /**
     * Routes back presses through the back icon's click handler, so both exits share the same
     * isUpdate gate; while an upgrade runs, only a toast is shown.
     */
    @Override
    public void onBackPressed() {
        if (!isUpdate) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.UPGRADE_RETURN_TIPS));
            return;
        }
        findViewById(R.id.ico_back).performClick();
    }

    /**
     * Runs the network check first; with state just reset to 0 by onCreate, a passing check starts
     * the upgrade.
     */
    private void checkProgress() {
        if (!checkNet()) return;
        if (state == 0) {
            startUpdate();
        }
    }

    /**
     * The update button's action depends on its current label: UPGRADE_NOW starts a new attempt
     * after the network check, FINISHED closes the screen, and any other label, such as the
     * in-progress text, does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_complete:
                finish();
                break;
            case R.id.ico_back:
                if (!isUpdate) {
                    ToastUtil.showToast(getApplicationContext(), this.getString(R.string.UPGRADE_RETURN_TIPS));
                    return;
                }
                finish();
                break;
            case R.id.update_btn:
                String title = updateBtn.getText().toString();
                if (TextUtils.equals(title, getString(R.string.UPGRADE_NOW))) {
                    if (checkNet()) startUpdate();
                } else if (TextUtils.equals(title, getString(R.string.FINISHED))) {
                    finish();
                }
                break;
        }
    }

    /**
     * Returns true only when the phone has a connection and its current Wi-Fi SSID equals the
     * device's netName; each false outcome shows its own toast or dialog.
     */
    private boolean checkNet() {
        // A net type of 0 is treated as having no connection at all.
        boolean net = NetUtils.getJfgNetType(getApplicationContext()) == 0;
        if (net) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.OFFLINE_ERR_1));
            return false;
        }
        boolean isSameNet = false;
        // Device net values -3 and 0 fall to the else branch and are reported as the device being
        // offline.
        if (mData.net != -3 && mData.net != 0) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Android reports the SSID wrapped in double quotes, so the quotes are stripped first;
            // a reported "Home" becomes Home before it is compared with netName.
            isSameNet = wifiInfo != null && TextUtils.equals(mData.netName, wifiInfo.getSSID().replace("\"", ""));
            if (!isSameNet) {
                NotifyDialog dialog = new NotifyDialog(this);
                dialog.hideNegButton();
                dialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
                // Only the positive button is shown and no listener is given, so the dialog just
                // tells the user which network to join.
                dialog.show(getString(R.string.setwifi_check2, mData.netName), null, null);
                return false;
            }
            return true;
        } else {
            ToastUtil.showToast(this, getString(R.string.OFFLINE_ERR));
        }
        return false;
    }

    /**
     * Called once the device answers the ping. It copies the asset file out, builds a URL from the
     * phone's local IP and sends it through the shared ClientUDP instance, setting the cid first
     * so the request targets this device.
     */
    @Override
    public void onSuccess(BindUtils.DevicePortrait portrait) {
        SLog.i("ping " + mData.cid + " sucess");
        Context context = ContextUtils.getContext();
        String ip = Utils.getlocalip(context);
        TextUtils.isEmpty(ip);
        try {
            Utils.copyAssetFile(context, "JFG1W-2.4.6.35.bin");
        } catch (IOException e) {
            e.printStackTrace();
        }

        String bin = "http://" + ip + ":8998/" + "JFG1W-2.4.6.35.bin";
        SLog.i("upgrade url-->" + bin + " ");
        ClientUDP.getInstance().setCid(mData.cid);
        ClientUDP.getInstance().sendUpgrade(bin);

    }

    /**
     * The flag change and the retry dialog are posted with runOnUiThread, so they run on the main
     * thread whichever thread reports the failure.
     */
    @Override
    public void onFailed(int errcode) {
        SLog.e("ping " + mData.cid + " failed");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpdate = true;
                showTryDialog();
            }
        });
    }

    /**
     * Reuses the single dialog field, dismissing any visible dialog first; its only button closes
     * the activity.
     */
    public void showFailDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == null) {
            dialog = new NotifyDialog(ctx);
        }
        dialog.hideNegButton();
        dialog.show(ctx.getString(R.string.UPDATE_FAIL), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeDogActivity.this.finish();
            }
        }, null);
    }

    /**
     * Offers a retry: the positive button restarts the whole ping-and-send sequence and the
     * negative button closes the screen. It shares the dialog field with showFailDialog, so
     * whichever is shown last replaces the other.
     */
    public void showTryDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == null) {
            dialog = new NotifyDialog(ctx);
        }
        dialog.setButtonText(R.string.OK, R.string.CANCEL);
        dialog.show(ctx.getString(R.string.UPDATE_DISCONNECT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeDogActivity.this.finish();
            }
        });
    }

    /**
     * Detaches every asynchronous source (handler messages, the dialog, the ping listener and the
     * ack subscription) so that no late callback touches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (pingDevice != null) pingDevice.setPingListener(null);
        if (ackDisposable != null) ackDisposable.dispose();

    }

    /**
     * 开始升级固件
     */
    private void startUpdate() {
        // Clearing isUpdate first makes back presses show a toast until the attempt ends.
        isUpdate = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // A repeat attempt stops the previous simulation before attaching a fresh Percent callback
        // and starting it again.
        if (percent == null) percent = new SimulatePercent();
        else percent.stop();
        percent.setOnAction(new Percent(this));
        percent.start();
        updateBtn.setText(getString(R.string.UPDATING_BUTTON));
        updateBtn.setEnabled(false);
        if (handler == null) {
            handler = new InnerHandler(this);
        }
        // Each attempt builds a new PingDevice that gives up after 60000 ms and reports to
        // onSuccess or onFailed.
        pingDevice = new PingDevice(mData.cid);
        SLog.i("ping " + mData.cid);
        pingDevice.setTimeout(60000);
        pingDevice.setPingListener(this);
        pingDevice.start();
        // The previous ack subscription is dropped, so only one listener reacts per attempt.
        if (ackDisposable != null) ackDisposable.dispose();
        // RxJava's timeout raises an error if 120 seconds pass with no ack event for any cid,
        // counted from subscribing or from the last event; events for other cids are ignored below
        // but still reset that window.
        ackDisposable = RxBus.get().toObservable(ClientUDP.JFG_F_ACK.class)
                .timeout(120, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClientUDP.JFG_F_ACK>() {
                    @Override
                    public void accept(ClientUDP.JFG_F_ACK jfg_f_ack) throws Exception {
                        if (!TextUtils.equals(jfg_f_ack.mCid,mData.cid)){
                            return;
                        }
                        SLog.i("jfg_f_ack "+jfg_f_ack.mCid);
                        isUpgradeSuccessed=true;
                        // A matching ack counts as success: the progress is boosted, the button
                        // becomes FINISHED and leaving is allowed again.
                        percent.boost();
                        updateBtn.setEnabled(true);
                        updateBtn.setText(getString(R.string.FINISHED));
                        isUpdate=true;

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SLog.e("jfg_f_ack "+throwable.toString());
                        // The stream stays open after success, so its later timeout also lands
                        // here; isUpgradeSuccessed keeps that case from showing the failure
                        // dialog.
                        isUpdate=true;
                        if (isUpgradeSuccessed){
                            return;
                        }
                        showFailDialog();
                    }
                });
    }

    /**
     * Holds the activity weakly and checks it on each message, so a message still queued after the
     * activity is collected does nothing.
     */
    private class InnerHandler extends Handler {

        private WeakReference<UpgradeDogActivity> reference;

        public InnerHandler(UpgradeDogActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() == null) return;
            Context appContext = reference.get().getApplicationContext();
            switch (msg.what) {

                case MSG_PING_SUC:
                    break;
                // On a ping timeout, resets the button to UPGRADE_NOW and stops the simulated
                // progress.
                case MSG_PING_TIMEOUT:
                    ToastUtil.showToast(appContext, appContext.getString(R.string.UPDATE_FAILED));
                    reference.get().updateBtn.setText(appContext.getString(R.string.UPGRADE_NOW));
                    reference.get().updateBtn.setEnabled(true);
                    if (reference.get().percent != null) reference.get().percent.stop();
                    break;
                case MSG_SEND_FILE_TIMEOUT_ID:
                    showTryDialog();
                    reference.get().updateBtn.setText(appContext.getString(R.string.UPGRADE_NOW));
                    reference.get().updateBtn.setEnabled(true);
                    break;
                // The outcome is read from the static state: 4 shows completion, while 5 resets
                // the button, stops the progress and offers a retry; any other value changes
                // nothing.
                case MSG_SEND_FILE_RESULT:
                    if (state == 4) {
                        reference.get().percent.boost();
                        reference.get().updateBtn.setEnabled(true);
                        reference.get().updateBtn.setText(appContext.getString(R.string.FINISHED));
                    } else if (state == 5) {
                        reference.get().updateBtn.setEnabled(true);
                        reference.get().updateBtn.setText(appContext.getString(R.string.UPGRADE_NOW));
                        if (reference.get().percent != null) reference.get().percent.stop();
                        ToastUtil.showToast(appContext, appContext.getString(R.string.UPDATE_FAILED));
                        showTryDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Static and holding a weak reference, so the running SimulatePercent does not keep the
     * activity alive.
     */
    private static class Percent implements SimulatePercent.OnAction {

        private Percent(UpgradeDogActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        private WeakReference<UpgradeDogActivity> activityWeakReference;

        @Override
        public void actionDone() {
            // Checked both here and inside the posted Runnable, because the activity can be
            // destroyed between posting and running.
            if (activityWeakReference.get() == null) return;
            if (activityWeakReference.get().upgradeDes != null) {
                // Posting to upgradeDes moves the UI change onto the main thread.
                activityWeakReference.get().upgradeDes.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityWeakReference.get() == null) return;
                        Context appContext = activityWeakReference.get().getApplicationContext();
                        activityWeakReference.get().upgradeDes.setText(appContext.getString(R.string.RE_ADD_LABEL));
                        activityWeakReference.get().updateBtn.setText(appContext.getString(R.string.FINISHED));
                        activityWeakReference.get().imgUpgrade.setImageResource(R.drawable.pic_ucos_upgrade_complete);
                    }
                });
            }

        }

        @Override
        public void actionPercent(final int percent) {
            if (activityWeakReference.get() == null) return;
            if (activityWeakReference.get().upgradeDes != null) {
                activityWeakReference.get().upgradeDes.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityWeakReference.get() == null) return;
                        Context appContext = activityWeakReference.get().getApplicationContext();
                        activityWeakReference.get().upgradeDes.setText(appContext.getString(R.string.UPDATING_LABEL) + "(" + percent + "%)");
                    }
                });

            }
        }
    }

    /**
     * Callback pair for cancelling an operation or reporting that it finished; neither method
     * takes or returns a value.
     */
    public interface Interceptor<T> {
        void cancel();

        void result();
    }

}
