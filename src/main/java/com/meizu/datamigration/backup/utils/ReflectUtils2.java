package com.meizu.datamigration.backup.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads hidden fields and calls hidden methods by reflection; null when they are missing.
 */
public class ReflectUtils2 {
    public static Object getStaticField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            Logger2.logException("ReflectUtils2", e);
            return null;
        }
    }

    public static Object invokeMethod(Object receiver, String name, Object[] args) {
        try {
            Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = args[i].getClass();
            }
            Method method = receiver.getClass().getMethod(name, types);
            method.setAccessible(true);
            return method.invoke(receiver, args);
        } catch (Exception e) {
            Logger2.logException("ReflectUtils2", e);
            return null;
        }
    }
}
