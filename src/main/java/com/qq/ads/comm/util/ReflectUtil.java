/*
 * Checks whether a class itself declares a method with a given name and parameter types. Each
 * answer, positive or negative, is cached in a shared map keyed by class name, method name and
 * parameter type names. The two handler checks look only for no-argument onRenderFail and
 * onRenderSuccess.
 */
package com.qq.ads.comm.util;

import java.util.HashMap;
import java.util.Map;

public class ReflectUtil {
    /**
     * Plain HashMap with no synchronization; entries are never removed.
     */
    public static final Map<String, Boolean> methodCache = new HashMap<>();

    public static boolean hasRenderFailHandler(Object listener) {
        if (listener == null) {
            return false;
        }
        return hasMethod(listener.getClass(), "onRenderFail");
    }

    public static boolean hasRenderSuccessHandler(Object listener) {
        if (listener == null) {
            return false;
        }
        return hasMethod(listener.getClass(), "onRenderSuccess");
    }

    public static boolean hasMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        String cacheKey = buildCacheKey(clazz, methodName, parameterTypes);
        Boolean result = methodCache.get(cacheKey);
        if (result == null) {
            try {
                // getDeclaredMethod sees only methods declared on clazz itself, so a method
                // inherited from a superclass reports false.
                clazz.getDeclaredMethod(methodName, parameterTypes);
                methodCache.put(cacheKey, true);
                return true;
            } catch (NoSuchMethodException e) {
                methodCache.put(cacheKey, false);
                return false;
            }
        }
        return Boolean.TRUE.equals(result);
    }

    /**
     * For example, class a.B, method "m" and parameters int and String give
     * "a.B#m_int_java.lang.String". A null class gives "".
     */
    public static String buildCacheKey(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getName());
        sb.append("#");
        sb.append(methodName);
        for (Class<?> t : parameterTypes) {
            sb.append("_");
            sb.append(t.getName());
        }
        return sb.toString();
    }
}
