package com.ellelia.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * General utility methods.
 */
public class Util
{
    private static final String NL_DUMP_TO_STRING = "dumpToString";

    private static final String NL_NULL = "null";
    private static final String NL_EMPTY = "(empty)";
    private static final String NL_GETCAUSE = "getCause";

    private Util() {}


    /**
     * Checks to make sure both arguments are "equal" using {@link IsEqual#isEqual}.  This will work even
     * if the first object is null.
     * @return true of the objects are equal or both <b>null</b>, false otherwise */
    public static boolean isEqual(IsEqual first, IsEqual second) {
        // Two nulls count as equal, and null against non-null does not. Otherwise first.isEqual
        // decides.
        if (first == null) {
            if (second == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else
        if (second == null) {
            return false;
        }
        return first.isEqual(second);
    }

    /**
     * Returns true if first equals second, including if both
     * first and second are null.  Null-safe.
     */
    public static boolean equals(Object first, Object second) {
        // Same null handling as isEqual. Otherwise first.equals decides.
        if (first == null) {
            if (second == null) {
                return true;
            }
            else {
                return false;
            }
        }
        else
            if (second == null) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * Return the class name without the package prefix.
     */
    public static String shortClassName(Class<?> theClass) {
        String fullName = theClass.getName();
        // Without a package, lastIndexOf is -1 and the full name is returned. Nested classes keep
        // "Outer$Inner".
        int i = fullName.lastIndexOf('.');
        return fullName.substring(i + 1);
    }

    /**
     * Returns null friendly debug string for an object.
     * @param obj the object to check
     * @return debug string for the object
     */
    public static String debugString(Object obj) {
        if (obj == null) {
            return NL_NULL;
        }
        else {
            // For example, "abc" gives "abc (String)".
            return new StringBuilder()
            .append(obj.toString())
            .append(" (").append(shortClassName(obj.getClass())).append(")")
            .toString();
        }
    }

    /**
     * Returns null friendly debug string for objects in an enumeration
     * @param enumr the enumeration to run through
     * @return obtained output
     */
    public static String debugString(Enumeration<?> enumr) {
        StringBuilder buf = new StringBuilder();
        while (enumr.hasMoreElements()) {
            Object o = enumr.nextElement();
            if (o instanceof Enumeration) {
                // Nested enumerations are flattened inline, and each plain element ends with a
                // newline.
                buf.append(debugString((Enumeration)o));
            }
            else {
                buf.append(debugString(o)).append("\n");
            }
        }

        return buf.toString();
    }

    /**
     * Returns null friendly debug string for an object including
     * some of its identity.
     * @param obj the object to use
     * @return debug string for the object
     */
    public static String debug(Object obj) {
        if (obj == null) {
            return NL_NULL;
        }
        else {
            // The identity hash tells apart instances that print the same.
            return new StringBuilder(debugString(obj))
            .append(" ")
            .append(System.identityHashCode(obj))
            .toString();
        }
    }

    public static String debugArray(Object[] obj) {
        if (obj == null) {
            return NL_NULL;
        }
        else {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < obj.length; i++) {
                if (i > 0) {
                    b.append(" ");
                }
                b.append("[");
                // Nested arrays recurse, and each element is bracketed. For example, {"a", null}
                // gives "[a (String)] [null]".
                if (obj[i] instanceof Object[]) {
                    b.append(debugArray((Object[])obj[i]));
                }
                else {
                    b.append(debugString(obj[i]));
                }
                b.append("]");
            }
            return b.toString();
        }
    }

    public static String debugCollection(Collection<?> col) {
        // A null collection gives "null" and an empty one gives "(empty)".
        if (col == null) {
            return NL_NULL;
        }
        if (col.isEmpty()) {
            return NL_EMPTY;
        }
        StringBuilder b = new StringBuilder();
        for (Object obj : col) {
            if (b.length() > 0) {
                b.append(" ");
            }
            b.append("[");
            b.append(debugString(obj));
            b.append("]");
        }
        return b.toString();
    }


    /**
     * Return a string for a message, generating one if necessary
     */
    public static String getMessage(Throwable t) {
        // An empty message falls back to toString. Results shorter than 4 characters then try a
        // public no-argument dumpToString that returns String. Any reflection failure leaves the
        // result as it was.
        String result = t.getMessage();
        if (result == null || result.length() == 0) {
            // no message
            result = t.toString();
        }
        // nonexistent or funky message, check for dumpToString
        if (result == null || result.length() < 4) {
            Class<?> theClass = t.getClass();
            try {
                Method dumpToString = theClass.getMethod(NL_DUMP_TO_STRING);
                if (dumpToString.getReturnType().equals(String.class)) {
                    result = (String)dumpToString.invoke(t);
                }
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalArgumentException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}

            // The class name is always prefixed here. For example, a RuntimeException with message
            // "x" gives "java.lang.RuntimeException: x".
            if (result == null) {
                result = theClass.getName();
            }
            else {
                result = theClass.getName() + ": " + result;
            }
        }

        return result;
    }

    /**
     * Returns true if and only if the iterator contains an element with
     * equivalent to the specified value obj.
     *
     * @param it the iterator to look through
     * @param obj the object to look for
     * @return true if the object is accessed by the specified iterator
     */
    public static boolean contains(Iterator<?> it, Object obj) {
        // Consumes the iterator up to the first match. A null obj matches a null element.
        while (it.hasNext()) {
            if (equals(it.next(), obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if and only if all elements of the iterator
     * are instances of the class.
     *
     * @param it the iterator to look through
     * @param theClass the class to check against
     * @return true if every element accessed by the iterator is an instance of the class
     */
    public static boolean containsOnly(Iterator<?> it, Class<?> theClass) {
        // An empty iterator gives true. A null element gives false, because isInstance rejects
        // null.
        while (it.hasNext()) {
            Object obj = it.next();
            if (!theClass.isInstance(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Concatenates two arrays of the same type to give us a new array.
     * @param <T>
     * @param array1 first array
     * @param array2 second array
     * @param targetClass Class that the array should be used as
     * @return new concatenated array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concatenate(T[] array1, T[] array2, Class<T> targetClass) {
        // targetClass sets the runtime component type. An element that is not an instance of it
        // throws ArrayStoreException, and a null array throws NullPointerException.
        Object[] newArray = (Object[])Array.newInstance(targetClass, array1.length + array2.length);
        System.arraycopy(array1, 0, newArray, 0, array1.length);
        System.arraycopy(array2, 0, newArray, array1.length, array2.length);
        return (T[])newArray;
    }

    /**
     * Get a given throwable's cause reflectively
     */
    public static Throwable getCause(Throwable e) {
        Throwable result = null;
        try {
            // Any reflection failure returns null instead of throwing.
            Method getCause = e.getClass().getMethod(NL_GETCAUSE, (Class[])null);
            result = (Throwable)getCause.invoke(e, (Object[])null);
        } catch (IllegalAccessException e1) {
        } catch (InvocationTargetException e1) {
        } catch (NoSuchMethodException e1) {
        } catch (SecurityException e1) {
        }
        return result;
    }

}
