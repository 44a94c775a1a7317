package com.torletor.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtil {
    /**
     * A new instance of clazz (no-argument constructor) with the instance fields it shares with
     * src copied, or null when that fails.
     */
    public static <T> T copyCreate(Object src, Class<T> clazz) {
        try {
            T target = clazz.newInstance();
            for (Class c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                if (!c.isAssignableFrom(clazz)) {
                    continue;
                }
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, field.get(src));
                }
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
