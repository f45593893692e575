/*
 * Identifies a Java method by its name and the class names of its parameters, so that it can be
 * stored, shown and checked against call arguments. Names come from a reflected Method or are
 * given directly, and every other member reads the two fields methodName and parameterTypes.
 * canInvoke and matchParameterType both map primitive names to wrapper classes through
 * toWrapperClass, but canInvoke accepts subclasses while matchParameterType demands the exact
 * class. writeExternal and readExternal must agree on field order, which differs between stream
 * versions 1 and 2.
 */
package com.ellelia.scripting.java;

import com.ellelia.file.FileUtil;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ClassUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * An identifier of a method (based on its name and parameter types.)
 */
public class JavaMethodIdentifier extends UserMethodIdentifier
{
    private static final String NL_RIGHT_PAREN = ")";

    private static final String NL_BRACKETS = "[]";

    private static final String NL_COMMA_SPACE = ", ";

    private static final String NL_LEFT_PAREN = "(";

    /**
     * Written as the byte version at the start of each record; readExternal rejects any higher
     * version.
     */
    private static final int VERSION = 2;

    /**
     * The method name.
     */
    protected String methodName;

    /**
     * The parameter types.
     */
    protected String[] parameterTypes;
    
    /**
     * Holds the toPrettyString result after the first toString call; being transient, it is not
     * carried by Java serialization.
     */
    private transient String _cachedPrettyString = null;

    /**
     * Creates an instance of <code>JavaMethodIdentifier</code>.
     */
    public JavaMethodIdentifier()
    {
        // A null name with no parameters gives an argument count of 0 and an empty pretty string.
        this(null, new String[0]);
    }

    /**
     * Creates an instance of <code>JavaMethodIdentifier</code>.
     * 
     * @param theMethodName
     *            The method name.
     * @param theParameterTypes
     *            The parameter types.
     */
    public JavaMethodIdentifier(String theMethodName, String[] theParameterTypes)
    {
        methodName = theMethodName;
        parameterTypes = theParameterTypes;
    }

    /**
     * Creates an instance of <code>JavaMethodIdentifier</code>.
     * 
     * @param method
     *            The method.
     */
    public JavaMethodIdentifier(Method method)
    {
        // Parameter names come from Class.getName, so java.lang.String is stored as
        // "java.lang.String" and int as "int".
        this(method.getName(), toStringArray(method.getParameterTypes()));
    }

