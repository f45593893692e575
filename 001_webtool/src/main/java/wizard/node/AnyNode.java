package wizard.node;

/**
 * An entry of a node dictionary: either a node type that rules can match (Node) or a group of
 * entries (GroupNode). Each entry knows its group and the languages it applies to.
 */
public abstract class AnyNode {

    protected String name;
    protected GroupNode group;
    protected Selection languages;
    protected String description = "";

    protected AnyNode(GroupNode group, String name, Selection languages) {
        this.group = group;
        this.name = name;
        this.languages = languages != null ? languages : new Selection(Selection.ALL);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The group holding this entry, or null for the dictionary's root.
     */
    public GroupNode getGroup() {
        return group;
    }

    void setGroup(GroupNode group) {
        this.group = group;
    }

    public Selection getLanguages() {
        return languages;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /**
     * The names of the groups above this entry and its own name, joined by '.'.
     */
    public String getPath() {
        if (group == null || group.getGroup() == null) {
            return name;
        }
        return group.getPath() + "." + name;
    }

    /**
     * Whether this entry is named nodeName.
     */
    public boolean covers(String nodeName) {
        return name != null && name.equals(nodeName);
    }

    public String toString() {
        return name;
    }
}
