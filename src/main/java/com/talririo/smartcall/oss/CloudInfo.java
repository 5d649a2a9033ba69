/*
 * Gson maps the snake_case keys onto the camelCase lists through @SerializedName. account needs no
 * mapping because its key matches the field name. toString only formats the fields for logs.
 */
package com.talririo.smartcall.oss;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cloud account info: the account name the cloud knows the user by, and the devices with their
 * storage country (current and from older plans).
 */
public class CloudInfo {
    public String account;
    @SerializedName("sn_country")
    public List<SnCountry> snCountry;
    @SerializedName("old_sn_country")
    public List<SnCountry> oldSnCountry;

    @Override
    public String toString() {
        return "CloudInfo{account='" + account + "', snCountry=" + snCountry + ", oldSnCountry=" + oldSnCountry + '}';
    }
}
