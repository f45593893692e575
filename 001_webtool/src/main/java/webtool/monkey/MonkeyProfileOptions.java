/*
 * Holds four option flags and an optional list of tool names for a load-test profile. The tools
 * list stays null until a tool is added or read. isEmpty is true only when the list is null or
 * empty and all four flags are false. writeExternal always writes format 2; readExternal also
 * accepts format 1, which has no synchronize flag. writeOn and readFrom wrap that data in class
 * markers and an outer version that must be 1.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a place to store basic options for a monkey configuration.
 * A MonkeyProfileOptions instance is a small data object with no semantics. It
 * should be used immediately after creation to set or retrieve the data for which
 * it is used.
 */
public class MonkeyProfileOptions
{
    boolean restricted = false;

    boolean start = false;

    boolean stop = false;

    boolean synchronize = false;

    /**
     * The vector passed to the constructor is kept as given, not copied. A null list means no
     * tools.
     */
    Vector tools = null;

    public MonkeyProfileOptions()
    {
        this(null);
    }

    public MonkeyProfileOptions( Vector tools )
    {
        this.tools = tools;
    }

    /**
     * Duplicates are allowed. remove drops only the first match.
     */
    public void add( String tool )
    {
        if (tools == null) {
            tools = new Vector();
        }
        tools.add(tool);
    }

    public void add( Vector list )
    {
        // An empty list returns early, so a null tools list stays null. A null list throws, and a
        // non-String element fails the cast.
        if (list.size() == 0) {
            return;
        }

        if (tools == null) {
            tools = new Vector();
        }
        Enumeration enumr = list.elements();
        while (enumr.hasMoreElements()) {
            tools.add((String)enumr.nextElement());
        }
    }

    public void remove( String tool )
    {
        if (tools != null) {
            tools.removeElement(tool);
        }
    }

    public boolean contains( String tool )
    {
        if (tools == null) {
            return( false );
        }

        return( tools.contains( tool ) );
    }

    public boolean isEmpty()
    {
        if (tools != null) {
            if (tools.size() > 0) {
                return(false);
            }
        }

        if (start || stop || restricted || synchronize) {
            return(false);
        }

        return(true);
    }

///////////////////////////////////////////////////////////////////////////////

    public void writeExternal( SerializationOutput out ) throws IOException
    {
        // Format 2 order is synchronize, restricted, start, stop, the count, then the names.
        // readExternal must read in this same order.
        out.writeByteVersion(VERSION);
        out.writeBoolean(synchronize, "synchronize");
        out.writeBoolean(restricted, "restricted");
        out.writeBoolean(start, "start");
        out.writeBoolean(stop, "stop");

        if (tools != null) {
            out.writeInt(tools.size(), "toolsSize");
            for (int i = 0; i < tools.size(); i++) {
                String tool = tools.elementAt(i).toString();
                out.writeUTF(tool, "tool");
            }
        }
        else {
            // A null list is written as count 0, so reading it back leaves tools null on a fresh
            // object.
            out.writeInt(0, "toolsSize");
        }
    }

    public void writeOn( SerializationOutput out ) throws IOException
    {
        out.startClass(this);
        out.writeByteVersion(SERIALIZATION_VERSION);
        writeExternal(out);
        out.endClass();
    }


    public void readExternal( SerializationInput in ) throws IOException
    {
        // Version 1 data has no synchronize flag, so the field keeps its current value, false on a
        // new object.
        int version = in.readByteVersion();
        switch (version) {
        case 1 :
            break;
        case 2 :
            synchronize = in.readBoolean("synchronize");
            break;
        default :
            throw new UnsupportedVersion( version );
        }

        restricted = in.readBoolean("restricted");
        start = in.readBoolean("start");
        stop = in.readBoolean("stop");

        int ct = in.readInt("toolsSize");
        // A count of 0 leaves tools as it was. A positive count replaces any existing list.
        if (ct > 0) {
            tools = new Vector();
            for (; ct > 0; ct--) {
                tools.add(in.readUTF("tool"));
            }
        }
    }

    public static MonkeyProfileOptions readFrom( SerializationInput in ) throws IOException
    {
        // Mirrors writeOn: class start, outer version, then the versioned inner data, then class
        // end.
        in.startClass();

        int v = in.readByteVersion();
        if (v != SERIALIZATION_VERSION) {
            throw new UnsupportedVersion( v );
        }

        MonkeyProfileOptions options = new MonkeyProfileOptions();
        options.readExternal( in );

        in.endClass();
        return( options );
    }


///////////////////////////////////////////////////////////////////////////////

    public boolean isRestricted()
    {
        return(restricted);
    }

    public boolean isStart()
    {
        return(start);
    }

    public boolean isStop()
    {
        return(stop);
    }

    public boolean isSynchronize()
    {
        return(synchronize);
    }

    public void setRestricted( boolean b )
    {
        restricted = b;
    }

    public void setStart( boolean b )
    {
        start = b;
    }

    public void setStop( boolean b )
    {
        stop = b;
    }

    public void setSynchronize( boolean b )
    {
        synchronize = b;
    }

    public void dump()
    {
        // Prints each tool on its own line, indented four spaces, to standard output. The flags
        // are not printed.
        if (tools != null) {
            Enumeration enumr = tools.elements();
            while (enumr.hasMoreElements()) {
                System.out.println("    " + enumr.nextElement());
            }
        }
    }
    
    /**
     * The outer wrapper version checked by readFrom. It is separate from VERSION, which covers the
     * inner data.
     */
    private static final int SERIALIZATION_VERSION = 1;
    
    /**
     * Version of the data written by writeExternal.
     */
    private static final int VERSION = 2;
}
