/*
 * Keeps an in-memory picture of the user's scenes, the devices in each scene and each device's
 * latest data-point values, and tells registered observers when that picture changes. Incoming
 * msgpack notifications arrive through handleMsgpackNotification and are dispatched by message id.
 * Scene-list responses rebuild the scene and cid maps, re-apply any stored property values to the
 * fresh device objects, request new property values, and save the list to the cache. Property
 * responses are decoded per data-point id by applyProps and copied into three places: the per-cid
 * value map, the MsgCidData entry and the AppDevicePropsTable. Observer callbacks are posted to
 * the main thread, and while the app is in the background they are held as pending flags that
 * onAppBackgroundStateChanged replays once the app returns to the foreground.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.talririo.publicApi.Constants;
import com.talririo.publicApi.DP;
import com.talririo.publicApi.JniPlay;
import com.talririo.publicApi.MsgPackUtils;
import com.talririo.smartcall.base.MyApp;
import com.talririo.smartcall.entity.msg.BignumberRspMsgHeader;
import com.talririo.smartcall.entity.msg.MsgCidData;
import com.talririo.smartcall.entity.msg.MsgLoginServers;
import com.talririo.smartcall.entity.msg.MsgRelayServer;
import com.talririo.smartcall.entity.msg.MsgSceneData;
import com.talririo.smartcall.entity.msg.MsgSceneDataNew;
import com.talririo.smartcall.entity.msg.MsgSceneDataOld;
import com.talririo.smartcall.entity.msg.MsgServer;
import com.talririo.smartcall.entity.msg.MsgServerConfig;
import com.talririo.smartcall.entity.msg.MsgStatusSdcardToClient;
import com.talririo.smartcall.entity.msg.MsgSyncCidOnline;
import com.talririo.smartcall.entity.msg.RspMsgHeader;
import com.talririo.smartcall.entity.msg.req.ClientSceneCidListReq;
import com.talririo.smartcall.entity.msg.req.MIDRobotGetMultiDataReq;
import com.talririo.smartcall.entity.msg.rsp.ClientSceneCidListRsp;
import com.talririo.smartcall.entity.msg.rsp.MIDRobotGetMultiDataRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgEnableSceneRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSeqCidlistRsp;
import com.talririo.smartcall.entity.msg.rsp.MsgSeqEnableSceneRsp;
import com.talririo.smartcall.oss.Oss;
import com.talririo.smartcall.push.ToseePushHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordario.SLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Process-wide singleton. Every map, list and flag below belongs to the single instance returned
 * by getInstance.
 */
public class DevicePropsManager {

    /**
     * Data-point ids that applyProps dispatches on. An incoming id outside this set is ignored and
     * counts as no change.
     */
    public static final int ID_201_NET = 201;
    public static final int ID_204_SD_STATUS = 204;
    public static final int ID_206_BATTERY = 206;
    public static final int ID_207_DEVICE_VERSION = 207;
    public static final int ID_222_SD_INFO = 222;
    public static final int ID_501_CAMERA_ALARM_FLAG = 501;
    public static final int ID_543_BODY_DETECT = 543;
    public static final int ID_553_SIGNAL_DETECT = 553;
    /**
     * Value of mEnabledSceneId when no scene is enabled. It is set at start and by clear(), and
     * getEnableSceneData then finds no scene.
     */
    public static final int SCENE_ID_INVALIDED = -1;
    private static final String TAG = "DevicePropsManager";
    /**
     * Created lazily by getInstance.
     */
    private static DevicePropsManager sInstance;

    /**
     * One-shot listener. adapterSceneCompat calls onFound the first time a scene list contains the
     * listener's cid, then sets this field to null.
     */
    private DeviceAddListener deviceAddListener;
    /**
     * Each pending flag is set when its notify method runs while the app is in the background.
     * onAppBackgroundStateChanged replays the matching notify, and the posted main-thread task
     * clears the flag.
     */
    private volatile boolean mHasPendingDevicePropsNotifyAction;
    private volatile boolean mHasPendingEnabledSceneNotifyAction;

    private volatile boolean mHasPendingSceneDeletedNotifyAction;
    private volatile boolean mHasPendingSceneErrorNotifyAction;
    private volatile boolean mHasPendingSceneListNotifyAction;
    /**
     * The last scene error is kept so that a deferred error notice can be replayed with the same
     * id and message. Only the most recent error survives.
     */
    private volatile int mLastSceneErrorId;
    private volatile String mLastSceneErrorMessage;
    private MsgRelayServer mMsgRelayServer;
    /**
     * Taken from the vid or time field of the last scene-list response, and set to -1 by clear().
     * It is handed to onSceneListChanged with the list.
     */
    private volatile long mSceneModifyTime;
    /**
     * cid -> (data-point id -> decoded value). Adapters fall back to these stored values when they
     * are called without a new value.
     */
    private Map<String, Map<Integer, Object>> mDeviceProps = new ConcurrentHashMap<>();
    /**
     * scene_id -> scene. SparseArray is not thread-safe; within this class, every write to it
     * happens under the instance lock (clear, restoreFromFileAsync and the list-response blocks).
     */
    private SparseArray<MsgSceneData> mSceneDataMap = new SparseArray<>();
    /**
     * Scenes in the order they were received. getEnableSceneIndex reads it, and saveToFileAsync
     * serialises it.
     */
    private List<MsgSceneData> mSceneDataList = new ArrayList<>();
    /**
     * cid -> device entry, filled by putCidData.
     */
    private Map<String, MsgCidData> mCidDataMap = new ConcurrentHashMap<>();
    /**
     * cid -> id of the scene the device was last listed under, filled by adapterPropsCompat.
     */
    private Map<String, Integer> mCidSceneMap = new ConcurrentHashMap<>();
    /**
     * Last six characters of the cid -> device. When two cids share a suffix, the one put later
     * wins.
     */
    private Map<String, MsgCidData> mCidSuffixDataMap = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so an observer may add or remove observers while a notify loop is
     * iterating.
     */
    private CopyOnWriteArrayList<DevicePropObserver> mObservers = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<SceneObserver> mSceneObservers = new CopyOnWriteArrayList<>();
    /**
     * cid -> props table, created on demand by getPropTable.
     */
    private Map<String, AppDevicePropsTable> mPropsTableMap = new ConcurrentHashMap<>();
    /**
     * os value -> cached list of data-point ids to request. It is built once per os by
     * getDpIdsByOsOrPid and emptied by clear().
     */
    private SparseArray<DP.MapVersionArray> mDevicePropsDpIds = new SparseArray<>();

