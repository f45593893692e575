/*
 * Reflection helpers that read a static field, construct an object by class name, invoke public
 * methods, and look up declared methods up the superclass chain. The field, constructor and invoke
 * helpers return null when a checked reflection exception occurs, and invoke failures are also
 * logged.
 */
package com.ellelia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

    public static Object getStaticMemberVariable(Class<?> aClass, String varName) {
        Object ret = null;
        try {
            // getDeclaredField sees only fields declared on aClass itself, not inherited ones. A
            // missing or inaccessible field gives null.
            Field field = aClass.getDeclaredField(varName);
            ret = field.get(null);
        } catch (NoSuchFieldException e) {
            // we don't care about that
        } catch (IllegalAccessException e) {
            // we don't care about that
        }
            
        return ret;
    }

    public static Object createObject(String className, Class<?>[] paramTypes,
            Object[] params) {
        Object ret = null;
        try {
            Class<?> cls = Class.forName(className);
            // getConstructor matches only public constructors with exactly these parameter types.
            // A missing class, a missing constructor, or an exception thrown by the constructor
            // all give null.
            Constructor<?> constructor = cls.getConstructor(paramTypes);
            ret = constructor.newInstance(params);
        } catch (ClassNotFoundException e) {
            // we don't care about that
        } catch (NoSuchMethodException e) {
            // we don't care about that
        } catch (InvocationTargetException e) {
            // we don't care about that
        } catch (IllegalAccessException e) {
            // we don't care about that
        } catch (InstantiationException e) {
            // we don't care about that
        }
        return ret;
    }

    public static Object invokeStaticMethod(String className, String methodName,
            Class<?>[] paramTypes, Object[] params) {
        Object ret = null;
        try {
            Class<?> cls = Class.forName(className);
            // A null target makes Method.invoke call the method as static.
            ret = invokeMethod(cls, methodName, paramTypes, params, null);
        } catch (ClassNotFoundException e) {
            // we don't care about that
        }
        return ret;
    }

    public static Object invokeMethod(Object obj, String methodName,
            Class<?>[] paramTypes, Object[] params) {
        // The lookup uses the runtime class of obj, so overriding public methods of subclasses are
        // found.
        return invokeMethod(obj.getClass(), methodName, paramTypes, params, obj);
    }
    
    private static Object invokeMethod(Class<?> cls, String methodName, 
            Class<?>[] paramTypes, Object[] params, Object obj) {
        Object ret = null;
        try {
            // getMethod finds public methods, inherited ones included.
            Method create = cls.getMethod(methodName, paramTypes);
            ret = create.invoke(obj, params);
        } catch (NoSuchMethodException e) {
            AppLogger.logException(e);
        } catch (InvocationTargetException e) {
            AppLogger.logException(e);
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
        }
        return ret;
    }
    
    /**
     * Unlike Class.getDeclaredMethod, this also finds non-public methods declared on a superclass
     * by walking up until some class declares the method. If none does, the exception from the
     * starting class is rethrown.
     */
    public static Method getDeclaredMethod(Class<?> functionClass, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
    	try {
			return functionClass.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			Class<?> parent = functionClass.getSuperclass();
			if (parent != null) {
				try {
					return getDeclaredMethod(parent, name, parameterTypes);
				} catch (NoSuchMethodException ee) {
				}
			}
			throw e;
		}
    }
}
