/*
 * Logging contract: init sets the default tag and returns the shared Settings for chained setup,
 * and the level methods take a format string and its arguments.
 */
package com.lordario;

public interface Printer {

    Settings init(String tag);

    Settings getSettings();

    /**
     * 下一条日志使用指定的标签和方法栈深度
     */
    Printer t(String tag, int methodCount);

    void d(String msg, Object... params);

    void e(Throwable throwable, String msg, Object... params);

    void i(String msg, Object... params);

    void v(String msg, Object... params);

    void w(String msg, Object... params);

    void wtf(String msg, Object... params);

    void json(String json);

    void xml(String xml);
}
