/*
 * Represents a failed request as an error entry that also answers the DetailedValueProvider
 * questions, so failures can be reported alongside measured entries. Its name is the request url,
 * it is never a success, and the timing metrics it lacks report -1. Serialization places the
 * superclass data between its own version byte and the url.
 */
package webtool.monkey;

import com.ellelia.file.FileUtil;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class FailedRequestEntry extends DetailedErrorEntry implements DetailedValueProvider {

    private final int VERSION = 2;
    private String url;

    public FailedRequestEntry() {}
    
    public FailedRequestEntry(int time, String page, int line,
        String message, String tool, int users, String machine,
        Vector<CounterValue> monitors, String url, int id)
    {
        super(time, page, line, message, tool, users, machine, id, monitors);
        this.url = url;
    }
    
    /**
     * Type codes 0, 1 and 400 all yield the failure time. Every other code, including the timing
     * codes, gives -1.
     */
    public long getValue(int type, int modemSpeed) {
        switch (type) {
            case 0:
            case 1:
            case 400:
                return getTime();
            default:
                return -1;
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Unlike the other metrics, size reports 0 rather than -1.
     */
    public int getSize() {
        return 0;
    }

    public int getResponseCode() {
        return -1;
    }
    
    public int getNetworkTime() {
        return -1;
    }
    
    public int getResponseTime() {
        return -1;
    }
    
    public int getResponseTime2() {
        return -1;
    }
    
    public int getProcessTime() {
        return -1;
    }
    
    public int getLoadingTime() {
        return -1;
    }
    
    public int getSize2() {
        return -1;
    }
    
    public int getLoadingTime2() {
        return -1;
    }
    
    /**
     * The profile id is ignored; the superclass's single user count is returned for any id.
     */
    public int getUsers(int profileId) {
        return getUsers();
    }

    public String getName() {
        return url;
    }
    
    public boolean isSuccess() {
        return false;
    }
    
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        FileUtil.writeUTF(out, url, "url"); //$NON-NLS-1$
    }
    
    /**
     * Versions 1 and 2 share the superclass data and the url. A version-1 stream also carries an
     * id int after the url, which is assigned after the superclass read. Any version outside 1 to
     * 2 throws before anything else is read.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        url = FileUtil.readUTF(in, "url"); //$NON-NLS-1$
        switch (version) {
            case 2: break;
            case 1: id = in.readInt("id");
            default: break;
        }
    }
    
}
