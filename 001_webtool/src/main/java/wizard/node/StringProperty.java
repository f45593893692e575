package wizard.node;

/**
 * A property whose value is text, tested with a string pattern.
 */
public class StringProperty extends Property {

    public StringProperty(String name, Selection languages) {
        super(name, languages);
    }

    public String getKind() {
        return "string";
    }
}
