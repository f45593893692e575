/*
 * Maps each wizard step state to the Swing panel shown for it and wires that panel so that edits
 * notify the state. createContainer dispatches on the state's runtime type and returns null for
 * any state it does not know. Most panels report changes through a DocumentChangeListener wrapping
 * the state; the JUnit panel instead calls alertListeners on both actions and text edits. The scan
 * step needs an open ReadyIndicatingWizard window owned by the console, and yields a panel only
 * while one is shown.
 */
package webtool.project.gui;

import com.ellelia.gui.ReadyIndicatingWizard;
import com.ellelia.gui.TextFieldListener;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppLogger;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.gui.WebtoolConsole;
import webtool.gui.welcome.AjaxTestCreationOptionsPanel;
import webtool.gui.welcome.DocumentChangeListener;
import webtool.gui.welcome.GenerateFunctionalTestState;
import webtool.gui.welcome.JunitConfigurationsPanel;
import webtool.gui.welcome.JunitGenerationWizardState;
import webtool.gui.welcome.RecordLoadTestScenariosState;
import webtool.gui.welcome.ScanActionState;
import webtool.gui.welcome.StaticAnalysisConfigState;
import webtool.gui.welcome.StaticAnalysisConfigStateControl;
import webtool.path.PathCreationPanel;
import webtool.project.WebProject;
import webtool.site.WebSite;

/**
 * Creates a {@link WizardContainer} object for a {@link WizardModelState} in a
 * wizard.
 * 
 */
public class SwingMelriRixNewProjectWizardContainerFactory implements WizardContainerFactory {

	/**
	 * Creates a {@link WizardContainer} for the given state.
	 * 
	 * @param state
	 *            the state whose panel is needed
	 * @return a panel to be put in the wizard for the given wizard state,
	 *         or null if the state is not handled here
	 */
	public WizardContainer createContainer(WizardModelState state) {
		if (state instanceof GenerateFunctionalTestState) {
			return createAjaxTestCreationOptionsPanel((GenerateFunctionalTestState) state);
		} else if (state instanceof ScanActionState) {
			return createProjectCreationFromScanningOptionsPanel((ScanActionState) state);
		} else if (state instanceof RecordLoadTestScenariosState) {
			return createPathCreationPanel((RecordLoadTestScenariosState) state);
		} else if (state instanceof JunitGenerationWizardState) {
			return createJUnitWizardPanel((JunitGenerationWizardState) state);
		} else if (state instanceof StaticAnalysisConfigState) {
			return new StaticAnalysisConfigStateControl((StaticAnalysisConfigState) state);
		}

		// Callers get null for unhandled states, just as for a scan state when no wizard is open.
		return null;
	}

	private WizardContainer createAjaxTestCreationOptionsPanel(GenerateFunctionalTestState state) {
		AjaxTestCreationOptionsPanel panel = new AjaxTestCreationOptionsPanel(null, state.getConfig());
		panel.addDocumentChangeListener(new DocumentChangeListener(state));
		return panel;
	}

	private WizardContainer createPathCreationPanel(RecordLoadTestScenariosState state) {
		PathCreationPanel panel = new PathCreationPanel(new Vector<>(0), state.getConfigs());
		panel.addDocumentChangeListener(new DocumentChangeListener(state));
		return panel;

	}

	private WizardContainer createJUnitWizardPanel(final JunitGenerationWizardState state) {
		JunitConfigurationsPanel panel = new JunitConfigurationsPanel(null, state.getConfig());
		// Any action or text change in the panel calls state.alertListeners, so the state's
		// listeners hear about every edit.
		panel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				state.alertListeners();
			}
		});

		panel.addTextFieldListener(new TextFieldListener() {
			public void textChanged() {
				state.alertListeners();
			}
		});

		return panel;
	}

	private WizardContainer createProjectCreationFromScanningOptionsPanel(ScanActionState state) {
		ProjectCreationPanel ret = null;
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			WebtoolConsole console = app.getWebtoolConsole();
			Window[] windows = console.getOwnedWindows();
			Window welcomeDialog = null;
			// Takes the first owned ReadyIndicatingWizard; setting i past the end stops the loop
			// once it is found.
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof ReadyIndicatingWizard) {
					welcomeDialog = windows[i];
					i = windows.length + 1;
				}
			}
			if (welcomeDialog != null) {
				// A fresh site and project are built on every call. add is false, so
				// ProjectCreationPanel also inserts its project tab at index 0 and selects the tab
				// after it.
				WebSite site = new WebSite(new WebProject());
				ret = new ProjectCreationPanel((ReadyIndicatingWizard) welcomeDialog, site, null, false);
				ret.addDocumentChangeListener(new DocumentChangeListener(state));
				return ret;
			}
			// With no wizard open the failure is logged and null is returned; a null app also
			// returns null, but without logging.
			AppLogger.firewall("Expecting non-null ReadyIndicatingWizard!");
			return ret;
		}

		return ret;
	}
}
