/*
 * Plain result holder for one ad source: a platform name, an error code and a success flag that
 * starts false.
 */
package cn.evvitra.ad.total.mix.core;

public final class AdSourceResult {
    public String platformName;
    public int errorCode;
    public boolean success = false;

    public AdSourceResult() {

    }

    public final String getPlatformName() {
        return platformName;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final boolean isSuccess() {
        return success;
    }

}
