/*
 * Declares lookups against per-model attribute tables, one own and one for shared devices, plus
 * the mapping from cid to os and the replacement of a table from JSON.
 */
package com.talririo.smartcall.pty;

/**
 * The device attribute table: what each device model (by OS or PID) supports. Table keys are
 * upper case ({@link DevKey}).
 */
public interface IProperty {

    /** True when the model has the attribute with a value other than empty, "0" or "0.0". */
    boolean hasProperty(int os, String property);

    /** shared: look in the table for shared devices instead of the own one. */
    boolean hasProperty(int os, String property, boolean shared);

    /** The attribute's value, "" when absent. */
    String property(int os, String key);

    /**
     * Same as property(os, key), but reads the shared-devices table when shared is true.
     */
    String property(int os, String key, boolean shared);

    /** True when devices whose cid starts with cidPrefix may be of this os. */
    boolean isSerial(String cidPrefix, int os);

    /** The os of a device found by the first characters of its cid; 0 when unknown. */
    int getOSType(String cid);

    String getVersion();

    boolean isSupportedDevice(int os);

    /** Takes a new table (JSON); only a higher version replaces the current one. */
    void reload(String propsContent, boolean shared, boolean needSave);
}
