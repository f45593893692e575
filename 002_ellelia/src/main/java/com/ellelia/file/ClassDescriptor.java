/*
 * Pairs a display description with a Class, sorts by that description, and can instantiate the
 * class reflectively. Serialization wraps a versioned body in the concrete descriptor's class
 * name. This lets readFrom recreate any subclass through its no-arg constructor and let it read
 * its own fields through readExternal.
 */
package com.ellelia.file;

import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Provides basic information about a class. Serves as the base type for more complicated reference objects.
 *
 */
public class ClassDescriptor implements Comparable
{
    private static final int VERSION = 1;
    private String           description;
    private Class            theClass;

    public ClassDescriptor()
    {
        this(null, null);
    }

    public ClassDescriptor(String description, Class theClass)
    {
        this.description = description;
        this.theClass = theClass;
    }

    // override
    public int compareTo(Object o)
    {
        // Compares against the other object's toString, so descriptors order by description;
        // description must be non-null.
        return description.compareTo(o.toString());
    }

    // override
    public String toString()
    {
        return description;
    }

    public Class getDescribedClass()
    {
        return theClass;
    }

    public Object createObject()
    {
        Object ret = null;
        try
        {
            // Requires an accessible no-arg constructor; an access or instantiation failure is
            // logged and null is returned. A created NamedObject takes the description as its
            // name.
            ret = theClass.newInstance();
            if (ret instanceof NamedObject)
            {
                ((NamedObject)ret).setName(toString());
            }
        }
        catch (IllegalAccessException e)
        {
            AppLogger.logException(e);
        }
        catch (InstantiationException e)
        {
            AppLogger.logException(e);
        }
        return ret;
    }

    public void writeOn(SerializationOutput out)
        throws IOException
    {
        out.startClass(this);
        // Two version bytes are written: this envelope's own, and the one writeExternal puts
        // before the fields; each is checked by its own reader.
        out.writeByteVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public static ClassDescriptor readFrom(SerializationInput in)
        throws IOException,
            ClassNotFoundException
    {
        in.startClass();
        byte tver = in.readByteVersion();
        // Versions newer than VERSION are rejected; older ones pass on to readExternal's own
        // check.
        if (tver > VERSION)
        {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        ClassDescriptor descriptor;
        try
        {
            Class descriptorClass = Class.forName(name);
            // Any failure to load or instantiate the named class is logged and rethrown as an
            // IOException carrying only its message.
            descriptor = (ClassDescriptor)descriptorClass.newInstance();
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
            throw new IOException(e.getMessage());
        }
        descriptor.readExternal(in);
        in.endClass();
        return descriptor;
    }

    protected void readExternal(SerializationInput in)
        throws IOException,
            ClassNotFoundException
    {
        byte version = in.readByteVersion();
        switch (version)
        {
            case 1:
                description = in.readString("description");
                String className = in.readString("className");
                // A null class name leaves theClass as it was, which is null after the no-arg
                // constructor.
                if (className != null)
                {
                    theClass = Class.forName(className);
                }
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeString(description, "description");
        out.writeString(theClass.getName(), "className");
    }
}
