/*
 * Refers to a Java class by name and lets the scripting layer list that class's public methods and
 * call them by reflection. getMethods scans the named class, then its superclasses up to the first
 * one in java. or javax. It wraps each public declared method in a JavaMethodIdentifier and caches
 * the list per class name in a static map shared by every instance. That cache is cleared whenever
 * the preference provider's class loader reports a different hash code. invoke turns the
 * identifier's parameter type names back into classes, finds the public method, creates a receiver
 * with the no-argument constructor for non-static methods, and calls it. The class name alone is
 * persisted behind a version byte and drives equals and hashCode.
 */
package com.ellelia.scripting.java;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserCodeControl;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.scripting.UserMethodListener;
import com.ellelia.util.ClassUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads method sources from compiled Java methods.
 */
public class JavaCode extends UserCode
{
    
    /**
     * Format version written by writeExternal; readExternal rejects any higher value read from a
     * stream.
     */
    private static final int VERSION = 1;
    
    /**
     * Classes whose names start with this prefix or the next one end the superclass scan in
     * getMethods.
     */
    private static final String NL_JAVA  = "java.";
    
    private static final String NL_JAVAX = "javax.";
    
    private String className;

    /**
     * Static, so one cache serves all JavaCode instances; it is keyed by class name (null
     * included) and is valid only for the loader whose hash is held in _classLoaderHash.
     */
    private static final HashMap<String, SortableVector<JavaMethodIdentifier>> _cachedMethodLists =
        new HashMap<String, SortableVector<JavaMethodIdentifier>>();
    
    /**
     * Hash code of the class loader that the cached lists were built with; 0 until the first
     * getMethods call.
     */
    private static int _classLoaderHash = 0;

    public JavaCode()
    {
        // A null class name means no class yet, and invoke throws until setClassName supplies one.
        this(null);
    }

    /**
     * Creates an instance of <code>JavaCode</code>.
     * 
     * @param theClassName
     *            The name of the class having this instance as its value. If
     *            this value is <code>null</code>, then no class has been
     *            specified.
     */
    public JavaCode(String theClassName)
    {
        className = theClassName;
    }

