/*
 * Looks methods up by name at run time and calls them. Static methods are found by class name and
 * exact parameter types; instance methods by testing each public method of the target's class
 * against the given arguments. Lookup and call failures reach the caller as exceptions.
 */
package com.amap.location.support.util;

import java.lang.reflect.Method;

/**
 * Calls of methods that are not known at compile time (vendor APIs, optional host classes).
 */
public class ReflectUtils {

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class[] types)
            throws Exception {
        // getMethod sees only public methods, inherited ones included.
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }

    public static Object invokeVoidParameterStaticMethod(String className, String methodName) throws Exception {
        return invokeStaticMethod(className, methodName, new Object[0], new Class[0]);
    }

    /** Calls the public method of that name whose parameters accept the given arguments. */
    public static Object invokeMethod(Object target, String methodName, Object... args) throws Exception {
        // getMethods gives no fixed order, so when two overloads both accept the arguments, either
        // may be the one called.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    public static int invokeIntMethod(Object target, String methodName) throws Exception {
        // Throws ClassCastException when the method returns something other than an Integer, and
        // NullPointerException when it returns null.
        return (Integer) invokeMethod(target, methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument passes for any parameter, and a primitive parameter passes any
            // argument here; a wrong boxed type then fails in invoke with
            // IllegalArgumentException.
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
