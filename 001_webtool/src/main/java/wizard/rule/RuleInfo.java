package wizard.rule;

import java.io.File;
import java.io.IOException;

import com.ellelia.file.BaseFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

/**
 * A rule file together with what its head says: the dictionary, the meta data and the time it was
 * saved. Read without building the rule itself.
 */
public class RuleInfo extends RuleFile {

    /** Time used when a rule carries no save time. */
    public static final long DEFAULT_TIME = 0L;

    protected RuleMetaData metaData;
    protected long timeInMillis = DEFAULT_TIME;

    public RuleInfo(BaseLocation location, String dictionaryName, String id, String header,
            String severity, String categories, String description, boolean enabled,
            boolean persistRelative) {
        super(location, enabled, persistRelative);
        this.dictionaryName = dictionaryName;
        metaData = new RuleMetaData();
        metaData.setId(id);
        metaData.setHeader(header);
        metaData.setSeverity(severity);
        metaData.setCategories(categories);
        metaData.setDescription(description);
    }

    protected RuleInfo(BaseLocation location, String dictionaryName, RuleMetaData metaData,
            long timeInMillis) {
        super(location, true, false);
        this.dictionaryName = dictionaryName;
        this.metaData = metaData != null ? metaData : new RuleMetaData();
        this.timeInMillis = timeInMillis;
    }

    /**
     * Reads the head of a rule file; null (after logging) when it cannot be read.
     */
    public static RuleInfo readFromFile(File file) {
        return Rule.readRuleInfo(new BaseFile(file));
    }

    public RuleMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(RuleMetaData metaData) {
        this.metaData = metaData;
    }

    /** The rule's name: the name of its file, or its id when it has no location yet. */
    public String getName() {
        if (location != null) {
            return location.getName();
        }
        return metaData.getId();
    }

    public String getHeader() {
        return metaData.getHeader();
    }

    public String getCategories() {
        return metaData.getCategories();
    }

    public String getDescription() {
        return metaData.getDescription();
    }

    public String getAuthor() {
        return metaData.getAuthor();
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public BaseLocation getBaseLocation() {
        return location;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        location.writeOn(out);
        out.writeUTF(dictionaryName == null ? "" : dictionaryName, "dictionaryName");
        metaData.writeOn(out);
        out.writeLong(timeInMillis, "time");
        out.writeBoolean(enabled, "enabled");
        out.writeBoolean(persistRelative, "persistRelative");
    }

    public static RuleInfo readInfo(SerializationInput in) throws IOException {
        try {
            BaseLocation loc = BaseLocation.readFrom(in);
            String dict = in.readUTF("dictionaryName");
            RuleMetaData data = RuleMetaData.readFrom(in);
            long time = in.readLong("time");
            RuleInfo info = new RuleInfo(loc, dict, data, time);
            info.enabled = in.readBoolean("enabled");
            info.persistRelative = in.readBoolean("persistRelative");
            return info;
        } catch (ClassNotFoundException e) {
            AppLogger.logException(e);
            throw new IOException(e.getMessage());
        }
    }
}
