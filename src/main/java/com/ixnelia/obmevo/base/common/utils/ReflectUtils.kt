/*
 * Thin wrappers over Java reflection that read and write fields and call methods by name, mostly
 * overriding access checks with setAccessible. Most catch failures, log them through the inherited
 * logger and return null, false or nothing, so a null result can mean either a failed lookup or a
 * real null value. invokeMethodWithException lets every exception reach the caller. Lookups built
 * on getDeclaredMethod or getDeclaredField see only members declared on that exact class, not
 * inherited ones, while getMethod finds public members including inherited ones.
 */
package com.ixnelia.obmevo.base.common.utils

import logging.BaseLogger as Logger

/**
 * 用于通过反射来调用内部方法
 */
object ReflectUtils : Logger("BX-COMMON") {
    /**
     * Returns null and logs when no class has that name; Class.forName also initializes the class
     * when it is found.
     */
    fun getClassObject(className: String): Class<*>? {
        try {
            return Class.forName(className)
        } catch (e: ClassNotFoundException) {
            logError("getClassObject ClassNotFoundException: ${e.message}")
        }
        return null
    }

    /**
     * 获取字段的值
     */
    fun getField(obj: Any, fieldName: String): Any? {
        try {
            // The class is looked up again by the object's name, and only fields declared on that
            // class itself are found.
            val clazz = Class.forName(obj.javaClass.getName())
            val field = clazz.getDeclaredField(fieldName)
            field.setAccessible(true)
            // field[obj] is Kotlin index syntax for Field.get; primitive values come back boxed.
            return field[obj]
        } catch (e: Exception) {
            logError("getField: ${e.message}")
        }
        return null
    }

    fun getStaticField(objectClass: Class<*>, fieldName: String): Any? {
        try {
            val field = objectClass.getDeclaredField(fieldName)
            // For a static field the argument of Field.get is ignored, so passing the Class works;
            // the three caught failures return null.
            return field[objectClass]
        } catch (e: NoSuchFieldException) {
            logError("getStaticField: ${e.message}")
        } catch (e: IllegalAccessException) {
            logError("getStaticField: ${e.message}")
        } catch (e: IllegalArgumentException) {
            logError("getStaticField: ${e.message}")
        }
        return null
    }

    fun getStaticField(className: String, fieldName: String): Any? {
        try {
            val c = Class.forName(className)
            val field = c.getDeclaredField(fieldName)
            // Unlike the Class overload, this resolves the class by name and makes the field
            // accessible first, so private statics can be read.
            field.setAccessible(true)
            return field[c]
        } catch (e: ClassNotFoundException) {
            logError("getStaticField: ${e.message}")
        } catch (e: NoSuchFieldException) {
            logError("getStaticField: ${e.message}")
        } catch (e: SecurityException) {
            logError("getStaticField: ${e.message}")
        } catch (e: IllegalAccessException) {
            logError("getStaticField: ${e.message}")
        } catch (e: IllegalArgumentException) {
            logError("getStaticField: ${e.message}")
        }
        return null
    }

    /**
     * 调用对象类中声明的方法（包括私有方法），无返回值
     */
    fun invokeDeclaredMethod(
        obj: Any,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ) {
        try {
            // Arguments are spread with *, and parameterTypes must match the declared signature
            // exactly, e.g. Int::class.javaPrimitiveType for an int parameter.
            val method = obj.javaClass.getDeclaredMethod(methodName, *parameterTypes)
            method.setAccessible(true)
            // Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
            // only logged.
            method.invoke(obj, *args)
        } catch (e: Exception) {
            logError("invokeDeclaredMethod: ${e.message}")
        }
    }

    fun invokeDeclaredMethodWithReturn(
        obj: Any,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        try {
            val method = obj.javaClass.getDeclaredMethod(methodName, *parameterTypes)
            method.setAccessible(true)
            // Returns the target's return value, null for a void method, or null after a logged
            // failure.
            return method.invoke(obj, *args)
        } catch (e: Exception) {
            logError("invokeDeclaredMethodWithReturn: ${e.message}")
        }
        return null
    }

    fun invokeDeclaredMethodWithReturn(obj: Any, methodName: String): Any? {
        try {
            val start = System.currentTimeMillis()
            val method = obj.javaClass.getDeclaredMethod(methodName)
            method.setAccessible(true)
            val ret = method.invoke(obj)
            // Logs the wall-clock time of lookup plus call in milliseconds.
            logInfo("reflect method cost ${System.currentTimeMillis() - start}")
            return ret
        } catch (e: Exception) {
            logError("invokeDeclaredMethodWithReturn: ${e.message}")
        }
        return null
    }

