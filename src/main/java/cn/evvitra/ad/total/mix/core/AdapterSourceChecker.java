/*
 * Checks at runtime which ad network adapters can be used by constructing one of each inside its
 * own try block. A missing class or a failing constructor surfaces as a Throwable, which marks
 * only that network as unavailable. The results go into static flags and a comma-separated list of
 * names that other code can read.
 */
package cn.evvitra.ad.total.mix.core;

import cn.evvitra.ad.facebook.EvvitraFacebookAdapter;
import cn.evvitra.ad.pangle.EvvitraPangleAdapter;
import cn.evvitra.ad.total.mix.ad.init.EvvitraCustomAdapter;
import cn.evvitra.ad.total.mix.admob.EvvitraAdmobAdapter;
import cn.evvitra.ad.total.mix.base.utils.log.LogEvvitra;

public abstract class AdapterSourceChecker {
    public static boolean customAdapterReady;
    /**
     * Names are only ever appended here, so calling checkAdapters twice lists each found adapter
     * twice, e.g. "EvvitraAdmobAdapter,EvvitraAdmobAdapter,".
     */
    public static String loadedAdapterNames = "";
    public static boolean admobReady;
    public static boolean facebookReady;
    public static boolean pangleReady;

    public static void checkAdapters() {
        try {
            EvvitraCustomAdapter customAdapter = new EvvitraCustomAdapter();
            // Unlike the other entries, this one records the fully qualified class name returned
            // by getName().
            loadedAdapterNames += EvvitraCustomAdapter.class.getName() + ",";
            customAdapterReady = true;
            LogEvvitra.e("EvvitraSourceCheckState evvitra check:");
        } catch (Exception e) {
            customAdapterReady = false;
            LogEvvitra.e("EvvitraSourceCheckState evvitra Exception:" + e.getMessage());
        } catch (Throwable e) {
            customAdapterReady = false;
            LogEvvitra.e("EvvitraSourceCheckState evvitra Throwable--------" + e.getMessage());
        }

        // Each check is independent, so a failure in one does not stop the checks that follow.
        try {
            EvvitraAdmobAdapter admobAdapter = new EvvitraAdmobAdapter();
            loadedAdapterNames += "EvvitraAdmobAdapter,";
            admobReady = true;
            LogEvvitra.e("EvvitraSourceCheckState gl check:");
        } catch (Exception e) {
            admobReady = false;
            LogEvvitra.e("EvvitraSourceCheckState gl Exception:" + e.getMessage());
        } catch (Throwable e) {
            admobReady = false;
            LogEvvitra.e("EvvitraSourceCheckState gl Throwable--------" + e.getMessage());
        }

        try {
            EvvitraFacebookAdapter facebookAdapter = new EvvitraFacebookAdapter();
            loadedAdapterNames += "EvvitraFacebookAdapter,";
            facebookReady = true;
            LogEvvitra.e("EvvitraSourceCheckState fb check:");
        } catch (Exception e) {
            facebookReady = false;
            LogEvvitra.e("EvvitraSourceCheckState fb Exception:" + e.getMessage());
        } catch (Throwable e) {
            facebookReady = false;
            LogEvvitra.e("EvvitraSourceCheckState fb Throwable--------" + e.getMessage());
        }

        try {
            EvvitraPangleAdapter pangleAdapter = new EvvitraPangleAdapter();
            loadedAdapterNames += "EvvitraPangleAdapter,";
            pangleReady = true;
            LogEvvitra.e("EvvitraSourceCheckState pg check:");
        } catch (Exception e) {
            pangleReady = false;
            LogEvvitra.e("EvvitraSourceCheckState pg Exception:" + e.getMessage());
        } catch (Throwable e) {
            pangleReady = false;
            LogEvvitra.e("EvvitraSourceCheckState pg Throwable--------" + e.getMessage());
        }

    }
}
