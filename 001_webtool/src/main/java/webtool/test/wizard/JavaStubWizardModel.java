package webtool.test.wizard;

import com.ellelia.gui.WizardModel;

import java.util.Vector;

import webtool.test.TestSuite;

/**
 * Wizard with a single terminal state that generates a Java client stub for one test suite.
 */
public class JavaStubWizardModel extends WizardModel
{
  //
  // Private consts.
  //

  private static final int HEIGHT = 325;
  private static final int WIDTH  = 550;

  //
  // Creating a Java Client Stub wizard only has one state.
  //
  public JavaStubWizardModel(TestSuite test)
  {
    Vector states = new Vector();
    states.add(new JavaStubWizardState(test));

    this.initialize(states);
  }

  /**
   * This is the logic for this wizard.
   */
  public void finish()
  {
    // With only one state, the current state is always the stub state, which performs the
    // generation.
    this.currentState.finish();
  }

  public int getPreferredHeight()
  {
    return HEIGHT;
  }

  public int getPreferredWidth()
  {
    return WIDTH;
  }
}
