/*
 * Static logging front end that forwards every call to one shared Printer. init sets the tag and
 * returns the Settings, and the t overloads return the Printer set up for a single tagged or
 * stack-depth print.
 */
package com.lordario;

public final class SLog {
    /**
     * Shared by all static methods, so settings made through init affect every later call.
     */
    private static Printer printer = new SLogPrinter();

    /**
     * 初始化配置
     * logTag：String -> 设置日志标签
     * @return Settings 配置
     */
    public static Settings init(String logTag){
        return printer.init(logTag);
    }

    /**
     * 通过此方法返回Printer，使用指定的日志标签和配置中的方法栈深度打印
     * @return Printer
     */
    public static Printer t(String tag){
        // Takes the stack depth from the printer's current Settings, so only the tag differs from
        // a default print.
        return printer.t(tag, printer.getSettings().methodCount);
    }

    /**
     * 日志分割线中打印方法栈
     * @param methodCount -> 栈的深度
     * @return Printer
     */
    public static Printer t(int methodCount) {
        // Passes a null tag, which leaves the choice of tag to the printer.
        return printer.t(null, methodCount);
    }

    public static Printer t(String tag, int methodCount){
        return printer.t(tag, methodCount);
    }

    /**
     * 普通打印
     */
    public static void d(String msg,Object... params){
        printer.d(msg,params);
    }

    public static void e(String msg, Object... params) {
        printer.e(null, msg, params);
    }

    public static void e(Throwable throwable, String msg, Object... params) {
        printer.e(throwable, msg, params);
    }

    public static void i(String msg, Object... params) {
        printer.i(msg, params);
    }

    public static void v(String msg, Object... params) {
        printer.v(msg, params);
    }

    public static void w(String msg, Object... params) {
        printer.w(msg, params);
    }

    public static void wtf(String msg, Object... params) {
        printer.wtf(msg, params);
    }

    public static void json(String json) {
        printer.json(json);
    }

    public static void xml(String xml) {
        printer.xml(xml);
    }

    public static void timezoneChange(){
        // change is assigned when a WriteToFile is built on a Settings object; without one,
        // nothing happens here.
        if (printer.getSettings().change != null){
            printer.getSettings().change.changeTimeZone();
        }
    }

}
