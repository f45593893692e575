/*
 * Base wizard step for choosing an element of the response by XPath. Its page is built lazily: the
 * first createContainer call asks the factory for a container and keeps it only if it implements
 * XPathSelectionProvider, and later calls reuse that provider. The selected XPath is read from the
 * provider. The step can therefore finish only once a container has been accepted and reports a
 * non-null selection.
 */
package webtool.assertion.xml.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.gui.XPathSelectionProvider;

/**
 * Implementation of <code>WizardModelState</code> for selecting an element in response.
 */
public abstract class ElementSelectionState extends WizardModelState {

  ///////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////

  private final static String STR_NAME = AssertionConstants.get("element.selection.state.name");
  private final static String STR_DESCRIPTION = AssertionConstants.get("element.selection.state.description");

  private final static String NL_ICON_NAME = "AssertionSelection";

  ///////////////////////////////////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////////////////////////////////

  protected XPathSelectionProvider provider;
  protected AssertionWizardContext context;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  public ElementSelectionState(WizardModelState previousState, AssertionWizardContext context) {
    super(previousState);
    this.context = context;
    setIconName(NL_ICON_NAME);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the short name of this state.
   */
  @Override
  public String getName() {
    return STR_NAME;
  }

  /**
   * Returns the full description of this state for display by tooltips.
   */
  public String getDescription() {
    return STR_DESCRIPTION;
  }

  @Override
  public boolean canFinish() {
    // The XPath is null both before a provider exists and when the provider has nothing selected,
    // so either case keeps finishing disabled.
    if (getSelectedXPath() != null) {
      return true;
    }
    return false;
  }

  @Override
  public void finish() {
    // Finishing delegates to execute inherited from WizardModelState.
    execute();
  }

  @Override
  public WizardContainer createContainer(WizardContainerFactory factory) {
    if (provider == null) {
      WizardContainer container = factory.createContainer(this);
      if (container instanceof XPathSelectionProvider) {
        provider = (XPathSelectionProvider)container;
      } else {
        // When the factory returns some other type, only a warning is logged, provider stays null
        // and this method returns null; the next call asks the factory again.
        Logger.getLogger().warn(
            new StringBuilder("Expected XPathSelectionProvider but got ").
                      append(container.getClass()).toString());
      }
    }
    return provider;
  }

  /**
   * Returns the selected XPath.
   */
  public String getSelectedXPath() {
    // Null-safe before createContainer has run or after the factory returned an unsuitable
    // container.
    return provider == null ? null : provider.getSelectedXPath();
  }

  /**
   * Returns the associated <code>AssertionWizardContext</code>.
   */
  public AssertionWizardContext getContext() {
    return context;
  }

  public String getHelpContextId() {
    // No help topic is given for this step.
    return null;
  }
}
