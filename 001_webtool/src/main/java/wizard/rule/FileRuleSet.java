package wizard.rule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

/**
 * A rule set file (.rs) and the rules it lists, each relative to the set's location. The file is
 * plain XML: <code>&lt;RuleSet correspondence="0"&gt;&lt;Rule location="a.rule"
 * enabled="true"/&gt;&lt;/RuleSet&gt;</code>. The correspondence says how an enforcer made from
 * the set follows later changes of the set: 0 not at all, 1 softly (rules are added), 2 hard
 * (the enforcer's rules are replaced).
 */
public class FileRuleSet {

    private static final int VERSION = 1;
    static final String NL_RULE_SET = "RuleSet";
    static final String NL_RULE = "Rule";
    static final String NL_LOCATION = "location";
    static final String NL_ENABLED = "enabled";
    static final String NL_CORRESPONDENCE = "correspondence";
    static final String NL_NAME = "name";

    private BaseLocation location;
    private String name;
    private int correspondence;
    private final Vector<SummaryRuleInfo> rules = new Vector<SummaryRuleInfo>();

    /**
     * Reads the set's file when location exists. A negative correspondence takes the file's own.
     */
    public FileRuleSet(BaseLocation location, String name, int correspondence) {
        this.location = location;
        this.name = name;
        this.correspondence = correspondence;
        if (location != null && location.exists()) {
            try {
                load();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    private void load() throws IOException {
        InputStream in = location.openInputStream();
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException(location + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
        Element top = doc.getDocumentElement();
        if (correspondence < 0 && top.getAttribute(NL_CORRESPONDENCE).length() > 0) {
            try {
                correspondence = Integer.parseInt(top.getAttribute(NL_CORRESPONDENCE));
            } catch (NumberFormatException e) {
                correspondence = 0;
            }
        }
        if ((name == null || name.length() == 0) && top.getAttribute(NL_NAME).length() > 0) {
            name = top.getAttribute(NL_NAME);
        }
        NodeList list = top.getElementsByTagName(NL_RULE);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element)list.item(i);
            String path = e.getAttribute(NL_LOCATION);
            boolean enabled = !"false".equals(e.getAttribute(NL_ENABLED));
            rules.add(new SummaryRuleInfo(path, enabled, e.getAttribute(NL_NAME), null));
        }
    }

    /** The location of an entry, resolved against this set's location. */
    public BaseLocation resolve(SummaryRuleInfo info) {
        if (location == null) {
            return BaseLocationFactory.getLocation(info.getLocation());
        }
        return BaseLocationFactory.getLocation(location, info.getLocation());
    }

    /** Infos of the entries' rules, read from their files; unreadable ones are left out. */
    public Vector<RuleInfo> readRuleInfos() {
        Vector<RuleInfo> v = new Vector<RuleInfo>();
        for (SummaryRuleInfo s : rules) {
            BaseLocation loc = resolve(s);
            RuleInfo info = loc == null ? null : Rule.readRuleInfo(loc);
            if (info != null) {
                info.setEnabled(s.isEnabled());
                v.add(info);
            }
        }
        return v;
    }

    public BaseLocation getBaseLocation() {
        return location;
    }

    public BaseLocation getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public int getCorrespondence() {
        return correspondence;
    }

    /** The entries, as SummaryRuleInfo. */
    public Iterator<SummaryRuleInfo> getRules() {
        return rules.iterator();
    }

    public int size() {
        return rules.size();
    }

    /** The entry of this set at the same location as info, or null. */
    public SummaryRuleInfo getEquivalent(SummaryRuleInfo info) {
        for (SummaryRuleInfo r : rules) {
            if (r.equals(info)) {
                return r;
            }
        }
        return null;
    }

    public boolean contains(SummaryRuleInfo info) {
        return getEquivalent(info) != null;
    }

    public void addRule(Rule rule) {
        rules.add(SummaryRuleInfo.create(rule, location));
    }

    /** The index of the entry at this location, or -1. */
    public int indexOfRuleAtLocation(BaseLocation loc) {
        for (int i = 0; i < rules.size(); i++) {
            BaseLocation l = resolve(rules.elementAt(i));
            if (l != null && l.equals(loc)) {
                return i;
            }
        }
        return -1;
    }

    /** Replaces the entry at index by the current state of rule. */
    public void setRuleAt(int index, Rule rule) {
        rules.setElementAt(SummaryRuleInfo.create(rule, location), index);
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(location != null, "hasLocation");
        if (location != null) {
            location.writeOn(out);
        }
        out.writeUTF(name == null ? "" : name, "name");
        out.writeInt(correspondence, "correspondence");
        out.writeInt(rules.size(), "rulesSize");
        for (SummaryRuleInfo info : rules) {
            info.writeOn(out);
        }
    }

    public static FileRuleSet readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new IOException("Unsupported version: " + version);
        }
        BaseLocation loc = null;
        if (in.readBoolean("hasLocation")) {
            loc = BaseLocation.readFrom(in);
        }
        String name = in.readUTF("name");
        int correspondence = in.readInt("correspondence");
        FileRuleSet set = new FileRuleSet(null, name, correspondence);
        set.location = loc;
        int size = in.readInt("rulesSize");
        for (int i = 0; i < size; i++) {
            set.rules.add(SummaryRuleInfo.readFrom(in));
        }
        return set;
    }
}
