package com.lordario;

/**
 * 配置变化的监听，WriteToFile 在构造时把自己注册到 Settings.change
 */
public interface LogChange {

    /**
     * 日志目录或文件名变了，重新打开日志文件
     */
    void change();

    /**
     * 时区变了，按新时区重新计算日期
     */
    void changeTimeZone();
}
