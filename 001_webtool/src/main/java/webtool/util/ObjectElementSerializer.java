package webtool.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.apache.jcs.engine.behavior.IElementSerializer;

/**
 * Turns the objects of the object cache into bytes for its disk store and back, by Java
 * serialization. Classes are resolved through the thread's context class loader first, so that
 * classes loaded from the user's class path are found.
 */
public final class ObjectElementSerializer implements IElementSerializer
{
    private static final ObjectElementSerializer INSTANCE = new ObjectElementSerializer();

    private ObjectElementSerializer()
    {
    }

    public static ObjectElementSerializer getInstance()
    {
        return INSTANCE;
    }

    public byte[] serialize(Serializable obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
        } finally {
            out.close();
        }
        return bytes.toByteArray();
    }

    public Object deSerialize(byte[] data) throws IOException, ClassNotFoundException
    {
        if (data == null)
            return null;
        ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Resolves classes through the context class loader, falling back to the default.
     */
    private static final class ContextObjectInputStream extends ObjectInputStream
    {
        ContextObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    // fall back to the default resolution
                }
            }
            return super.resolveClass(desc);
        }
    }
}
