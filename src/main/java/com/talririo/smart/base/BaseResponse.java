/*
 * Field names are the JSON keys as they stand, request_id included; nothing here checks code.
 */
package com.talririo.smart.base;

/**
 * Head of every reply of the attendance / door-access server: the result code (200 = ok), its
 * message and the request id. The reply beans extend it and add their own fields.
 */
public class BaseResponse {
    public int code;
    public String msg;
    public String request_id;
}
