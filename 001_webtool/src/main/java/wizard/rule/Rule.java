package wizard.rule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import com.ellelia.file.BaseFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import webtool.app.WebtoolConstants;
import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;

/**
 * A rule: meta data and a tree of components, written for one node dictionary. A rule file holds
 * a version byte, the dictionary name, the meta data, the save time and then the component tree;
 * the head (up to the time) can be read alone as a RuleInfo.
 */
public class Rule extends RuleInfo implements GenericRule {

    public static final String STR_DOES_NOT_EXIST = WebtoolConstants.get("file.does.not.exist");

    private static final int VERSION = 1;

    /** Rules loaded by getRule, by location. */
    private static final Hashtable<BaseLocation, Rule> cache = new Hashtable<BaseLocation, Rule>();

    private NodeDictionary dictionary;
    private final RuleFragment fragment;
    private boolean dirty;
    private boolean untitled;
    private String errorMessage;

    /** A new, untitled rule of this dictionary, with empty meta data. */
    public Rule(NodeDictionary dictionary) {
        this(dictionary, new RuleMetaData());
    }

    /** A new, untitled rule of this dictionary. */
    public Rule(NodeDictionary dictionary, RuleMetaData metaData) {
        super(null, dictionary != null ? dictionary.getName() : null, metaData, System.currentTimeMillis());
        this.dictionary = dictionary;
        this.fragment = new RuleFragment(this);
        this.untitled = true;
    }

    public NodeDictionary getDictionary() {
        return dictionary;
    }

    public RuleFragment getRuleFragment() {
        return fragment;
    }

    public Object getGuiPropertyProvider() {
        return this;
    }

    public Object accept(RuleVisitor visitor) {
        return fragment.accept(visitor);
    }

    /** A rule whose file exists and cannot be written is read-only. */
    public boolean isReadOnly() {
        File f = getFile();
        return f != null && f.exists() && !f.canWrite();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Whether the rule was never saved to a file. */
    public boolean isUntitled() {
        return untitled;
    }

    public void setFile(File file) {
        setLocation(file == null ? null : new BaseFile(file));
        untitled = file == null;
    }

    public void setMetaData(RuleMetaData metaData) {
        super.setMetaData(metaData);
        dirty = true;
    }

    /** A problem found while reading, such as an unknown node type; null when there was none. */
    public String getErrorMessage() {
        return errorMessage;
    }

    // ------------------------------------------------------------ reading and writing

    private static void writeHead(SerializationOutput out, String dictionaryName, RuleMetaData data, long time)
            throws IOException {
        out.writeByteVersion(VERSION);
        out.writeUTF(dictionaryName == null ? "" : dictionaryName, "dictionary");
        data.writeOn(out);
        out.writeLong(time, "time");
    }

    /** Writes the rule to its file and marks it saved. */
    public void save() throws IOException {
        File file = getFile();
        if (file == null) {
            throw new IOException(STR_DOES_NOT_EXIST);
        }
        timeInMillis = System.currentTimeMillis();
        OutputStream stream = new FileOutputStream(file);
        DataSerializationOutputStream out = new DataSerializationOutputStream(stream);
        try {
            writeHead(out, dictionaryName, metaData, timeInMillis);
            fragment.writeOn(out);
            out.flush();
        } finally {
            out.close();
        }
        dirty = false;
        untitled = false;
        cache.put(location, this);
    }

    /** Reads the head of the rule at location, or null (logged) when it cannot be read. */
    public static RuleInfo readRuleInfo(BaseLocation location) {
        if (location == null) {
            return null;
        }
        try {
            InputStream stream = location.openInputStream();
            try {
                SerializationInput in = new DataSerializationInputStream(stream);
                int version = in.readByteVersion();
                if (version != VERSION) {
                    throw new IOException(location + ": unsupported rule version " + version);
                }
                String dict = in.readUTF("dictionary");
                RuleMetaData data = RuleMetaData.readFrom(in);
                long time = in.readLong("time");
                return new RuleInfo(location, dict, data, time);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /** The head of the rule file, keeping its enabled and relative flags. */
    public static RuleInfo readRuleInfo(RuleFile file) {
        RuleInfo info = readRuleInfo(file.getLocation());
        if (info != null) {
            info.setEnabled(file.isEnabled());
            info.setPersistRelative(file.getPersistRelative());
        }
        return info;
    }

    /** The name of the dictionary a rule file is written for. */
    public static String readSource(BaseLocation location) throws IOException {
        InputStream stream = location.openInputStream();
        try {
            SerializationInput in = new DataSerializationInputStream(stream);
            int version = in.readByteVersion();
            if (version != VERSION) {
                throw new IOException(location + ": unsupported rule version " + version);
            }
            return in.readUTF("dictionary");
        } finally {
            stream.close();
        }
    }

    /**
     * Reads a whole rule. Unknown node types do not throw: the rule comes back with an error
     * message and the components read so far.
     */
    public static Rule readFrom(NodeDictionary dictionary, SerializationInput in, BaseLocation location)
            throws IOException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new IOException(location + ": unsupported rule version " + version);
        }
        String dict = in.readUTF("dictionary");
        RuleMetaData data = RuleMetaData.readFrom(in);
        long time = in.readLong("time");
        Rule rule = new Rule(dictionary, data);
        rule.dictionaryName = dict;
        rule.timeInMillis = time;
        rule.location = location;
        rule.untitled = false;
        if (dictionary == null) {
            rule.errorMessage = WebtoolConstants.get("cannot.find.dictionary.compound", dict);
            return rule;
        }
        try {
            rule.fragment.readChildren(in, dictionary);
        } catch (IOException e) {
            rule.errorMessage = e.getMessage();
        }
        rule.dirty = false;
        return rule;
    }

    /**
     * The rule at location, read once and then kept. The dictionary comes from the dictionary
     * server. A rule read with an error is not kept and gives an IOException.
     */
    public static Rule getRule(BaseLocation location) throws IOException {
        Rule rule = cache.get(location);
        if (rule != null) {
            return rule;
        }
        if (!location.exists()) {
            throw new IOException(location + ": " + STR_DOES_NOT_EXIST);
        }
        String dictName = readSource(location);
        DictionaryServer server = DictionaryServer.getDictionaryServer();
        NodeDictionary dict = server != null ? server.getDictionary(dictName) : null;
        InputStream stream = location.openInputStream();
        try {
            rule = readFrom(dict, new DataSerializationInputStream(stream), location);
        } finally {
            stream.close();
        }
        if (rule.getErrorMessage() != null) {
            throw new IOException(location + ": " + rule.getErrorMessage());
        }
        cache.put(location, rule);
        return rule;
    }

    public static Rule getRule(File file) throws IOException {
        return getRule(new BaseFile(file));
    }

    /** Forgets the kept copy, so the next getRule reads the file again. */
    public static void forget(BaseLocation location) {
        cache.remove(location);
    }

    public static void showUnableToOpen(BaseLocation location, String message) {
        AppLogger.showMessage(WebtoolConstants.get("error.loading.file.compound2", location, message));
    }

    public static void showUnableToOpen(File file, IOException e) {
        AppLogger.showMessage(WebtoolConstants.get("error.loading.file.compound2", file, e.getMessage()));
    }
}
