/*
 * Keeps a set of advertised apps that are not yet installed and polls them on a one-shot timer
 * until each one shows up as installed, reporting each hit once. startInitDetection builds the set
 * from the parsed service config, using either package-name checks or deeplink checks. It then
 * cancels any earlier timer and schedules run. Each run checks every pending item the chosen way,
 * uploads a strategy event and a da_install event for each hit, removes the hits and schedules
 * itself again. The set, both mode flags and the timer handle are state shared by these two
 * methods.
 */
package cn.evvitra.ad.total.mix.base;

import android.text.TextUtils;

import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfig;
import cn.evvitra.ad.total.mix.base.bean.EvvitraServiceConfigParse;
import cn.evvitra.ad.total.mix.base.down.EvvitraAdDownStrategyUtils;
import cn.evvitra.ad.total.mix.base.utils.app.EvvitraAppInfo;
import cn.evvitra.ad.total.mix.base.utils.device.EvvitraDeviceInfo;
import cn.evvitra.ad.total.mix.base.utils.init.EvvitraSDkManager;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;
import cn.evvitra.ad.total.mix.base.utils.timer.EvvitraTimer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;

public final class AppInstallDetector implements Runnable {
    /**
     * Shared detector created lazily by getInstance; volatile so a thread that skips the lock
     * still sees a fully built object.
     */
    public static volatile AppInstallDetector instance;
    public CopyOnWriteArraySet detectionList; // 注册数据列表
    public ScheduledFuture detectionTimer; // 定时任务的句柄
    /**
     * Mode flags set by startInitDetection. At most one ends up true, because only one config
     * branch fills the set, and run tests packageDetection first.
     */
    public boolean packageDetection = false;
    public boolean deeplinkDetection = false;

