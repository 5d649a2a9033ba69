/*
 * Manages device firmware upgrades per device cid, from the version check through download to the
 * upgrade handshake with the device. A version check goes out as a websocket request. The reply
 * comes back through handleMsgpackNotification, which stores it in mFirmwareUpgradeInfoMap,
 * persists it as JSON and passes it to OnNewFirmwareListener callbacks. downloadNewVersion then
 * fetches every package of that cached reply with OkDownload, and one
 * FirmwareDownloadListenerAdapter per cid merges their progress. An upgrade starts with a UDP
 * FPing; the device's pong leads to sendFirmwareUpgradeCommand, and a main-thread heartbeat keeps
 * polling FirmwareUpgradeListener objects until an ack or an online sync reports the new version.
 * Download and upgrade both read the cached reply, so a check must finish before them.
 */
package com.talririo.smartcall.activity.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.math.MathUtils;

import com.talririo.smart.base.utils.MD5Util;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.bind.UpdateDogState;
import com.talririo.smartcall.engine.ClientUDP;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;
import com.talririo.smartcall.entity.msg.req.CheckCidVersionReq;
import com.talririo.smartcall.entity.msg.req.CheckVersionReq;
import com.talririo.smartcall.entity.msg.rsp.CheckCidVersionRsp;
import com.talririo.smartcall.entity.msg.rsp.CheckVersionRsp;
import com.talririo.smartcall.utils.AppDevicePropsTable;
import com.talririo.smartcall.utils.AppMsgManager;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.DeviceParamUtil;
import com.talririo.smartcall.utils.DevicePropsManager;
import com.talririo.smartcall.utils.FileUtils;
import com.talririo.smartcall.utils.MsgpackNotificationHelper;
import com.talririo.smartcall.utils.PathGetter;
import com.talririo.smartcall.utils.PreferenceUtil;
import com.talririo.smartcall.utils.StringUtils;
import com.talririo.smartcall.utils.ThreadPoolUtils;
import com.talririo.smartcall.utils.Utils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lordario.SLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备固件升级管理类
 */

public class DeviceUpgradeManager implements ClientUDP.RawDataListener {

    private static final String FACK_VERSION = "2147483647.2147483647.2147483647";

    /**
     * Single shared instance built by getInstance. Its constructor registers listeners, so each
     * extra instance would add another set of registrations.
     */
    private static DeviceUpgradeManager instance;

    /**
     * These two registrations are the only inputs: msgpack notifications bring server version
     * replies and online syncs, and raw UDP data brings the device's pong and ack.
     */
    private DeviceUpgradeManager() {
        AppMsgManager.getInstance().addListener(this::handleMsgpackNotification);
        ClientUDP.getInstance().addRawDataListenerList(this);
    }

