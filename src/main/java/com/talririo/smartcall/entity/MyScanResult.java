/*
 * Parcelable wrapper around a Wi-Fi ScanResult whose identity is only the SSID, so lists and sets
 * treat access points of the same network as one entry.
 */
package com.talririo.smartcall.entity;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi scan result; two are equal when their SSIDs are.
 */
public class MyScanResult implements Parcelable {
    public ScanResult scanResult;

    public MyScanResult() {
    }

    protected MyScanResult(Parcel in) {
        // The ScanResult class loader is needed to rebuild the nested parcelable.
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    private String ssid() {
        return scanResult == null ? null : scanResult.SSID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyScanResult)) {
            return false;
        }
        String a = ssid();
        String b = ((MyScanResult) o).ssid();
        // Two wrappers without a scan result, or with null SSIDs, count as equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        String s = ssid();
        // Hash from the SSID alone, 0 when absent, so it agrees with equals.
        return s == null ? 0 : s.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(scanResult, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyScanResult> CREATOR = new Creator<MyScanResult>() {
        @Override
        public MyScanResult createFromParcel(Parcel in) {
            return new MyScanResult(in);
        }

        @Override
        public MyScanResult[] newArray(int size) {
            return new MyScanResult[size];
        }
    };
}
