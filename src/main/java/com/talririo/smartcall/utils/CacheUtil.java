/*
 * Each key maps to a URL-encoded file name in the object_cache folder under the cache dir, and
 * getDir recreates that folder on every access. saveObject writes with Java serialization and
 * readObject reads it back. Both are synchronized on the class, so a read never sees a file that
 * another thread is halfway through writing. The key getters join a fixed prefix with either the
 * current binding phone or a cid, so switching accounts switches to a different set of files.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A keyed file cache: one file per key under the app's cache dir, holding the Java-serialized
 * value (saved objects must be Serializable). A JSON string saved with {@link #saveObject(String,
 * String)} is read back with {@link #readJson}. The list keys belong to the logged-in account.
 */
public class CacheUtil {
    private static final String TAG = "CacheUtil";
    private static final String DIR_NAME = "object_cache";

    private static final String CID_LIST_KEY = "CID_LIST";
    private static final String ADD_DEVICE_CACHE = "ADD_DEVICE_CACHE";
    private static final String ADD_DEVICE_CACHE_NEW = "ADD_DEVICE_CACHE_NEW";
    private static final String MSG_ACCOUNT_KEY = "MSG_ACCOUNT";
    private static final String MSG_VIDEO_CONFIG_KEY = "MSG_VIDEO_CONFIG";
    private static final String CID_RELAYMASKINFO_KEY = "CID_RELAYMASKINFO";

    private static String account() {
        // Read on every key lookup, never cached. A null phone gives the suffix "null" through
        // string concatenation.
        return PreferenceUtil.getBindingPhone(ContextUtils.getContext());
    }

    /** The device/scene list of the account. */
    public static String getCID_LIST_KEY() {
        return CID_LIST_KEY + "_" + account();
    }

    /** The last bind request sent (small-number devices). */
    public static String getADD_DEVICE_CACHE() {
        return ADD_DEVICE_CACHE + "_" + account();
    }

    /** The last bind request sent (big-number devices). */
    public static String getADD_DEVICE_CACHE_NEW() {
        return ADD_DEVICE_CACHE_NEW + "_" + account();
    }

    /** The account info of the account. */
    public static String getMSG_ACCOUNT_KEY() {
        return MSG_ACCOUNT_KEY + "_" + account();
    }

    /** The device config of a camera. */
    public static String getMSG_VIDEO_CONFIG_KEY(String cid) {
        return MSG_VIDEO_CONFIG_KEY + "_" + cid;
    }

    /** The relay mask info of a camera. */
    public static String getCID_RELAYMASKINFO_KEY(String cid) {
        return CID_RELAYMASKINFO_KEY + "_" + cid;
    }

    /**
     * The image-cache key of the video cover saved for {@code key} (account + cid); null if none.
     */
    public static String getVideoPreviewKey(String key) {
        return readJson(key);
    }

    public static void setVideoPreviewKey(String key, String value) {
        saveObject(value, key);
    }

    private static File getDir() {
        File dir = new File(ContextUtils.getContext().getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getFile(String key) {
        String name;
        try {
            // Encoding turns any key into a valid single file name, so "a/b c" becomes "a%2Fb+c"
            // and a slash cannot create subfolders.
            name = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = String.valueOf(key.hashCode());
        }
        return new File(getDir(), name);
    }

    public static synchronized void saveObject(Object object, String key) {
        File file = getFile(key);
        if (object == null) {
            // Saving null removes the entry instead of storing a null.
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "saveObject " + key + " failed: " + e);
            // The partial file is removed, so a later read finds no entry rather than a truncated
            // one.
            file.delete();
        }
    }

    public static void saveObject(String json, String key) {
        // The cast picks the Object overload; without it this method would call itself endlessly.
        saveObject((Object) json, key);
    }

    /**
     * The object saved under {@code key}, or null if none or unreadable.
     */
    public static synchronized Object readObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Any failure, including a class that no longer matches the serialized data, reads as
            // a missing entry.
            Log.e(TAG, "readObject " + key + " failed: " + e);
            return null;
        }
    }

    /**
     * The string saved under {@code key}, or null if none.
     */
    public static String readJson(String key) {
        Object object = readObject(key);
        // A stored value of any other type also gives null.
        return object instanceof String ? (String) object : null;
    }

    /**
     * Deletes the entry and returns the string it held (null if none or not a string).
     */
    public static synchronized String remove(String key) {
        // Reading and deleting both happen under the class lock, so no other thread can write
        // between the two steps.
        String value = readJson(key);
        getFile(key).delete();
        return value;
    }

    /**
     * Deletes every entry.
     */
    public static synchronized void clear() {
        File[] files = getDir().listFiles();
        // listFiles returns null when the folder cannot be listed. The folder itself is kept.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
