package webtool.wizard;

import wizard.node.NodeDictionary;
import wizard.rule.OutputComponent;

/**
 * What an enforcer offers the rules it runs.
 */
public interface WizardEnforcer {

    NodeDictionary getDictionary();

    /** The node rules see for a node of the parsed source. */
    Object getExposedNode(Object source);

    /** The output an output component writes through, or null for the error list. */
    WizardOutput getWizardOutput(OutputComponent oc);

    /** Another enforcer of the same tool, by class, or null. */
    WizardEnforcer getEnforcer(Class<?> type);
}
