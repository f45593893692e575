/*
 * Holds the optional breakpoint of one test and serializes it through the stream classes.
 * setTest() also re-points an existing breakpoint at the new test, which matters after readFrom()
 * because a breakpoint read from the stream carries no test. The serialized form is a version
 * number, then a hasBreakpoint flag, then the nested breakpoint only when that flag is true.
 * readExternal() reads them in the same order and rejects any other version.
 */
package webtool.test.debug;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.Test;

public class DebugAssets
{
    private static final int VERSION = 1;

    private Breakpoint breakpoint;

    private Test test;

    public boolean hasBreakpoint()
    {
        if (breakpoint != null)
        {
            return true;
        }
        return false;
    }

    public Breakpoint getBreakpoint()
    {
        return breakpoint;
    }

    /**
     * Replaces any existing breakpoint. If setTest() has not been called yet, the new breakpoint's
     * test is null.
     */
    public void setBreakpoint()
    {
        breakpoint = new Breakpoint(test);
    }

    public void removeBreakpoint()
    {
        breakpoint = null;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        boolean hasBreakpoint = hasBreakpoint();
        out.writeBoolean(hasBreakpoint, "hasBreakpoint", false); //$NON-NLS-1$
        if (hasBreakpoint)
        {
            breakpoint.writeOn(out);
        }
    }

    public static DebugAssets readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        DebugAssets config = null;
        in.startClass();
        String className = in.readClassName();
        try
        {
            // The class is named by the stream, so whatever class is named there is instantiated
            // through its no-argument constructor. Any failure here is rethrown as an IOException
            // carrying only the message.
            config = (DebugAssets) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
        config.readExternal(in);
        in.endClass();
        return config;
    }

    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException
    {
        int version = in.readIntVersion();
        switch (version)
        {
            case VERSION:
                boolean hasBreakpoint = in.readBoolean("hasBreakpoint", false); //$NON-NLS-1$
                if (hasBreakpoint)
                {
                    breakpoint = Breakpoint.readFrom(in);
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public void setTest(Test test)
    {
        this.test = test;
        if (hasBreakpoint())
        {
            breakpoint.setTest(test);
        }
    }
}
