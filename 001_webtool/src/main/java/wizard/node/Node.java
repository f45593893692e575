package wizard.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A node type of a dictionary, such as an HTML element or a script statement, with the
 * properties that rules can test.
 */
public class Node extends AnyNode {

    private final List<Property> properties = new ArrayList<Property>();

    public Node(GroupNode group, String name, Selection languages) {
        super(group, name, languages);
    }

    /**
     * A copy of the property list, so callers may add or remove properties while iterating it.
     */
    public List<Property> getProperties() {
        return new ArrayList<Property>(properties);
    }

    public void addProperty(Property property) {
        if (property != null) {
            properties.add(property);
        }
    }

    public void removeProperty(Property property) {
        properties.remove(property);
    }

    /**
     * The property with exactly this name, or null.
     */
    public Property find(String propertyName) {
        for (Property p : properties) {
            if (p.getName().equals(propertyName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The first property whose name equals propertyName ignoring case, or null.
     */
    public Property findIgnoreCase(String propertyName) {
        for (Property p : properties) {
            if (p.getName().equalsIgnoreCase(propertyName)) {
                return p;
            }
        }
        return null;
    }
}
