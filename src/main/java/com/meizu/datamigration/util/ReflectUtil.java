package com.meizu.datamigration.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches hidden or vendor framework members by reflection. Every failure is logged and gives
 * null, so callers fall back when the member is missing on this device.
 */
public final class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    private ReflectUtil() {
    }

    public static Object callNoArg(Object obj, String methodName) {
        return callWithArgs(obj, methodName, new Class[0]);
    }

    public static Object callWithArgs(Object obj, String methodName, Class<?>[] types, Object... args) {
        if (obj == null) {
            return null;
        }
        try {
            Method method = findMethod(obj.getClass(), methodName, types);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (Throwable e) {
            MigrationLog.logDebugTagged(TAG, "call " + methodName + " failed: " + e);
            return null;
        }
    }

    public static Object callStaticWithArgs(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = findMethod(Class.forName(className), methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            MigrationLog.logDebugTagged(TAG, "call " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }

    public static Object getStaticField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable e) {
            MigrationLog.logDebugTagged(TAG, "field " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    /**
     * Sets two fields of the object held in holderField: owner.holderField.field1 = value1 and
     * owner.holderField.field2 = value2.
     */
    public static void setNestedFields(Class<?> ownerClass, Object owner, String holderField,
                                       String field1, String field2, Object value1, Object value2) {
        try {
            Field holder = ownerClass.getField(holderField);
            Object target = holder.get(owner);
            Field f1 = target.getClass().getDeclaredField(field1);
            f1.setAccessible(true);
            f1.set(target, value1);
            Field f2 = target.getClass().getDeclaredField(field2);
            f2.setAccessible(true);
            f2.set(target, value2);
        } catch (Throwable e) {
            MigrationLog.logDebugTagged(TAG, "set " + holderField + " fields failed: " + e);
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return clazz.getMethod(name, types);
    }

    public static void setIntField(Object obj, String fieldName, int value) {
        try {
            Field field = obj.getClass().getField(fieldName);
            field.setInt(obj, value);
        } catch (Throwable e) {
            MigrationLog.logDebugTagged(TAG, "set " + fieldName + " failed: " + e);
        }
    }
}
