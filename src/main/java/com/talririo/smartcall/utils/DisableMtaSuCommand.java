/*
 * Loads a library class by name and, through reflection, forces its static int field a to 0, then
 * logs the caller's label with the value read back; any reflection failure is printed and
 * swallowed.
 */
package com.talririo.smartcall.utils;

import com.lordario.SLog;

import java.lang.reflect.Field;

public class DisableMtaSuCommand {

    public static void handsUp(String methodName) {
        try {
            Class<?> aClass = Class.forName("com.tencent.stat.common.o");
            Field field = ReflectUtil.getField(aClass, "a");
            field.setAccessible(true);
            field.setInt(null,0);
            SLog.d(methodName+","+field.getInt(null));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
