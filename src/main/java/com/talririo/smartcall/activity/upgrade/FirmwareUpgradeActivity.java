/*
 * Shows one device's current and latest firmware versions, downloads a new firmware package and
 * then drives the device upgrade. The shared boolean flags describe where the download and the
 * upgrade stand, and every screen refresh goes through updateDeviceFirmwareProgressStatus, which
 * reads them. onResume refreshes the flags and registers this screen with DeviceUpgradeManager and
 * DevicePropsManager, and onPause removes it, so manager callbacks arrive only while the screen is
 * in front and are moved to the UI thread before touching views. A click leads to a download,
 * which can start the upgrade on its own when it finishes. The upgrade either waits for the device
 * IP, with a five-second fallback runnable, or sends the command straight away, and its progress
 * is simulated from elapsed time.
 */
package com.talririo.smartcall.activity.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talririo.jiafeigou.R;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.NetUtils;
import com.talririo.smartcall.base.RootActivity;
import com.talririo.smartcall.entity.msg.rsp.CheckCidVersionRsp;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.MyImageLoader;
import com.talririo.smartcall.utils.NetUtil;
import com.talririo.smartcall.utils.NotifyDialog;
import com.talririo.smartcall.utils.ProgressDialogUtil;
import com.talririo.smartcall.utils.ToastUtil;
import com.talririo.smartcall.widget.ConfigItemLayout;
import com.lordario.SLog;

/**
 * update device firmware version
 */
public class FirmwareUpgradeActivity extends RootActivity implements DeviceUpgradeManager.OnNewFirmwareListener, DeviceUpgradeManager.FirmwareDownloadListener, DeviceUpgradeManager.FirmwareUpgradeListener, DevicePropsManager.DevicePropObserver {

    /**
     * UPGRADE_TIME_OUT, in milliseconds, is both the limit after which a type-1 upgrade error
     * counts as a timeout and the span over which simulated upgrade progress grows.
     * UPGRADE_SUCCESS_BOOST_DURATION is how long the bar takes to run from its frozen value to
     * full once success is reported.
     */
    private static final long UPGRADE_TIME_OUT = 285000L, UPGRADE_SUCCESS_BOOST_DURATION = 2000L;
    /**
     * Simulated progress is clamped to this value until success arrives: 0.95 × 285000 = 270750
     * ms, after which the bar no longer grows.
     */
    private static final float UPGRADE_TICK_MAX_PERCENT = 0.95f; //max upgrade progress before called success

    TextView titleText;

