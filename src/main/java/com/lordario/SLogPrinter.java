/*
 * Formats a message, appends any throwable trace and caller stack, prints it to logcat and, when
 * Settings.logDir is set, hands it to a lazily created file writer. Overrides from t live in
 * thread locals that the next log call on that thread reads and clears. log is synchronized, so
 * concurrent messages print and reach the file one at a time.
 */
package com.lordario;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 默认的 Printer：打印到 logcat，配置了 logDir 时同时写入文件
 */
final class SLogPrinter implements Printer {

    private static final String DEFAULT_TAG = "SLog";

    private final Settings settings = new Settings();

    /**
     * Default tag for calls with no t override; init replaces it only with a non-empty tag.
     */
    private String tag = DEFAULT_TAG;

    private final ThreadLocal<String> localTag = new ThreadLocal<>();

    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<>();

    /**
     * Created by log the first time a message meets a non-empty logDir, then reused for all later
     * file writes.
     */
    private WriteToFile writeToFile;

    @Override
    public Settings init(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        return settings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        // A null tag leaves the default in place, but the depth is still set, so t(null, 3)
        // changes only the stack depth.
        if (tag != null) {
            localTag.set(tag);
        }
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void d(String msg, Object... params) {
        log(Log.DEBUG, null, msg, params);
    }

    @Override
    public void e(Throwable throwable, String msg, Object... params) {
        log(Log.ERROR, throwable, msg, params);
    }

    @Override
    public void i(String msg, Object... params) {
        log(Log.INFO, null, msg, params);
    }

    @Override
    public void v(String msg, Object... params) {
        log(Log.VERBOSE, null, msg, params);
    }

    @Override
    public void w(String msg, Object... params) {
        log(Log.WARN, null, msg, params);
    }

    @Override
    public void wtf(String msg, Object... params) {
        log(Log.ASSERT, null, msg, params);
    }

    @Override
    public void json(String json) {
        if (TextUtils.isEmpty(json)) {
            d("Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            // Text that starts with '[' after trimming is parsed as an array, and anything else as
            // an object; both are re-serialized with a two-space indent.
            d(text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (JSONException e) {
            e(e, "Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source input = new StreamSource(new StringReader(xml));
            StreamResult output = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // An identity transformer with INDENT set re-serializes the input with line breaks;
            // any parse or transform error lands in the catch below.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(input, output);
            d(output.getWriter().toString());
        } catch (Exception e) {
            e(e, "Invalid xml");
        }
    }

    private synchronized void log(int priority, Throwable throwable, String msg, Object... params) {
        String logTag = localTag.get();
        localTag.remove();
        Integer count = localMethodCount.get();
        localMethodCount.remove();
        if (logTag == null) {
            logTag = tag;
        }
        String message = format(msg, params);
        if (throwable != null) {
            message = message + " : " + Log.getStackTraceString(throwable);
        }
        // A per-call depth from t wins over settings.methodCount, even when it is 0, which turns
        // the stack off for that call.
        int methodCount = count == null ? settings.methodCount : count;
        if (methodCount > 0) {
            message = message + stackOf(methodCount);
        }
        Log.println(priority, logTag, message);
        if (!TextUtils.isEmpty(settings.logDir)) {
            if (writeToFile == null) {
                writeToFile = new WriteToFile(settings);
            }
            writeToFile.write(logTag, message);
        }
    }

    private static String format(String msg, Object... params) {
        if (msg == null) {
            return "null";
        }
        // Without arguments the message is returned as is, so a literal % in it is never treated
        // as a format token.
        if (params == null || params.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, params);
        } catch (Exception e) {
            return msg;
        }
    }

    /**
     * 调用 SLog 的方法栈，跳过日志类自己的帧
     */
    private static String stackOf(int methodCount) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        int printed = 0;
        for (StackTraceElement element : trace) {
            String cls = element.getClassName();
            // Frames of this logging package, of Thread.getStackTrace itself and of the runtime
            // are skipped; with methodCount 2 the first two remaining frames, innermost first, are
            // appended on their own tab-indented lines.
            if (cls.startsWith("com.lordario.") || cls.startsWith("java.lang.Thread") || cls.startsWith("dalvik.")) {
                continue;
            }
            if (printed == methodCount) {
                break;
            }
            builder.append("\n\t").append(element);
            printed++;
        }
        return builder.toString();
    }
}
