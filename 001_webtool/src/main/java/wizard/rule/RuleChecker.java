package wizard.rule;

import java.util.Enumeration;

import webtool.app.WebtoolConstants;

/**
 * Checks a rule for problems before it is used: a rule must start from a node, node components
 * need a type, number components a property and an expression that parses, outputs a body. The
 * last problem of each kind is kept.
 */
public class RuleChecker extends RuleTraversal {

    private String lastPropertyError = "";
    private String lastNonPropertyError = "";

    public static RuleChecker invoke(RuleFragment fragment) {
        RuleChecker checker = new RuleChecker();
        if (fragment != null) {
            fragment.accept(checker);
        }
        return checker;
    }

    /** The last problem with a property of a component, or "". */
    public String getLastPropertyErrorMessage() {
        return lastPropertyError;
    }

    /** The last problem with the rule's structure, or "". */
    public String getLastNonPropertyErrorMessage() {
        return lastNonPropertyError;
    }

    public Object visit(RuleFragment c) {
        if (c.getHead() == null) {
            lastNonPropertyError = WebtoolConstants.get("rule.has.no.node");
        }
        return super.visit(c);
    }

    public Object visit(NodeComponent c) {
        if (c.getTypes().isEmpty()) {
            lastNonPropertyError = WebtoolConstants.get("node.has.no.type");
        }
        return super.visit(c);
    }

    public Object visit(NumberComponent c) {
        if (!(c instanceof NumberAssertComponent) && c.getProperty().length() == 0) {
            lastPropertyError = WebtoolConstants.get("number.has.no.property");
        }
        try {
            c.getExpr();
        } catch (IllegalArgumentException e) {
            lastPropertyError = e.getMessage();
        }
        return super.visit(c);
    }

    public Object visit(OutputComponent c) {
        if (c.getBody().trim().length() == 0) {
            lastPropertyError = WebtoolConstants.get("output.has.no.body");
        }
        return super.visit(c);
    }

    /** Number of components checked below c, for callers that report it. */
    static int count(RuleComponent c) {
        int n = 1;
        for (Enumeration<RuleComponent> e = c.getChildren(); e.hasMoreElements(); ) {
            n += count(e.nextElement());
        }
        return n;
    }
}
