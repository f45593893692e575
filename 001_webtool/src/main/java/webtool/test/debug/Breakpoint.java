package webtool.test.debug;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.Test;

/**
 * The Breakpoint is a class that represents a breakpoint in a single test. It
 * is a very simple class that is used as a boolean-like flag for a particular
 * test that is actually just storing whether or not to halt before (false) or
 * after (true) a given test is run.
 * 
 */
public class Breakpoint
{
    /**
     * False means halt before the test runs and true means halt after it. It defaults to false, so
     * a breakpoint built here halts before its test.
     */
    private boolean stopAfter;

    private Test test;

    /**
     * Written first by writeExternal. readExternal rejects any other version with
     * UnsupportedVersion.
     */
    private static final int VERSION = 1;

    /**
     * Default constructor used mostly just for serialization.
     * 
     */
    Breakpoint()
    {
    }

    /**
     * Creates a breakpoint for the given test.
     * 
     * @param test
     */
    public Breakpoint(Test test)
    {
        super();
        setTest(test);
    }

    /**
     * Returns true if this breakpoint has the stopAfter attribute set to false.
     * 
     * @return boolean
     */
    public boolean stopBefore()
    {
        return !stopAfter;
    }

    /**
     * Returns true if this breakpoint has the stopAfter attribute set to true.
     * 
     * @return boolean
     */
    public boolean stopAfter()
    {
        return stopAfter;
    }

    public BreakpointRunner getBreakpointRunner()
    {
        return new BreakpointRunner();
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        // The class name goes out before the fields so that readFrom can create the concrete class
        // by reflection.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeBoolean(stopAfter, "stopAfter", false); //$NON-NLS-1$
    }

    public static Breakpoint readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        Breakpoint bp = null;
        in.startClass();
        String className = in.readClassName();
        try
        {
            // The named class needs a no-argument constructor. Any reflection failure becomes an
            // IOException that carries only the message.
            bp = (Breakpoint) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
        // Only stopAfter is restored; the test stays null until setTest is called.
        bp.readExternal(in);
        in.endClass();
        return bp;
    }

    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException
    {
        int version = in.readIntVersion();
        switch (version)
        {
            case VERSION:
                stopAfter = in.readBoolean("stopAfter", false); //$NON-NLS-1$
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    public String getLocation()
    {
        // Requires a test to be set; a null test makes this throw NullPointerException.
        return test.getDisplayName();
    }

    public Test getTest()
    {
        return test;
    }

    public void setTest(Test test)
    {
        this.test = test;
    }
}
