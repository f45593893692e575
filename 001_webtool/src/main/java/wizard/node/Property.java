package wizard.node;

/**
 * A property of a dictionary node, such as an attribute, a count or the body of an element. A
 * rule tests a node through its properties.
 */
public abstract class Property {

    protected String name;
    protected Selection languages;
    protected String description = "";

    protected Property(String name, Selection languages) {
        this.name = name;
        this.languages = languages != null ? languages : new Selection(Selection.ALL);
    }

    public String getName() {
        return name;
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
     * The kind written in the dictionary file: "string", "number", "choice" or "node".
     */
    public abstract String getKind();

    public String toString() {
        return name;
    }
}
