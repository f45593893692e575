/*
 * Holds one timed request result (sizes, timings, response code, per-profile user counts, monitor
 * counter values, virtual user and thread IDs) and serves it to reports in three forms. It is read
 * and written in a versioned binary layout, exported as one CSV row, and exposed as numeric values
 * through getValue. writeExternal writes the newest fields first so that readExternal can enter a
 * fall-through switch at the stored version and read down to the fields every version shares.
 * readOldExternal covers streams whose version number the caller already knows. totalUsers is a
 * cached sum of users, recomputed on every path that sets users.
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

public class DetailedReportEntry extends DetailedEntry implements
    DetailedValueProvider
{
    /**
     * Localized titles given to the counters that readExternal and readOldExternal rebuild from
     * older layouts that stored bare numbers instead of a counter list.
     */
    private static final String STR_CPU_USAGE =
        WebtoolConstants.get("cpu.usage2");
    private static final String STR_MEMORY_USAGE_KBYTES =
        WebtoolConstants.get("memory.usage.kbytes");
    private static final String STR_NETWORK_USAGE =
        WebtoolConstants.get("network.usage");
    private static final String STR_MEMORY_USAGE =
        WebtoolConstants.get("memory.usage");
    /**
     * Fixed, non-localized IDs for those rebuilt counters, plus the machine name used for version
     * 2 data, which has no machine field.
     */
    private static final String NL_CPU_USAGE = "CPU Usage, %"; //$NON-NLS-1$
    private static final String NL_MEMORY_USAGE_KBYTES = "Memory Usage, kbytes"; //$NON-NLS-1$
    private static final String NL_NETWORK_USAGE = "Network Usage, %"; //$NON-NLS-1$
    private static final String NL_MEMORY_USAGE = "Memory Usage, %"; //$NON-NLS-1$
    private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
    
    /**
     * Version byte written by writeExternal; adding a field means bumping this and adding a new
     * top case to readExternal's switch, since its cases fall through in descending order.
     */
    private static final int version = 11;
    private int time;
    private int id;
    private String name;
    private int size;
    private int responseCode;
    private int networkTime;
    private int responseTime;
    private int processTime;
    private int loadingTime;
    private int size2;
    private int loadingTime2;
    private int responseTime2;
    /**
     * Users per profile, indexed by profile id; may be null when built by the constructor, but is
     * always a (possibly empty) array after reading.
     */
    private int[] users;
    private String machine;
    private Vector<CounterValue> monitors;
    /**
     * Must equal the sum of users; the constructor and both readers recompute it, so assigning
     * users anywhere else would leave it stale.
     */
    private int totalUsers;
    private int vuID;
    private int threadID;
    private int delay;

    public DetailedReportEntry() {}
    
    /**
     * users and monitors are stored by reference, not copied; totalUsers is summed here, e.g.
     * users {3, 5} gives 8, and null users gives 0.
     */
    public DetailedReportEntry(int time, int id, String name, int size,
        int responseCode, int networkTime, int responseTime, int processTime,
        int loadingTime, int size2, int loadingTime2, int responseTime2,
        int[] users, String machine, Vector<CounterValue> monitors, int vuID,
        int threadID, int delay)
    {
        this.time = time;
        this.id = id;
        this.name = name;
        this.size = size;
        this.responseCode = responseCode;
        this.networkTime = networkTime;
        this.responseTime = responseTime;
        this.processTime = processTime;
        this.loadingTime = loadingTime;
        this.size2 = size2;
        this.loadingTime2 = loadingTime2;
        this.responseTime2 = responseTime2;
        this.users = users;
        this.machine = machine;
        this.monitors = monitors;
        this.vuID = vuID;
        this.threadID = threadID;
        this.delay = delay;
        totalUsers = 0;
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                totalUsers += users[i];
            }
        }
    }
    
    public int getTime() {
        return time;
    }
    
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    public int getSize() {
        return size;
    }

    public int getResponseCode() {
        return responseCode;
    }
    
    public int getNetworkTime() {
        return networkTime;
    }
    
    public int getResponseTime() {
        return responseTime;
    }

    public int getResponseTime2() {
        return responseTime2;
    }
    
    public int getProcessTime() {
        return processTime;
    }
    
    public int getLoadingTime() {
        return loadingTime;
    }
    
    public int getSize2() {
        return size2;
    }
    
    public int getLoadingTime2() {
        return loadingTime2;
    }
    
    public int getUsers() {
        return totalUsers;
    }
    
    /**
     * A negative profileId returns the total; a null users array or an index past its end returns
     * 0. With users {3, 5}: getUsers(1) is 5, getUsers(2) is 0, getUsers(-1) is 8.
     */
    public int getUsers(int profileId) {
        if (profileId < 0) {
            return totalUsers;
        }
        if (users != null && profileId < users.length) {
            return users[profileId];
        }
        return 0;
    }
    
    public String getMachine() {
        return machine;
    }
    
    public int getUserId() {
        return vuID;
    }
    
    public int getThreadId() {
        return threadID;
    }
    
    public int getDelay() {
        return delay;
    }
    
    /**
     * The field order here must mirror readExternal exactly, newest field first. Null monitors or
     * users are written as a count of 0, so after a round trip they come back as empty collections
     * rather than null.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(version);
        out.writeInt(responseTime2, "responseTime2");     //since 11 version //$NON-NLS-1$
        if (monitors != null) {
            out.writeInt(monitors.size(), "monitorsSize"); //$NON-NLS-1$
            for (CounterValue value: monitors) {
                value.writeOn(out);
            }
        } else {
            out.writeInt(0, "monitorsSize"); //$NON-NLS-1$
        }
        out.writeInt(delay, "delay");                    //since 8 version //$NON-NLS-1$
        out.writeInt(vuID, "vuID");                      //since 7 version //$NON-NLS-1$
        out.writeInt(threadID, "threadID");              //since 7 version //$NON-NLS-1$
        out.writeInt(networkTime, "networkTime");        //since 4 version //$NON-NLS-1$
        FileUtil.writeUTF(out, machine, "machine");      //since 3 version //$NON-NLS-1$
        out.writeInt(responseCode, "responseCode");      //since 2 version //$NON-NLS-1$
        out.writeInt(responseTime, "responseTime");      //since 2 version //$NON-NLS-1$
        out.writeInt(processTime, "processTime");        //since 2 version //$NON-NLS-1$
        out.writeInt(time, "time");                      //since 1 version //$NON-NLS-1$
        // id has no version tag, but it is written and read among the version 1 fields.
        out.writeInt(id, "id");
        FileUtil.writeUTF(out, name, "name");            //since 1 version //$NON-NLS-1$
        out.writeInt(size, "size");                      //since 1 version //$NON-NLS-1$
        out.writeInt(loadingTime, "loadingTime");        //since 1 version //$NON-NLS-1$
        out.writeInt(size2, "size2");                    //since 1 version //$NON-NLS-1$
        out.writeInt(loadingTime2, "loadingTime2");      //since 1 version //$NON-NLS-1$
        if (users != null) {
            out.writeInt(users.length, "usersSize");     //since 1 version //$NON-NLS-1$
            for (int i = 0; i < users.length; i++) {
                out.writeInt(users[i], "user");          //since 1 version //$NON-NLS-1$
            }
        } else {
            out.writeInt(0, "usersSize"); //$NON-NLS-1$
        }
    }
    
    public void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The switch enters at the stored version and falls through every lower case, so a version
        // N stream reads each field added from version N down to 2 in written order; version 1
        // reads nothing here, and any other value throws UnsupportedVersion. Fields a version
        // lacks keep their current values, e.g. responseTime2 for versions below 11 or delay below
        // 8, which are 0 on a freshly constructed entry.
        int ver = in.readByteVersion();
        switch (ver) {
            case 11: responseTime2 = in.readInt("responseTime2");             //since 11 version //$NON-NLS-1$
            case 10:
                // The stored count drives the loop; each counter is decoded by
                // CounterValue.readFrom, and a count of 0 leaves an empty vector.
                int ct = in.readInt("monitorsSize");                          //since 10 version //$NON-NLS-1$
                monitors = new Vector<CounterValue>();
                for (; ct > 0; ct--) {
                    monitors.add(CounterValue.readFrom(in));
                }
            case 9:
            case 8: 
                delay = in.readInt("delay");                                  //since 8 version //$NON-NLS-1$
            case 7: vuID = in.readInt("vuID");                                //since 7 version //$NON-NLS-1$
                threadID = in.readInt("threadID");                            //since 7 version //$NON-NLS-1$
            // Versions 5 to 9 stored fixed counters rather than a counted list: below 9, two ints
            // (CPU, memory in kbytes); at 9, three doubles (network, CPU, memory in percent).
            // Versions 10 and 11 also fall through here but skip the block, having read the list
            // above. For example, version 7 reads vuID, threadID, then two int counters, then
            // networkTime and the older fields.
            case 5:
            case 6: 
                if (ver < 10) {
                    monitors = new Vector<CounterValue>();
                    if (ver < 9) {
                        CounterValue cv = new CounterValue(in.readInt("counterValue")); //$NON-NLS-1$
                        cv.setTitle(STR_CPU_USAGE);
                        cv.setID(NL_CPU_USAGE);
                        monitors.add(cv);
                        cv =  new CounterValue(in.readInt("counterValue")); //$NON-NLS-1$
                        cv.setTitle(STR_MEMORY_USAGE_KBYTES);
                        cv.setID(NL_MEMORY_USAGE_KBYTES);
                        monitors.add(cv);
                    } else {
                        CounterValue cv = new CounterValue(in.readDouble("counterValue")); //$NON-NLS-1$
                        cv.setTitle(STR_NETWORK_USAGE);
                        cv.setID(NL_NETWORK_USAGE);
                        monitors.add(cv);
                        cv = new CounterValue(in.readDouble("counterValue")); //$NON-NLS-1$
                        cv.setTitle(STR_CPU_USAGE);
                        cv.setID(NL_CPU_USAGE);
                        monitors.add(cv);
                        cv = new CounterValue(in.readDouble("counterValue")); //$NON-NLS-1$
                        cv.setTitle(STR_MEMORY_USAGE);
                        cv.setID(NL_MEMORY_USAGE);
                        monitors.add(cv);
                    }
                }
            case 4: networkTime = in.readInt("networkTime");                 //since 4 version //$NON-NLS-1$
            case 3: machine = FileUtil.readUTF(in, "machine");               //since 3 version //$NON-NLS-1$
            case 2:
                // Only version 2 reaches this with ver below 3, because version 1 enters at case 1
                // and never sets machine.
                if (ver < 3) machine = NL_LOCALHOST;
                responseCode = in.readInt("responseCode");                   //since 2 version //$NON-NLS-1$
                responseTime = in.readInt("responseTime");                   //since 2 version //$NON-NLS-1$
                processTime = in.readInt("processTime");                     //since 2 version //$NON-NLS-1$
            case 1: break;
            default: throw new UnsupportedVersion(ver);
        }
        time = in.readInt("time");                                       //since 1 version //$NON-NLS-1$
        id = in.readInt("id");
        name= FileUtil.readUTF(in, "name");                              //since 1 version //$NON-NLS-1$
        size = in.readInt("size");                                       //since 1 version //$NON-NLS-1$
        loadingTime = in.readInt("loadingTime");                         //since 1 version //$NON-NLS-1$
        size2 = in.readInt("size2");                                     //since 1 version //$NON-NLS-1$
        loadingTime2 = in.readInt("loadingTime2");                       //since 1 version //$NON-NLS-1$
        // Users are always rebuilt as an array, so after reading, users is never null and
        // totalUsers is re-summed from the stream values.
        int ct = in.readInt("usersSize");                                //since 1 version //$NON-NLS-1$
        users = new int[ct];
        totalUsers = 0;
        for (int i = 0; i < ct; i++) {
            users[i] = in.readInt("user");                               //since 1 version //$NON-NLS-1$
            totalUsers += users[i];
        }
    }

    /**
     * Static reader for versions 1 to 5, where the version comes from the caller instead of a
     * version byte. Its version 5 layout differs from readExternal's: there are no vuID, threadID
     * or delay fields, just two int counters. For versions below 5, monitors stays null, which
     * getMonitors turns into an empty iterator.
     */
    public static DetailedReportEntry readOldExternal(int ver, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        DetailedReportEntry entry = new DetailedReportEntry();
        switch (ver) {
            case 5:
                entry.monitors = new Vector<CounterValue>();
                CounterValue cv = new CounterValue(in.readInt("counterValue")); //$NON-NLS-1$
                cv.setTitle(STR_CPU_USAGE);
                cv.setID(NL_CPU_USAGE);
                entry.monitors.add(cv);
                cv =  new CounterValue(in.readInt("counterValue")); //$NON-NLS-1$
                cv.setTitle(STR_MEMORY_USAGE_KBYTES);
                cv.setID(NL_MEMORY_USAGE_KBYTES);
                entry.monitors.add(cv);
            case 4:
                entry.networkTime = in.readInt("networkTime");        //since 4 version //$NON-NLS-1$
            case 3: entry.machine = FileUtil.readUTF(in, "machine"); //since 3 version //$NON-NLS-1$
            case 2: 
                if (ver < 3) entry.machine = NL_LOCALHOST;
                entry.responseCode = in.readInt("responseCode");      //since 2 version //$NON-NLS-1$
                entry.responseTime = in.readInt("responseTime");      //since 2 version //$NON-NLS-1$
                entry.processTime = in.readInt("processTime");        //since 2 version //$NON-NLS-1$
            case 1: break;
            default: throw new UnsupportedVersion(ver);
        }
        entry.time = in.readInt("time");                          //since 1 version //$NON-NLS-1$
        entry.id = in.readInt("id");
        entry.name = FileUtil.readUTF(in, "name");                //since 1 version //$NON-NLS-1$
        entry.size = in.readInt("size");                          //since 1 version //$NON-NLS-1$
        entry.loadingTime = in.readInt("loadingTime");            //since 1 version //$NON-NLS-1$
        entry.size2 = in.readInt("size2");                        //since 1 version //$NON-NLS-1$
        entry.loadingTime2 = in.readInt("loadingTime2");          //since 1 version //$NON-NLS-1$
        int ct = in.readInt("usersSize");                     //since 1 version //$NON-NLS-1$
        entry.users = new int[ct];
        entry.totalUsers = 0;
        for(int i = 0; i < ct; i++) {
            entry.users[i] = in.readInt("user");                   //since 1 version //$NON-NLS-1$
            entry.totalUsers += entry.users[i];
        }
        return entry;
    }
    
    /**
     * Writes one CSV line: date, machine, id, name, size, responseCode, networkTime, responseTime,
     * responseTime2, loadingTime, processTime, one column per report monitor title, size2,
     * loadingTime2, users, vuID, threadID, delay. Negative numeric values become empty cells.
     */
    public void writeCSV(MonkeyReport report, PrintWriter out) {
        StringBuffer sb = new StringBuffer();
        // time is taken as seconds after report.getStart(), which is treated as milliseconds; e.g.
        // time 5 gives start plus 5000 ms, printed with Date's default text form.
        sb.append(new Date(1000 * time + report.getStart()));
        sb.append(","+machine); //$NON-NLS-1$
        sb.append(","+id); //$NON-NLS-1$
        sb.append(","+name); //$NON-NLS-1$
        addCSVValue(sb, size);
        addCSVValue(sb, responseCode);
        addCSVValue(sb, networkTime);
        addCSVValue(sb, responseTime);
        addCSVValue(sb, responseTime2);
        addCSVValue(sb, loadingTime);
        addCSVValue(sb, processTime);
        addMonitorValues(sb, report);
        // size2 and loadingTime2 are emitted as a pair; if either is negative, both cells are left
        // empty so the column count stays the same.
        if (size2 >= 0 && loadingTime2 >= 0) {
            sb.append(","+size2); //$NON-NLS-1$
            sb.append(","+loadingTime2); //$NON-NLS-1$
        } else {
            sb.append(",,"); //$NON-NLS-1$
        }
        // Profile counts share one cell as space-separated index:count pairs plus a localized
        // total; users {3, 5} gives " 0:3 1:5" followed by the total text for 8.
        if (users != null) {
            sb.append(","); //$NON-NLS-1$
            for (int i = 0; i < users.length; i++) {
                sb.append(" " + i + ":" + users[i]); //$NON-NLS-1$ //$NON-NLS-2$
            }
            sb.append(" "+WebtoolConstants.get("total.compound", Integer.toString(totalUsers))); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            sb.append(",");             //$NON-NLS-1$
        }
        addCSVValue(sb, vuID);
        addCSVValue(sb, threadID);
        addCSVValue(sb, delay);
        out.println(sb.toString());
    }
    
    /**
     * The comma is always appended, so a negative value leaves an empty cell without shifting the
     * later columns.
     */
    private void addCSVValue(StringBuffer sb, int value) {
        sb.append(",");                      //$NON-NLS-1$
        if (value >= 0) {
            sb.append(value);
        }
    }
    
    /**
     * The column count follows the report's titles, not this entry's counters, and the two are
     * matched by position: an entry with fewer counters gets empty cells, and extra counters are
     * not written.
     */
    private void addMonitorValues(StringBuffer sb, MonkeyReport report) {
        Vector<String> titles = report.getMonitorTitles();
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                sb.append(",");  //$NON-NLS-1$
                if (monitors != null && i < monitors.size()) {
                    CounterValue cv = (CounterValue)monitors.elementAt(i);
                    sb.append(cv.getValue());
                }
            }
        }
    }
    
    /**
     * Maps a chart value type to a number, using -1 as "no value". Types 103 and 104 rescale load
     * times to modemSpeed, 106 and 107 derive speeds, and unknown types return -1.
     */
    public long getValue(int type, int modemSpeed) {
        switch (type) {
            case 0:
                return time;
            case 1:
                return -1;
            case 2:
                return getSuccess();
            case 3:
                return size;
            case 4:
                return size2;
            case 100:
                return networkTime;
            case 101:
                return responseTime;
            case 102:
                return responseTime2;                
            case 103:  
                // Rescales the load time to the given modem speed: rate is the larger of
                // modemSpeed and 1000*size/loadingTime, so the result is never below loadingTime.
                // With size 50000, loadingTime 500 and modemSpeed 10000: rate = max(10000, 100000)
                // = 100000, and the result is 500*100000/10000 = 5000. The 1000L literal keeps the
                // product in long arithmetic.
                if (modemSpeed > 0 && loadingTime > 0) {
                    long rate = Math.max(modemSpeed, 1000L * size / loadingTime);
                    return loadingTime * rate / modemSpeed;
                } else {
                    return loadingTime;
                }
            case 104:  
                // Same rescaling as type 103, applied to size2 and loadingTime2.
                if (modemSpeed > 0 && loadingTime2 > 0) {
                    long rate = Math.max(modemSpeed, 1000L * size2 / loadingTime2);
                    return loadingTime2 * rate / modemSpeed;
                } else {
                    return loadingTime2;
                }
            case 105:
                return processTime;
            // Special processing of Avg modem Speed
            case 106:
                // size/loadingTime with integer division and no 1000 factor, capped at modemSpeed
                // when both are positive; e.g. size 50000 and loadingTime 500 give 100, or 80 with
                // modemSpeed 80. A loadingTime of zero or less yields -1.
                long rate = loadingTime <= 0 ? -1 : (long)size / loadingTime;
                if (modemSpeed > 0 && rate > 0) {
                    rate = Math.min(rate, modemSpeed);
                }
                return rate;
            // Average client Download Speed: Size/ProcessingTime
            case 107:
                // Integer division of size by processTime, or -1 when processTime is zero or
                // negative.
                return processTime > 0 ? (long)size / processTime : -1;
            default:
                return -1;
        }
    }
    
    /**
     * Never returns null, so callers can iterate without a check even for entries with no
     * counters.
     */
    public Iterator<CounterValue> getMonitors() {
        if (monitors == null) {
            return new EmptyIterator();
        } else {
            return monitors.iterator();
        }
    }
    
    /**
     * Returns the entry's time for successes, so charts can plot it at that time, and -1 for
     * response codes of 400 and above.
     */
    private long getSuccess() {
        long success = time;
        if (responseCode >= 400) {
            success = -1;
        }
        return success;
    }
    
    /**
     * True for any response code below 400, including 0 on entries that never set one.
     */
    public boolean isSuccess() {
        if (getSuccess() != -1) {
            return true;
        }
        return false;
    }
    /**
     * Reads one serialized entry of any DetailedEntry kind and writes a CSV line only when it is a
     * DetailedReportEntry; other kinds produce no output.
     */
    public static void exportToCSV(MonkeyReport report, SerializationInput in, PrintWriter out)
        throws IOException
    {
        DetailedEntry entry = DetailedEntry.readFrom(in);
        if (entry instanceof DetailedReportEntry) {
            entry.writeCSV(report, out);
        }
    }

}
