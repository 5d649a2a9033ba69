/*
 * Answers questions about device capabilities from two attribute tables, a main one and a shared
 * one, each held by a PropertyFile. Lookups go through findDevicePropsByOS or
 * findDevicePropsByCidPrefix, where the search mode decides which table is read.
 * SEARCH_MODE_ORIGIN reads only the main table, SEARCH_MODE_SHARE only the shared table, and
 * SEARCH_MODE_ALL tries the main table and falls back to the shared one. hasProperty and property
 * read one tag for an OS value, getOSType resolves a CID to an OS number, and reload replaces one
 * table's content.
 */
package com.talririo.smartcall.pty;

import android.text.TextUtils;

import com.talririo.smartcall.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class PropertiesLoader implements IProperty {
    private static PropertiesLoader instance;

    /**
     * These are file names looked up in the app's files dir or assets. Both PropertyFile fields
     * start loading their file in the background as soon as this loader is constructed.
     */
    public static String propertyFilename = "attribute_table.json";
    public static String sharePropertyFilename = "attribute_table_shared.json";
    private PropertyFile propertyFile = new PropertyFile(propertyFilename);
    private PropertyFile sharePropertyFile = new PropertyFile(sharePropertyFilename);

    private static final int SEARCH_MODE_SHARE = 0;
    private static final int SEARCH_MODE_ORIGIN = 1;
    private static final int SEARCH_MODE_ALL = 2;

    private PropertiesLoader() {
    }

    public static PropertiesLoader getInstance() {
        if (instance == null) {
            synchronized (PropertiesLoader.class) {
                if (instance == null) {
                    instance = new PropertiesLoader();
                }
            }
        }
        return instance;
    }


    @Override
    public boolean hasProperty(int os, String property) {
        return hasProperty(os, property, false);
    }

    @Override
    public boolean hasProperty(int os, String property, boolean shared) {
        boolean support = false;
        // shared selects SEARCH_MODE_SHARE. Otherwise only the main table is read, with no
        // fallback.
        String findTagValueByOsret = findTagValueByOs(os, !TextUtils.isEmpty(property) ? property.toUpperCase() : property, shared);

        // Any non-empty value other than "0" and "0.0" counts as supported. For example, "1" gives
        // true, while "0", "" or a missing tag gives false.
        if (!TextUtils.isEmpty(findTagValueByOsret) && !TextUtils.equals(findTagValueByOsret, "0") && !TextUtils.equals(findTagValueByOsret, "0.0")) {
            support = true;
        }
        return support;
    }

    @Override
    public String property(int os, String key) {
        return property(os, key, false);
    }

    @Override
    public String property(int os, String key, boolean shared) {
        // key is not upper-cased here, but findTagValueByOs upper-cases it before the map lookup.
        return findTagValueByOs(os, key, shared);
    }

    @Override
    public boolean isSerial(String cidPrefix, int os) {
        boolean ret = false;
        if (!TextUtils.isEmpty(cidPrefix) && propertyFile != null) {
            // serialMap keys are matched in upper case. The result is true only when the OS list
            // for that prefix contains os.
            cidPrefix = cidPrefix.toUpperCase();
            Map<String, List<Integer>> serialMap = propertyFile.getSerialMap();
            List<Integer> osList = serialMap == null ? null : serialMap.get(cidPrefix);
            ret = osList != null && osList.contains(os);
        }
        return ret;
    }

    @Override
    public int getOSType(String cid) {
        int osType = 0;
        // Searches the main table first, then the shared one.
        Map<String, String> props = findDevicePropsByCidPrefix(cid, SEARCH_MODE_ALL);
        if (props != null && props.size() != 0) {
            // Prefers OS over PID, taking the first value StringUtils accepts. The result stays 0
            // when the CID matches no entry or neither value is usable.
            String parsed = StringUtils.parseFirstValidString(props.get(DevKey.OS), props.get(DevKey.PID));
            if (!TextUtils.isEmpty(parsed)) {
                osType = StringUtils.parseIntNoThrow(parsed);
            }
        }
        return osType;
    }

    @Override
    public String getVersion() {
        String version = propertyFile != null ? propertyFile.getVersion() : null;
        return version == null ? "" : version;
    }

    @Override
    public boolean isSupportedDevice(int os) {
        // True when either table has an entry for os, using the same mapping and fallback as
        // getDeviceByOS.
        return findDevicePropsByOS(os, SEARCH_MODE_ALL) != null;
    }

    @Override
    public synchronized void reload(String propsContent, boolean shared, boolean needSave) {
        if (shared) {
            sharePropertyFile.loadProps(propsContent, needSave);
        } else {
            propertyFile.loadProps(propsContent, needSave);
        }
    }

    /**
     * 查找设备的属性表属性,以os为key
     */
    private Map<String, String> findDevicePropsByOS(int os, int searchMode) {
        Map<String, String> props = null;
        props = propertyFile != null ? propertyFile.getDeviceByOS(os) : null;
        //如果要求非共享，或者文件为空，或者原始查到了，就直接返回
        if (searchMode == SEARCH_MODE_ORIGIN) return props;
        if ((props != null && searchMode != SEARCH_MODE_SHARE) || sharePropertyFile == null)
            return props;
        return sharePropertyFile.getDeviceByOS(os);
    }

    /**
     * 查找设备的属性表属性，以cid为key
     */
    private Map<String, String> findDevicePropsByCidPrefix(String cid, int searchMode) {
        Map<String, String> props = null;
        props = propertyFile != null ? propertyFile.getDeviceByCidPrefix(cid) : null;
        //如果要求非共享，或者文件为空，或者原始查到了，就直接返回
        if (searchMode == SEARCH_MODE_ORIGIN) return props;
        if ((props != null && searchMode != SEARCH_MODE_SHARE) || sharePropertyFile == null)
            return props;
        return sharePropertyFile.getDeviceByCidPrefix(cid);
    }

    public String findTagValueByOs(int os, String tag, boolean shared) {
        String value = "";
        // When shared is true only the shared table is read; otherwise only the main table is
        // read.
        Map<String, String> props = findDevicePropsByOS(os, !shared ? SEARCH_MODE_ORIGIN : SEARCH_MODE_SHARE);

        if (!TextUtils.isEmpty(tag) && props != null && props.size() != 0) {
            // A missing tag yields "" rather than null, so callers can test the result with
            // TextUtils.isEmpty.
            value = props.get(tag.toUpperCase());
            value = value != null ? value : "";
        }
        return value;
    }
}
