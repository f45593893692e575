package webtool.assertion.xml.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.xml.XPathAssertion;

/**
 * This class represents the state of the wizard for creating an XPathAssertion.
 */
public class XPathAssertionState extends AssertionState {

  ///////////////////////////////////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////////////////////////////////

  private ElementSelectionState selectionState;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  public XPathAssertionState(AssertionDescriptor assertion, AssertionWizardContext context) {
    super(assertion, context);
    // An inner selection state is created with no previous state. Navigation, finishing and the
    // container are all forwarded to it.
    selectionState = context.createElementSelectionState(null);
    // Registers this state so changes in the element selection reach it.
    selectionState.addChangeListener(this);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns <code>true</code> if this state has a next state, <code>false</code> otherwise.
   */
  @Override
  public boolean hasNext() {
    return selectionState.hasNext();
  }

  /**
   * Returns the next <code>WizardModelState</code> for this state.
   */
  @Override
  public WizardModelState getNext() {
    WizardModelState state = selectionState.getNext();
    // Re-parents the next state so that going back returns here and not to the inner selection
    // state, which has no previous state.
    state.setPreviousState(this);
    return state;
  }

  /**
   * Returns <code>true</code> if this state can finish, <code>false</code> otherwise.
   */
  @Override
  public boolean canFinish() {
    return selectionState.canFinish();
  }

  /**
   * Finishes this state.
   */
  @Override
  public void finish() {
    execute();
  }

  /**
   * Creates the container for this state.
   */
  @Override
  public WizardContainer createContainer(WizardContainerFactory factory) {
    return selectionState.createContainer(factory);
  }

  @Override
  public Assertion createAssertion() {
    // The descriptor must produce an XPathAssertion; any other type fails this cast with
    // ClassCastException.
    XPathAssertion assertion = (XPathAssertion)_descriptor.createAssertion();
    // A preset XPath from the context wins. The user's selection is used only when the context
    // XPath is null.
    assertion.setXPath(_context.getXPath() == null ? selectionState.getSelectedXPath() : _context.getXPath());
    return assertion;
  }
}