    ConfigItemLayout mFirmwareCurrentVersion, mFirmwareLatestVersion;
    TextView mFirmwareUpgradeDesc;
    FrameLayout mFirmwareUpgrade;
    RelativeLayout mFirmwareDownloadPanel;
    TextView mFirmwareProgressText;
    ProgressBar mFirmwareDownloadProgressBar;
    TextView mFirmwareUpgradeButton;
    private ProgressDialogUtil mProgressDialogUtil;
    private String cid;
    private String mFirmwarePackageSizeText;
    private boolean mHasNewCidVersion, mHasNewCidVersionDownloaded;
    private boolean mHasFirmwareDownloadStarted;
    private float mFirmwareDownloadFraction;
    // status codes: 2 downloading, 4 failed, 5 finished
    private int mFirmwareDownloadStatus;
    private long mFirmwareUpgradeStartTime, mFirmwareUpgradeDuration;
    private boolean mHasFirmwareUpgradeStarted, mHasFirmwareUpgradeTimeout = false;
    private boolean mHasAutoFirmwareUpgradeEnabled = false, mHasFirmwareUpgradeSuccessful = false;
    private float mFirmwareUpgradeFraction;
    private boolean mHasFirmwareDeviceReady, mHasDeviceOnLine = false;
    private int mFirmwareUpgradeStatus;
    private NotifyDialog mCancelFirmwareUpgradeConfirmDialog, mMobileNetworkDialog, mConfirmUpgradeFirmwareDialog, mConnectWiFiDialog;
    private boolean mMobileNetworkAllowed;
    /**
     * Posted on the upgrade button for 5000 ms when an upgrade starts without a known device IP.
     * notifyFirmwareDeviceIpReady, a new upgradeFirmware call and confirmed exit all remove it, so
     * it only runs if no IP report came in time.
     */
    private Runnable mFPingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mHasFirmwareDeviceReady) {
                showConnectWiFiDialog();
            }
            // Ends the waiting upgrade attempt and turns off auto-upgrade, so the next upgrade
            // needs a click or confirmation.
            mHasAutoFirmwareUpgradeEnabled = mHasFirmwareUpgradeStarted = false;
            // A finished download shows a full bar; otherwise the bar takes the last simulated
            // upgrade fraction.
            mFirmwareDownloadFraction = mFirmwareDownloadStatus == 5 ? 1 : mFirmwareUpgradeFraction;
            mHasNewCidVersionDownloaded = DeviceUpgradeManager.getInstance().isFirmwareDownloadFinished(cid);
            // The download still counts as running only if it was running and the package is not
            // yet complete on disk.
            mHasFirmwareDownloadStarted = (mFirmwareDownloadStatus == 2 || mHasFirmwareDownloadStarted) && !mHasNewCidVersionDownloaded;
            updateDeviceFirmwareProgressStatus();
        }
    };
    private String mDeviceIP;
    private int mDevicePort;
    ImageView mTitleBackground;
    private Interpolator mUpgradeSimulateInterpolator = new AccelerateDecelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);
        titleText = (TextView) findViewById(R.id.titleview);
        mFirmwareCurrentVersion = (ConfigItemLayout) findViewById(R.id.firmware_current_version);
        mFirmwareLatestVersion = (ConfigItemLayout) findViewById(R.id.firmware_latest_version);
        mFirmwareUpgradeDesc = (TextView) findViewById(R.id.firmware_upgrade_desc);
        mFirmwareUpgrade = (FrameLayout) findViewById(R.id.firmware_upgrade);
        mFirmwareDownloadPanel = (RelativeLayout) findViewById(R.id.firmware_download_panel);
        mFirmwareProgressText = (TextView) findViewById(R.id.firmware_progress_text);
        mFirmwareDownloadProgressBar = (ProgressBar) findViewById(R.id.firmware_download_progress);
        mFirmwareUpgradeButton = (TextView) findViewById(R.id.firmware_upgrade_button);
        mTitleBackground = (ImageView) findViewById(R.id.title_background);
        findViewById(R.id.firmware_upgrade).setOnClickListener(view -> onFirmwareUpgradeClicked());
        findViewById(R.id.ico_back).setOnClickListener(view -> FirmwareUpgradeActivity.this.onBackPressed());
        titleText.setText(R.string.Tap1_FirmwareUpdate);
        // Every manager lookup and listener registration below is keyed by this device id taken
        // from the launching intent.
        cid = getIntent().getStringExtra("cid");
        MyImageLoader.loadTitlebarImage(this, mTitleBackground);
        mProgressDialogUtil = new ProgressDialogUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //handle current device firmware version status, normal or being upgrade status
        updateDeviceFirmwareStatus();
        // Must run after updateDeviceFirmwareStatus, so the flags it tests already reflect the
        // manager's current state.
        considerResumeFirmwareUpgrade();
    }

    void considerResumeFirmwareUpgrade() {
        // consider register some listeners
        final DeviceUpgradeManager mDeviceUpgradeManager = DeviceUpgradeManager.getInstance();
        // Each listener added here is removed again in considerPauseFirmwareUpgrade, so the two
        // must stay paired.
        mDeviceUpgradeManager.addOnNewFirmwareListener(cid, this);
        mDeviceUpgradeManager.addOnFirmwareDownloadListener(cid, this);
        mDeviceUpgradeManager.addOnFirmwareUpgradeListener(cid, this);
        mDeviceUpgradeManager.checkNewVersion(cid, this);
        //monitor ip status and upgrade status
        DevicePropsManager.getInstance().addObserver(this);
        //release from fping timeout, resume firmware upgrade
        if ( (mHasFirmwareUpgradeStarted && mFirmwareUpgradeFraction < 1)) {
            mDeviceUpgradeManager.upgradeDeviceVersion(cid, this);
        }
    }

    void updateDeviceFirmwareStatus() {
        final DeviceUpgradeManager mDeviceUpgradeManager = DeviceUpgradeManager.getInstance();
        DevicePropsManager mDevicePropsManager = DevicePropsManager.getInstance();
        int netType = 0;
        // The network property is looked up by its key; when it is absent netType stays 0 and that
        // value is what isDevOnLine receives.
        DP.DPNet dpNet = (DP.DPNet) mDevicePropsManager.getPropMap(cid).get(201);
        if (dpNet != null) {
            netType = dpNet.net;
        }
        mHasDeviceOnLine = DeviceParamUtil.isDevOnLine(netType);
        mFirmwarePackageSizeText = mDeviceUpgradeManager.getFirmwarePackageSize(cid);
        mHasNewCidVersion = mDeviceUpgradeManager.isNewCidVersion(cid);
        mHasNewCidVersionDownloaded = mDeviceUpgradeManager.isFirmwareDownloadFinished(cid);
        // Auto-upgrade turns on when no download is running, nothing is downloaded yet and the
        // device is online. Because the old value is OR-ed in, a refresh never turns it off; only
        // downloadFirmware, the timeout runnable and notifyFirmwareDeviceIpReady clear it.
        mHasAutoFirmwareUpgradeEnabled = (!mHasFirmwareDownloadStarted && !mHasNewCidVersionDownloaded && mHasDeviceOnLine) || mHasAutoFirmwareUpgradeEnabled;
        mFirmwareCurrentVersion.setValueText(mDeviceUpgradeManager.getCurrentVersion(cid));
        mFirmwareLatestVersion.setValueText(mDeviceUpgradeManager.getLatestVersion(cid));
        mFirmwareLatestVersion.showRedDot(mHasNewCidVersion);
        if (mHasNewCidVersion) {
            CheckCidVersionRsp mCheckCidVersionRsp = mDeviceUpgradeManager.getDeviceUpgradeInfo(cid);
            // Release notes come from the cached version response and fall back to empty text when
            // there is none.
            mFirmwareUpgradeDesc.setText(mCheckCidVersionRsp == null ? "" : mCheckCidVersionRsp.content);
        }
        updateDeviceFirmwareProgressStatus();
    }

    void updateDeviceFirmwareProgressStatus() {
        //show download progress only, before upgrade firmware is started
        mFirmwareDownloadPanel.setVisibility(((!mHasFirmwareDownloadStarted && (!mHasFirmwareUpgradeStarted || !mHasFirmwareDeviceReady) && (!mHasNewCidVersionDownloaded || !(mFirmwareDownloadFraction >= 1) || !mHasAutoFirmwareUpgradeEnabled)) ? View.GONE : View.VISIBLE));
        //upgrading status
        boolean mHasFirmwareUpgrading = mHasFirmwareUpgradeStarted && ((mFirmwareDownloadStatus == 5 && mHasAutoFirmwareUpgradeEnabled) || mHasNewCidVersionDownloaded);
        // The button stays disabled during a running download and, through the next lines, during
        // an upgrade as well.
        boolean mHasFirmwareUpgradeButtonDisabled = mHasFirmwareDownloadStarted && !mHasFirmwareUpgrading;
        float mFirmwareProgressFraction = mHasFirmwareUpgrading ? mFirmwareUpgradeFraction : mFirmwareDownloadFraction;
        // The fraction is truncated to a whole percent, e.g. 0.994 becomes 99, and the same value
        // feeds the label and the bar.
        int mFirmwareProgressInt = (int) (100 * mFirmwareProgressFraction);
        //show firmware status or progress status
        mFirmwareProgressText.setText(mHasFirmwareUpgrading ? getString(R.string.Tap1_FirmwareUpdating, mFirmwareProgressInt + "%") : getString(R.string.Tap1_FirmwareDownloading, mFirmwareProgressInt + "%"));
        //update firmware progress status and progress bar
        mFirmwareDownloadProgressBar.setProgress(mFirmwareProgressInt);
        // The label offers download-and-install with the package size only when a newer version
        // exists that has not been downloaded; otherwise it shows the plain update text.
        mFirmwareUpgradeButton.setText(!mHasNewCidVersionDownloaded && mHasNewCidVersion ? getString(R.string.Tap1a_DownloadInstall, mFirmwarePackageSizeText) : getString(R.string.Tap1_Update));
        mFirmwareUpgrade.setEnabled(!mHasFirmwareUpgradeButtonDisabled && !mHasFirmwareUpgrading);
        mFirmwareUpgradeButton.setEnabled(!mHasFirmwareUpgradeButtonDisabled && !mHasFirmwareUpgrading);
        // The screen is kept on only while an upgrade runs against a device whose IP is known.
        mFirmwareUpgradeButton.setKeepScreenOn(mHasFirmwareUpgradeStarted && mHasFirmwareDeviceReady);
        mFirmwareDownloadProgressBar.setProgress(mFirmwareProgressInt);
    }

    void downloadFirmware() {
        // With network type 0 the user is asked once; choosing to carry on sets
        // mMobileNetworkAllowed and calls this method again, which then passes the check.
        if (NetUtil.getNetworkType(this) == 0 && !mMobileNetworkAllowed) {
            showMobileNetworkDialog();
            return;
        }
        mFirmwareDownloadFraction = 0;
        mHasFirmwareDownloadStarted = true;
        // Auto-upgrade stays on only if the device is online at the moment the download starts.
        mHasAutoFirmwareUpgradeEnabled = mHasDeviceOnLine && mHasAutoFirmwareUpgradeEnabled;
        DeviceUpgradeManager.getInstance().downloadNewVersion(cid, this);
        updateDeviceFirmwareProgressStatus();
    }

    private void showMobileNetworkDialog() {
        // Each dialog here is created once and reused; the isShowing check stops a second show
        // while one is open.
        if (mMobileNetworkDialog == null) {
            mMobileNetworkDialog = new NotifyDialog(this);
            mMobileNetworkDialog.setButtonText(R.string.CARRY_ON, R.string.CANCEL);
        }
        if (mMobileNetworkDialog.isShowing())
            return;
        mMobileNetworkDialog.show(R.string.Tap1_Firmware_DataTips,
                (view1) -> {//ok
                    FirmwareUpgradeActivity.this.mMobileNetworkAllowed = true;
                    mMobileNetworkDialog.dismiss();
                    FirmwareUpgradeActivity.this.downloadFirmware();
                }, (view1) -> {//cancel
                    mMobileNetworkDialog.dismiss();
                }
        );
    }

    private void showConnectWiFiDialog() {
        // The progress dialog from a manual upgrade is closed first so this message is not hidden
        // behind it.
        mProgressDialogUtil.dismissDialog();

        if (mConnectWiFiDialog == null) {
            mConnectWiFiDialog = new NotifyDialog(this);
            mConnectWiFiDialog.setButtonText(R.string.OK, R.string.CANCEL);
            mConnectWiFiDialog.hideNegButton();
        }
        if (mConnectWiFiDialog.isShowing())
            return;
        // The device SSID from the network property fills the message; without that property the
        // name is empty.
        String wifiName = "";
        DP.DPNet mDPNet = (DP.DPNet) DevicePropsManager.getInstance().getPropMap(cid).get(201);
        if (mDPNet != null) {
            wifiName = mDPNet.ssid;
        }
        mConnectWiFiDialog.show(getString(R.string.check_setwifi, wifiName),
                (view1) -> {//ok
                    mConnectWiFiDialog.dismiss();
                }, null
        );
    }

    private void showConfirmUpgradeFirmwareDialog() {
        if (mConfirmUpgradeFirmwareDialog == null) {
            mConfirmUpgradeFirmwareDialog = new NotifyDialog(this);
            mConfirmUpgradeFirmwareDialog.setButtonText(R.string.OK, R.string.CANCEL);
        }
        if (mConfirmUpgradeFirmwareDialog.isShowing())
            return;

        mProgressDialogUtil.dismissDialog();

        mConfirmUpgradeFirmwareDialog.show(R.string.Tap1_UpdateFirmwareTips,
                (view1) -> {//ok
                    mConfirmUpgradeFirmwareDialog.dismiss();
                    // Called with false, so no progress dialog is shown. By now the device IP is
                    // normally set, so upgradeFirmware sends the command directly.
                    upgradeFirmware(false);
                }, (view1) -> {//cancel
                    mConfirmUpgradeFirmwareDialog.dismiss();
                }
        );
    }

    void upgradeFirmware(boolean isManualCall) {
        // Only network type 1 counts here; any other type stops the upgrade and shows the Wi-Fi
        // dialog instead.
        final boolean isWifiNetwork = NetUtil.getNetworkType(this) == 1;
        if (!isWifiNetwork) {
            mProgressDialogUtil.dismissDialog();
            updateDeviceFirmwareProgressStatus();
            showConnectWiFiDialog();
            return;
        }
        // Resets the simulated progress clock; updateFirmwareUpgradeStatus measures all elapsed
        // time from mFirmwareUpgradeStartTime.
        mFirmwareUpgradeFraction = 0;
        mFirmwareUpgradeDuration = 0;
        mFirmwareUpgradeStartTime = System.currentTimeMillis();
        mHasFirmwareUpgradeSuccessful = false;
        mHasFirmwareUpgradeStarted = true;
        final boolean mHasFPingIpAddress = !TextUtils.isEmpty(mDeviceIP);
        // Removing first keeps at most one timeout pending when the upgrade is restarted.
        mFirmwareUpgradeButton.removeCallbacks(mFPingTimeoutRunnable);
        // With no IP yet, the manager is asked to upgrade and is expected to report the IP through
        // onFirmwareDeviceIpReady within the 5 s window; with an IP known, the command goes
        // straight to that address and port.
        if (!mHasFPingIpAddress) {
            mFirmwareUpgradeButton.postDelayed(mFPingTimeoutRunnable, 5000);
            DeviceUpgradeManager.getInstance().upgradeDeviceVersion(cid, this);
        } else {
            mFirmwareUpgradeButton.setText(R.string.Tap1_Update);
            DeviceUpgradeManager.getInstance().sendFirmwareUpgradeCommand(cid, mDeviceIP, mDevicePort);
        }
        //show ping progress dialog, if no ip address
        if (mHasFPingIpAddress || !isManualCall) {
            mProgressDialogUtil.dismissDialog();
        } else {
            mProgressDialogUtil.showDialog(null);
        }
        updateDeviceFirmwareProgressStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        considerPauseFirmwareUpgrade();
    }

    void considerPauseFirmwareUpgrade() {
        // unregister the listeners added on resume
        DeviceUpgradeManager.getInstance().removeOnNewFirmwareListener(cid, this);
        DeviceUpgradeManager.getInstance().removeOnFirmwareDownloadListener(cid, this);
        DeviceUpgradeManager.getInstance().removeOnFirmwareUpgradeListener(cid, this);
        DevicePropsManager.getInstance().removeObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any running package download for this device.
        DeviceUpgradeManager.getInstance().stopDownloadNewDeviceVersion(cid, this);
    }

    @Override
    public void onNewFirmwareAvailable(CheckCidVersionRsp deviceVersionRsp, boolean isForceUpgrade) {
        SLog.d("onNewFirmwareAvailable:" + deviceVersionRsp + ",isNew:" + isForceUpgrade);
        // The callback may come off the UI thread, so the refresh is posted to it.
        runOnUiThread(this::updateDeviceFirmwareStatus);
    }

    /**
     * Handles a click on the upgrade button: downloads or installs the new firmware depending on the current state.
     */
    void onFirmwareUpgradeClicked() {
        // The online and version flags are re-read here instead of relying on the last refresh,
        // since the click decides between download and upgrade.
        DP.DPNet mDPNet = (DP.DPNet) DevicePropsManager.getInstance().getPropMap(cid).get(201);
        int netType = 0;
        if (mDPNet != null) {
            netType = mDPNet.net;
        }
        mHasDeviceOnLine = DeviceParamUtil.isDevOnLine(netType);
        mHasNewCidVersion = DeviceUpgradeManager.getInstance().isNewCidVersion(cid);
        mHasNewCidVersionDownloaded = DeviceUpgradeManager.getInstance().isFirmwareDownloadFinished(cid);
        // Clearing the stored IP makes the next upgradeFirmware wait for a fresh IP report rather
        // than reuse an old address.
        prepareForNewUpgrade();
        if (mHasNewCidVersion) {
            // Branch order matters: no phone network fails first, then a downloaded package
            // upgrades only if the device is online, and a download starts only if none is running
            // already.
            if ( NetUtils.getJfgNetType(this) == 0) {//无网络
                ToastUtil.showFailToast(this, getString(R.string.OFFLINE_ERR_1));
            } else if (mHasNewCidVersionDownloaded && mHasDeviceOnLine) {
                upgradeFirmware(true);
            } else if (mHasNewCidVersionDownloaded) {
                ToastUtil.showFailToast(this, getString(R.string.NOT_ONLINE));
            } else if (!mHasFirmwareDownloadStarted) {
                downloadFirmware();
            }
        } else {//already the latest version
            ToastUtil.showSuccessToast(this, getString(R.string.Tap1_LatestFirmwareTips));
        }
    }

    @Override
    public void onBackPressed() {
        //while downloading or upgrading, show confirm exit dialog, otherwise exit activity
        if (mHasFirmwareUpgradeStarted || mHasFirmwareDownloadStarted) {
            showCancelFirmwareUpgradeConfirmDialog();
        } else {
            finish();
        }
    }

    void showCancelFirmwareUpgradeConfirmDialog() {
        //triggered by back press during firmware download or upgrade
        if (mCancelFirmwareUpgradeConfirmDialog == null) {
            mCancelFirmwareUpgradeConfirmDialog = new NotifyDialog(this);
        }
        if (mCancelFirmwareUpgradeConfirmDialog.isShowing())
            return;
        mCancelFirmwareUpgradeConfirmDialog.show(
                getString(R.string.UPGRADE_EXIT_POP),
                (view1) -> {//ok
                    mCancelFirmwareUpgradeConfirmDialog.dismiss();
                    // The pending timeout is removed before finishing so it cannot later show
                    // dialogs for a closed screen.
                    mFirmwareUpgradeButton.removeCallbacks(mFPingTimeoutRunnable);
                    finish();
                }, (view1) -> {
                    mCancelFirmwareUpgradeConfirmDialog.dismiss();
                }
        );
    }

    @Override
    public void onFirmwareDownloadProgressChanged(float progressFraction, long downloadedSize, long totalSize, int status) {
        // Progress for a download this screen did not start, or one it has already finished, is
        // ignored.
        if (!mHasFirmwareDownloadStarted)
            return;
        //hold back the shown progress slightly while auto upgrade is pending
        progressFraction -= (mHasDeviceOnLine && mHasAutoFirmwareUpgradeEnabled) ? 0.01f : 0;
        final float mProgressFraction = Math.max(0, progressFraction);
        runOnUiThread(() -> updateFirmwareDownloadStatus(mProgressFraction, downloadedSize, totalSize, status));
    }

    /**
     * update firmware download progress
     *
     * @param progressFraction 0-1这之间
     * @param downloadedSize   已下载的字节数量
     * @param totalSize        总共多少bytes
     */
    void updateFirmwareDownloadStatus(float progressFraction, long downloadedSize, long totalSize, int status) {
        //update firmware download progress and update ui
        mFirmwareDownloadStatus = status;
        mFirmwareDownloadFraction = progressFraction;
        // Marked downloaded only when the status is 5, the fraction reached 1 and the manager
        // confirms the file; once true it stays true. With the 0.01 holdback above the fraction
        // stays below 1, so this path does not set it, and status 5 leads to the auto-upgrade
        // branch below instead.
        mHasNewCidVersionDownloaded = (mFirmwareDownloadStatus == 5 && progressFraction >= 1 && DeviceUpgradeManager.getInstance().isFirmwareDownloadFinished(cid)) || mHasNewCidVersionDownloaded;
        mHasFirmwareDownloadStarted = (mFirmwareDownloadStatus == 2 || mHasFirmwareDownloadStarted) && !mHasNewCidVersionDownloaded;
        // A failure status ends the running download once and shows the failure toast; the flag is
        // cleared so a later failure report does not toast again.
        if (mFirmwareDownloadStatus == 4 && mHasFirmwareDownloadStarted) {
            mHasFirmwareDownloadStarted = false;
            ToastUtil.showFailToast(this, getString(R.string.Tap1_DownloadFirmwareFai));
            updateDeviceFirmwareProgressStatus();
        }
        // A finished download starts the upgrade without a click only when no upgrade is running,
        // the device is online and auto-upgrade is on. Otherwise a finished status just clears the
        // running flag.
        if (mFirmwareDownloadStatus == 5 && !mHasFirmwareUpgradeStarted && mHasDeviceOnLine && mHasAutoFirmwareUpgradeEnabled) {
            upgradeFirmware(false);
        } else {
            mHasFirmwareDownloadStarted = mFirmwareDownloadStatus == 5 ? false : mHasFirmwareDownloadStarted;
            updateDeviceFirmwareProgressStatus();
        }
    }

    @Override
    public boolean onReportFirmwareUpgradeError(int upgradeErrorType) {
        boolean handled = false;
        if (upgradeErrorType == 1) {
            // A type-1 error counts as a timeout only when more than 285000 ms passed since the
            // upgrade started and the upgrade is still marked started.
            mHasFirmwareUpgradeTimeout = System.currentTimeMillis() - mFirmwareUpgradeStartTime > UPGRADE_TIME_OUT && mHasFirmwareUpgradeStarted;
            // The returned value tells the manager whether this screen takes the report: for type
            // 1 while an upgrade runs that neither timed out nor succeeded, for type 2 only after
            // success with progress at most 1.
            handled = mHasFirmwareUpgradeStarted && !mHasFirmwareUpgradeTimeout && !mHasFirmwareUpgradeSuccessful;
        } else if (upgradeErrorType == 2) {
            handled = mHasFirmwareUpgradeStarted && !mHasFirmwareUpgradeTimeout && mHasFirmwareUpgradeSuccessful && mFirmwareUpgradeFraction <= 1;
        }
        // The UI check always runs, whatever value is returned.
        runOnUiThread(this::notifyFirmwareUpgradeError);
        return handled;
    }

    void prepareForNewUpgrade() {
        mDeviceIP = null;
        mDevicePort = 0;
        mHasFirmwareUpgradeTimeout = false;
        mHasFirmwareDeviceReady = false;
    }

    void notifyFirmwareUpgradeError() {
        // The failure toast needs a timed-out, unsuccessful upgrade; the success toast waits until
        // the simulated bar reached 1. Each case clears the started flag, so it shows once.
        if (mHasFirmwareUpgradeStarted && !mHasFirmwareUpgradeSuccessful && mHasFirmwareUpgradeTimeout) {
            mHasFirmwareUpgradeStarted = false;
            updateDeviceFirmwareStatus();
            ToastUtil.showFailToast(this, getString(R.string.Tap1_FirmwareUpdateFai));
        } else if (mHasFirmwareUpgradeStarted && mHasFirmwareUpgradeSuccessful && mFirmwareUpgradeFraction >= 1) {
            mHasFirmwareUpgradeStarted = false;
            updateDeviceFirmwareStatus();
            ToastUtil.showSuccessToast(this, getString(R.string.Tap1_FirmwareUpdateSuc));
        }
    }

    @Override
    public void onFirmwareUpgradeStatusChanged(float progressFraction, long downloadedSize, long totalSize, int status) {
        // Status reports arriving while no upgrade runs are dropped.
        if (!mHasFirmwareUpgradeStarted)
            return;
        runOnUiThread(() -> updateFirmwareUpgradeStatus(progressFraction, downloadedSize, totalSize, status));
    }

    void updateFirmwareUpgradeStatus(float progressFraction, long downloadedSize, long totalSize, int status) {
        mFirmwareUpgradeStatus = status;
        // Once status 5 is seen, success stays set for the rest of this upgrade; only
        // upgradeFirmware resets it.
        mHasFirmwareUpgradeSuccessful = mFirmwareUpgradeStatus == 5 || mHasFirmwareUpgradeSuccessful;
        final long mCurDuration = System.currentTimeMillis() - mFirmwareUpgradeStartTime;
        // simulate for upgrade firmware progress
        mFirmwareUpgradeDuration = mHasFirmwareUpgradeSuccessful ? mFirmwareUpgradeDuration : mCurDuration;
        float timeTickProgressFraction = Math.min((float) mFirmwareUpgradeDuration / UPGRADE_TIME_OUT, UPGRADE_TICK_MAX_PERCENT);
        // Boost is time since success over 2000 ms: for a success frozen at 142500 ms, a call 1000
        // ms later gives tick 0.5, boost 0.5, progress 0.5 + 0.5 × 0.5 = 0.75. Before success both
        // durations match and boost is 0.
        float boostProgressFraction = Math.min(((float) (mCurDuration - mFirmwareUpgradeDuration)) / UPGRADE_SUCCESS_BOOST_DURATION, 1f);
        float progress = timeTickProgressFraction + boostProgressFraction * (1 - timeTickProgressFraction);
        mFirmwareUpgradeFraction = mHasFirmwareUpgradeSuccessful ? progress : timeTickProgressFraction;
        //apply interpolator to the simulated upgrade progress
        mFirmwareUpgradeFraction = mUpgradeSimulateInterpolator.getInterpolation(mFirmwareUpgradeFraction);
        updateDeviceFirmwareProgressStatus();
    }

    @Override
    public boolean onFirmwareDeviceIpReady(String ipAddress, int port) {
        // The address is stored even when no upgrade waits for it, so a later upgradeFirmware can
        // send the command directly.
        mDeviceIP = ipAddress;
        mDevicePort = port;
        // Only the first IP report of a running upgrade is passed on; mHasFirmwareDeviceReady
        // blocks repeats until prepareForNewUpgrade clears it.
        if (mHasFirmwareUpgradeStarted && !mHasFirmwareDeviceReady) {
            runOnUiThread(this::notifyFirmwareDeviceIpReady);
        }
        //help for auto upgrade firmware after downloaded
        return mFirmwareDownloadStatus == 5 && mHasAutoFirmwareUpgradeEnabled && mHasFirmwareUpgradeStarted;
    }

    void notifyFirmwareDeviceIpReady() {
        mHasFirmwareDeviceReady = true;
        // The IP arrived in time, so the 5-second fallback must not fire.
        mFirmwareUpgradeButton.removeCallbacks(mFPingTimeoutRunnable);
        if (mFirmwareDownloadStatus == 5) {
            mFirmwareDownloadFraction = 1;
            mHasFirmwareDownloadStarted = false;
            mHasNewCidVersionDownloaded = true;
        }
        // Without auto-upgrade the started flag is cleared and the user must confirm; confirming
        // calls upgradeFirmware, which now uses the stored IP. With auto-upgrade the flag is
        // cleared so the automatic start happens only once.
        if (!mHasAutoFirmwareUpgradeEnabled) {
            mHasFirmwareUpgradeStarted = false;
            showConfirmUpgradeFirmwareDialog();
        } else {
            mHasAutoFirmwareUpgradeEnabled = false;
        }
        updateDeviceFirmwareProgressStatus();
    }

    @Override
    public void onDevicePropChanged() {
        DeviceUpgradeManager mDeviceUpgradeManager = DeviceUpgradeManager.getInstance();
        boolean mHasNewCidVersion = mDeviceUpgradeManager.isNewCidVersion(cid);
        // Only a change in whether a newer version exists triggers a full refresh; other property
        // changes leave the screen as it is.
        if (mHasNewCidVersion != this.mHasNewCidVersion) {
            this.mHasNewCidVersion = mHasNewCidVersion;
            this.updateDeviceFirmwareStatus();
        }
    }
}
