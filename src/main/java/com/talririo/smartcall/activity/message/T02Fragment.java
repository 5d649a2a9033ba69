package com.talririo.smartcall.activity.message;

/**
 * One message-category tab of T02MessageActivity (the "all" tab and each category built from its
 * arguments type/cid/os/msgId). It pages, shows and deletes that category's messages exactly as
 * T01Fragment does, so it reuses that implementation.
 */
public class T02Fragment extends T01Fragment {
}
