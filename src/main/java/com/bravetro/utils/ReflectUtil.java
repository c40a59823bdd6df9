package com.bravetro.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具函数类。
 * 提供基本反射调用的便捷封装，以及一些基础反射工具函数，如取Private内部类等。
 */
public class ReflectUtil
{
    /**
     * 反射获取不可见的Field数据（对于static的Field来说）。
     * 
     * @param cmp
     *            组件类对象
     * @param fieldName
     *            属性名称字符串
     * @return 取出来的变量数值，需要自行转型的object对象。
     */
    public static Object getFieldValue(Class<?> cmp, String fieldName)
        throws SecurityException, NoSuchFieldException,
        IllegalArgumentException, IllegalAccessException
    {
        // getDeclaredField looks only in cmp itself, so an inherited field gives
        // NoSuchFieldException. get(null) works only for a static field; an instance field throws
        // NullPointerException.
        Field field = cmp.getDeclaredField(fieldName);
        field.setAccessible(true); // 允许访问非公开的属性
        return field.get(null);
    }

    /**
     * 反射获取不可见的Field数据（对于object的Field来说）。
     * 
     * @param obj
     *            组件对象
     * @param fieldName
     *            属性名称字符串
     * @return 取出来的变量数值，需要自行转型的object对象。
     */
    public static Object getFieldValue(Object obj, String fieldName)
        throws IllegalArgumentException, IllegalAccessException,
        SecurityException, NoSuchFieldException
    {
        // The lookup uses the runtime class, so a field declared in a superclass is not found.
        // Pass the declaring class to the three-argument overload instead. A null obj throws
        // NullPointerException.
        return getFieldValue(obj, obj.getClass(), fieldName);
    }

    /**
     * 反射获取不可见的Field数据（对于object的Field来说）。
     * 属性在指定的类中查找，可用于取父类中定义的属性。
     * 
     * @param obj
     *            组件对象
     * @param cmp
     *            组件类对象
     * @param fieldName
     *            属性名称字符串
     * @return 取出来的变量数值，需要自行转型的object对象。
     */
    public static Object getFieldValue(Object obj, Class<?> cmp,
        String fieldName) throws IllegalArgumentException,
        IllegalAccessException, SecurityException, NoSuchFieldException
    {
        // obj must be an instance of cmp, or get throws IllegalArgumentException. Private fields
        // of a superclass can be read by passing that superclass as cmp.
        Field field = cmp.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 反射设置static的Field数据。
     * 
     * @param cmp
     * @param fieldName
     * @param fieldValue
     * 
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void setFieldValue(Class<?> cmp, String fieldName,
        Object fieldValue) throws SecurityException, NoSuchFieldException,
        IllegalArgumentException, IllegalAccessException
    {
        // fieldValue must be assignable to the field type, or unboxable for a primitive field, or
        // set throws IllegalArgumentException.
        Field field = cmp.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, fieldValue);
    }

    /**
     * 根据类，方法名，参数内容表，参数类型表，调用方法。
     * 
     * @param cmp
     *            类对象
     * @param methodName
     * @param paramValues
     * @param paramClazz
     * 
     * @return Method Invoke result
     * 
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object callMethod(Class<?> cmp, String methodName,
        Class<?>[] paramClazz, Object[] paramValues) throws SecurityException,
        NoSuchMethodException, IllegalArgumentException,
        IllegalAccessException, InvocationTargetException
    {
        // Unlike the field helpers, getMethod finds only public methods, inherited ones included,
        // so setAccessible does not open private methods. invoke(null) needs a static method.
        Method method;
        // A null type list looks up the no-argument method.
        if (paramClazz == null)
        {
            method = cmp.getMethod(methodName);
        }
        else
        {
            method = cmp.getMethod(methodName, paramClazz);
        }
        method.setAccessible(true);
        // A null value list calls with no arguments. Otherwise the array supplies the arguments in
        // order and must match paramClazz.
        if (paramValues == null)
            return method.invoke(null);
        else
            return method.invoke(null, paramValues);
    }

    /**
     * 根据类，方法名，参数内容表，参数类型表，调用方法。
     * 
     * @param cmp
     *            组件类
     * @param methodName
     * @param paramClazz
     * @param paramValues
     * 
     * @return method invoke result
     * 
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     *             被调用的方法抛出了异常
     */
    public static Object callMethod(Object obj, String methodName, Class<?>[] paramClazz, Object[] paramValues)
        throws SecurityException, NoSuchMethodException,
        IllegalArgumentException, IllegalAccessException,
        InvocationTargetException
    {
        // The lookup uses obj's runtime class. A null obj throws NullPointerException.
        return callMethod(obj, obj.getClass(), methodName, paramClazz,
            paramValues);
    }

    /**
     * cmp is where the public method is looked up and obj is the receiver. obj may be null only
     * for a static method.
     */
    public static Object callMethod(Object obj, Class<?> cmp, String methodName,
        Class<?>[] paramClazz, Object[] paramValues) throws SecurityException,
        NoSuchMethodException, IllegalArgumentException,
        IllegalAccessException, InvocationTargetException
    {
        Method method;
        if (paramClazz == null)
        {
            method = cmp.getMethod(methodName);
        }
        else
        {
            method = cmp.getMethod(methodName, paramClazz);
        }
        method.setAccessible(true);
        if (paramValues == null)
            return method.invoke(obj);
        else
            return method.invoke(obj, paramValues);
    }

    /**
     * 按简单类名取内部类，找不到时返回null
     * @param cmp
     * @param innerClzzSimpleName
     * @return
     */
    public static Class<?> getInnerClass(Class<?> cmp, String innerClzzSimpleName)
    {
        // getDeclaredClasses returns member classes declared directly in cmp, private ones
        // included. The first class whose simple name matches is returned, and null if none does.
        Class<?>[] innerClzzMapTab = cmp.getDeclaredClasses();
        for (Class<?> singleClzz : innerClzzMapTab)
        {
            if (innerClzzSimpleName.equals(singleClzz.getSimpleName()))
            {
                return singleClzz;
            }
        }
        return null;
    }
}