    /**
     * Gets the parameter types.
     * 
     * @return The parameter types.
     */
    public String[] getParameterTypes()
    {
        return parameterTypes;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#canInvoke(com.ellelia.scripting.UserCode, java.lang.Object, java.lang.Object[])
     */
    public boolean canInvoke(UserCode code, Object obj, Object[] args)
    {
        // A count mismatch is rejected before any class lookup.
        if (parameterTypes.length != args.length)
        {
            return false;
        }

        try
        {
            for (int i = 0; i < args.length; ++i)
            {
                Class<?> paramClass = toWrapperClass(parameterTypes[i]);
                // Uses isInstance, so a subclass instance matches its parameter type: a String
                // argument passes for "java.lang.Object". A null argument fails, because
                // isInstance(null) is false.
                if ((paramClass != null ? paramClass : ClassUtil.forName(parameterTypes[i])).isInstance(args[i]) == false)
                {
                    return false;
                }
            }
        }
        catch (ClassNotFoundException left)
        {
            // An unresolvable parameter type is logged and treated as not invocable rather than
            // thrown.
            AppLogger.logException(left);
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#getMethodName()
     */
    public String getMethodName()
    {
        return methodName;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#readExternal(com.ellelia.util.SerializationInput)
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version > VERSION)
        {
            throw new UnsupportedVersion(version);
        }
        // The version byte comes first, then the superclass data, matching the order writeExternal
        // uses.
        super.readExternal(in);

        switch (version)
        {
        case 1:
            break;
        case 2:
            // Version 2 stores the parameter type array before the method name.
            parameterTypes = SerializationUtil.readUTF(in, "parameterType");

            break;
        default:
            throw new UnsupportedVersion(version);
        }

        methodName = (String)FileUtil.readUTF(in, "methodName");

        // Version 1 stores the name first, then an int count followed by that many type strings.
        if (version < 2)
        {
            parameterTypes = new String[in.readInt("parameterTypesSize")];
            for (int i = 0; i < parameterTypes.length; i++)
            {
                parameterTypes[i] = (String)in.readUTF("parameterType");
            }
        }
    }

    /**
     * Strips the package name from a fully qualified class name.
     * 
     * @param fullName
     *            The fully qualified class name.
     * @return The simple class name.
     */
    public static String stripPackage(String fullName)
    {
        // "java.lang.String" gives "String". A name with no dot, or ending in a dot such as
        // "Foo.", is returned unchanged.
        int index = fullName.lastIndexOf('.');
        String name = fullName;
        if (index >= 0 && index + 1 < fullName.length())
        {
            name = fullName.substring(index + 1);
        }
        return name;
    }

    /**
     * Gets a simplified string representation of this identifier.
     * 
     * @return The string representation.
     */
    public String toPrettyString()
    {
        if (methodName == null)
        {
            return "";
        }

        // For name "put" with types {"java.lang.String", "java.util.List"}, the result is
        // "put(String, List)".
        StringBuilder buf = new StringBuilder(methodName + NL_LEFT_PAREN);

        if (parameterTypes.length > 0)
        {
            try
            {
                // The first parameter is appended without a separator so the commas fall only
                // between entries.
                buf.append(toPrettyString(parameterTypes[0]));
            }
            catch (java.lang.ClassNotFoundException ignore)
            {
                // A type that ClassUtil cannot resolve is shown by its stored name, package
                // included.
                buf.append(parameterTypes[0]);
            }
        }
        for (int i = 1; i < parameterTypes.length; i++)
        {
            try
            {
                buf.append(NL_COMMA_SPACE + toPrettyString(parameterTypes[i]));
            }
            catch (java.lang.ClassNotFoundException ignore)
            {
                buf.append(NL_COMMA_SPACE + parameterTypes[i]);
            }
        }

        buf.append(NL_RIGHT_PAREN);

        return buf.toString();
    }

    private static String toPrettyString(String className) throws java.lang.ClassNotFoundException
    {
        // Resolves the stored name through ClassUtil.
        return toPrettyString(ClassUtil.forName(className));
    }

    private static String toPrettyString(Class<?> theClass)
    {
        if (theClass.isArray())
        {
            // Recurses through component types, so a two-dimensional String array prints as
            // "String[][]".
            return toPrettyString(theClass.getComponentType()) + NL_BRACKETS;
        }
        return stripPackage(theClass.getName());
    }

    private static String[] toStringArray(Class<?>[] classes)
    {
        String[] ret = new String[classes.length];

        for (int i = 0; i < classes.length; i++)
        {
            ret[i] = classes[i].getName();
        }

        return ret;
    }

    /**
     * Returns null for any non-primitive name, which callers take as a signal to resolve the name
     * as a class.
     */
    private static Class<?> toWrapperClass(String primitiveName)
    {
        if ("int".equals(primitiveName)) return Integer.class;
        if ("boolean".equals(primitiveName)) return Boolean.class;
        if ("byte".equals(primitiveName)) return Byte.class;
        if ("char".equals(primitiveName)) return Character.class;
        if ("short".equals(primitiveName)) return Short.class;
        if ("long".equals(primitiveName)) return Long.class;
        if ("float".equals(primitiveName)) return Float.class;
        if ("double".equals(primitiveName)) return Double.class;
        return null;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#toString()
     */
    public String toString()
    {
        // The string is built once and then reused.
        if (_cachedPrettyString == null)
        {
            _cachedPrettyString = toPrettyString();
        }
        return _cachedPrettyString;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#writeExternal(com.ellelia.util.SerializationOutput)
     */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        SerializationUtil.writeUTF(out, parameterTypes, "parameterType");
        FileUtil.writeUTF(out, methodName, "methodName");
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserMethodIdentifier#getArgumentCount(com.ellelia.scripting.UserCode)
     */
    public int getArgumentCount(UserCode code)
    {
        return parameterTypes.length;
    }

    /**
     * To match parameter type between two arrays of object
     * @param args - the array of object
     * @return true if match, false else.
     */
    public boolean matchParameterType(Object[] args)
    {
        // Both null counts as a match, only one null as a mismatch.
        if (parameterTypes == null && args == null)
        {
            return true;
        }
        if (parameterTypes == null || args == null)
        {
            return false;
        }
        if (parameterTypes.length != args.length)
        {
            return false;
        }

        for (int i = 0; i < parameterTypes.length; i++)
        {
            // A null argument or null type name matches anything here, unlike canInvoke, where a
            // null argument fails.
            if (args[i] == null || parameterTypes[i] == null)
            {
                continue;
            }
            try
            {
                // A primitive name maps to its wrapper class; other names are resolved with
                // Class.forName, not ClassUtil and the application loader as elsewhere in this class.
                Class<?> paramClass = toWrapperClass(parameterTypes[i]);
                if (paramClass == null)
                {
                    paramClass = Class.forName(parameterTypes[i]);
                }
                // Requires the exact runtime class, so a String argument does not match
                // "java.lang.Object", and an int parameter matches only an Integer argument.
                if (!paramClass.equals(args[i].getClass()))
                {
                    return false;
                }
            }
            catch (ClassNotFoundException e)
            {
                AppLogger.logException(e);
                return false;
            }
        }
        return true;
    }
}