    /**
     * Gets the class name for this instance.
     * 
     * @return The class name.
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * Sets the class name for this instance.
     * 
     * @param name
     *            The name.
     */
    public void setClassName(String name)
    {
        className = name;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCode#createControl(com.ellelia.scripting.UserMethodListener)
     */
    public UserCodeControl createControl(UserMethodListener listener)
    {
        return new JavaCodeControl(this, listener);
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCode#createDefaultIdentifier()
     */
    protected UserMethodIdentifier createDefaultIdentifier()
    {
        return new JavaMethodIdentifier();
    }

    /**
     * Gets a collection of methods available for a specified class name.
     * 
     * @param theClassName
     *            The class name.
     * @return An iterator of <code>JavaMethodIdentifier</code>
     *         objects.
     */
    public Iterator<JavaMethodIdentifier> getMethods(String theClassName)
    {
        ClassLoader cl = AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
        SortableVector<JavaMethodIdentifier> vecMethods = _cachedMethodLists.get(theClassName);
        int curHash = cl.hashCode();
        // A cached list is reused only when one exists for this name and the loader's hash still
        // matches the one recorded when it was built.
        if (vecMethods != null && _classLoaderHash == curHash)
        {
            return vecMethods.iterator();
        }
        else
        {
            // When the loader changed, every cached list is dropped and the new hash recorded, so
            // no list built under the previous loader is returned again.
            if (_classLoaderHash != curHash)
            {
                _cachedMethodLists.clear();
                _classLoaderHash = curHash;
            }
        }
        vecMethods   = new SortableVector<JavaMethodIdentifier>();

        // Orders identifiers by their own compareTo; insertUnique uses it each time a method is
        // added to vecMethods.
        Sorter<JavaMethodIdentifier> sorter = new Sorter<JavaMethodIdentifier>()
        {
            public int compare(JavaMethodIdentifier first, JavaMethodIdentifier second)
            {
                return first.compareTo(second);
            }
        };

        if (theClassName != null)
        {
            try
            {
                Class<?> currentClass = getClassForName(theClassName);
                // A do-while, so the named class itself is always scanned even if it is a java.
                // class; superclasses are added only while isClassOk accepts them. An overriding
                // method and the one it overrides give identifiers with the same name and
                // parameter types.
                do
                {
                    Method[] methods = currentClass.getDeclaredMethods();

                    for (int i = 0; i < methods.length; i++)
                    {
                        int modifiers = methods[i].getModifiers();
                        // getDeclaredMethods excludes inherited methods, which the superclass loop
                        // supplies; non-public methods are left out.
                        if (Modifier.isPublic(modifiers))
                        {
                            vecMethods.insertUnique(sorter, new JavaMethodIdentifier(methods[i]));
                        }
                    }
                    currentClass = currentClass.getSuperclass();
                } while (isClassOk(currentClass));
            }
            catch (NoClassDefFoundError expected) { /* no-op, ok */}
            catch (ClassNotFoundException e) { /* no-op, ok */}
            catch (SecurityException expected) { /* no-op, ok */}
            catch (UnsupportedClassVersionError e) { /* no-op, ok */}
        }
        // Reached on success and after any caught load failure. The list holds whatever was
        // gathered before the failure, possibly nothing, and is cached. An unloadable name, or a
        // null name, therefore keeps its list until the loader hash changes.
        _cachedMethodLists.put(theClassName, vecMethods);

        return vecMethods.iterator();
    }

    /**
     * Returns false past java.lang.Object (null) and for any class named java.* or javax.*. For
     * example, a user class extending java.util.ArrayList contributes its own methods but none of
     * ArrayList's.
     */
    private boolean isClassOk(Class<?> clazz)
    {
        if (clazz == null)
        {
            return false;
        }
        String name = clazz.getName();
        if (name.startsWith(NL_JAVA) == false && name.startsWith(NL_JAVAX) == false)
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the methods available for the class of this instance.  The resolver
     * is ignored.
     * 
     * @param resolver
     *            The variable resolver.
     * @return An iterator of <code>JavaMethodIdentifier</code>
     *         objects.
     */
    public Iterator<JavaMethodIdentifier> getMethods(VariableResolver resolver)
    {
        // The resolver is not consulted; the result depends only on the stored class name.
        return getMethods(className);
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCode#invoke(com.ellelia.scripting.UserMethodIdentifier, com.ellelia.scripting.UserCodeArguments, com.ellelia.util.VariableResolver)
     */
    public Object invoke(UserMethodIdentifier id, UserCodeArguments arguments, VariableResolver resolver) throws UserMethodException
    {
        if ((id instanceof JavaMethodIdentifier) == false)
        {
            throw new UserMethodException(ScriptingConstants.get("unexpected.method") + id);
        }

        if (className == null)
        {
            throw new UserMethodException(ScriptingConstants.get("class.name.not.set"));
        }

        // A null arguments object or a null array both become an empty array, so a no-parameter
        // method can be called with no arguments.
        Object[] args = null;
        if (arguments != null)
        {
            args = arguments.getArgs();
        }
        if (args == null)
        {
            args = new Object[0];
        }

        JavaMethodIdentifier methodId = (JavaMethodIdentifier)id;
        String methodName = methodId.getMethodName();

        // Names come from Class.getName, so array types are in binary form such as
        // "[Ljava.lang.String;".
        String[] parameterTypeNames = methodId.getParameterTypes();

        Object ret = null;
        try
        {
            Class<?> theClass = getClassForName(className);

            Class<?>[] parameterTypes = new Class[parameterTypeNames.length];

            for (int i = 0; i < parameterTypeNames.length; i++)
            {
                parameterTypes[i] = getClassForName(parameterTypeNames[i]);
            }

            // getMethod needs the exact parameter classes and finds public methods, inherited ones
            // included.
            Method method = theClass.getMethod(methodName, parameterTypes);

            Object obj = null;
            // A fresh receiver is built by the no-argument constructor on every call of a
            // non-static method, so no instance state carries over between invocations; an
            // abstract class or one without that constructor surfaces as a wrapped
            // InstantiationException.
            if (Modifier.isStatic(method.getModifiers()) == false)
            {
                obj = theClass.newInstance();
            }
            // A mismatch in argument count or type shows up as IllegalArgumentException and is
            // wrapped below.
            ret = method.invoke(obj, args);
        }
        catch (java.lang.ClassNotFoundException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.IllegalAccessException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.IllegalArgumentException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.InstantiationException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.reflect.InvocationTargetException left)
        {
            // Unwraps the exception thrown by the called method itself, so callers see that cause
            // rather than the reflection wrapper.
            Throwable t = left.getTargetException();
            if (t != null)
            {
                throw new UserMethodException(t);
            }
            else
            {
                throw new UserMethodException(left);
            }
        }
        catch (java.lang.NoSuchMethodException left)
        {
            throw new UserMethodException(left);
        }
        catch (NoClassDefFoundError left)
        {
            throw new UserMethodException(left);
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCode#readExternal(com.ellelia.util.SerializationInput)
     */
    protected void readExternal(SerializationInput in) throws java.io.IOException, ClassNotFoundException
    {
        // Read order is version byte, superclass data, then this class's fields; it must match
        // writeExternal.
        int version = in.readByteVersion();
        if (version > VERSION)
        {
            throw new UnsupportedVersion(version);
        }
        // Superclass data is read before the switch so the stream position lines up with what
        // writeExternal wrote.
        super.readExternal(in);

        switch (version)
        {
        case 1:
            className = (String)FileUtil.readUTF(in, "className");
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    @Override
    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Writes the current version first, then superclass data, then the class name, the order
        // readExternal expects.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        FileUtil.writeUTF(out, className, "className");
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCode#isTrue(java.lang.Object)
     */
    public boolean isTrue(Object obj) throws UserMethodException
    {
        return JavaLanguage._isTrue(obj);
    }

    /**
     * Gets the <code>JavaLanguage</code> class.
     * 
     * @return The class.
     */
    public Class<JavaLanguage> getLanguageClass()
    {
        return JavaLanguage.class;
    }

    /**
     * Creates a new instance of the object referred to by this
     * <code>JavaCode</code>.
     * 
     * @param resolver the resolver to use to calculate the instance
     * @return The object instance.
     */
    public Object newInstance(VariableResolver resolver) throws UserMethodException
    {
        try
        {
            // Uses the no-argument constructor through the same loader as invoke; the resolver is
            // not used.
            return getClassForName(className).newInstance();
        }
        catch (java.lang.ClassNotFoundException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.IllegalAccessException left)
        {
            throw new UserMethodException(left);
        }
        catch (java.lang.InstantiationException left)
        {
            throw new UserMethodException(left);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof JavaCode))
        {
            return false;
        }

        // Equality depends only on the class name, matching hashCode below.
        return StringUtil.equals(className, ((JavaCode)o).className);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        if (className == null)
        {
            // All instances with no class name share -1 as their hash.
            return -1;
        }

        return className.hashCode();
    }

    private Class<?> getClassForName(String className) throws java.lang.ClassNotFoundException
    {
        // The loader is fetched on every call, so classes resolve through whichever loader the
        // provider offers now, the same loader whose hash keys the method cache.
        ClassLoader cl = AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader();
        return ClassUtil.forName(className, true, cl);
    }
}
