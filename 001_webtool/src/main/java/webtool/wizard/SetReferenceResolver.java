package webtool.wizard;

import java.util.Collection;

import wizard.rule.SetReferenceException;

/**
 * Gives the value of a set reference in an expression: the number of nodes in the set with that
 * label, in the client's rule context.
 */
public class SetReferenceResolver {

    private String label;
    private final EnforcerClient client;

    public SetReferenceResolver(String label, EnforcerClient client) {
        this.label = label;
        this.client = client;
    }

    /** Points the resolver at another label. */
    public void reInit(String newLabel) {
        this.label = newLabel;
    }

    public String resolve() throws SetReferenceException {
        RuleContext context = client.getRuleContext();
        if (context == null || context.getSetClients() == null) {
            throw new SetReferenceException(label);
        }
        Collection c = context.getCollection(label);
        if (c == null) {
            throw new SetReferenceException(label);
        }
        return Integer.toString(c.size());
    }
}
