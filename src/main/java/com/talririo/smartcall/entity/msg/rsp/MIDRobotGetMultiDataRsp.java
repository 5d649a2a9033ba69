/*
 * Decodes the data points of several devices into a map keyed first by cid and then by dp id. Each
 * entry holds that point's version/value pairs as a DP.MapArray.
 */
package com.talririo.smartcall.entity.msg.rsp;

import com.talririo.publicApi.DP;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.Map;

/**
 * Data points of several devices at once (request 20212):
 * [20213, caller, callee, seq, {cid: {dpId: [[version, value]...]}}].
 */
@Message
public class MIDRobotGetMultiDataRsp extends DP.MHeader {
    @Index(4)
    public Map<String, Map<Integer, DP.MapArray>> cidDataMapList;
}
