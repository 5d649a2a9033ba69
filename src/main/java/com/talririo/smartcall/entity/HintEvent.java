package com.talririo.smartcall.entity;

/**
 * A hint that may be shown to the user (e.g. a cloud promotion, see OssEvent).
 */
public class HintEvent {
}
