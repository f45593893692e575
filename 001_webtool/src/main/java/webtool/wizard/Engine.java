package webtool.wizard;

import wizard.node.NodeDictionary;

/**
 * A rule engine: one node dictionary and the enforcer class that checks sources against the rules
 * written with it. Engines are named after their dictionary.
 */
public interface Engine {

    String getName();

    NodeDictionary getDictionary();

    /**
     * Loads the dictionary and the enforcer class, once. failed() tells whether that worked.
     */
    void init();

    boolean failed();

    /**
     * A new enforcer of this engine for the rule enforcer tool, or null when it cannot be made.
     */
    GenericEnforcer createEnforcer(RuleEnforcer enforcer);

    /**
     * The output factory the enforcer class offers, or null.
     */
    WizardOutputFactory getWizardOutputFactory();
}
