/*
 * Builds the Swing panel for each test suite creation wizard state. It checks the state's runtime
 * type against a chain of source and option states and wraps the state in its matching panel.
 * Because the chain is if/else, the first matching branch wins, so a state that is an instance of
 * two checked classes gets the panel of the earlier check.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.test.wizard.amberpoint.AmberpointBaselinePanel;
import webtool.test.wizard.amberpoint.AmberpointSourceState;

public class SwingTestSuiteWizardContainerFactory implements WizardContainerFactory {

	/* (non-Javadoc)
	 * @see com.ellelia.gui.wizard.WizardContainerFactory#createContainer(com.ellelia.gui.WizardModelState)
	 */
	public WizardContainer createContainer(WizardModelState state) {
		// Stays null when no branch matches, so a state outside this chain gets no container from
		// this factory. A new wizard state needs its own branch here to be shown.
		WizardContainer curPane = null;
		if (state instanceof WSDLSourceState) {
			curPane = new CreateFromWsdlPanel((WSDLSourceState)state);
		}
		else if (state instanceof InteroperabilityOptionsState) {
			curPane = new InteroperabilityOptionsPanel((InteroperabilityOptionsState)state);
		}
		else if (state instanceof EnvironmentOptionsState) {
			curPane = new EnvironmentOptionsPanel((EnvironmentOptionsState)state);
		}
		else if (state instanceof GovernanceOptionsState) {
			curPane = new GovernanceOptionsPanel((GovernanceOptionsState)state);
		}
		else if (state instanceof LayoutOptionsState) {
			curPane = new LayoutOptionsPanel((LayoutOptionsState)state);
		}
		else if (state instanceof SchemaSourceState) {
			curPane = new SchemaEntryPanel((SchemaSourceState)state);
		}
		else if (state instanceof SchemaElementChoiceState) {
			curPane = new SchemaElementChoicePanel((SchemaElementChoiceState)state);
		}
		else if (state instanceof UDDISourceState) {
			curPane = new CreateFromUDDIPanel((UDDISourceState)state);
		}
		else if (state instanceof BPELSourceState) {
			curPane = new CreateFromBpelPanel((BPELSourceState)state);
		}
		else if (state instanceof TrafficSourceState) {
			curPane = new ImportTrafficPanel((TrafficSourceState)state);
		}
		else if (state instanceof WSILSourceState) {
			curPane = new CreateFromWsilPanel((WSILSourceState)state);
		}
		else if (state instanceof AmberpointSourceState) {
			curPane = new AmberpointBaselinePanel((AmberpointSourceState)state);
		}
		return curPane;
	}

}
