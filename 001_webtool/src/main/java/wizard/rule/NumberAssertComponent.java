package wizard.rule;

/**
 * An expression that must hold for the parent to fire, without reading a property.
 */
public class NumberAssertComponent extends NumberComponent {

    static final String KIND = "Assert";

    public NumberAssertComponent(RuleComponent parent) {
        super(parent);
    }

    protected String getKind() {
        return KIND;
    }
}
