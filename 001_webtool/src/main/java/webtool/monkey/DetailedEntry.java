/*
 * Base for detailed report entries that write a version byte and their class name before their own
 * fields, so readFrom can rebuild the right subclass by reflection. Subclasses supply the field
 * encoding, CSV output and the machine, time, user and id accessors.
 */
package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class DetailedEntry {

    private static final int METAVERSION = 6;

    public void writeOn( SerializationOutput out) throws IOException {
        // The version byte and class name must come first, in this order, since readFrom reads
        // both before handing the rest to readExternal.
        out.startClass(this);
        out.writeByteVersion(METAVERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public static DetailedEntry readFrom(SerializationInput in) throws IOException
    {
        DetailedEntry entry;

        in.startClass();
        int ver = in.readByteVersion();

        try {
            if(ver < METAVERSION) {
                // !!! doesn't start with a string for the class-name, but assume
                // all old DetailedReportEntrys were instances of that particular one
                return DetailedReportEntry.readOldExternal(ver, in);
            }

            String className = in.readClassName();

            // The named class must be a DetailedEntry subclass with an accessible no-argument
            // constructor. A missing class or failed instantiation is rethrown as IOException,
            // while a class of the wrong type gives an uncaught ClassCastException.
            Class cls = Class.forName(className);
            entry = (DetailedEntry) cls.newInstance();

            entry.readExternal(in);
            in.endClass();
            return entry;
        }
        catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
        catch (InstantiationException ex) {
            throw new IOException(ex);
        }
        catch (IllegalAccessException ex) {
            throw new IOException(ex);
        }
    }

    public abstract void writeExternal(SerializationOutput out) throws IOException;
    public abstract void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException;

    public abstract void writeCSV( MonkeyReport report, PrintWriter out);

    public abstract String getMachine();
    public abstract int getTime();
    public abstract int getUsers();
    public abstract int getId();

}
