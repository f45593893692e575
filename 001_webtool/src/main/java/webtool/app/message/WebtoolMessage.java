package webtool.app.message;

import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A message of the protocol between two running applications (a controller and its remote load
 * agents). On the wire a message is its class name followed by its own data; the receiver makes
 * the message through the class's public constructor without arguments and lets it read its data.
 */
public abstract class WebtoolMessage
{
    private static final String NL_CLASS = "messageClass"; //$NON-NLS-1$
    private static final String NL_SIZE = "size"; //$NON-NLS-1$
    private static final String NL_DATA = "data"; //$NON-NLS-1$

    /**
     * Writes the data of the message. A message without data writes nothing.
     */
    protected void writeExternal(SerializationOutput out) throws IOException
    {
    }

    /**
     * Reads the data written by {@link #writeExternal(SerializationOutput)}.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
    }

    /**
     * Writes the message and flushes the stream.
     */
    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeUTF(getClass().getName(), NL_CLASS);
        writeExternal(out);
        out.flush();
    }

    /**
     * Reads the next message from the stream.
     */
    public static WebtoolMessage readFrom(SerializationInput in) throws IOException
    {
        String className = in.readUTF(NL_CLASS);
        WebtoolMessage msg;
        try {
            msg = Class.forName(className, false, WebtoolMessage.class.getClassLoader())
                .asSubclass(WebtoolMessage.class).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException(className + ": " + e); //$NON-NLS-1$
        }
        try {
            msg.readExternal(in);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }
        return msg;
    }

    /**
     * Stores a block of data written to an object stream, so that data which the connection's
     * stream cannot carry itself travels as bytes.
     */
    protected static void writeBlock(SerializationOutput out, ByteArrayOutputStream block) throws IOException
    {
        out.writeInt(block.size(), NL_SIZE);
        out.write(block.toByteArray(), NL_DATA);
    }

    /**
     * @return a new object stream for a block of data written by
     * {@link #writeBlock(SerializationOutput, ByteArrayOutputStream)}
     */
    protected static SerializationInput readBlock(SerializationInput in) throws IOException
    {
        int size = in.readInt(NL_SIZE);
        byte[] data = new byte[size];
        in.readFully(data, NL_DATA);
        return new ObjectSerializationInputStream(new ByteArrayInputStream(data));
    }

    /**
     * @return a new object stream writing into the buffer
     */
    protected static SerializationOutput openBlock(ByteArrayOutputStream buffer) throws IOException
    {
        return new ObjectSerializationOutputStream(buffer);
    }

    public String toString()
    {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
