package webtool.wizard.html;

import java.util.Vector;

import webtool.wizard.Enforcer;
import webtool.wizard.EnforcerClient;
import wizard.rule.Rule;

/**
 * Runs the compiled clients of several rules over one page, each with its rule set as the
 * enforcer's current rule. Once frozen, no more rules can be combined until reset.
 */
public class ComboEnforcer implements Enforcer {

    private final HTMLEnforcer enforcer;
    private final Vector<Rule> rules = new Vector<Rule>();
    private final Vector<EnforcerClient> targets = new Vector<EnforcerClient>();
    private boolean frozen;
    /** Set by a reset after freezing: the next combine starts a new combination. */
    private boolean restart;

    public ComboEnforcer(HTMLEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    public synchronized void combine(Rule rule, EnforcerClient target) {
        if (frozen) {
            throw new IllegalStateException("ComboEnforcer is frozen");
        }
        if (restart) {
            rules.clear();
            targets.clear();
            restart = false;
        }
        rules.add(rule);
        targets.add(target);
    }

    public synchronized void freeze() {
        frozen = true;
    }

    /**
     * Forgets what the clients collected and unfreezes. The rules stay for the next search; a
     * combine after this starts a new combination.
     */
    public synchronized void reset() {
        for (EnforcerClient target : targets) {
            target.reset();
        }
        restart = frozen || restart;
        frozen = false;
    }

    public void search(Object data) throws InterruptedException {
        for (int i = 0; i < targets.size(); i++) {
            enforcer.setCurrRule(rules.elementAt(i));
            targets.elementAt(i).visit(data);
        }
    }

    public void doCollectors() throws InterruptedException {
        for (int i = 0; i < targets.size(); i++) {
            enforcer.setCurrRule(rules.elementAt(i));
            targets.elementAt(i).doCollectors();
        }
    }
}
