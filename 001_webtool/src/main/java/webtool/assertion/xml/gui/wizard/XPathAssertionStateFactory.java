/*
 * Produces wizard states for XPath-based assertions: each createAssertionState call builds a new
 * XPathAssertionState from the descriptor given at construction and the supplied context.
 */
package webtool.assertion.xml.gui.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.gui.wizard.AssertionStateFactory;

/**
 * Factory for creating <code>AssertionState</code> instances for assertions based on XPath.
 */
public class XPathAssertionStateFactory extends AssertionStateFactory {

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  public XPathAssertionStateFactory(AssertionDescriptor descriptor) {
    super(descriptor);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Creates a <code>AssertionState</code> for the specified configuration.
   */
  @Override
  public AssertionState createAssertionState(AssertionWizardContext context) {
    // Every call yields a fresh state with its own element selection step; the descriptor field
    // used here is the one stored by the superclass constructor.
    return new XPathAssertionState(descriptor, context);
  }
}
