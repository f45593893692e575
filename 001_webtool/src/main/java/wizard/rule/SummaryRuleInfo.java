package wizard.rule;

import java.io.IOException;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

/**
 * One entry of a rule set file: the rule's path relative to the set, whether the set enables
 * it, and the rule's name and header as last seen.
 */
public class SummaryRuleInfo {

    private final String location;
    private boolean enabled;
    private String name;
    private String header;

    public SummaryRuleInfo(String location, boolean enabled, String name, String header) {
        this.location = location;
        this.enabled = enabled;
        this.name = name == null ? "" : name;
        this.header = header == null ? "" : header;
    }

    /** An entry for rule, with its path relative to the set's location. */
    public static SummaryRuleInfo create(RuleInfo rule, BaseLocation setLocation) {
        BaseLocation loc = rule.getLocation();
        String path;
        if (loc == null) {
            path = rule.getName();
        } else if (setLocation != null && loc.getRelativePath(setLocation) != null) {
            path = loc.getRelativePath(setLocation);
        } else {
            path = loc.getIdentifier();
        }
        return new SummaryRuleInfo(path, rule.isEnabled(), rule.getName(), rule.getHeader());
    }

    /** The rule's path, relative to the set's location. */
    public String getLocation() {
        return location;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.writeUTF(location == null ? "" : location, "location");
        out.writeBoolean(enabled, "enabled");
        out.writeUTF(name, "name");
        out.writeUTF(header, "header");
    }

    public static SummaryRuleInfo readFrom(SerializationInput in) throws IOException {
        String location = in.readUTF("location");
        boolean enabled = in.readBoolean("enabled");
        String name = in.readUTF("name");
        String header = in.readUTF("header");
        return new SummaryRuleInfo(location, enabled, name, header);
    }

    /** Entries are equal when they name the same path. */
    public boolean equals(Object obj) {
        return obj instanceof SummaryRuleInfo
            && location != null && location.equals(((SummaryRuleInfo)obj).location);
    }

    public int hashCode() {
        return location == null ? 0 : location.hashCode();
    }

    public String toString() {
        return location;
    }
}
