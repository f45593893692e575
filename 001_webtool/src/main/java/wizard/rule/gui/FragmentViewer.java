package wizard.rule.gui;

import wizard.node.NodeDictionary;
import wizard.rule.RuleFragment;

/**
 * Shows the component tree of a rule fragment.
 */
public interface FragmentViewer {

    RuleFragment getRuleFragment();

    NodeDictionary getDictionary();
}
