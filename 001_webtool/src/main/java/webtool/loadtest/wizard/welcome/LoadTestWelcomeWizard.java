/*
 * Decides whether the load-test welcome wizard should appear and, when asked, builds and shows its
 * dialog. showDialog pairs a one-state welcome model with a composite container factory that holds
 * a branching Swing factory and a load-test Swing factory. It hands both to WelcomeWizardDialog
 * together with a load-test layout.
 */
package webtool.loadtest.wizard.welcome;

import com.ellelia.app.App;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.simulator.SimulatorConfiguration;

import javax.swing.JFrame;

import webtool.app.WebtoolConstants;
import webtool.gui.welcome.WelcomeWizard;
import webtool.gui.welcome.WelcomeWizardControlPanel;
import webtool.gui.welcome.WelcomeWizardDialog;
import webtool.loadtest.wizard.LoadTestWizardLayout;
import webtool.loadtest.wizard.SwingLoadTestWizardContainerFactory;

public class LoadTestWelcomeWizard implements WelcomeWizard {

  public void showDialog(JFrame parent) {
    // The branch argument is null, and the model's constructor never reads it.
    WizardModel model = new LoadTestWelcomeWizardModel(null);

    CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory();
    factory.addFactory(new SwingBranchingWizardContainerFactory());
    factory.addFactory(new SwingLoadTestWizardContainerFactory());

    // The title fills the localized compound key with the application name. No reference to the
    // dialog is kept once it is built.
    new WelcomeWizardDialog(parent, WebtoolConstants.get("welcome.wizard.state.name.compound", App.getAppName()),
                            model, factory, new LoadTestWizardLayout());
  }

  public boolean shouldShowWizard() {
    // shown only without a current simulator configuration and while the welcome dialog is enabled in preferences
    if (SimulatorConfiguration.getCurrentConfiguration() == null &&
        AppPreferenceProvider.getShowDialogPreferenceProvider().isShown(WelcomeWizardControlPanel.class.getName())) {
      // Both conditions must hold: a configuration already exists, or the welcome dialog was
      // turned off in preferences, and either alone suppresses the wizard.
      return true;
    } else {
      return false;
    }
  }
}
