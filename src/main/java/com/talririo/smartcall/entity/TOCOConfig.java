/*
 * Device settings snapshot filled by Gson and passed between components as a Parcelable. The
 * Parcel constructor and writeToParcel form one fixed layout that must keep the same field order.
 */
package com.talririo.smartcall.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All settings of a TOCO device, read from the JSON the device returns (Gson, field names as in
 * the JSON). sd_stat: 0 normal, 1 not initialised, 2 error; sizes in MB.
 */
public class TOCOConfig implements Parcelable {
    public String mac;
    public int mcu_ver;
    public String sw_ver;
    public int sd_stat;
    public int sd_total;
    public int sd_used;
    /**
     * PIR sensitivity, 0 = off
     */
    public int pir_on;
    public int rec_on;
    public int flip_angle;
    public String tz;
    public int scene;
    public boolean led_on;
    public boolean low_power_mode;
    /**
     * 50 or 60 Hz
     */
    public int anti_freq;

    public TOCOConfig() {
    }

    /**
     * Reads strictly in writeToParcel's order; a field added to one side but not the other shifts
     * every later value.
     */
    protected TOCOConfig(Parcel in) {
        mac = in.readString();
        mcu_ver = in.readInt();
        sw_ver = in.readString();
        sd_stat = in.readInt();
        sd_total = in.readInt();
        sd_used = in.readInt();
        pir_on = in.readInt();
        rec_on = in.readInt();
        flip_angle = in.readInt();
        tz = in.readString();
        scene = in.readInt();
        // Booleans travel as one byte each, and a non-zero byte reads as true.
        led_on = in.readByte() != 0;
        low_power_mode = in.readByte() != 0;
        anti_freq = in.readInt();
    }

    /**
     * Writes each field in declaration order, the same sequence the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeInt(mcu_ver);
        dest.writeString(sw_ver);
        dest.writeInt(sd_stat);
        dest.writeInt(sd_total);
        dest.writeInt(sd_used);
        dest.writeInt(pir_on);
        dest.writeInt(rec_on);
        dest.writeInt(flip_angle);
        dest.writeString(tz);
        dest.writeInt(scene);
        dest.writeByte((byte) (led_on ? 1 : 0));
        dest.writeByte((byte) (low_power_mode ? 1 : 0));
        dest.writeInt(anti_freq);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<TOCOConfig> CREATOR = new Creator<TOCOConfig>() {
        @Override
        public TOCOConfig createFromParcel(Parcel in) {
            return new TOCOConfig(in);
        }

        @Override
        public TOCOConfig[] newArray(int size) {
            return new TOCOConfig[size];
        }
    };
}
