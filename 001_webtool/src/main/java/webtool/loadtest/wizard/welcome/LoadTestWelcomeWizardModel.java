/*
 * Puts one welcome step in front of the load-test project wizard. The constructor takes the
 * creator's wizard model and builds a WelcomeWizardState from that model's current state and the
 * .lt extension. That single state initializes this model.
 */
package webtool.loadtest.wizard.welcome;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.Branch;

import java.util.Vector;

import webtool.gui.welcome.WelcomeWizardState;
import webtool.loadtest.LoadTestProjectCreator;
import webtool.loadtest.wizard.LTWizardModel;

public class LoadTestWelcomeWizardModel extends WizardModel {

  private static final String NL_EXT = ".lt";

  /**
   * Preferred dialog size in pixels, 480 wide by 660 high.
   */
  private static final int WIZARD_WIDTH = 480;
  private static final int WIZARD_HEIGHT = 660;

  private LTWizardModel nextModel;

  public LoadTestWelcomeWizardModel(Branch branch) {
    Vector states = new Vector();
    nextModel = LoadTestProjectCreator.getWizardModel();

    WizardModelState nextState = nextModel.getCurrentState();
    WelcomeWizardState welcomeWizardState = new WelcomeWizardState(this, nextState, NL_EXT);
    states.add(welcomeWizardState);

    initialize(states);
  }

  public int getPreferredWidth() {
    return WIZARD_WIDTH;
  }

  public int getPreferredHeight() {
    return WIZARD_HEIGHT;
  }

  public void finish() {
    // The load-test model is given the current state before that state finishes.
    nextModel.setCurrentState(currentState);
    currentState.finish();
  }
}
