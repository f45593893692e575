package wizard.rule;

import java.util.Enumeration;

/**
 * A visitor that walks the whole component tree, depth first. Subclasses override the visits
 * they care about and call super to go on into the children.
 */
public class RuleTraversal implements RuleVisitor {

    protected Object visitChildren(RuleComponent c) {
        for (Enumeration<RuleComponent> e = c.getChildren(); e.hasMoreElements(); ) {
            e.nextElement().accept(this);
        }
        return null;
    }

    public Object visit(RuleFragment c) {
        return visitChildren(c);
    }

    public Object visit(NodeComponent c) {
        return visitChildren(c);
    }

    public Object visit(OutputComponent c) {
        return visitChildren(c);
    }

    public Object visit(CodeComponent c) {
        return visitChildren(c);
    }

    public Object visit(NumberComponent c) {
        return visitChildren(c);
    }
}
