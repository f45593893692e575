package webtool.ecmascript.node;

/**
 * A label of a statement: a name ("loop:"), or a case or default label of a switch. Labels are
 * visited through LabelVisitor.
 */
public abstract class Label {
    protected String name;

    public String getName() {
        return name;
    }

    public abstract void accept(LabelVisitor v);

    public String toString() {
        return name;
    }
}
