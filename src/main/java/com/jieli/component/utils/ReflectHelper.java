/*
 * Sets a field or calls a no-argument method on an object by name through reflection, opening
 * access only for that one call when it is not already open and closing it again afterwards.
 */
package com.jieli.component.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectHelper {

    public static void setFieldValueByName(Object object, String fieldName, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the object's runtime class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(fieldName);

        if (field.isAccessible()) {
            field.set(object, value);
        } else {
            field.setAccessible(true);
            field.set(object, value);
            field.setAccessible(false);
        }

    }

    public static void invokeMethodByName(Object object, String functionName)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class c = object.getClass();

        // Only a declared method with no parameters matches, so an overload that takes arguments
        // or an inherited method throws NoSuchMethodException.
        Method method = c.getDeclaredMethod(functionName);

        if (method.isAccessible()) {
            method.invoke(object);
        } else {
            method.setAccessible(true);
            method.invoke(object);
            method.setAccessible(false);
        }

    }
}
