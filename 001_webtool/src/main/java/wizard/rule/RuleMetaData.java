/*
 * Holds the seven descriptive strings of a rule and writes them in a fixed order. Setters turn
 * null into "", except severity, which falls back to MEDIUM. readFrom assigns fields directly, so
 * stored values skip those defaults. Severity may be a localized name or a level digit, which
 * getLocalizedSeverity maps through LEVELS.
 */
package wizard.rule;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import wizard.WizardConstants;

/**
 * What a rule says about itself: id, header (the error heading), author, severity, colon
 * separated categories, description and help file.
 */
public class RuleMetaData implements Cloneable {

    /** Severity names, most severe first; keep distinct. */
    public static final String HIGHEST = WizardConstants.get("severe.violation");
    public static final String HIGH = WizardConstants.get("possible.severe.violation");
    public static final String MEDIUM = WizardConstants.get("violation");
    public static final String LOW = WizardConstants.get("possible.violation");
    public static final String LOWEST = WizardConstants.get("informational");
    public static final String UNCATEGORIZED = WizardConstants.get("uncategorized");

    /** The severities by level: "1" is HIGHEST, "5" LOWEST. */
    private static final String[] LEVELS = {HIGHEST, HIGH, MEDIUM, LOW, LOWEST};

    private String id = "";
    private String header = "";
    private String author = "";
    /**
     * A new rule starts at the middle severity.
     */
    private String severity = MEDIUM;
    private String categories = "";
    private String description = "";
    private String helpFile = "";

    public RuleMetaData() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = nn(id); }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = nn(header); }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = nn(author); }
    public String getSeverity() { return severity; }
    /**
     * Unlike the other setters, both null and "" become MEDIUM; a blank string of spaces is kept
     * as given.
     */
    public void setSeverity(String severity) { this.severity = (severity == null || severity.length() == 0) ? MEDIUM : severity; }
    /**
     * The severity by its localized name: a level "1" to "5" becomes its name, a name is kept,
     * and an empty severity gives "".
     */
    public String getLocalizedSeverity() {
        String s = severity.trim();
        // Only a single digit from 1 to 5 counts as a level: "3" gives LEVELS[2], MEDIUM, and " 2
        // " is trimmed to give HIGH, while "6" or "12" comes back unchanged.
        if (s.length() == 1 && s.charAt(0) >= '1' && s.charAt(0) <= '5') {
            return LEVELS[s.charAt(0) - '1'];
        }
        // An empty severity can only come from readFrom, since setSeverity never stores one; it
        // comes back as "".
        return s;
    }

    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = nn(categories); }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = nn(description); }
    public String getHelpFile() { return helpFile; }
    public void setHelpFile(String helpFile) { this.helpFile = nn(helpFile); }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    /** The categories one by one; "a:b" gives [a, b]. */
    public Vector<String> parseCategories() {
        Vector<String> v = new Vector<String>();
        // StringTokenizer treats runs of colons as one separator and drops leading and trailing
        // ones, so "::a" gives [a], and "" gives an empty vector.
        StringTokenizer st = new StringTokenizer(categories, ":");
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            // A token of only spaces, as in "a: :b", is dropped after trimming.
            if (s.length() > 0) {
                v.add(s);
            }
        }
        return v;
    }

    /**
     * readFrom reads the fields back in this same order; changing one means changing both.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.writeUTF(id, "id");
        out.writeUTF(header, "header");
        out.writeUTF(author, "author");
        out.writeUTF(severity, "severity");
        out.writeUTF(categories, "categories");
        out.writeUTF(description, "description");
        out.writeUTF(helpFile, "helpFile");
    }

    public static RuleMetaData readFrom(SerializationInput in) throws IOException {
        RuleMetaData d = new RuleMetaData();
        d.id = in.readUTF("id");
        d.header = in.readUTF("header");
        d.author = in.readUTF("author");
        // Read without setSeverity, so a stored empty severity stays empty instead of becoming
        // MEDIUM.
        d.severity = in.readUTF("severity");
        d.categories = in.readUTF("categories");
        d.description = in.readUTF("description");
        d.helpFile = in.readUTF("helpFile");
        return d;
    }

    public RuleMetaData copy() {
        try {
            // The clone is shallow, but every field is an immutable String, so changing the copy
            // leaves this object as it was.
            return (RuleMetaData)clone();
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
