package webtool.policy.gui;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

/**
 * Maps each import wizard state to its panel: the rule selection state gets the rule selection
 * panel and the artifact state gets the artifact panel.
 */
public class SwingPolicyAssertionWizardContainerFactory implements
		WizardContainerFactory {

	public WizardContainer createContainer(WizardModelState state) {
		if (state instanceof PolicyAssertionImportRuleSelectionWizardState) {
			return new PolicyAssertionImportRuleSelectionPanel((PolicyAssertionImportRuleSelectionWizardState)state);
		} else if (state instanceof PolicyAssertionImportArtifactWizardState) {
			return new PolicyAssertionImportArtifactWizardPanel((PolicyAssertionImportArtifactWizardState)state);
		}
		// Any other state gets no container from this factory.
		return null;
	}

}