    /**
     * 给字段对象中的两个 int 字段赋值
     */
    fun invokeMethod(
        objectClass: Class<*>,
        obj: Any,
        fieldName: String,
        fieldFieldName: String,
        fieldFieldName2: String,
        value: Int,
        value2: Int
    ) {
        try {
            val field = objectClass.getDeclaredField(fieldName)
            // Reads the holder object from fieldName on obj; a null holder or a missing field ends
            // in a logged exception and no change.
            val holder = field[obj]
            val targetField1 = holder.javaClass.getDeclaredField(fieldFieldName)
            targetField1.setAccessible(true)
            // If the first assignment succeeds and the second fails, the first field stays
            // changed.
            targetField1[holder] = value
            val targetField2 = holder.javaClass.getDeclaredField(fieldFieldName2)
            targetField2.setAccessible(true)
            targetField2[holder] = value2
        } catch (e: Exception) {
            logError("invokeMethod: ${e.message}")
        }
    }

    /**
     * 抛异常的调用无返回的方法
     */
    @Throws(Exception::class)
    fun invokeMethodWithException(
        obj: Any,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ) {
        // Every failure, including the target's own exception wrapped in
        // InvocationTargetException, reaches the caller.
        val method = obj.javaClass.getMethod(methodName, *parameterTypes)
        method.setAccessible(true)
        method.invoke(obj, *args)
    }

    /**
     * 调用无返回的方法
     */
    fun invokeMethod(
        obj: Any,
        methodName: String,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ) {
        try {
            // Same lookup as invokeMethodWithException, but any failure is logged with the method
            // name instead of thrown.
            val method = obj.javaClass.getMethod(methodName, *parameterTypes)
            method.setAccessible(true)
            method.invoke(obj, *args)
        } catch (e: Exception) {
            logError("invokeMethod failed, method=$methodName, error=${e.message}")
        }
    }

    fun invokeMethodWithReturn(obj: Any, methodName: String?): Any? {
        try {
            // Resolves a no-argument method declared on the runtime class; a null name ends in an
            // exception that is logged and gives null.
            val method = obj.javaClass.getDeclaredMethod(methodName)
            method.setAccessible(true) //允许修改反射属性
            return method.invoke(obj)
        } catch (e: Exception) {
            logError("invokeMethodWithReturn failed, method=$methodName, error=$e")
        }
        return null
    }

    /**
     * 调用有返回值的方法
     */
    fun invokeMethodWithReturn(
        obj: Any,
        methodName: String?,
        parameterType: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        try {
            val method = obj.javaClass.getDeclaredMethod(methodName, *parameterType)
            method.setAccessible(true) //允许修改反射属性
            return method.invoke(obj, *args)
        } catch (e: Exception) {
            logError("invokeMethodWithReturn $e")
        }
        return null
    }

    /**
     * 调用有返回值的方法
     */
    fun invokeStaticMethodWithReturn(
        className: String,
        methodName: String,
        parameterType: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        try {
            val c = Class.forName(className)
            val method = c.getDeclaredMethod(methodName, *parameterType)
            method.setAccessible(true) //允许修改反射属性
            // The receiver is null because the method must be static; a non-static target fails
            // and is logged.
            return method.invoke(null, *args)
        } catch (e: Exception) {
            logError("invokeStaticMethodWithReturn: ${e.message}")
        }
        return null
    }

    fun invokeStaticMethodWithReturn(className: String, methodName: String): Any? {
        try {
            val c = Class.forName(className)
            val method = c.getDeclaredMethod(methodName)
            method.setAccessible(true) //允许修改反射属性
            return method.invoke(null)
        } catch (e: Exception) {
            logError("invokeStaticMethodWithReturn: ${e.message}")
        }
        return null
    }

    fun setField(obj: Any, fieldName: String, value: Any?): Any {
        try {
            val f = obj.javaClass.getDeclaredField(fieldName)
            f.setAccessible(true)
            f[obj] = value
            // Returns the Boolean true on success and false after the four caught exception types,
            // boxed as Any.
            return true
        } catch (e: NoSuchFieldException) {
            logError("setField: ${e.message}")
        } catch (e: SecurityException) {
            logError("setField: ${e.message}")
        } catch (e: IllegalAccessException) {
            logError("setField: ${e.message}")
        } catch (e: IllegalArgumentException) {
            logError("setField: ${e.message}")
        }
        return false
    }
}
