/*
 * Registers route groups with ARouter's LogisticsCenter so lookups of these screens' paths
 * resolve. The router's own group comes from its generated class. Two further groups are filled by
 * lambdas that call put once per path to build a RouteMeta. An exception anywhere is logged, and
 * the groups after the failing call are not added.
 */
package com.talririo.smart.plugin;

import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.talririo.smart.plugin.ui.doorrecord.AccessRecordActivity;
import com.talririo.smart.plugin.ui.home.KaoqinActivity;
import com.talririo.smart.plugin.ui.home.KaoqinSettingActivity;
import com.talririo.smartcall.activity.accesscontrol.AccessOperateActivity;
import com.talririo.smartcall.activity.accesscontrol.AccessOperateActivity02;

import java.util.Map;

/**
 * The ARouter paths of the attendance and door-access screens. ARouter finds its route tables by
 * scanning the APK's dex files at init, which a JVM run doesn't have (nor does this build make the
 * annotation processor's tables), so the paths the screens are opened by are put in by hand, with
 * the router's own services (interceptors, @Autowired injection) that its init asks for.
 * Call before ARouter.init.
 */
public final class PluginRoutes {
    private static final String TAG = "PluginRoutes";

    private PluginRoutes() {
    }

    public static void register() {
        try {
            // Added before the screen groups, under the group name "arouter", which holds the
            // router's own services.
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            // Each group name has to equal the first segment of its paths, which put derives the
            // same way, or lookups under those paths miss the group.
            LogisticsCenter.addRouteGroupDynamic("home", atlas -> {
                put(atlas, "/home/kaoqincontrol", KaoqinActivity.class);
                put(atlas, "/home/kaoqin_setting", KaoqinSettingActivity.class);
                put(atlas, "/home/accessrecord", AccessRecordActivity.class);
            });
            LogisticsCenter.addRouteGroupDynamic("app", atlas -> {
                // the path AccessRecordActivity's @Route names; callers open it as /home/accessrecord
                put(atlas, "/app/access_log", AccessRecordActivity.class);
                put(atlas, "/app/access_operate_01", AccessOperateActivity.class);
                put(atlas, "/app/access_operate_02", AccessOperateActivity02.class);
            });
        } catch (Exception e) {
            Log.e(TAG, "routes not registered: " + e);
        }
    }

    private static void put(Map<String, RouteMeta> atlas, String path, Class<?> activity) {
        // The group is the first path segment: "/home/kaoqincontrol" gives "home". A path with no
        // second '/' makes indexOf return -1, and substring throws.
        String group = path.substring(1, path.indexOf('/', 1));
        // No parameter-type map is passed (null), and the priority -1 and extra Integer.MIN_VALUE
        // are passed as they stand.
        atlas.put(path, RouteMeta.build(RouteType.ACTIVITY, activity, path, group, null, -1, Integer.MIN_VALUE));
    }
}
