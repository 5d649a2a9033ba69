/*
 * Builds absolute directory and file paths under the app's storage root and creates each directory
 * on the way, so callers can write at once. The Context-free getters resolve the root through
 * ContextUtils' context, while the cover and live-picture paths use the caller's context.
 * Per-camera files are the directory plus the cid plus ".jpg".
 */
package com.talririo.smartcall.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's storage paths, under its external files dir (internal files dir when there is no
 * external storage). Directories end with "/" and are created on demand.
 */
public class PathGetter {

    private static String dir(String path) {
        File file = new File(path);
        // A failed mkdirs is ignored and the path is still returned, so the problem only shows
        // when a caller later tries to write there.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Adds the trailing slash so names can be appended. Example: root "/x/files" becomes
        // "/x/files/", and getUpgradePath then yields "/x/files/upgrade/".
        return path.endsWith("/") ? path : path + "/";
    }

    public static String getRootPath(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        return dir(root.getAbsolutePath());
    }

    private static String getRootPath() {
        return getRootPath(ContextUtils.getContext());
    }

    /** Firmware packages; also the root of the phone's local HTTP server. */
    public static String getUpgradePath() {
        return dir(getRootPath() + "upgrade");
    }

    /** Snapshots and saved pictures. */
    public static String getJiaFeiGouPhotos() {
        return dir(getRootPath() + "photos");
    }

    /** The cover picture file of a camera's live view. */
    public static String getCoverPath(Context context, String cid) {
        return dir(getRootPath(context) + "cover") + cid + ".jpg";
    }

    /** The last live picture file of a camera (area detection background). */
    public static String getLivePicPath(Context context, String cid) {
        return dir(getRootPath(context) + "livepic") + cid + ".jpg";
    }

    /** The image file of the local splash ad. */
    public static String getAdimagePaht() {
        // Unlike the other getters, this one returns a file path, with no extension, inside the ad
        // directory.
        return dir(getRootPath() + "ad") + "ad_image";
    }

    /** The face detector's model files. */
    public static String getOpenCvModelPath() {
        return dir(getRootPath() + "models");
    }

    /** Downloaded cloud video pieces. */
    public static String getTsPath() {
        return dir(getRootPath() + "ts");
    }

    /** Downloaded cloud videos. */
    public static String getVideoPath() {
        return dir(getRootPath() + "video");
    }
}