    private volatile int mEnabledSceneId = SCENE_ID_INVALIDED;
    private Gson mGson = new Gson();
    private List<MsgServer> mServerList = new CopyOnWriteArrayList<>();

    /**
     * Counted down each time a multi-data response (20213) is handled. With a count of 1, the
     * first countDown opens it for good, and later responses have no further effect.
     */
    public CountDownLatch countDownLatch = new CountDownLatch(1);



    /**
     * Listeners are registered only here, so message and background handling starts with the first
     * getInstance call.
     */
    private DevicePropsManager() {
        AppMsgManager.getInstance().addListener(this::handleMsgpackNotification);
        AppBackgroundChecker.getInstance().addAppBackgroundListener(this::onAppBackgroundStateChanged);
    }

    /**
     * Double-checked creation: the class lock is taken only while sInstance is still null.
     */
    public static DevicePropsManager getInstance() {
        if (sInstance == null) {
            synchronized (DevicePropsManager.class) {
                if (sInstance == null) sInstance = new DevicePropsManager();
            }
        }
        return sInstance;
    }

    /**
     * The listener is consumed by adapterSceneCompat once its cid shows up in a scene list.
     */
    public void setDeviceListener(DeviceAddListener deviceListener) {
        this.deviceAddListener = deviceListener;
    }

    public DeviceAddListener getDeviceListener() {
        return deviceAddListener;
    }

    /**
     * Sends a scene/cid list request and returns at once. The maps are rebuilt later, when a list
     * response arrives through handleMsgpackNotification.
     */
    public void refreshList() {
        Log.e("listener", "刷新首页列表");
        ClientSceneCidListReq cidListReq = new ClientSceneCidListReq();
        MyApp.wsRequest(cidListReq.toBytes());
    }

    /**
     * Returns the cached id list for this os, or builds one with a DPVersion per id from the props
     * table. When the table yields no ids, null is returned and nothing is cached, so the next
     * call tries again.
     */
    private DP.MapVersionArray getDpIdsByOsOrPid(int os) {
        DP.MapVersionArray dpVersionArray = mDevicePropsDpIds.get(os);
        if (dpVersionArray == null) {
            List<Integer> dpIdList = PropsTableHelper.extractDpIdsFromPropTable(os, false);
            if (dpIdList == null || dpIdList.size() <= 0) {
                return dpVersionArray;
            }
            dpVersionArray = new DP.MapVersionArray();
            // The array is cached before it is filled. Because it is the same object, the cache
            // ends up holding the filled list.
            mDevicePropsDpIds.put(os, dpVersionArray);
            for (Integer dpId : dpIdList) {
                dpVersionArray.add(new DP.DPVersion(dpId));
            }
        }
        return dpVersionArray;
    }

