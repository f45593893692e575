/*
 * Builds a wizard model whose first state comes from the context's createAssertionSelectionState
 * and whose finish step is handed to whatever state is current. The model reports a fixed
 * preferred size of 590 by 570.
 */
package webtool.assertion.xml.gui.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import java.util.Vector;

public class AssertionWizardModel extends WizardModel {

  ///////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////

  private static final int WIZARD_WIDTH = 590;
  private static final int WIZARD_HEIGHT = 570;

  ///////////////////////////////////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////////////////////////////////

  private AssertionWizardContext _wizardContext;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  public AssertionWizardModel(AssertionWizardContext wizardContext) {
    _wizardContext = wizardContext;
    Vector<WizardModelState> v = new Vector<WizardModelState>();
    // The context must be non-null, because it is dereferenced immediately; the list passed to
    // initialize holds exactly this one state.
    v.add(_wizardContext.createAssertionSelectionState());
    initialize(v);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see com.ellelia.gui.WizardModel#finish()
   */
  @Override
  public void finish() {
    // Only the state that is current when the user finishes is asked to finish; this method calls
    // no earlier state.
    currentState.finish();
  }

  public int getPreferredWidth() {
    return WIZARD_WIDTH;
  }

  public int getPreferredHeight() {
    return WIZARD_HEIGHT;
  }
}
