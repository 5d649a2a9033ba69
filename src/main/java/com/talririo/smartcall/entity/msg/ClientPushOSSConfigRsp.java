/*
 * msgpack push whose fourth element is the list of storage regions, unpacked into
 * ClientPushOSSConfig objects.
 */
package com.talririo.smartcall.entity.msg;

import com.talririo.publicApi.MsgpackMsg;
import com.talririo.smartcall.entity.ClientPushOSSConfig;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud-storage regions pushed after login (129): [129, caller, callee, [[type, bucket, hostname]...]].
 * The first entry is the primary region; the app then asks for credentials per region
 * ({@link ClientGetAWSCredentialsReq}).
 */
@Message
public class ClientPushOSSConfigRsp extends MsgpackMsg.MsgHeader {
    /**
     * Starts as an empty list, so a locally built object can be iterated without a null check.
     */
    @Index(3)
    public List<ClientPushOSSConfig> ossConfigs = new ArrayList<>();
}