    /**
     * Double-checked creation: the first caller builds the instance under the class lock, and
     * later calls return it without locking.
     */
    public static DeviceUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceUpgradeManager.class) {
                if (instance == null) {
                    instance = new DeviceUpgradeManager();
                }
            }
        }
        return instance;
    }


    /**
     * Version-check listeners keyed by cid. Lists are created on first use and stay in the map
     * even after their last listener is removed.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<OnNewFirmwareListener>> mFirmwareListenerMap = new ConcurrentHashMap<>();

    /**
     * 添加监听
     *
     * @param listener
     */
    public void addOnNewFirmwareListener(String cid, OnNewFirmwareListener listener) {
        // addIfAbsent keeps a listener registered only once, so adding it twice still gives one
        // onNewFirmwareAvailable per reply.
        CopyOnWriteArrayList<OnNewFirmwareListener> listeners = mFirmwareListenerMap.get(cid);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mFirmwareListenerMap.put(cid, listeners);
        }
        listeners.addIfAbsent(listener);
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeOnNewFirmwareListener(String cid, OnNewFirmwareListener listener) {
        CopyOnWriteArrayList<OnNewFirmwareListener> listeners = mFirmwareListenerMap.get(cid);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * One adapter per cid that receives events from all of that cid's package downloads; the cid
     * is also the adapter's DownloadListener tag.
     */
    private ConcurrentHashMap<String, FirmwareDownloadListenerAdapter> mFirmwareDownloadListenerMap = new ConcurrentHashMap<>();

    /**
     * 通过tag添加一个流监听；
     */
    public void addOnFirmwareDownloadListener(String cid, FirmwareDownloadListener tListener) {
        // The adapter is created here on first use, which downloadNewVersion relies on when it
        // reads it from the map right after this call.
        FirmwareDownloadListenerAdapter adapter = mFirmwareDownloadListenerMap.get(cid);
        if (adapter == null) {
            adapter = new FirmwareDownloadListenerAdapter(cid);
            mFirmwareDownloadListenerMap.put(cid, adapter);
        }
        adapter.firmwareDownloadListeners.addIfAbsent(tListener);
    }

    public void removeOnFirmwareDownloadListener(String cid, FirmwareDownloadListener tListener) {
        FirmwareDownloadListenerAdapter adapter = mFirmwareDownloadListenerMap.get(cid);
        if (adapter != null) {
            adapter.firmwareDownloadListeners.remove(tListener);
        }
    }


    /**
     * 检查是否有新的固件可用
     *
     * @param cid
     * @param listener
     */
    public void checkNewVersion(String cid, OnNewFirmwareListener listener) {

        // Picks the request form from the device's os through isMultiBlockDevice. The prop table
        // for the cid must exist, because its os field is read without a null check.
        AppDevicePropsTable appDevicePropsTable = DevicePropsManager.getInstance().getPropTable(cid);
        boolean isStorage = DeviceParamUtil.isMultiBlockDevice(appDevicePropsTable.os);
        checkNewVersionInternal(cid, listener, isStorage);
    }

    /**
     * Lets the caller choose the request form directly without reading the device props.
     */
    public void checkNewVersion(String cid, OnNewFirmwareListener listener, boolean isStorage) {
        checkNewVersionInternal(cid, listener, isStorage);
    }

    /**
     * The listener is registered before the request is sent, so it is in place when the reply
     * arrives asynchronously in handleMsgpackNotification. That reply is matched by its caller
     * cid, not by this call.
     */
    private void checkNewVersionInternal(String cid, OnNewFirmwareListener listener, boolean isStorage) {
        addOnNewFirmwareListener(cid, listener);
        byte[] bytes;
        // Storage devices send only the cid through CheckCidVersionReq's own encoding. Other
        // devices send os, current devVersion and cid packed with msgpack.
        if (isStorage) {
            CheckCidVersionReq checkCidVersionReq = new CheckCidVersionReq(cid);
            bytes = checkCidVersionReq.toByte();
        } else {
            AppDevicePropsTable appDevicePropsTable = DevicePropsManager.getInstance().getPropTable(cid);
            CheckVersionReq checkVersionReq = new CheckVersionReq(appDevicePropsTable.os, appDevicePropsTable.devVersion, cid);
            bytes = MsgPackUtils.packNoThrow(checkVersionReq);
        }
        // Fire-and-forget: nothing here waits for or checks the reply.
        MyApp.wsRequest(bytes);
    }


    /**
     * 缓存的升级信息
     */
    private ConcurrentHashMap<String, CheckCidVersionRsp> mFirmwareUpgradeInfoMap = new ConcurrentHashMap<>();

    /**
     * 获取升级信息
     *
     * @param cid
     * @return
     */
    @Deprecated
    public CheckCidVersionRsp getDeviceUpgradeInfo(String cid) {
        // Returns null until a valid reply has been received for the cid.
        return mFirmwareUpgradeInfoMap.get(cid);
    }

    /**
     * 是否有新设备版本
     *
     * @param cid
     * @return
     */
    public boolean hasNewFirmware(String cid) {
        // Property 207 holds the device's running version string in this class. The result is
        // false when no reply is cached or either version is empty.
        String currentVersion = (String) DevicePropsManager.getInstance().getPropMap(cid).get(207);
        CheckCidVersionRsp cidVersionRsp = mFirmwareUpgradeInfoMap.get(cid);
        if (cidVersionRsp == null) {
            return false;
        }
        return isNewCidVersion(currentVersion, cidVersionRsp.version);
    }

    /**
     * Handles three notification ids and ignores everything else. Both version-reply ids end in
     * handleFirmwareUpgradeResponse.
     */
    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        // Notifications the helper rejects are dropped before any cast.
        if (!MsgpackNotificationHelper.isSafe(notification)) return;
        int msgId = notification.msgId();
        Object notificationObj = notification.getNotification();
        // Id 16221 already carries the multi-package CheckCidVersionRsp form.
        if (msgId == 16221) {
            if (notificationObj instanceof CheckCidVersionRsp) {
                CheckCidVersionRsp cidVersionRsp = (CheckCidVersionRsp) notificationObj;
                handleFirmwareUpgradeResponse(cidVersionRsp);
            }
        } else if (msgId == 1064) {
            if (notificationObj instanceof MsgSyncCidOnline) {
                MsgSyncCidOnline syncCidOnline = (MsgSyncCidOnline) notificationObj;
                SLog.i("DeviceUpgradeManager,CLIENT_SYNC_CIDONLINE:" + syncCidOnline + ",header cid:" + syncCidOnline.cid);
                String threadVersion = syncCidOnline.version;
                considerNotifyFirmwareUpgradeFinished(syncCidOnline.cid, threadVersion);
            }
        } else if (msgId == 3205) {
            // Id 3205 carries a single-package reply. It is rebuilt into a CheckCidVersionRsp with
            // one VersionPkg so the rest of the class handles only one shape. upgrade_type becomes
            // the package tag, which later forms part of the download tag.
            if (notificationObj instanceof CheckVersionRsp) {
                CheckVersionRsp checkVersionRsp = (CheckVersionRsp) notificationObj;
                CheckCidVersionRsp cidVersionRsp = new CheckCidVersionRsp();
                cidVersionRsp.callee = checkVersionRsp.callee;
                cidVersionRsp.caller = checkVersionRsp.caller;
                cidVersionRsp.content = checkVersionRsp.content;
                cidVersionRsp.version = checkVersionRsp.version;
                cidVersionRsp.pkgs = new ArrayList<>();
                CheckCidVersionRsp.VersionPkg versionPkg = new CheckCidVersionRsp.VersionPkg();
                versionPkg.fileSize = checkVersionRsp.fileSize;
                versionPkg.md5 = checkVersionRsp.md5;
                versionPkg.tag = checkVersionRsp.upgrade_type;
                versionPkg.url = checkVersionRsp.url;
                versionPkg.version = checkVersionRsp.version;
                cidVersionRsp.pkgs.add(versionPkg);
                handleFirmwareUpgradeResponse(cidVersionRsp);
            }
        }
    }


    /**
     * Drops replies that fail validation, persists the JSON, caches the reply, then tells the
     * cid's listeners whether the device is behind. The persisted entry is keyed by callee, while
     * the cache and listener lookup use caller.
     */
    private void handleFirmwareUpgradeResponse(CheckCidVersionRsp cidVersionRsp) {
        SLog.i("DeviceUpgradeManager:" + cidVersionRsp);
        if (!isValidCidVersionRsp(cidVersionRsp)) {
            SLog.i("cidVersionRsp is not valid,some pkg upgrade url is empty:" + cidVersionRsp);
            return;
        }
        //持久化了升级的信息
        PreferenceUtil.updateFirmwareUpgradeContent(ContextUtils.getContext(), cidVersionRsp.callee, new Gson().toJson(cidVersionRsp));
        String deviceCid = cidVersionRsp.caller;
        Map<Integer, Object> propMap = DevicePropsManager.getInstance().getPropMap(deviceCid);
        String devVersion = (String) propMap.get(207);
        // true only when both strings are non-empty and versionCompare reports the current version
        // lower. For example, an empty property 207 gives false whatever the reply says.
        boolean isNewVersion = isNewCidVersion(devVersion, cidVersionRsp.version);
        // Replaces any earlier reply for this cid, so download, size and upgrade calls always use
        // the latest one.
        mFirmwareUpgradeInfoMap.put(deviceCid, cidVersionRsp);
        CopyOnWriteArrayList<OnNewFirmwareListener> listeners = mFirmwareListenerMap.get(deviceCid);
        if (listeners != null) {
            for (OnNewFirmwareListener onNewFirmwareListener : listeners) {
                onNewFirmwareListener.onNewFirmwareAvailable(cidVersionRsp, isNewVersion);
            }
        }
    }

    /**
     * A reply is valid only when it is non-null, has a non-null pkgs list and every package has a
     * non-empty url. An empty pkgs list counts as valid, and the download methods check for that
     * case themselves.
     */
    private boolean isValidCidVersionRsp(CheckCidVersionRsp cidVersionRsp) {
        if (cidVersionRsp != null && cidVersionRsp.pkgs != null) {
            for (CheckCidVersionRsp.VersionPkg pkg : cidVersionRsp.pkgs) {
                if (TextUtils.isEmpty(pkg.url)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * isNewVersion is computed before property 207 is overwritten. The latest version therefore
     * falls back to the old current version when no reply is cached. Upgrade listeners are
     * consulted only when the reported version is not behind the latest.
     */
    private void considerNotifyFirmwareUpgradeFinished(String cid, String threadVersion) {
        boolean isNewVersion = isNewCidVersion(threadVersion, getLatestVersion(cid));
        Map<Integer, Object> propMap = DevicePropsManager.getInstance().getPropMap(cid);
        // Both the prop table and the prop map get the reported version, so later reads from
        // either one agree.
        DevicePropsManager.getInstance().getPropTable(cid).devVersion = threadVersion;
        propMap.put(207, threadVersion);
        boolean reportFinish = false;
        CopyOnWriteArrayList<FirmwareUpgradeListener> firmwareUpgradeListeners = mFirmwareUpgradeListenerMap.get(cid);
        int size = 0;
        // Example: latest 2.0 reported as 2.0 gives isNewVersion false, so each listener is asked
        // with a tick. A listener that returns true gets status 5. Reported 1.9 leaves the
        // listeners untouched.
        if (!isNewVersion && firmwareUpgradeListeners != null) {
            size = firmwareUpgradeListeners.size();
            for (FirmwareUpgradeListener upgradeListener : firmwareUpgradeListeners) {
                boolean consume = upgradeListener.onReportFirmwareUpgradeError(FirmwareUpgradeListener.ERROR_TYPE_TICK);
                if (consume) {
                    // 5: 升级成功
                    upgradeListener.onFirmwareUpgradeStatusChanged(0, 0, 0, 5);
                    reportFinish = true;
                }
            }
        }

        SLog.i("DEVICE_UPGRADE: considerNotifyFirmwareUpgradeFinished,isNewVersion:" + isNewVersion + ",cid:" + cid + ",listener size:" + size + ",consumed:" + reportFinish);
    }

    /**
     * 设备当前版本是否落后目标版本
     *
     * @param currentVersion 当前版本
     * @param targetVersion  目标版本
     * @return boolean
     */
    public boolean isNewCidVersion(String currentVersion, String targetVersion) {
        // An empty version on either side never counts as outdated, so a missing version cannot
        // start an upgrade prompt.
        return !TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(targetVersion) && UpdateDogState.versionCompare(currentVersion, targetVersion) < 0;
    }

    /**
     * 设备当前版本是否落后最新版本
     *
     * @param cid
     * @return
     */
    public boolean isNewCidVersion(String cid) {
        // With no cached reply, getLatestVersion returns the current version, and comparing it
        // with itself gives false.
        return isNewCidVersion(getCurrentVersion(cid), getLatestVersion(cid));
    }

    /**
     * 拿到Cid对应的设备版本
     *
     * @param cid
     * @return String
     */
    public String getCurrentVersion(String cid) {
        // A missing or empty property becomes "", never null.
        String devVersion = (String) DevicePropsManager.getInstance().getPropMap(cid).get(207);
        return TextUtils.isEmpty(devVersion) ? "" : devVersion;
    }

    /**
     * 获取最新版本
     *
     * @param cid
     * @return
     */
    public String getLatestVersion(String cid) {
        // Falling back to the current version makes callers see "no update" instead of having to
        // handle null.
        CheckCidVersionRsp cidVersionRsp = mFirmwareUpgradeInfoMap.get(cid);
        if (cidVersionRsp == null || TextUtils.isEmpty(cidVersionRsp.version)) {
            return getCurrentVersion(cid);
        }
        return cidVersionRsp.version;
    }

    /**
     * 移除已下载的旧的版本
     *
     * @param cidVersionRsp
     */
    void removeOldVersionIfNeeded(String cid, CheckCidVersionRsp cidVersionRsp) {
        // Deletes the downloaded file of each persisted old package whose url is absent from the
        // new reply. The file is found through OkDownload's saved record for that package's tag;
        // only the file is removed, not the record. Any parse or iteration exception is logged and
        // swallowed.
        Context context = ContextUtils.getContext();
        String oldCidVersionRspString = PreferenceUtil.getFirmwareUpgradeContent(context, cid);
        if (TextUtils.isEmpty(oldCidVersionRspString)) {
            SLog.i("no old version found");
            return;
        }
        try {
            Gson gson = new Gson();
            CheckCidVersionRsp oldCidVersionRsp = gson.fromJson(oldCidVersionRspString, CheckCidVersionRsp.class);
            if (oldCidVersionRsp == null) return;
            for (CheckCidVersionRsp.VersionPkg oldPkg : oldCidVersionRsp.pkgs) {
                boolean stillUsed = false;
                for (CheckCidVersionRsp.VersionPkg newPkg : cidVersionRsp.pkgs) {
                    if (TextUtils.equals(oldPkg.url, newPkg.url)) {
                        stillUsed = true;
                        break;
                    }
                }
                if (!stillUsed) {
                    // The tag is rebuilt from the old package's tag and version, matching the key
                    // its download was saved under.
                    String tag = getFirmwareDownloadTag(cid, oldPkg.tag, oldPkg.version);
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    Progress progress = downloadManager.get(tag);
                    if (progress != null) {
                        FileUtils.deleteFile(progress.filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("removeOldVersion error:" + e.getMessage());
        }
    }

    /**
     * 下载指定Cid对应的最新固件
     *
     * @param cid
     * @param tListener
     */
    public void downloadNewVersion(String cid, FirmwareDownloadListener tListener) {
        // Per package: register the listener, reuse the in-memory task, otherwise restore one from
        // the saved record, and otherwise start fresh. All tasks report through the cid's shared
        // adapter.
        CheckCidVersionRsp cidVersionRsp = mFirmwareUpgradeInfoMap.get(cid);
        // A missing reply or an empty package list ends at once with status 4 on the given
        // listener only.
        if (cidVersionRsp == null || cidVersionRsp.pkgs == null || cidVersionRsp.pkgs.size() == 0) {
            //没有可下载的固件, 4: 下载失败
            tListener.onFirmwareDownloadProgressChanged(0, 0, 0, 4);
            return;
        }
        // Stale files are cleared before new downloads start in the same folder.
        removeOldVersionIfNeeded(cid, cidVersionRsp);
        OkDownload okDownload = OkDownload.getInstance();
        // The folder is set on the global OkDownload instance, so it applies to every later task.
        okDownload.setFolder(PathGetter.getUpgradePath());
        for (CheckCidVersionRsp.VersionPkg pkg : cidVersionRsp.pkgs) {
            // Called for every package, but addIfAbsent keeps one registration. Its purpose here
            // is to make sure the adapter exists for the next line.
            addOnFirmwareDownloadListener(cid, tListener);
            FirmwareDownloadListenerAdapter tAdapter = mFirmwareDownloadListenerMap.get(cid);
            String tag = getFirmwareDownloadTag(cid, pkg.tag, pkg.version);
            // Lookup order is the live task first, then the saved record, so a task still in
            // memory is never rebuilt.
            DownloadTask downloadTask = okDownload.getTask(tag);
            if (downloadTask == null) {
                //未开始下载,或者已经删除任务
                DownloadManager downloadManager = DownloadManager.getInstance();
                //看看是否有保存的下载记录
                Progress progress = downloadManager.get(tag);
                if (progress != null) {
                    //存在记录,恢复下载任务
                    downloadTask = OkDownload.restore(progress);
                }
            }
            //任务不存在,或者记录或缓存不存在了,重新从头开始
            if (downloadTask == null || downloadTask.progress == null || !FileUtils.isFileExist(downloadTask.progress.filePath)) {
                //清空记录
                DownloadManager.getInstance().delete(tag);
                //移除任务
                okDownload.removeTask(tag);
                //从适配器中移除该任务
                tAdapter.removeFirmwareDownloadTask(downloadTask);
                //置空downloadTask
                downloadTask = null;
            }
            if (downloadTask == null) {
                // A fresh GET of the package url, registered under the same tag so later calls
                // find it.
                downloadTask = OkDownload.request(tag, OkGo.get(pkg.url));
            }
            // An empty listeners map is replaced with a new ConcurrentHashMap before the adapter
            // attaches itself to it.
            if (downloadTask.listeners.size() == 0) {
                downloadTask.listeners = new ConcurrentHashMap<>(16);
            }
            // save before start stores the record, which lets later calls restore the task and
            // lets isFirmwareDownloadFinished find its status.
            tAdapter.addFirmwareDownloadTask(downloadTask);
            downloadTask.save().start();
        }
    }


    /**
     * check固件是否下载完毕
     *
     * @param cid
     * @return
     */
    public boolean isFirmwareDownloadFinished(String cid) {
        // Succeeds only if every package has a saved record with FINISH status, its file exists
        // and its MD5 matches. The first failing package returns false, and so does a missing
        // reply or an empty package list.
        CheckCidVersionRsp cidVersionRsp = mFirmwareUpgradeInfoMap.get(cid);
        if (cidVersionRsp == null || cidVersionRsp.pkgs == null || cidVersionRsp.pkgs.size() == 0) {
            //没有可下载的固件
            //失败
            return false;
        } else {
            //检查所有的固件包是否下载完毕
            for (CheckCidVersionRsp.VersionPkg pkg : cidVersionRsp.pkgs) {
                String tag = getFirmwareDownloadTag(cid, pkg.tag, pkg.version);
                DownloadManager downloadManager = DownloadManager.getInstance();
                Progress progress = downloadManager.get(tag);
                if (progress == null || progress.status != Progress.FINISH || !FileUtils.isFileExist(progress.filePath)) {
                    return false;
                }
                //开始check
                File file = new File(progress.filePath);

                String getFileMD5 = MD5Util.getFileMD5(file);
                SLog.i("check firmware md5 for file:" + file.getAbsolutePath() + ",except md5:" + pkg.md5 + ",actual md5:" + getFileMD5);
                // Both sides are lowercased, so the MD5 check ignores case.
                if (!TextUtils.equals(MD5Util.lowerCaseMD5(getFileMD5), MD5Util.lowerCaseMD5(pkg.md5))) {
                    return false;
                }

            }
            return true;
        }
    }

    /**
     * 下载固件需要的流量估计
     *
     * @return
     */
    public String getFirmwarePackageSize(String cid) {

        // Sums fileSize over all packages and formats the total with the "K" spec. With no cached
        // reply the total is 0.
        CheckCidVersionRsp cidVersionRsp = getDeviceUpgradeInfo(cid);
        long allSizesinByte = 0;
        if (cidVersionRsp != null && cidVersionRsp.pkgs != null && cidVersionRsp.pkgs.size() > 0) {
            for (CheckCidVersionRsp.VersionPkg pkg : cidVersionRsp.pkgs) {
                allSizesinByte += pkg.fileSize;
            }
        }
        return StringUtils.FormatSdCardSizeSpec(allSizesinByte, "K");
    }


    /**
     * 设备固件升级流程
     *
     * @param cid
     */
    public void upgradeDeviceVersion(String cid, FirmwareUpgradeListener listener) {
        // Registers the listener, which can start the heartbeat, then sends a UDP FPing. The
        // device's answer arrives in onData and leads to the actual upgrade command. Exceptions
        // are only logged.
        try {
            addOnFirmwareUpgradeListener(cid, listener);
            ClientUDP.getInstance().sendFPing();
        } catch (Exception e) {
            SLog.e(e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Upgrade listeners keyed by cid. The heartbeat walks every cid in this map on each pass.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<FirmwareUpgradeListener>> mFirmwareUpgradeListenerMap = new ConcurrentHashMap<>();
    /**
     * One heartbeat helper shared by all cids, so its continue flag and frequency are global.
     */
    private FirmwareUpgradeHeartbeatHelper mFirmwareUpgradeHeartbeatHelper = new FirmwareUpgradeHeartbeatHelper();

    /**
     * 添加固件升级监听
     *
     * @param cid
     * @param listener
     */
    public void addOnFirmwareUpgradeListener(String cid, FirmwareUpgradeListener listener) {
        CopyOnWriteArrayList<FirmwareUpgradeListener> listeners = mFirmwareUpgradeListenerMap.get(cid);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mFirmwareUpgradeListenerMap.put(cid, listeners);
        }
        // addIfAbsent returns false for a duplicate, so re-adding a listener does not start
        // another heartbeat.
        boolean needHeartbeat = listeners.addIfAbsent(listener);
        if (needHeartbeat) {
            // The inner pass runs without scheduling and returns whether any listener wants to
            // continue. That result becomes the reschedule flag of the outer pass, so the next run
            // is posted only if the first pass asked for it, and listeners get their callbacks
            // twice here.
            mFirmwareUpgradeHeartbeatHelper.heartbeat(mFirmwareUpgradeHeartbeatHelper.heartbeat(false));
        }
    }

    /**
     * 移除固件升级监听
     *
     * @param cid
     * @param listener
     */
    public void removeOnFirmwareUpgradeListener(String cid, FirmwareUpgradeListener listener) {
        // The emptied list stays in the map. With no listeners left, no pass sets the continue
        // flag, so the heartbeat stops rescheduling.
        CopyOnWriteArrayList<FirmwareUpgradeListener> listeners = mFirmwareUpgradeListenerMap.get(cid);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Polls every upgrade listener on the main looper and pushes the current status to each. It
     * re-posts itself with a jittered delay while any listener returns true for tick or boost.
     */
    private class FirmwareUpgradeHeartbeatHelper implements Runnable {
        /**
         * Delays are in milliseconds as used by postDelayed. 500 is the normal period, 100 the
         * boosted one, and 100 the jitter band around either.
         */
        static final int FREQUENCY_RANDOM_RANGE = 100;
        final static int FREQUENCY_TICK = 500;
        final static int FREQUENCY_BOOST = 100;
        Handler mHeartbeatHandler = new Handler(Looper.getMainLooper());
        Random mHeartbeatDurationRandom = new Random();
        boolean mHeartbeatContinue = false;
        int mHeartbeatFrequency = FREQUENCY_TICK;

        /**
         * Example: frequency 500 gives nextInt(600), so 0 to 599, clamped into 400 to 600, giving
         * 400 to 599 with every low draw becoming 400. Frequency 100 gives nextInt(200), so 0 to
         * 199, inside the clamp range.
         */
        long getRandomDelay() {
            int random = mHeartbeatDurationRandom.nextInt(this.mHeartbeatFrequency + FREQUENCY_RANDOM_RANGE);
            return MathUtils.clamp(random, this.mHeartbeatFrequency - FREQUENCY_RANDOM_RANGE, this.mHeartbeatFrequency + FREQUENCY_RANDOM_RANGE);
        }

        /**
         * The device counts as upgrading while property 207 is behind the cached latest version.
         * Otherwise it counts as done.
         */
        int getUpgradeStatus(String cid) {
            // 2: 升级中, 5: 升级成功
            return isNewCidVersion(cid) ? 2 : 5;
        }

        @Override
        public void run() {
            // Runs posted to the handler may always reschedule.
            heartbeat(true);
        }

        /**
         * Each listener is asked about tick, then boost, then given a status. The continue flag
         * collects answers across all listeners, but the frequency is set by whichever listener is
         * visited last.
         */
        boolean heartbeat(boolean reschedule) {
            if (mFirmwareUpgradeListenerMap.size() > 0) {
                for (Map.Entry<String, CopyOnWriteArrayList<FirmwareUpgradeListener>> entry : mFirmwareUpgradeListenerMap.entrySet()) {
                    String cid = entry.getKey();
                    for (FirmwareUpgradeListener firmwareUpgradeListener : entry.getValue()) {
                        //默认都进入超时监听器，进入tick计时
                        boolean triggerTick = firmwareUpgradeListener.onReportFirmwareUpgradeError(FirmwareUpgradeListener.ERROR_TYPE_TICK);
                        Log.i("HEARTBEAT", "heartbeat,tick condition:" + triggerTick);
                        // OR-ing lets any single listener keep the heartbeat alive.
                        mHeartbeatContinue |= triggerTick;
                        boolean triggerBoost = firmwareUpgradeListener.onReportFirmwareUpgradeError(FirmwareUpgradeListener.ERROR_TYPE_BOOST);
                        Log.i("HEARTBEAT", "heartbeat,boost condition:" + triggerBoost);

                        mHeartbeatContinue |= triggerBoost;
                        mHeartbeatFrequency = triggerBoost ? FREQUENCY_BOOST : FREQUENCY_TICK;
                        firmwareUpgradeListener.onFirmwareUpgradeStatusChanged(0, 0, 0, getUpgradeStatus(cid));
                    }
                }
            }

            Log.i("HEARTBEAT", "run: heartbeat:" + mHeartbeatContinue + ",listener size:" + mFirmwareUpgradeListenerMap.size() + ",frequency:" + mHeartbeatFrequency);
            // Removing pending callbacks first keeps one scheduled run at most. The flag is reset
            // only after scheduling, so a non-rescheduling pass returns its accumulated value.
            if (mHeartbeatContinue && reschedule) {
                mHeartbeatHandler.removeCallbacks(this);
                mHeartbeatHandler.postDelayed(this, getRandomDelay());
                mHeartbeatContinue = false;
            }
            // After a reschedule this returns false, because the flag was just cleared.
            return mHeartbeatContinue;
        }
    }

    @Override
    public void onData(ClientUDP.JFGCFG_HEADER header, byte[] data) {

        boolean needUpgradeDevice = false;
        if (header.mMsgid == 4110) {
            // JFG_MSG_F_PONG
            ClientUDP.JFG_F_PONG jfg_f_pong = new ClientUDP.JFG_F_PONG(data);
            // versionEqual needs a cached non-empty version that is exactly string-equal to the
            // pong version. No versionCompare ordering is used here.
            CheckCidVersionRsp deviceUpgradeInfo = getDeviceUpgradeInfo(jfg_f_pong.mCid);
            boolean versionEqual = false;
            if (deviceUpgradeInfo != null && !TextUtils.isEmpty(deviceUpgradeInfo.version)) {
                versionEqual = TextUtils.equals(deviceUpgradeInfo.version, jfg_f_pong.version);
            }

            //接收方如若接受并处理了消息，则返回true
            CopyOnWriteArrayList<FirmwareUpgradeListener> firmwareUpgradeListeners = mFirmwareUpgradeListenerMap.get(jfg_f_pong.mCid);
            if (firmwareUpgradeListeners != null) {
                for (FirmwareUpgradeListener firmwareUpgradeListener : firmwareUpgradeListeners) {
                    // Each listener that accepts the ip and port gets status 5 or 2.
                    // needUpgradeDevice follows the last listener that accepted, and the command
                    // is sent once after the loop.
                    boolean consumed = firmwareUpgradeListener.onFirmwareDeviceIpReady(jfg_f_pong.mIp, jfg_f_pong.mPort);
                    if (consumed) {
                        // 5: 升级成功, 2: 升级中
                        firmwareUpgradeListener.onFirmwareUpgradeStatusChanged(0, 0, 0, versionEqual ? 5 : 2);
                        needUpgradeDevice = !versionEqual;
                    }
                }
                if (needUpgradeDevice) {
                    // Reached only when the cid has upgrade listeners, so a pong with no listeners
                    // triggers nothing.
                    sendFirmwareUpgradeCommand(jfg_f_pong.mCid, jfg_f_pong.mIp, jfg_f_pong.mPort);
                }
            }
        } else if (header.mMsgid == 4099) {
            // JFG_MSG_F_ACK
            ClientUDP.JFG_F_ACK msg = new ClientUDP.JFG_F_ACK(data);
            SLog.i("DeviceUpgradeManager,JFG_MSG_F_ACK:" + msg.toString() + ",header cid:" + header.mCid);
            // Passing the latest version as the reported one makes isNewCidVersion compare latest
            // with latest, which gives false. Listeners are therefore asked to finish, and
            // property 207 is set to the latest version.
            considerNotifyFirmwareUpgradeFinished(header.mCid, getLatestVersion(header.mCid));
        }
    }

    /**
     * Runs on the thread pool. It builds an address from this phone's local ip, port 8998 and the
     * comma-joined finished file names, then sends it over UDP to the device's ip. With no content
     * or no local ip, every listener gets status 4 and nothing is sent.
     */
    public void sendFirmwareUpgradeCommand(String cid, String ip, int port) {
        ThreadPoolUtils.execute(() -> {

            try {
                String content = getFirmwareUpgradeContent(cid);
                Context context = ContextUtils.getContext();
                String localip = Utils.getlocalip(context);
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(localip)) {
                    SLog.e("sendFirmwareUpgradeCommand Error,FirmwareUpgradeContent is:" + content + ",localIP:" + localip);
                    //通知升级失败
                    CopyOnWriteArrayList<FirmwareUpgradeListener> list = mFirmwareUpgradeListenerMap.get(cid);
                    if (list != null) {
                        for (FirmwareUpgradeListener firmwareUpgradeListener : list) {
                            firmwareUpgradeListener.onFirmwareUpgradeStatusChanged(0, 0, 0, 4);
                        }
                    }
                    return;
                }
                // The host is the local ip with port 8998, and the path is the content string, for
                // example two finished files a.bin and b.bin give the path a.bin,b.bin.
                String format = "http://" + localip + ":8998/" + content;

                SLog.i("sendFirmwareUpgradeCommand,content is:" + format);
                //升级请求发出时开始心跳检测
                mFirmwareUpgradeHeartbeatHelper.heartbeat(true);
                // The cid is set on ClientUDP before sending, and the upgrade request is then sent
                // to the device's ip.
                ClientUDP.getInstance().setCid(cid);
                boolean res = ClientUDP.getInstance().sendUpgradeWithIP(format, cid, ip);
                SLog.i("sendUpgrade request success:" + res);
            } catch (Exception e) {
                SLog.e(e.getMessage());
                e.printStackTrace();
            }
        });

    }

    /**
     * 固件升级过程的监听
     */
    public interface FirmwareUpgradeListener {

        /**
         * Passed to onReportFirmwareUpgradeError. Tick comes from the heartbeat and from
         * completion checks; boost comes only from the heartbeat and switches it to the 100 ms
         * period.
         */
        int ERROR_TYPE_TICK = 1;
        int ERROR_TYPE_BOOST = 2;

        /**
         * @param currentSize
         * @param totalSize
         * @param progress    百分比
         * @param statusFlag  当前的状态
         */
        void onFirmwareUpgradeStatusChanged(float progress, long currentSize, long totalSize, int statusFlag);

        /**
         * 错误类型
         *
         * @param errorType
         * @return true:表示该监听器已经消耗
         */
        boolean onReportFirmwareUpgradeError(int errorType);

        /**
         * 对局域网中设备PONG时，返回ip与port
         *
         * @param ip
         * @param port
         * @return
         */
        boolean onFirmwareDeviceIpReady(String ip, int port);
    }

    /**
     * 某个cid对应固件下载任务的监听适配器
     */
    class FirmwareDownloadListenerAdapter extends DownloadListener {

        /**
         * true when the cid has more than one package task, in which case byte counts are reported
         * as 0 and only the percentage is meaningful.
         */
        boolean isMultiBlockFirmware;
        /**
         * Caller listeners for this cid, all receiving the same merged progress.
         */
        CopyOnWriteArrayList<FirmwareDownloadListener> firmwareDownloadListeners = new CopyOnWriteArrayList<>();

        /**
         * The cid's package tasks; addIfAbsent keeps a task counted once.
         */
        private CopyOnWriteArrayList<DownloadTask> firmwareDownloadTasks = new CopyOnWriteArrayList<>();

        /**
         * downloadNewVersion and addOnFirmwareDownloadListener pass the cid as this tag.
         */
        FirmwareDownloadListenerAdapter(Object tag) {
            super(tag);
        }

        /**
         * 添加FirmwareDownloadTask, 若不存在则自动添加FirmwareDownloadListenerAdapter 作为 downloadTask.listener
         *
         * @param downloadTask downloadTask
         */
        void addFirmwareDownloadTask(DownloadTask downloadTask) {
            // A task that already has any listener is left as it is, so this adapter attaches only
            // to tasks with an empty listeners map.
            firmwareDownloadTasks.addIfAbsent(downloadTask);
            /*
             * 如果要下载的固件包大于1个, 就认定该固件为分块固件
             */
            isMultiBlockFirmware = firmwareDownloadTasks.size() > 1;
            if (downloadTask.listeners.isEmpty()) {
                downloadTask.listeners.put("firmware_download_task", this);
            }
        }

        /**
         * downloadNewVersion may pass null here when no task existed, and removing null from the
         * list changes nothing.
         */
        void removeFirmwareDownloadTask(DownloadTask downloadTask) {
            firmwareDownloadTasks.remove(downloadTask);
            isMultiBlockFirmware = firmwareDownloadTasks.size() > 1;
        }

        @Override
        public void onStart(Progress progress) {
            // Every event recomputes the totals from all tasks and ignores which task fired, so
            // all callbacks report the whole cid.
            updateFirmwareDownloadStatus();
        }

        /**
         * Status starts at 5. An ERROR task sets 4 unless 2 is already set, and any WAITING, NONE
         * or LOADING task sets 2; other states such as paused leave it unchanged. Example:
         * statuses LOADING then ERROR give 2, and ERROR then FINISH give 4.
         */
        void updateFirmwareDownloadStatus() {
            // 5: 下载完成, 4: 下载失败, 2: 下载中
            int totalStatus = 5;
            long totalSize = 0L;
            long currentSize = 0L;
            float progressPercent = 0;
            /*
             * 对于分块固件, 传入 currentSize 和 totalSize 均为 0, 只传入内容百分比
             */

            float currentItemFraction;
            for (DownloadTask task : firmwareDownloadTasks) {
                Progress progress = task.progress;
                // Negative fractions and sizes count as 0, so an unknown size does not lower the
                // sums.
                currentItemFraction = Math.max(0, progress.fraction);
                progressPercent += currentItemFraction;
                currentSize += Math.max(0, progress.currentSize);
                totalSize += Math.max(0, progress.totalSize);

                if (totalStatus != 2 &&
                        progress.status == Progress.ERROR) {
                    totalStatus = 4;
                } else if (progress.status == Progress.WAITING || progress.status == Progress.NONE || progress.status == Progress.LOADING) {
                    /*
                     * 若有 子项 处 下载中 状态, 即代表父项处于 下载和排队 中
                     */
                    totalStatus = 2;
                }
            }

            /*
             * 对于分块固件, 取百分比均值; 而流量值则传入0
             */
            progressPercent = progressPercent / Math.max(firmwareDownloadTasks.size(), 1);

            for (FirmwareDownloadListener firmwareDownloadListener : firmwareDownloadListeners) {
                firmwareDownloadListener.onFirmwareDownloadProgressChanged(progressPercent,
                        isMultiBlockFirmware ? 0 : currentSize,
                        isMultiBlockFirmware ? 0 : totalSize, totalStatus);
            }
        }


        @Override
        public void onProgress(Progress progress) {
            updateFirmwareDownloadStatus();
        }

        @Override
        public void onError(Progress progress) {
            updateFirmwareDownloadStatus();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            updateFirmwareDownloadStatus();
        }

        @Override
        public void onRemove(Progress progress) {
            updateFirmwareDownloadStatus();
        }

        /**
         * Pauses rather than removes, so saved records and partial files stay and a later download
         * can resume them.
         */
        void stopAllDownloadTask() {
            for (DownloadTask task : firmwareDownloadTasks) {
                task.pause();
            }
        }
    }

    /**
     * 生成某个cid对应的固件下载tag
     *
     * @param cid
     * @param tag
     * @param version
     * @return
     */
    String getFirmwareDownloadTag(String cid, int tag, String version) {
        // Example: cid C, tag 1 and version V give firmware_download_file-C-1-V. The same key
        // identifies the OkDownload task, the DownloadManager record and the persisted cleanup
        // lookup.
        return "firmware_download_file" + "-" + cid + "-" + tag + "-" + version;
    }

    /**
     * 生成各个cid对应的url,用来通知固件升级
     *
     * @param cid
     * @return
     */
    public String getFirmwareUpgradeContent(String cid) {
        // Returns null when no reply or no packages are cached, and "" when no package has
        // finished. For each package it prefers the in-memory task's progress, then the saved
        // record, and appends the file name only when its status is FINISH.
        CheckCidVersionRsp deviceUpgradeInfo = mFirmwareUpgradeInfoMap.get(cid);
        if (deviceUpgradeInfo == null || deviceUpgradeInfo.pkgs == null || deviceUpgradeInfo.pkgs.size() == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int pkgsSize = deviceUpgradeInfo.pkgs.size();
        for (int i = 0; i < pkgsSize; i++) {
            Progress progress = null;
            CheckCidVersionRsp.VersionPkg pkg = deviceUpgradeInfo.pkgs.get(i);
            String tag = getFirmwareDownloadTag(cid, pkg.tag, pkg.version);
            OkDownload okDownload = OkDownload.getInstance();
            DownloadTask task = okDownload.getTask(tag);
            if (task != null) {
                progress = task.progress;
            }
            if (progress == null) {
                DownloadManager downloadManager = DownloadManager.getInstance();
                //查看有没有下载过
                progress = downloadManager.get(tag);
            }

            if (progress != null && progress.status == Progress.FINISH) {

                stringBuilder.append(progress.fileName);
                if (i < pkgsSize - 1) {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * statusFlag uses the adapter's values: 2 while downloading, 4 on failure and 5 when complete.
     */
    public interface FirmwareDownloadListener {

        void onFirmwareDownloadProgressChanged(float progress, long currentSize, long totalSize, int statusFlag);
    }

    /**
     * 停止下载某个cid对应的最新固件
     *
     * @param cid
     * @param listener
     */
    public void stopDownloadNewDeviceVersion(String cid, FirmwareDownloadListener listener) {
        // Only this listener is removed, but every task for the cid is paused, which also affects
        // other listeners of the same cid.
        removeOnFirmwareDownloadListener(cid, listener);
        FirmwareDownloadListenerAdapter adapter = mFirmwareDownloadListenerMap.get(cid);
        if (adapter != null)
            adapter.stopAllDownloadTask();
    }


    /**
     * Listener
     */
    public interface OnNewFirmwareListener {
        /**
         * 发现新固件
         *
         * @param cidVersionRsp
         * @param isNewVersion  当前版本是否旧
         */
        void onNewFirmwareAvailable(CheckCidVersionRsp cidVersionRsp, boolean isNewVersion);
    }
}
