package wizard.rule;

import java.util.Vector;

import wizard.expr.Expr;
import wizard.expr.op.Variable;

/**
 * Finds references to the rule's sets: in expressions, any variable not starting with '$'; in
 * output text, "${name}".
 */
public final class SetReferenceReader {

    private SetReferenceReader() {
    }

    /** Whether the expression names a set. A text that does not parse names none. */
    public static boolean hasSetReferences(String expression) {
        if (expression == null || expression.trim().length() == 0) {
            return false;
        }
        try {
            java.util.Enumeration<Variable> e = new Expr(expression).getVariables();
            while (e.hasMoreElements()) {
                if (!e.nextElement().getName().startsWith("$")) {
                    return true;
                }
            }
        } catch (IllegalArgumentException ex) {
            return false;
        }
        return false;
    }

    /** The set names referenced as ${name} in text, in order. */
    public static Vector<String> getTextReferences(String text) throws SetReferenceException {
        Vector<String> names = new Vector<String>();
        int i = text.indexOf("${");
        while (i >= 0) {
            int end = text.indexOf('}', i);
            if (end < 0) {
                throw new SetReferenceException("Unclosed set reference: " + text.substring(i));
            }
            names.add(text.substring(i + 2, end));
            i = text.indexOf("${", end);
        }
        return names;
    }

    /** Throws when the text holds an unclosed reference. */
    public static void check(String text) throws SetReferenceException {
        getTextReferences(text);
    }
}
