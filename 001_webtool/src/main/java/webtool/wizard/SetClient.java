package webtool.wizard;

import java.util.Collection;
import java.util.Vector;

import wizard.rule.RuleComponent;

/**
 * The set of nodes a labelled component matched during one input. Expressions and outputs refer
 * to it by its label.
 */
public class SetClient extends ParentClient {

    /** The nodes collected so far; RuleContext.getCollection hands this out. */
    protected Collection hits = new Vector();
    private final String label;

    public SetClient(RuleComponent component, RuleCreator creator, String label) {
        super(component, creator);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void add(Object node) {
        if (!hits.contains(node)) {
            hits.add(node);
        }
    }

    public Collection getHits() {
        return hits;
    }

    public boolean acceptIgnoringTriggers(Object node) {
        add(node);
        return true;
    }

    public void reset() {
        hits.clear();
    }
}
