package webtool.wizard;

/**
 * Where an output component of a rule sends its text when the rule fires.
 */
public interface WizardOutput {

    /**
     * Uses the output for a node: line and column give the position, text is the expanded body
     * of the output component.
     */
    void useOutput(Object node, int line, int column, String text) throws InterruptedException;
}
