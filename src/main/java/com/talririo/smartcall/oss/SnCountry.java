/*
 * Gson-mapped record of a device serial with its country, days, status, storage type (JSON key
 * "osstype") and alias, with value equality over all six fields.
 */
package com.talririo.smartcall.oss;

import com.google.gson.annotations.SerializedName;

public class SnCountry {
    public String sn;

    public String country;
    public long days;
    public String status;
    @SerializedName("osstype")
    public int ossType;
    public String alias;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnCountry)) return false;

        SnCountry snCountry = (SnCountry) o;

        if (days != snCountry.days) return false;
        if (ossType != snCountry.ossType) return false;
        // sn is compared with equals directly, so it must be non-null, while the other strings are
        // compared null-safely.
        if (!sn.equals(snCountry.sn)) return false;
        if (country != null ? !country.equals(snCountry.country) : snCountry.country != null)
            return false;
        if (status != null ? !status.equals(snCountry.status) : snCountry.status != null)
            return false;
        return alias != null ? alias.equals(snCountry.alias) : snCountry.alias == null;

    }

    @Override
    public int hashCode() {
        // hashCode reads sn directly as well, so it also needs a non-null sn.
        int result = sn.hashCode();
        result = 31 * result + (country != null ? country.hashCode() : 0);
        // days is narrowed to int by the cast, so the hash stays consistent with equals but
        // ignores the high bits.
        result = 31 * result + (int) days;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + ossType;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SnCountry{" +
                "sn='" + sn + '\'' +
                ", country='" + country + '\'' +
                ", days=" + days +
                ", status='" + status + '\'' +
                ", ossType=" + ossType +
                ", alias='" + alias + '\'' +
                '}';
    }
}
