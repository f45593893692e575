package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.loadtest.wizard.view.SoatestRunnableStateView;

/**
 * ContainerFactory for creating Swing based Wizard State views
 *
 */
public class SwingLoadTestWizardContainerFactory implements WizardContainerFactory {
	/**
	 * creates a WizardContainer(swing implementation) for viewing/controlling the WizardState
	 * <br><strong>Current implementation returns a SoatestRunnableStateView for a SoatestRunnableState, null otherwise</strong>
	 * @param state the state to create the view for
	 * @return WizardContainer for the state
	 */
	public WizardContainer createContainer(WizardModelState state) {
		// Any other state gets null here, so it must supply its own container, as
		// TestSuiteProfileState does.
		WizardContainer container = null;
		if(state instanceof SoatestRunnableState)
			container = new SoatestRunnableStateView((SoatestRunnableState)state);
		return container;
	}

}
