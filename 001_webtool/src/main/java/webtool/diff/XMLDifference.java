/*
 * Holds one reported XML difference: the XPath where it occurs, an optional target XPath, the from
 * and to values, the operation name and a changed text. Equality, hashing and ordering all depend
 * on xpath alone, so two differences at the same path are equal even when their operations or
 * values differ.
 */
package webtool.diff;

import com.ellelia.util.StringUtil;

/**
 * XMLDifference
 */
public class XMLDifference implements Comparable<XMLDifference> {

    public static final String NL_ATTRIBUTE = "Attribute";
    public static final String NL_CHANGED = "Changed";
    public static final String NL_CHILD = "Child";
    public static final String NL_CONTENT = "Content";
    public static final String NL_DELETE = "delete";
    public static final String NL_ELEMENT_NAME = "ElementName";
    public static final String NL_FROM = "From";
    public static final String NL_INSERT = "insert";
    public static final String NL_NAME = "Name";
    public static final String NL_OPERATION = "Operation";
    public static final String NL_POSITION = "Position";
    public static final String NL_SUBTREE = "Subtree";
    public static final String NL_TO = "To";
    public static final String NL_XPATH = "XPath";
    public static final String NL_MODIFY = "modify";
    
    private String xpath;
    private String toXpath;
    private String from;
    private String to;
    private String operation;
    private String changed;

    
    XMLDifference() {
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
    
    /**
     * True only for the modify operation, not for insert or delete.
     */
    public boolean isSimilar(){
        return NL_MODIFY.equals(operation);
    }
    
    public String getXpath() {
        return xpath;
    }
    
    public void setXpath(String xpath) {
        this.xpath = xpath;
    }
    
    public String getToXpath(){
        // Falls back to xpath when no target path was set, so a difference that did not move
        // reports the same path for both.
        return toXpath == null ? xpath : toXpath;
    }
    
    public void setToXpath(String toXpath){
        this.toXpath = toXpath;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    void setTo(String to) {
        this.to = to;
    }

    public String getChanged() {
        return changed;
    }
    
    public void setChanged(String changed) {
        this.changed = changed;
    }
    
    /**
     * @inheritDoc
     */
    public String toString() {
        // Omits toXpath and changed; only xpath, from, to and operation appear.
        StringBuffer sb = new StringBuffer();

        sb.append("XPath = ");
        sb.append(xpath);
        sb.append(", ");
        sb.append("From = ");
        sb.append(from);
        sb.append(", ");
        sb.append("To = ");
        sb.append(to);
        sb.append(", ");
        sb.append("Operation = ");
        sb.append(operation);

        return sb.toString();
    }

    /**
     * @inheritDoc
     */
    public boolean equals(Object obj) {
        // Compares xpath only, through StringUtil.equals, which keeps it consistent with hashCode.
        if (obj instanceof XMLDifference) {
            XMLDifference other = (XMLDifference)obj;
            return StringUtil.equals(other.xpath, xpath);
        }

        return false;
    }

    /**
     * @inheritDoc
     */
    public int hashCode() {
        // A null xpath hashes to 0.
        return xpath == null ? 0 : xpath.hashCode();
    }

    /**
     * @inheritDoc
     */
    public int compareTo(XMLDifference other) {

        // A null argument sorts before this one. Otherwise String.compareTo is used directly, so
        // both xpath values must be non-null here.
        if (other == null) {
            return 1;
        }

        return xpath.compareTo(other.xpath);
    }

}
