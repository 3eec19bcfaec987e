/*
 * Wraps Java reflection so that calls to methods that may not exist on a device return null
 * instead of throwing. invokeClass invokes a method on a class found by name, and invoke invokes
 * one on an object's runtime class. Both first check by name with hasMethod, then resolve the
 * exact public signature with getMethod and swallow every exception.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.lang.reflect.Method;

public class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object invokeClass(String classStr, String methodStr,
            Class<?>[] paramsClass, Object... params) {
        Object result = null;
        try {
            Class myCls = Class.forName(classStr);
            // hasMethod matches by name among declared methods only, so a method that is only
            // inherited fails this check and the result stays null.
            if (hasMethod(myCls, methodStr)) {
                Method method = myCls.getMethod(methodStr, paramsClass);
                // Passes the Class object as the receiver, which Method.invoke ignores for a
                // static method.
                result = method.invoke(myCls, params);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static Object invoke(Object receiver, String methodStr,
            Class<?>[] paramsClass, Object... params) {
        Object result = null;
        try {
            Object obj = receiver;
            // A null receiver throws NullPointerException here; it is caught and null is returned.
            if (hasMethod(obj.getClass(), methodStr)) {
                Method method = obj.getClass()
                        .getMethod(methodStr, paramsClass);
                result = method.invoke(obj, params);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    public static boolean hasMethod(Class objectCls, String methodStr) {
        try {
            Method[] methodArr = objectCls.getDeclaredMethods();
            for (Method method : methodArr) {
                if (methodStr.equals(method.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
