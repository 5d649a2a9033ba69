/*
 * Holds a cloud service reply made of a return code, a message and a JSON payload; valid() treats
 * only code 0 as success.
 */
package com.talririo.smartcall.oss;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class CloudResult implements Serializable {
    // 返回码
    public int ret;
    // 返回字段描述
    public String msg;
    //业务数据
    public JsonObject data;

    public boolean valid() {
        return ret == 0;
    }

    @Override
    public String toString() {
        return "CloudResult{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
