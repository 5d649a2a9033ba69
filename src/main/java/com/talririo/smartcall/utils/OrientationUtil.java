/*
 * Turns raw sensor angles from OrientationEventListener into one of four orientation codes and
 * pushes each change to registered OrientationListener callbacks. A single lazily created instance
 * holds the callback list, the last reported code and the time of the last accepted reading. Each
 * reading first checks the system auto-rotate setting when followSystem is on. It is then
 * throttled to one per second before being mapped and sent out. Removing the last callback
 * disables the sensor listener.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.util.ArrayList;

public class OrientationUtil extends OrientationEventListener {

    private static OrientationUtil instance;
    private Context ctx;


    private ArrayList<OrientationListener> list;

    private boolean followSystem = true;

    private final long changeInterval = 1000;

    private static long time;
    private long lastChangeTime = 0;
    private int mOrientation = -1;

    /**
     * @param followSystem 是否跟着系统锁定的方向
     */
    private OrientationUtil(Context context, boolean followSystem) {
        super(context);
        this.ctx = context;
        this.followSystem = followSystem;
        this.list = new ArrayList<>();
    }

    /**
     * @param followSystem 是否跟着系统锁定的方向
     */
    public static OrientationUtil getInstance(boolean followSystem) {
        // followSystem is used only when the instance is first created; later calls return the
        // existing instance and ignore the argument.
        if (null == instance) {
            Context context = ContextUtils.getContext();
            instance = new OrientationUtil(context, followSystem);
        }
        return instance;
    }

    public static OrientationUtil getInstance() {
        return getInstance(true);
    }

    public synchronized void addCallback(OrientationListener callback) {
        // Null and duplicate callbacks are ignored, so each listener is notified at most once per
        // change.
        if (null != callback && !list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void removeCallback(OrientationListener callback) {
        list.remove(callback);
        if (0 == list.size()) {
            disable();
        }
    }

    /**
     * 直接通过这个参数对应屏幕的方向
     * Case1: <p>
     * if (orientation > 225 && orientation <= 315) {
     * newOrientation = 0;
     * }
     * <p>
     * y
     * |
     * |
     * |_ _ x
     * <p>
     * |
     * /|\
     * x |_ _\ y
     * <p>
     * |           |
     * |           |
     * x |_ _ _ _  y |_ _ _ _ x
     * y
     * Case2:
     * if (orientation > 0 && orientation <= 45 || orientation > 315) {
     * newOrientation = 1;
     * }
     * <p>
     * y|_ _x
     * |
     * |
     * <p>
     * |      |
     * y _|      |_y
     * x         x
     * <p>
     * |
     * |
     * |_ _x
     * y
     * Case3:
     * <p>
     * if (orientation > 45 && orientation <= 135) {
     * newOrientation = 8;
     * }
     * <p>
     * x
     * |
     * _____|        y
     * y
     * <p>
     * x
     * |      |
     * |______|
     * <p>
     * Case4:
     * <p>
     * if (orientation > 135 && orientation <= 225) {
     * newOrientation = 9;
     * }
     * y
     * <p>
     * y ______     |
     * |          |______ x
     * x
     */
    @Override
    public void onOrientationChanged(int orientation) {
        // 判断系统是否开启自动旋转
        int autoRotateOn = 0;
        if (followSystem) {
            autoRotateOn = (Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
            // With auto-rotate off the reading is ignored entirely, including the throttle
            // timestamps. The setting counts as 0 when it is absent.
            if (0 == autoRotateOn) {
                return;
            }
        }

        // -1 is OrientationEventListener's value when the device is too flat to give an angle.
        if (orientation == -1) return;

        //时间差防止频繁转屏
        time = System.currentTimeMillis();
        // The first reading that gets this far only records its time: delTime is then 0, so it is
        // dropped, and the earliest mapped reading comes at least 1000 ms later.
        if (lastChangeTime == 0) {
            lastChangeTime = time;
        }
        long delTime = time - lastChangeTime;
        // lastChangeTime moves only on readings that pass. For example, readings 600 and 1100 ms
        // after it: the one at 600 is dropped and the one at 1100 passes and becomes the new
        // reference.
        if (delTime < changeInterval) return;
        lastChangeTime = time;
        int newOrientation = mOrientation;
        // Example: 30 or 330 gives 1, 100 gives 8, 200 gives 9, and 270 gives 0. An angle of
        // exactly 0 matches no branch and keeps the previous code.
        if ((orientation > 0 && orientation <= 45) || (orientation > 315)) {
            newOrientation = 1;
        } else if (orientation <= 225) {
            if ((orientation > 45) && orientation <= 135) {
                newOrientation = 8;
            } else if (orientation > 135) {
                newOrientation = 9;
            }
        } else {
            newOrientation = 0;
        }
        // Callbacks fire only when the code differs from the stored one; any branch that assigns a
        // code differs from the initial -1.
        if (newOrientation != mOrientation) {
            for (OrientationListener listener : list) {
                listener.onOrientationChanged(newOrientation);
            }
        }
        mOrientation = newOrientation;
    }


}