    /**
     * Requests every known data point for one device. Nothing is sent when the cid is not in
     * mCidDataMap or its os has no ids. Packing errors are caught and printed.
     */
    public void syncDeviceProp(String cid) {
        MsgCidData cidData = getCidDataByCid(cid);
        if (cidData == null) return;
        try {
            final MIDRobotGetMultiDataReq multiDataReq = new MIDRobotGetMultiDataReq();
            DP.MapVersionArray dpVersionArray = getDpIdsByOsOrPid(cidData.os);
            if (dpVersionArray == null) {
                SLog.i("DevicePropsManager,device:" + cidData.cid + "has no dp props!");
                return;
            }
            // The cached array is put into the request by reference, so every request for the same
            // os shares one object.
            multiDataReq.cidReqListMap.put(cidData.cid, dpVersionArray);
            MyApp.wsRequest(MsgPackUtils.pack(multiDataReq));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single multi-data request covering every device of every scene, and also registers
     * push ids for devices that pass isTOCODevice. If there are no scenes, the request is still
     * sent with an empty map.
     */
    public void syncDeviceProp() {
        try {
            final MIDRobotGetMultiDataReq multiDataReq = new MIDRobotGetMultiDataReq();
            for (int i = 0; i < mSceneDataMap.size(); i++) {
                final MsgSceneData sceneData = mSceneDataMap.valueAt(i);
                if (sceneData == null || sceneData.getCidDataCompat() == null) continue;
                // These two fields are set inside the scene loop. A request built with no usable
                // scene therefore keeps its default values for them.
                multiDataReq.limit = 1;
                multiDataReq.asc = false;
                for (MsgCidData cid : sceneData.getCidDataCompat()) {
                    DP.MapVersionArray dpVersionArray = getDpIdsByOsOrPid(cid.os);
                    if (dpVersionArray == null) {
                        SLog.i("DevicePropsManager,device:" + cid.cid + "has no dp props!");
                        continue;
                    }
                    // A cid listed in several scenes is requested once; the later scene's entry
                    // overwrites the earlier one.
                    multiDataReq.cidReqListMap.put(cid.cid, dpVersionArray);

                    if (DeviceParamUtil.isTOCODevice(cid.os)) {
                        ToseePushHelper.getInstance().addDid(cid.sn);
                    }
                }
            }
            // The reply is handled as message 20213 in handleMsgpackNotification, which applies
            // the values and counts down countDownLatch.
            MyApp.wsRequest(MsgPackUtils.pack(multiDataReq));
            Log.d(TAG, "handleMsgpackNotification: starttime ++>"+System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread and serialises mSceneDataList as it is when the task runs, not as it
     * was when save() was called.
     */
    public void save() {
        ThreadPoolUtils.execute(this::saveToFileAsync);

    }

    public void restore() {
        ThreadPoolUtils.execute(this::restoreFromFileAsync);
    }

    /**
     * Takes the instance lock, resets all cached state, then notifies. The enabled-scene task
     * finds no scene for SCENE_ID_INVALIDED, so scene observers get a list change but no
     * enabled-scene callback. Clearing mDevicePropsDpIds forces the id lists to be rebuilt from
     * the props table.
     */
    public synchronized void clear() {
        mEnabledSceneId = SCENE_ID_INVALIDED;
        mSceneDataList.clear();
        mCidDataMap.clear();
        mCidSuffixDataMap.clear();
        mSceneDataMap.clear();
        mCidSceneMap.clear();
        mDeviceProps.clear();
        mPropsTableMap.clear();
        mDevicePropsDpIds.clear();
        mSceneModifyTime = -1;

        notifySceneListChanged();
        notifyEnabledSceneChanged(mEnabledSceneId);
        notifyPropChanged();
    }

    /**
     * Reloads the cached scene list and rebuilds the scene and cid maps under the instance lock.
     * mCidSceneMap and the property maps are left as they are. If there is no cached JSON, nothing
     * changes.
     */
    private void restoreFromFileAsync() {
        // Uses the same key as saveToFileAsync, so a restore reads what the last save wrote.
        final String sceneKey = CacheUtil.getCID_LIST_KEY() + "_SCENE_LIST";
        String json = CacheUtil.readJson(sceneKey);
        if (json == null) return;
        List<MsgSceneData> list = null;

        // the cache may hold either the new or the old scene format
        try {
            Type type = new TypeToken<List<MsgSceneDataNew>>() {
            }.getType();
            // When this parse throws, list stays null and the old format is tried. A parse that
            // succeeds stops here, and the old format is never tried.
            list = mGson.fromJson(json, type);
        } catch (Exception e) {
        }

        if (list == null) {
            try {
                Type type = new TypeToken<List<MsgSceneDataOld>>() {
                }.getType();
                list = mGson.fromJson(json, type);
            } catch (Exception e) {
            }
        }

        if (null != list) {
            synchronized (this) {
                mSceneDataMap.clear();
                mSceneDataList.clear();
                mCidDataMap.clear();
                mCidSuffixDataMap.clear();
                mSceneDataList.addAll(list);
                for (MsgSceneData data : list) {
                    Log.e(TAG, "restoreFromFileAsync: " + data);
                    mSceneDataMap.put(data.scene_id, data);
                    List<MsgCidData> cidDataList = data.getCidDataCompat();
                    if (null != cidDataList) {
                        for (MsgCidData cidData : cidDataList) {
                            putCidData(cidData);
                        }
                    }
                    // Every scene flagged as enabled calls notifyEnabledSceneChanged, which resets
                    // the previous scene's flag. If scenes 2 and 5 are both flagged, the loop ends
                    // with 5 enabled and scene 2's enable set to 0.
                    if (data.enable == 1) {
                        notifyEnabledSceneChanged(data.scene_id);
                    }
                }
                notifySceneListChanged();
            }
        }
    }

    /**
     * Entries with an empty cid are skipped. The suffix key is the last six characters, or the
     * whole cid when it is shorter: "AB12345678" gives "345678", while "abc" gives max(0, 3-6) =
     * 0, so the key is "abc".
     */
    private void putCidData(MsgCidData data) {
        if (TextUtils.isEmpty(data.cid)) return;
        mCidDataMap.put(data.cid, data);
        final String cidSuffix = data.cid.substring(Math.max(0, data.cid.length() - 6));
        mCidSuffixDataMap.put(cidSuffix, data);
    }

    /**
     * Any failure to serialise or write is ignored, so the cache simply keeps its previous
     * content.
     */
    private void saveToFileAsync() {
        try {
            final String sceneKey = CacheUtil.getCID_LIST_KEY() + "_SCENE_LIST";
            final String json = mGson.toJson(mSceneDataList);
            CacheUtil.saveObject(json, sceneKey);
        } catch (Exception ignored) {

        }
    }

    /**
     * Appends each Map.Entry of dps (not just the values) to list, creating a new list when list
     * is null.
     */
    @SuppressWarnings("unchecked")
    public static List mapToList(Map dps, List list) {
        if (null == list) list = new ArrayList();
        for (Object entry : dps.entrySet()) {
            list.add(entry);
        }
        return list;
    }

    /**
     * Applies only the first value of each data-point array, and skips empty arrays. With
     * needNotifyObserver set and at least one recognised id, observers are called directly on the
     * current thread, without the background deferral or main-thread posting that
     * notifyPropChanged adds.
     */
    private boolean onRobotPropChanged(String caller, Map<Integer, DP.MapArray> dps,
                                       boolean needNotifyObserver) {
        if (null == dps || dps.size() == 0) return false;
        boolean hasChange = false;
        for (Map.Entry<Integer, DP.MapArray> entry : dps.entrySet()) {
            final Integer dpId = entry.getKey();
            DP.MapArray dpArray = entry.getValue();
            if (dpArray.size() == 0) continue;
            DP.DPValue dpValue = dpArray.get(0);
            // The non-short-circuit |= makes sure every entry is applied even after one has
            // already reported a change.
            hasChange |= applyProps(caller, dpId, dpValue.version, dpValue.value);
        }
        if (hasChange && needNotifyObserver) {
            for (DevicePropObserver observer : mObservers) {
                observer.onDevicePropChanged();
            }
        }
        return hasChange;
    }

    /**
     * Decodes the raw bytes into the type that belongs to dpId, then hands the result to that id's
     * adapter. getPropMap creates the cid's map if it is missing, so each adapter receives a map
     * and reports true. The result therefore means "id recognised" rather than "value differed".
     */
    private boolean applyProps(String caller, int dpId, long version, byte[] value) {
        final Map<Integer, Object> deviceProps = getPropMap(caller);
        final MsgCidData msgCidData = getCidDataByCid(caller);

        switch (dpId) {
            case ID_207_DEVICE_VERSION:
                // A null decode result makes the adapter fall back to the value it stored earlier.
                String version1 = MsgPackUtils.unpackNoThrow(value, String.class);
                return adapterDeviceVersion207(caller, deviceProps, msgCidData, version1);
            case ID_206_BATTERY:
                Integer battery = MsgPackUtils.unpackNoThrow(value, Integer.class);
                return adapterBattery206(caller, deviceProps, msgCidData, battery);


            case ID_201_NET:
                DP.DPNet net = MsgPackUtils.unpackNoThrow(value, DP.DPNet.class);
                return adapterNet201(caller, deviceProps, msgCidData, net);

            case ID_204_SD_STATUS:
                DP.DPSdStatus sdStatus = MsgPackUtils.unpackNoThrow(value, DP.DPSdStatus.class);
                return adapterSdCardStatus204(caller, deviceProps, msgCidData, sdStatus);
            case ID_222_SD_INFO:
                DP.DPSdcardSummary sdcardSummary = MsgPackUtils.unpackNoThrow(value, DP.DPSdcardSummary.class);
                return adapterSdCardInfo222(caller, deviceProps, msgCidData, sdcardSummary);
            case ID_501_CAMERA_ALARM_FLAG:
                Boolean enable = MsgPackUtils.unpackNoThrow(value, Boolean.class);
                return adapterCameraWarnEnable501(caller, deviceProps, msgCidData, enable);
            case ID_543_BODY_DETECT:
                Boolean bodyDetect = MsgPackUtils.unpackNoThrow(value, Boolean.class);
                return adapterBodyDetect543(caller, deviceProps, msgCidData, bodyDetect);
            case ID_553_SIGNAL_DETECT:
                MsgPackUtils.unpackValue(value);
                int signalType = MsgPackUtils.unpackNoThrow(value, Integer.class);
                // The adapter treats 0 as no signal and removes the stored 553 entry instead of
                // storing it.
                return adapterBodyDetect553(caller, deviceProps, msgCidData, signalType);

        }
        return false;
    }


    /**
     * An empty or null version reuses the stored one, and a non-empty version replaces it. The
     * result is copied to the device entry and props table only when msgCidData is given. Message
     * 1064 passes null there, so only the value map is updated.
     */
    private boolean adapterDeviceVersion207(String caller, Map<Integer,
            Object> deviceProps, MsgCidData msgCidData, String version1) {
        if (null == deviceProps) return false;
        try {
            if (TextUtils.isEmpty(version1)) {
                version1 = (String) deviceProps.get(ID_207_DEVICE_VERSION);
            } else {
                deviceProps.put(ID_207_DEVICE_VERSION, version1);
            }
            final AppDevicePropsTable propsTable = getPropTable(caller);
            if (null != msgCidData && !TextUtils.isEmpty(version1)) {
                msgCidData.version = version1;
                propsTable.devVersion = version1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }


    /**
     * In the background this only sets the pending flag. In the foreground it posts one task to
     * the main thread, which clears the flag and calls every observer.
     */
    public void notifyPropChanged() {
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingDevicePropsNotifyAction = true;
            Log.i(TAG, "notifyPropChanged: app is in background,notify action will resumed once app is resumed!!!");
            return;
        }
        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            mHasPendingDevicePropsNotifyAction = false;
            for (DevicePropObserver observer : mObservers) {
                observer.onDevicePropChanged();
            }
        });
    }

    /**
     * Moves the enable flag on the stored scene objects at once, even when the notice is deferred.
     * For example, with scene 3 enabled and sceneId 5, scene 3 gets enable 0 and scene 5 gets
     * enable 1. The posted task reads mEnabledSceneId when it runs, so back-to-back calls both
     * report the latest id.
     */
    private void notifyEnabledSceneChanged(int sceneId) {
        final MsgSceneData lastEnabledScene = getSceneById(mEnabledSceneId);
        if (null != lastEnabledScene) lastEnabledScene.enable = 0;
        mEnabledSceneId = sceneId;
        MsgSceneData newEnabled = getEnableSceneData();
        if (newEnabled != null) newEnabled.enable = 1;
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingEnabledSceneNotifyAction = true;
            Log.i(TAG, "notifyEnabledSceneChanged: app is in background," +
                    "notify action will resumed once app is resumed!!!");
            return;
        }
        Log.i(TAG, "notifyEnabledSceneChanged," +
                "enabled scene id:" + mEnabledSceneId + ",data:" + newEnabled + ",observer size:" + mSceneObservers.size());
        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            // When no scene has the current id, no observer is called and the pending flag keeps
            // its value.
            if (mSceneDataMap.get(mEnabledSceneId) == null) return;
            mHasPendingEnabledSceneNotifyAction = false;
            for (SceneObserver observer : mSceneObservers) {
                try {
                    observer.onEnabledSceneChanged(mEnabledSceneId, getEnableSceneData());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The id is passed straight through, but a deferred notice is replayed with 0 because the id
     * is not stored.
     */
    private void notifySceneDeleted(int sceneId) {
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingSceneDeletedNotifyAction = true;
            Log.i(TAG, "notifySceneDeleted: app is in background," +
                    "notify action will resumed once app is resumed!!!");
            return;
        }
        Log.e(TAG, "notifySceneDeleted,scene id:" + sceneId);

        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            mHasPendingSceneDeletedNotifyAction = false;
            for (SceneObserver observer : mSceneObservers) {
                try {
                    observer.onSceneDeleted(sceneId);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Observers receive the live mSceneDataList, not a copy, so later rebuilds change the list
     * they hold.
     */
    private void notifySceneListChanged() {
        Log.d("Oss", "handleMsgpackNotification: 　首页列表数据刷新－－－");
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingSceneListNotifyAction = true;
            Log.i(TAG, "notifyEnabledSceneChanged: app is in background,notify action will resumed once app is resumed!!!");
            return;
        }
        Log.i(TAG, "notifySceneListChanged: scene list:" + mSceneDataList);

        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            mHasPendingSceneListNotifyAction = false;
            Log.e(TAG, "scene observer size:" + mSceneObservers.size());
            for (SceneObserver observer : mSceneObservers) {
                try {
                    observer.onSceneListChanged(mSceneDataList, mSceneModifyTime);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The id and message are stored before the background check, so a later replay uses the newest
     * error.
     */
    private void notifySceneError(int msgId, String message) {
        mLastSceneErrorId = msgId;
        mLastSceneErrorMessage = message;
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingSceneErrorNotifyAction = true;
            Log.i(TAG, "notifySceneError: app is in background,notify action will resumed once app is resumed!!!");
            return;
        }
        Log.i(TAG, "notifySceneError: msgId:" + mLastSceneErrorId + ",message:" + mLastSceneErrorMessage);

        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            mHasPendingSceneErrorNotifyAction = false;
            for (SceneObserver observer : mSceneObservers) {
                try {
                    observer.onSceneError(mLastSceneErrorId, mLastSceneErrorMessage);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Applies every device's values without notifying per device, then sends at most one
     * notifyPropChanged for the whole response.
     */
    private void onGetMultiDataRsp(Map<String, Map<Integer, DP.MapArray>> props) {
        boolean changed = false;
        for (Map.Entry<String, Map<Integer, DP.MapArray>> entry : props.entrySet()) {
            changed |= onRobotPropChanged(entry.getKey(), entry.getValue(), false);
        }
        if (changed) notifyPropChanged();
    }

    /**
     * A single-device query result notifies observers directly through onRobotPropChanged.
     */
    private void onGetDataRsp(String caller, Map<Integer, DP.MapArray> dps) {
        boolean notifyPropChanged = true;
        onRobotPropChanged(caller, dps, notifyPropChanged);
    }


    /**
     * Applies each message in list order, so when one id appears twice the later value wins.
     * notifyPropChanged is called once if any id was recognised.
     */
    private void onSyncDataRsp(boolean needNotifyObserver, String caller,
                               List<DP.DPMsg> list) {
        boolean hasChange = false;
        if (list != null) {
            for (DP.DPMsg msg : list) {
                hasChange |= applyProps(caller, (int) msg.id, msg.version, msg.value);
            }
        }
        if (hasChange) {
            notifyPropChanged();
        }
    }


    /**
     * addIfAbsent ignores repeat registrations, so each observer is called once per notice.
     */
    public void addObserver(DevicePropObserver observer) {
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(DevicePropObserver observer) {
        mObservers.remove(observer);
    }

    public void addSceneObserver(SceneObserver observer) {
        mSceneObservers.addIfAbsent(observer);
    }

    public void removeSceneObserver(SceneObserver observer) {
        mSceneObservers.remove(observer);
    }

    /**
     * Creates and stores an empty map on first use for a cid, so any non-null cid gets a map back.
     */
    public Map<Integer, Object> getPropMap(String cid) {
        Map<Integer, Object> map = mDeviceProps.get(cid);
        if (null == map) {
            map = new ConcurrentHashMap<>(16);
            mDeviceProps.put(cid, map);
        }
        return map;
    }

    /**
     * Called from inside the list-response blocks, which hold the instance lock. It indexes the
     * scene, copies stored properties onto each of its devices, fires the one-shot add listener,
     * and moves the enabled scene when this scene is flagged.
     */
    private void adapterSceneCompat(MsgSceneData sceneData) {
        mSceneDataMap.put(sceneData.scene_id, sceneData);
        List<MsgCidData> devs = sceneData.getCidDataCompat();
        if (devs != null) {
            for (MsgCidData cidData : devs) {
                adapterPropsCompat(cidData, sceneData.scene_id);
                if (deviceAddListener != null && cidData.cid.equals(deviceAddListener.getCid())) {
                    Log.e("listener", "找到列表的目标cid" + cidData.cid);
                    deviceAddListener.onFound();
                    deviceAddListener = null;
                }

            }
        }
        if (sceneData.enable == 1) {
            notifyEnabledSceneChanged(sceneData.scene_id);
            Log.e(TAG, "adapterSceneCompat: current enabled scene id:" + mEnabledSceneId);
        }
    }

    /**
     * Indexes the device and records its scene. It then runs every adapter with no new value,
     * which copies the values stored in mDeviceProps onto this fresh MsgCidData and the props
     * table. This is how property values survive a scene-list refresh that brings in new device
     * objects.
     */
    public void adapterPropsCompat(MsgCidData msgCidData, int sceneId) {
        if (msgCidData == null) return;
        final AppDevicePropsTable appDevicePropsTable = getPropTable(msgCidData.cid);
        appDevicePropsTable.os = msgCidData.os;
        putCidData(msgCidData);
        mCidSceneMap.put(msgCidData.cid, sceneId);

        final Map<Integer, Object> props = getPropMap(msgCidData.cid);
        adapterNet201(msgCidData.cid, props, msgCidData, null);
        adapterBattery206(msgCidData.cid, props, msgCidData, null);
        adapterDeviceVersion207(msgCidData.cid, props, msgCidData, null);
        adapterSdCardInfo222(msgCidData.cid, props, msgCidData, null);
        adapterSdCardStatus204(msgCidData.cid, props, msgCidData, null);
        adapterCameraWarnEnable501(msgCidData.cid, props, msgCidData, null);
        adapterBodyDetect543(msgCidData.cid, props, msgCidData, null);
        // Passing 0 removes any stored 553 value, while the other adapters keep theirs.
        adapterBodyDetect553(msgCidData.cid, props, msgCidData, 0);
    }

    /**
     * The detect flag is written only to the props table, and only when msgCidData is non-null;
     * the device entry itself is untouched.
     */
    private boolean adapterBodyDetect543(String cid, Map<Integer, Object> props,
                                         MsgCidData msgCidData, Boolean detect) {
        if (props == null) return false;
        try {
            if (detect == null) {
                detect = (Boolean) props.get(ID_543_BODY_DETECT);
            } else {
                props.put(ID_543_BODY_DETECT, detect);
            }

            // update props table
            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (msgCidData != null && detect != null) {
                appDevicePropsTable.bodyDetect = detect;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * A non-zero signal is stored and copied to the device entry. Zero removes the stored value
     * and leaves the device entry's signal unchanged.
     */
    private boolean adapterBodyDetect553(String cid, Map<Integer, Object> deviceProps,
                                         MsgCidData msgCidData, int signal) {
        if (deviceProps == null) return false;
        try {
            if (signal != 0) {
                deviceProps.put(ID_553_SIGNAL_DETECT, signal);
            } else {
                deviceProps.remove(ID_553_SIGNAL_DETECT);
            }
            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (signal != 0 && null != msgCidData) {
                msgCidData.signal = signal;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * Mirrors the flag into the device entry as 1 or 0 and into the props table as a boolean.
     */
    private boolean adapterCameraWarnEnable501(String cid, Map<Integer, Object> props,
                                               MsgCidData msgCidData, Boolean enable) {
        if (props == null) return false;
        try {
            if (enable == null) {
                enable = (Boolean) props.get(ID_501_CAMERA_ALARM_FLAG);
            } else {
                props.put(ID_501_CAMERA_ALARM_FLAG, enable);
            }

            // update props table
            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (null != msgCidData && null != enable) {
                msgCidData.is_recv_warn = enable ? 1 : 0;
                appDevicePropsTable.alarmEnabled = enable;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * Writes the same err and sdcard fields as adapterSdCardInfo222, so whichever adapter runs
     * last decides them. adapterPropsCompat runs 222 before 204, so a stored 204 status overrides
     * a stored 222 summary after a list refresh.
     */
    private boolean adapterSdCardStatus204(String cid, Map<Integer, Object> props,
                                           MsgCidData msgCidData, DP.DPSdStatus status) {
        if (props == null) return false;
        try {
            if (status == null) {
                status = (DP.DPSdStatus) props.get(ID_204_SD_STATUS);
            } else {
                props.put(ID_204_SD_STATUS, status);
            }

            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (null != status && null != msgCidData) {
                msgCidData.err = status.err;
                msgCidData.sdcard = status.hasSdcard ? 1 : 0;
                appDevicePropsTable.err = status.err;
                appDevicePropsTable.sdcard = status.hasSdcard ? 1 : 0;
                appDevicePropsTable.hasSdcard = status.hasSdcard;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * The summary's errCode and hasSdcard are copied to the same fields that
     * adapterSdCardStatus204 writes.
     */
    private boolean adapterSdCardInfo222(String cid, Map<Integer, Object> props, MsgCidData msgCidData, DP.DPSdcardSummary sdcardSummary) {
        if (props == null) return false;
        try {
            if (sdcardSummary == null) {
                sdcardSummary = (DP.DPSdcardSummary) props.get(ID_222_SD_INFO);
            } else {
                props.put(ID_222_SD_INFO, sdcardSummary);
            }

            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (null != sdcardSummary && null != msgCidData) {
                msgCidData.err = sdcardSummary.errCode;
                msgCidData.sdcard = sdcardSummary.hasSdcard ? 1 : 0;
                appDevicePropsTable.err = sdcardSummary.errCode;
                appDevicePropsTable.sdcard = sdcardSummary.hasSdcard ? 1 : 0;
                appDevicePropsTable.hasSdcard = sdcardSummary.hasSdcard;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * The stored value is read as a Number and converted with intValue, so any numeric type put in
     * the map is accepted.
     */
    private boolean adapterBattery206(String cid, Map<Integer, Object> props, MsgCidData msgCidData, Integer battery) {
        if (props == null) return false;
        try {
            if (battery == null) {
                Number value = (Number) props.get(ID_206_BATTERY);
                if (value != null) battery = value.intValue();
            } else {
                props.put(ID_206_BATTERY, battery);
            }
            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (battery != null && null != msgCidData) {
                msgCidData.battery = battery;
                appDevicePropsTable.battery = battery;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * Copies the network type and SSID to both the device entry and the props table.
     */
    private boolean adapterNet201(String cid, Map<Integer, Object> props, MsgCidData msgCidData, DP.DPNet net) {
        if (props == null) return false;
        try {
            if (net == null) {
                net = (DP.DPNet) props.get(ID_201_NET);
            } else {
                props.put(ID_201_NET, net);
            }
            AppDevicePropsTable appDevicePropsTable = getPropTable(cid);
            if (net != null && null != msgCidData) {
                msgCidData.net = net.net;
                msgCidData.netName = net.ssid;
                appDevicePropsTable.ssid = net.ssid;
                appDevicePropsTable.net = net.net;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(e.getMessage());
        }
        return true;
    }

    /**
     * Creates a table on first use, with its cid set to the given id, and keeps it for later
     * calls.
     */
    public AppDevicePropsTable getPropTable(String caller) {
        AppDevicePropsTable appDevicePropsTable = mPropsTableMap.get(caller);
        if (null == appDevicePropsTable) {
            appDevicePropsTable = new AppDevicePropsTable();
            appDevicePropsTable.cid = caller;
            mPropsTableMap.put(caller, appDevicePropsTable);
        }
        return appDevicePropsTable;
    }

    /**
     * Returns the live SparseArray, so changes made by callers also change this manager's state.
     */
    public SparseArray<MsgSceneData> getSceneData() {
        return mSceneDataMap;
    }

    public List<MsgSceneData> getSceneDataList() {
        return mSceneDataList;
    }

    /**
     * Null when mEnabledSceneId matches no loaded scene.
     */
    public MsgSceneData getEnableSceneData() {
        return mSceneDataMap.get(mEnabledSceneId);
    }

    /**
     * Only ids that MsgpackNotificationHelper counts as scene-series messages become scene errors;
     * other unsafe notifications are dropped.
     */
    private void handleUnSafeNotification(AppMsgManager.MsgpackNotification notification) {
        int msgId = notification.msgId();
        boolean isSceneSerialMessage = MsgpackNotificationHelper.isSceneSerialMessage(msgId);
        if (isSceneSerialMessage) {
            notifySceneError(msgId, notification.getDescription());
        }
    }

    /**
     * Every notification is first checked by MsgpackNotificationHelper.isSafe. Safe ones are
     * dispatched by message id, and ids without a case are ignored.
     */
    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification<?> notification) {
        if (!MsgpackNotificationHelper.isSafe(notification)) {
            handleUnSafeNotification(notification);
            return;
        }

        switch (notification.msgId()) {
            // The payload is read, but only a scene-deleted notice with id 0 is sent.
            case 1031:
                RspMsgHeader rspMsgHeader = notification.getNotification();
                notifySceneDeleted(0);
                break;
            // Moves the enabled scene, then requests fresh property values for every listed
            // device.
            case 1033:
                MsgEnableSceneRsp msgEnableSceneRsp = notification.getNotification();
                Log.e(TAG, "handleMsgpackNotification: CLIENT_ENABLESCENE_RSP:" + msgEnableSceneRsp.scene_id);
                notifyEnabledSceneChanged(msgEnableSceneRsp.scene_id);
                syncDeviceProp();
                break;
            // Rebuilds the scene list and the cid-to-scene map, but keeps mCidDataMap and its
            // suffix map. adapterSceneCompat overwrites their entries per cid, so cids missing
            // from the new list stay indexed.
            case 16205:
                Log.e(TAG, "handleMsgpackNotification:MID_CLIENT_CID_LIST_RSP");
                MsgSeqCidlistRsp cidlist = notification.getNotification();
                mSceneModifyTime = cidlist.vid;
                if (cidlist.data != null) {
                    synchronized (this) {
                        mSceneDataMap.clear();
                        mCidSceneMap.clear();
                        mSceneDataList.clear();
                        mSceneDataList.addAll(cidlist.data);
                        for (MsgSceneData sceneData : cidlist.data) {
                            adapterSceneCompat(sceneData);
                        }
                        notifySceneListChanged();
                    }
                }
                // These steps run even when the response had no data: the cid list is pushed to
                // Oss, properties are re-requested for the current scenes, and the current list is
                // saved.
                Oss.getInstance().updateCidList();
                syncDeviceProp();
                save();
                break;
            // Handled the same way as 1033.
            case 16503:
                MsgSeqEnableSceneRsp enableSceneRsp = notification.getNotification();
                Log.e(TAG, "handleMsgpackNotification: MID_CLIENT_ENABLE_SCENE_RSP:" + enableSceneRsp.scene_id);
                notifyEnabledSceneChanged(enableSceneRsp.scene_id);
                syncDeviceProp();
                break;

            case 20201:
                DP.QueryDPRsp queryDPRsp = notification.getNotification();
                onGetDataRsp(queryDPRsp.callee, queryDPRsp.map);
                break;
            // Both ids carry pushed data-point messages; the flag passed on is true only for
            // 20211.
            case 20210:
            case 20211:
                DP.ReceivedDP receivedDP = notification.getNotification();
                onSyncDataRsp(receivedDP.mId == 20211, receivedDP.callee, receivedDP.list);
                break;
            case 20213:
                MIDRobotGetMultiDataRsp dataRsp = notification.getNotification();
                Log.d(TAG, "handleMsgpackNotification: endtime ++>"+System.currentTimeMillis());
                onGetMultiDataRsp(dataRsp.cidDataMapList);
                countDownLatch.countDown();
                break;
            // Only the first server in the response is used. An empty list leaves the web address,
            // port and heartbeat unchanged.
            case 18: {
                MsgServerConfig msg = notification.getNotification();
                if (msg.mServers.size() > 0) {
                    MsgServer server = msg.mServers.get(0);
                    SLog.i("httpserver [" + server.ip
                            + ":" + server.port + "] ,old ["
                            + Constants.WEB_ADDR + ":" + Constants.WEB_PORT + "]");
                    Constants.WEB_ADDR = server.ip;
                    Constants.WEB_PORT = server.port;
                    JniPlay.SetHeartbeatInterval(msg.heartbeat);
                }
            }
            break;
            // Takes the first login server, drops the current connection, and writes the address
            // to preferences on a HandlerThreadUtils thread.
            case 1: {
                Log.i("AppConnector", "handleMsgpackNotification:...................");
                MsgLoginServers msg = notification.getNotification();
                if (msg.mServers.size() > 0) {
                    MsgServer server = msg.mServers.get(0);
                    Constants.ADDR = server.ip;
                    Constants.CONFERENCE_PORT = server.port;
                    AppConnector.getInstance().disconnectFromServer();
                    HandlerThreadUtils.post(() -> {
                        Context context = ContextUtils.getContext();
                        Log.e(TAG, "handleMsgpackNotification: setIP");
                        PreferenceUtil.setIP(context, server.ip);
                        PreferenceUtil.setPort(context, server.port);
                    });
                }
            }
            break;
            // Kept for getRelayServer and passed to the native layer as bytes.
            case 19: {
                MsgRelayServer msg = notification.getNotification();
                mMsgRelayServer = msg;
                JniPlay.UpdateRelayServer(msg.toBytes());
            }
            break;
            // Answers by sending a new list request through AppConnector.checkSessionAndSendBytes
            // rather than MyApp.wsRequest.
            case 1029:
                Log.e(TAG, "handleMsgpackNotification:CLIENT_CIDLIST_RSP");
                ClientSceneCidListReq cidListReq = new ClientSceneCidListReq();
                AppConnector.getInstance().checkSessionAndSendBytes(cidListReq.toBytes());
                break;
            // Updates only the stored version, because no MsgCidData is passed, and then notifies
            // observers.
            case 1064:
                MsgSyncCidOnline msgSyncCidOnline = notification.getNotification();
                adapterDeviceVersion207(msgSyncCidOnline.cid, getPropMap(msgSyncCidOnline.cid), null, msgSyncCidOnline.version);
                notifyPropChanged();
                break;

            // A full rebuild that also clears the cid and suffix maps. mCidSceneMap is refreshed
            // per device by adapterPropsCompat but is not cleared first.
            case 16219:
                ClientSceneCidListRsp cidlist2 = notification.getNotification();
                Log.e("listener", "receiver list");
                mSceneModifyTime = cidlist2.time;
                if (cidlist2.sceneList != null) {
                    synchronized (this) {
                        mSceneDataMap.clear();
                        mCidDataMap.clear();
                        mCidSuffixDataMap.clear();
                        mSceneDataList.clear();
                        mSceneDataList.addAll(cidlist2.sceneList);
                        for (MsgSceneData sceneData : cidlist2.sceneList) {
                            adapterSceneCompat(sceneData);
                        }
                        notifySceneListChanged();
                    }
                }
                Oss.getInstance().updateCidList();
                syncDeviceProp();
                save();
                break;

            // Only makes sure a props table exists for the caller; the payload is not applied.
            case 1067:
                MsgStatusSdcardToClient status = notification.getNotification();
                getPropTable(status.caller);

                break;

            // Sends a scene-deleted notice with id 0.
            case 16501:
                BignumberRspMsgHeader bignumberRspMsgHeader = notification.getNotification();
                notifySceneDeleted(0);
                break;

            default:
                break;
        }
    }

    /**
     * The first server in the list becomes the conference address and port and is also written to
     * preferences. An empty list leaves the address unchanged.
     */
    private void saveServer(List<MsgServer> servers) {
        mServerList.clear();
        mServerList.addAll(servers);
        mServerList = servers;
        if (mServerList.size() > 0) {
            MsgServer server = mServerList.get(0);
            Constants.ADDR = server.ip;
            Constants.CONFERENCE_PORT = server.port;
            HandlerThreadUtils.post(() -> {
                Context context = ContextUtils.getContext();
                Log.e(TAG, "saveServer: setIP save server");
                PreferenceUtil.setIP(context, server.ip);
                PreferenceUtil.setPort(context, server.port);
            });
        }
    }

    /**
     * Returns -1 when no scene is enabled.
     */
    public int getEnableSceneIndex() {
        return mSceneDataList.indexOf(getEnableSceneData());
    }

    public int getEnabledSceneId() {
        return mEnabledSceneId;
    }

    public MsgSceneData getSceneById(int sceneId) {
        return mSceneDataMap.get(sceneId);
    }

    /**
     * Looks up the exact cid only, without suffix matching.
     */
    public MsgCidData getCidDataByCid(String cid) {
        return getCidDataByCid(cid, false);
    }

    /**
     * Scans every scene for a device whose sn equals did. The break ends only the inner loop, so
     * when the sn appears in several scenes, the match from the scene visited last (highest
     * scene_id in SparseArray order) is returned.
     */
    public MsgCidData getDataByDid(String did) {
        if (TextUtils.isEmpty(did)) return null;
        MsgCidData result = null;
        MsgSceneData data;
        for (int i = 0; i < mSceneDataMap.size(); i++) {

            data = mSceneDataMap.valueAt(i);
            List<MsgCidData> datas = data.getCidDataCompat();
            if (null == datas) continue;
            for (MsgCidData cd : datas) {
                if (did.equals(cd.sn)) {
                    result = cd;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the exact cid first. With triedMatchSuffix set, it then tries the six-character
     * suffix map and finally scans for any cid ending in uid. For example, "4567" misses both maps
     * because the suffix keys are six characters long, and the scan then finds a cid ending
     * "…1234567".
     */
    public MsgCidData getCidDataByCid(String uid, boolean triedMatchSuffix) {
        if (TextUtils.isEmpty(uid)) return null;
        MsgCidData result = mCidDataMap.get(uid);
        if (result == null && triedMatchSuffix) {
            result = mCidSuffixDataMap.get(uid);
            if (result == null) {
                for (Map.Entry<String, MsgCidData> entry : mCidDataMap.entrySet()) {
                    if (entry.getKey().endsWith(uid)) {
                        result = entry.getValue();
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The cid must belong to a loaded scene; for an unknown cid, unboxing the missing value throws
     * a NullPointerException.
     */
    public int getSceneIdByCid(String cid) {
        return mCidSceneMap.get(cid);
    }

    public long getSceneLastModifyTime() {
        return mSceneModifyTime;
    }

    /**
     * Null-safe form of getSceneIdByCid.
     */
    public MsgSceneData getSceneByCid(String cid) {
        Integer sceneId = mCidSceneMap.get(cid);
        if (sceneId != null) return mSceneDataMap.get(sceneId);
        return null;
    }

    /**
     * When no relay server has been received, a new empty object is returned each time and is not
     * stored.
     */
    public MsgRelayServer getRelayServer() {
        if (null == mMsgRelayServer) return new MsgRelayServer();
        return mMsgRelayServer;
    }

    public List<MsgServer> getServerList() {
        return mServerList;
    }

    public Map<String, MsgCidData> getCidDataMap() {
        return mCidDataMap;
    }

    /**
     * sn must be non-null. Returns "" when no device has that sn.
     */
    public String getCidBySN(String sn) {
        for (Map.Entry<String, MsgCidData> entry : mCidDataMap.entrySet()) {
            MsgCidData cidData = entry.getValue();
            if (sn.equals(cidData.sn)) {
                return cidData.cid;
            }
        }
        return "";
    }

    /**
     * The target list is cleared and refilled only when sparseArray is non-null; otherwise it is
     * returned unchanged, or as a new empty list.
     */
    public static List<MsgSceneData> toList(SparseArray<MsgSceneData> sparseArray,
                                            List<MsgSceneData> list) {
        if (null == list) list = new ArrayList<>();
        if (null != sparseArray) {
            list.clear();
            for (int i = 0; i < sparseArray.size(); i++) {
                MsgSceneData data = sparseArray.valueAt(i);
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Acts only on the switch back to foreground, and replays the deferred notices in a fixed
     * order: enabled scene, properties, scene list, deletion (always with id 0), then the last
     * error.
     */
    private void onAppBackgroundStateChanged(boolean background) {
        if (background) return;
        if (mHasPendingEnabledSceneNotifyAction) {
            notifyEnabledSceneChanged(mEnabledSceneId);
        }
        if (mHasPendingDevicePropsNotifyAction) {
            notifyPropChanged();
        }
        if (mHasPendingSceneListNotifyAction) {
            notifySceneListChanged();
        }
        if (mHasPendingSceneDeletedNotifyAction) {
            notifySceneDeleted(0);
        }
        if (mHasPendingSceneErrorNotifyAction) {
            notifySceneError(mLastSceneErrorId, mLastSceneErrorMessage);
        }
    }

    /**
     * Returns -1 when the cid is unknown, using an exact-cid lookup.
     */
    public int getOsByCid(String cid) {
        MsgCidData cidData = getCidDataByCid(cid);
        if (null != cidData) {
            return cidData.os;
        }
        return -1;
    }

    /**
     * Usually called on the main thread through notifyPropChanged. onRobotPropChanged with
     * notification enabled calls it on the thread that delivered the message.
     */
    public interface DevicePropObserver {
        void onDevicePropChanged();
    }

    /**
     * Called on the main thread, and any exception an observer throws is caught and ignored.
     */
    public interface SceneObserver {
        void onSceneDeleted(int sceneId);

        void onSceneListChanged(List<MsgSceneData> sceneList, long modifyTime);

        void onEnabledSceneChanged(int sceneId, MsgSceneData data);

        void onSceneError(int msgId, String message);
    }

    /**
     * getCid is read each time a scene list is adapted, until onFound fires once and the listener
     * is dropped.
     */
    public interface DeviceAddListener {
        void onFound();

        String getCid();
    }

}
