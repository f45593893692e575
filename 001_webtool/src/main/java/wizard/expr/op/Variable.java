package wizard.expr.op;

/**
 * A named variable of an expression. "$$" stands for the value being tested; other names refer
 * to sets of the rule and are filled in before evaluation.
 */
public class Variable {

    private final String name;
    private Double value;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The current value, or null when none was set. */
    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String toString() {
        return name;
    }
}
