package wizard.node;

/**
 * A property whose value is a number, tested with an expression.
 */
public class NumberProperty extends Property {

    public NumberProperty(String name, Selection languages) {
        super(name, languages);
    }

    public String getKind() {
        return "number";
    }
}
