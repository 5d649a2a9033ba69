/*
 * timeOut is a public mutable field, so each instance can set its own wait.
 */
package com.talririo.publicApi;

/**
 * 带超时的回调，timeOut 毫秒内没有回复时调用 onTimeOut
 */
public abstract class SimpleRobotCallback implements RobotCallback {

    public long timeOut = 10000;

    public abstract void onTimeOut();
}
