/*
 * Holds one error seen during a run: page, line, message, tool, machine, user count, an elapsed
 * time and a list of monitor counter values. writeExternal always writes version 4, which puts the
 * id and the monitors before the main fields. readExternal also accepts versions 1 to 3, and for
 * versions 1 and 2 it rebuilds the monitor list from fixed counter fields. writeCSV renders the
 * entry as one report line.
 */
package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class DetailedErrorEntry extends DetailedEntry {

    /**
     * Titles given to counters rebuilt from version 1 and 2 data; the NL_ strings below become
     * their fixed IDs.
     */
    private static final String STR_CPU_USAGE = WebtoolConstants.get("cpu.usage3");
    private static final String STR_MEMORY_USAGE = WebtoolConstants.get("memory.usage2");
    private static final String STR_NETWORK_USAGE = WebtoolConstants.get("network.usage2");

    private static final String NL_CPU_USAGE = "CPU Usage";
    private static final String NL_MEMORY_USAGE = "Memory Usage";
    private static final String NL_NETWORK_USAGE = "Network Usage";

    private static final int VERSION = 4;

    private int time;
    private int users;
    int id;

    /**
     * May be null when built that way; writeExternal then writes a count of 0, and getMonitors
     * returns an empty iterator.
     */
    private Vector<CounterValue> monitors;

    private String page;
    private int line;
    private String message;
    private String tool;
    private String machine;

    /** Needed for instantiation from readExternal.
     */
    public DetailedErrorEntry() {
    }

    public DetailedErrorEntry(int time, String page, int line, String message,
            String tool, int users, String machine, int id,
            Vector<CounterValue> monitors)
    {
        this.time = time;
        this.page = page;
        this.line = line;
        this.message = message;
        this.tool = tool;
        this.users = users;
        this.machine = machine;
        this.id = id;
        this.monitors = monitors;
    }

    public int getId() { return id; }
    public int getTime() { return time; }
    public String getPage() { return page; }
    public int getLine() { return line; }
    public String getMessage() { return message; }
    public String getTool() { return tool; }
    public int getUsers() { return users; }
    public String getMachine() { return machine; }

    public void writeExternal(SerializationOutput out) throws IOException {
        // The order here must match readExternal's version 4 path: version, id, monitor count and
        // counters, then the main fields.
        out.writeByteVersion(VERSION);
        out.writeInt(id, "id");

        if (monitors != null) {
            out.writeInt(monitors.size(), "monitorsSize");
            for (CounterValue value : monitors) {
                value.writeOn(out);
            }
        } else {
            out.writeInt(0, "monitorsSize");
        }

        out.writeInt(time, "time");
        FileUtil.writeUTF(out, page, "page");
        out.writeInt(line, "line");
        FileUtil.writeUTF(out, message, "message");
        FileUtil.writeUTF(out, tool, "tool");
        out.writeInt(users, "users");
        FileUtil.writeUTF(out, machine, "machine");
    }


    public void readExternal(SerializationInput in)
            throws IOException, ClassNotFoundException
    {
        int ver = in.readByteVersion();
        CounterValue value;

        switch (ver) {
            // Versions 1 and 2 have no leading block, so id stays 0 and their counters are read
            // after the main fields.
            case 1:
            case 2:
                break;
            // Version 4 differs from 3 only by the leading id, so it falls through into the shared
            // monitor read.
            case 4:
                id = in.readInt("id");
                // falls through to read the monitors
            case 3:
                int ct = in.readInt("monitorsSize");
                this.monitors = new Vector<CounterValue>();
                // A zero or negative count reads no counters but still leaves an empty, non-null
                // list.
                for (; ct > 0; ct--) {
                    monitors.add(CounterValue.readFrom(in));
                }
                break;
            default:
                // Any other version, such as 0 or anything above 4, is rejected.
                throw new UnsupportedVersion(ver);
        }

        time = in.readInt("time");
        page = FileUtil.readUTF(in, "page");
        line = in.readInt("line");
        message = FileUtil.readUTF(in, "message");
        tool = FileUtil.readUTF(in, "tool");
        users = in.readInt("users");
        machine = FileUtil.readUTF(in, "machine");

        // older versions stored fixed counters after the main fields:
        // cpu & memory (version 1), network, cpu & memory (version 2)
        if (ver < 3) {
            // Version 1 counters are stored as ints and version 2 counters as doubles, and they
            // are added in the order they are stored.
            this.monitors = new Vector<CounterValue>();
            if (ver < 2) {
                value = new CounterValue(in.readInt("counterValue"));
                value.setTitle(STR_CPU_USAGE);
                value.setID(NL_CPU_USAGE);
                monitors.add(value);

                value = new CounterValue(in.readInt("counterValue"));
                value.setTitle(STR_MEMORY_USAGE);
                value.setID(NL_MEMORY_USAGE);
                monitors.add(value);
            } else {
                value = new CounterValue(in.readDouble("counterValue"));
                value.setTitle(STR_NETWORK_USAGE);
                value.setID(NL_NETWORK_USAGE);
                monitors.add(value);

                value = new CounterValue(in.readDouble("counterValue"));
                value.setTitle(STR_CPU_USAGE);
                value.setID(NL_CPU_USAGE);
                monitors.add(value);

                value = new CounterValue(in.readDouble("counterValue"));
                value.setTitle(STR_MEMORY_USAGE);
                value.setID(NL_MEMORY_USAGE);
                monitors.add(value);
            }
        }
    }

    public void writeCSV(MonkeyReport report, PrintWriter out) {
        // time is multiplied by 1000 and added to report.getStart() to build the Date, so it
        // counts seconds after the report start; e.g. 90 gives a moment 90000 ms after the start.
        StringBuffer sb = new StringBuffer(WebtoolConstants.get("page.line.message.compound",
                new Date(time * 1000 + report.getStart()).toString(),
                page,Integer.toString(line), message, tool,
                Integer.toString(users), machine));

        if (monitors != null) {
            // Each counter is appended as ", title=value" after the compound text; a null list
            // adds nothing.
            for (CounterValue cv : monitors)
                sb.append(", " + cv.getTitle() + "=" + cv.getValue());
        }

        out.println(sb.toString());
    }

    public Iterator<CounterValue> getMonitors() {
        if (monitors == null) {
            return new EmptyIterator();
        } else {
            return monitors.iterator();
        }
    }
}
