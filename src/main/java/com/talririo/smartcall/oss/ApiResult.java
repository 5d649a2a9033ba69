/*
 * Generic JSON envelope whose data type is chosen per call. Fields that a reply omits keep their
 * Java defaults.
 */
package com.talririo.smartcall.oss;

/**
 * Envelope of every cloud HTTP API reply: {"ret":0,"msg":"..","data":..}. The AI-service login
 * puts its token at the top level ("token").
 */
public class ApiResult<T> {
    public int ret;
    public String msg;
    public T data;
    public String token;

    /**
     * ret 0 means success.
     */
    public boolean valid() {
        // Only ret is checked; msg and data play no part in whether a reply counts as valid.
        return ret == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{ret=" + ret + ", msg='" + msg + "', data=" + data + ", token='" + token + "'}";
    }
}
