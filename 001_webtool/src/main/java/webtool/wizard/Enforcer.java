package webtool.wizard;

/**
 * Checks parsed data against one rule, or a combination of rules.
 */
public interface Enforcer {

    /** Forgets what an earlier search collected. */
    void reset();

    /** Runs the rule over the data. */
    void search(Object data) throws InterruptedException;

    /** Reports what the rule's collectors gathered during the search. */
    void doCollectors() throws InterruptedException;
}
