/*
 * Keeps the list of report locations for the recent files menu. addRecentFile moves a report to
 * the front and trims the list, getRecentFiles hands out a copy, and readFrom and writeOn store
 * the list as a version, a count and one location string each. Every public method that touches
 * the list is synchronized on the object.
 */
package webtool.app;

import com.ellelia.file.RecentFilesProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * The reports opened most recently, most recent first, as kept in the preferences.
 */
public class RecentReports implements RecentFilesProvider
{
    private static final int VERSION = 1;
    private static final String STR_REPORTS = WebtoolConstants.get("report.files");
    private static final String STR_RECENT_REPORTS = WebtoolConstants.get("recent.reports");

    private final Vector<BaseLocation> files = new Vector<BaseLocation>();

    public RecentReports()
    {
    }

    /**
     * Puts the report first, keeping each report once and at most MAX_RECENT_FILES of them.
     */
    public synchronized void addRecentFile(BaseLocation file)
    {
        if (file == null)
            return;
        // Reports are compared by their string form, and the loop runs backwards so that removing
        // an element does not skip the one after it.
        for (int i = files.size() - 1; i >= 0; i--)
            if (files.elementAt(i).toString().equals(file.toString()))
                files.removeElementAt(i);
        files.insertElementAt(file, 0);
        // With a limit of 10 and 10 entries kept, inserting a new report makes 11, and the last,
        // oldest one is dropped.
        while (files.size() > WebtoolPreferences.MAX_RECENT_FILES)
            files.removeElementAt(files.size() - 1);
    }

    public synchronized Vector<BaseLocation> getRecentFiles()
    {
        // A copy is returned, so a caller can iterate over it while another thread adds a report.
        return new Vector<BaseLocation>(files);
    }

    public String getRecentCategory(boolean full)
    {
        return full ? STR_RECENT_REPORTS : STR_REPORTS;
    }

    public int getType()
    {
        return reportType;
    }

    public boolean requiresLock()
    {
        return false;
    }

    /**
     * Reads the list as written before the list had a version: its size, then each file name.
     */
    public synchronized void oldReadFrom(SerializationInput in) throws IOException
    {
        // Reading replaces the whole list; names that BaseLocationFactory cannot turn into a
        // location are skipped, so fewer entries than the stored count may remain.
        files.clear();
        for (int n = in.readInt("size"); n > 0; n--) //$NON-NLS-1$
            add(in.readUTF("file")); //$NON-NLS-1$
    }

    public synchronized void readFrom(SerializationInput in) throws IOException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        oldReadFrom(in);
    }

    public synchronized void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeInt(files.size(), "size"); //$NON-NLS-1$
        for (BaseLocation file : files)
            out.writeUTF(file.toString(), "file"); //$NON-NLS-1$
    }

    private void add(String name)
    {
        BaseLocation location = BaseLocationFactory.getLocation(name);
        if (location != null)
            files.add(location);
    }
}
