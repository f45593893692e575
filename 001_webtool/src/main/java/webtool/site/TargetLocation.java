package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place a site is published to: a Location with a name and an id, the
 * commands to run after publishing, and the checksums of what was published.
 */
public class TargetLocation extends Location
{
    private static final int TARGET_VERSION = 1;

    private String targetName;
    private int id;
    private boolean publishDynamic;
    private Vector<String> postPublishCommands = new Vector<String>();
    private Hashtable<String, Long> checkSums = new Hashtable<String, Long>();
    private Vector<String> booleanFilters = new Vector<String>();

    /**
     * Required for de-serialization.
     */
    public TargetLocation()
    {
    }

    public TargetLocation(String name, int id)
    {
        this.targetName = name;
        this.id = id;
    }

    public int getID()
    {
        return id;
    }

    public void setID(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return (targetName != null) ? targetName : super.getName();
    }

    public void setName(String name)
    {
        this.targetName = name;
    }

    /** @return the name followed by the place published to */
    public String displayString()
    {
        String place = super.getName();
        if (targetName == null || targetName.equals(place)) {
            return place;
        }
        return targetName + " (" + place + ")";
    }

    /** @return true if dynamic pages (pages with arguments) are published too */
    public boolean getPublishDynamic()
    {
        return publishDynamic;
    }

    public void setPublishDynamic(boolean b)
    {
        publishDynamic = b;
    }

    /** @return the commands run after publishing; never null */
    public Vector<String> getPostPublishCommands()
    {
        return postPublishCommands;
    }

    public void setPostPublishCommands(Vector<String> commands)
    {
        postPublishCommands = (commands == null) ? new Vector<String>() : commands;
    }

    /** @return the names of the tools an item must pass to be published; never null */
    public Vector<String> getBooleanFilters()
    {
        return booleanFilters;
    }

    public void setBooleanFilters(Vector<String> filters)
    {
        booleanFilters = (filters == null) ? new Vector<String>() : filters;
    }

    /**
     * Records the checksum (last modification) of an item as published. Loading and publishing
     * threads record here as they copy; a thread whose work was cancelled (interrupted) records
     * nothing and stops.
     */
    public void setCheckSum(StaticItem item, long sum) throws InterruptedException
    {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        checkSums.put(item.getRelativePath('/'), Long.valueOf(sum));
    }

    /** @return the checksum recorded for an item, or -1 */
    public long getCheckSum(StaticItem item)
    {
        Long sum = checkSums.get(item.getRelativePath('/'));
        return (sum == null) ? -1L : sum.longValue();
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        super.writeExternal(out);
        out.writeByteVersion(TARGET_VERSION);
        FileUtil.writeUTF(out, targetName, "targetName");
        out.writeInt(id, "id");
        out.writeBoolean(publishDynamic, "publishDynamic");
        out.startList("postPublish", postPublishCommands.size());
        for (String s : postPublishCommands) {
            out.prepareForListItem();
            out.writeUTF(s, "command");
        }
        out.endList();
        out.startList("booleanFilter", booleanFilters.size());
        for (String s : booleanFilters) {
            out.prepareForListItem();
            out.writeUTF(s, "tool");
        }
        out.endList();
        out.startList("checkSum", checkSums.size());
        for (String key : checkSums.keySet()) {
            out.prepareForListItem();
            out.writeUTF(key, "path");
            out.writeLong(checkSums.get(key).longValue(), "sum");
        }
        out.endList();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        int version = in.readByteVersion();
        if (version != TARGET_VERSION) {
            throw new UnsupportedVersion(version);
        }
        targetName = FileUtil.readUTF(in, "targetName");
        id = in.readInt("id");
        publishDynamic = in.readBoolean("publishDynamic");
        postPublishCommands = new Vector<String>();
        int n = in.startList("postPublish");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            postPublishCommands.addElement(in.readUTF("command"));
        }
        in.endList();
        booleanFilters = new Vector<String>();
        n = in.startList("booleanFilter");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            booleanFilters.addElement(in.readUTF("tool"));
        }
        in.endList();
        checkSums = new Hashtable<String, Long>();
        n = in.startList("checkSum");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            String key = in.readUTF("path");
            checkSums.put(key, Long.valueOf(in.readLong("sum")));
        }
        in.endList();
    }
}
