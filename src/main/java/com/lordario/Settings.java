/*
 * Mutable log settings shared with the printer; the logDir and fileName setters notify the
 * registered change listener, while methodCount and saveDay are only stored and read later.
 */
package com.lordario;

/**
 * 日志配置，由 SLog.init 返回
 */
public final class Settings {

    /**
     * 打印的方法栈深度
     */
    public int methodCount = 0;

    /**
     * 写文件的目录，为空时不写文件
     */
    public String logDir;

    /**
     * 文件名，写入时前面加上日期 yyyyMMdd
     */
    public String fileName = ".log";

    /**
     * 日志文件保留的天数
     */
    public int saveDay = 7;

    /**
     * A single listener slot; assigning another one replaces the first.
     */
    public LogChange change;

    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public Settings logDir(String logDir) {
        this.logDir = logDir;
        notifyChange();
        return this;
    }

    public Settings fileName(String fileName) {
        this.fileName = fileName;
        notifyChange();
        return this;
    }

    public Settings saveDay(int saveDay) {
        this.saveDay = saveDay;
        return this;
    }

    private void notifyChange() {
        if (change != null) {
            change.change();
        }
    }
}
