/*
 * Finds a field by name by searching a class and then each of its superclasses with reflection.
 */
package com.talririo.smartcall.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * Finds a field declared by the class or by one of its superclasses, whatever its visibility.
     */
    public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        // Walks upward from clazz until getSuperclass returns null. The first class that declares
        // the name wins, so a subclass field hides a superclass field of the same name. Interfaces
        // are never searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only after Object itself has been checked without a match.
        throw new NoSuchFieldException(name);
    }
}