    @Override
    public void run() {
        // Report code for the check used: 1 for a package lookup, 2 for deeplink resolution. It
        // stays 0 only when neither flag is set, and then no item can match.
        String method = "0";
        try {
            if (detectionList != null && detectionList.size() > 0) {
                // Hits are collected here and removed after the loop; the list is created only on
                // the first hit, so a run with no installs allocates nothing.
                List<DetectionItem> removeList = null;
                Iterator<DetectionItem> iterator = detectionList.iterator();
                while (iterator.hasNext()) {
                    DetectionItem item = iterator.next();
                    boolean searchStatus = false;
                    if (packageDetection) {
                        searchStatus = EvvitraDeviceInfo.getInstance().isAppInstalled(EvvitraSDkManager.getInstance().getApplication(), item.packageName);
                        method = "1";
                    } else if (deeplinkDetection) {
                        searchStatus = AppLinkUtils.isDeeplinkAppInstalled(EvvitraSDkManager.getInstance().getApplication(), item.deeplink);
                        method = "2";
                    }
                    if (searchStatus) {
                        LogEvvitra.e("Down 策略 :  --------EvvitraAddReceiverUtil--+" + item.deeplink + "---已安装 ----  ");
                        // Both uploads carry the same package name and method code, so the
                        // strategy event and the da_install event describe the same detection.
                        EvvitraAdDownStrategyUtils.getInstance().startEventUpload(item.packageName, method);
                        //打点上报 主动检测返回
                        EventReporter.reportEvent(EvvitraServiceConfigParse.getInstance().getEventsBean().getDaInstallCb(), "da_install", item.packageName, method);
                        if (removeList == null) {
                            removeList = new ArrayList<>();
                        }
                        removeList.add(item);
                        LogEvvitra.e("Down 策略 :  -------------已删除---------  ");
                    }
                }
                if (removeList != null) {
                    detectionList.removeAll(removeList);
                }
                //定时重新开始检测  是否安装
                detectionTimer = EvvitraTimer.getInstance().startSingleTimer(EvvitraServiceConfigParse.getInstance().getActiveDetection().getInterval(), this);
                LogEvvitra.e("Down 策略 :  ------------------开始检测 -----------  ");
            } else {
                LogEvvitra.e("Down 策略 :  -----------------任务已全部安装 -- -----------  ");
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    public static AppInstallDetector getInstance() {
        synchronized (AppInstallDetector.class) {
            if (instance == null) {
                synchronized (AppInstallDetector.class) {
                    if (instance == null) {
                        instance = new AppInstallDetector();
                    }
                }
            }
            return instance;
        }
    }


    /**
     * Each call discards the previous set and flags, so items still pending from an earlier call
     * are dropped and rebuilt from the current config.
     */
    public void startInitDetection() {
        try {
            detectionList = new CopyOnWriteArraySet<>(); //创建任务列表
            packageDetection = false;
            deeplinkDetection = false;
            if (EvvitraServiceConfigParse.getInstance().getActiveDetection() != null) {
                LogEvvitra.e("Down 策略 :  StartInitReceiverUtil EvvitraAddReceiverUtil ------： ");
                String packageName = EvvitraAppInfo.getInstance().getPackageName(EvvitraSDkManager.getInstance().getApplication());
                // Package checks apply when the detection switch is 1 and this host app's package
                // is not in the exclude list. The deeplink switch is consulted only otherwise, so
                // with both switches at 1 a non-excluded host never uses deeplink checks.
                if (EvvitraServiceConfigParse.getInstance().getActiveDetection().getDetectionSwitch() == 1 && (EvvitraServiceConfigParse.getInstance().getActiveDetection()
                        .getExcludeDetectMedia() == null || !EvvitraServiceConfigParse.getInstance()
                        .getActiveDetection().getExcludeDetectMedia().contains(packageName))) { //开启包名检测  可能还有排除的媒体
                    // getAutoAttribution is only tested for null; the items themselves come from
                    // getAutos.
                    if (EvvitraServiceConfigParse.getInstance().getAutoAttribution() != null) {
                        List<EvvitraServiceConfig.AutoBean> reports = EvvitraServiceConfigParse.getInstance().getAutos();
                        if (reports != null) {
                            for (EvvitraServiceConfig.AutoBean item : reports) {
                                if (item != null && !TextUtils.isEmpty(item.getBundle())) {
                                    boolean isInstalled = EvvitraDeviceInfo.getInstance().isAppInstalled(EvvitraSDkManager.getInstance().getApplication(), item.getBundle());
                                    LogEvvitra.e("Down 策略 :  StartInitReceiverUtil EvvitraAddReceiverUtil 包名： " + item.getBundle() + " ,isInstalled " + isInstalled);
                                    // Apps already installed at start are skipped, so only
                                    // installs made after this call are reported.
                                    if (!isInstalled) {
                                        detectionList.add(new DetectionItem(item.getBundle(), item.getDp()));
                                        packageDetection = true;
                                    }
                                }
                            }
                        }
                    }
                } else if (EvvitraServiceConfigParse.getInstance().getActiveDetection().getDeeplinkSwitch() == 1) { //开启dp检测
                    List<EvvitraServiceConfig.AutoBean> reports = EvvitraServiceConfigParse.getInstance().getAutos();
                    for (EvvitraServiceConfig.AutoBean item : reports) {
                        // Deeplink mode needs both fields: the deeplink drives the check and the
                        // bundle goes into the reports.
                        if (item != null && !TextUtils.isEmpty(item.getBundle()) && !TextUtils.isEmpty(item.getDp())) {
                            LogEvvitra.e("Down 策略 :  StartInitReceiverUtil  dp -- EvvitraAddReceiverUtil 包名： " + item.getBundle());
                            boolean isDownloadApp = AppLinkUtils.isDeeplinkAppInstalled(EvvitraSDkManager.getInstance().getApplication(), item.getDp());
                            if (!isDownloadApp) {
                                detectionList.add(new DetectionItem(item.getBundle(), item.getDp()));
                                deeplinkDetection = true;
                            }
                        }
                    }
                }
                // cancel(false) stops the pending run without interrupting one that is already
                // executing.
                if (detectionTimer != null) {
                    detectionTimer.cancel(false);
                    LogEvvitra.e("Down 策略 :  -------StartInitReceiverUtil------之前任务已停止-------  ");
                }
                LogEvvitra.e("Down 策略 :  -------------StartInitReceiverUtil-----开始检测 -----------  " + "isPag " + packageDetection + " ,isDp " + deeplinkDetection + " ,detectionDataList " + detectionList.size());
                // No timer is started when nothing is pending, for example when every configured
                // app is already installed.
                if (packageDetection || deeplinkDetection) {
                    detectionTimer = EvvitraTimer.getInstance().startSingleTimer(EvvitraServiceConfigParse.getInstance().getActiveDetection().getInterval(), this);
                    LogEvvitra.e("Down 策略 :  -------------StartInitReceiverUtil-----开始检测 -----------  ");
                }
            } else {
                LogEvvitra.e("Down 策略 :  StartInitReceiverUtil getActiveDetection --== null  ------： ");
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
}
