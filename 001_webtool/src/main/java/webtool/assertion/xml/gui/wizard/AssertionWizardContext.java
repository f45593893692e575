package webtool.assertion.xml.gui.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.gui.AssertionConfigurationWizardListener;
import webtool.assertion.gui.wizard.AssertionSelectionState;

/**
 * This is class hosting and maintaining information used in Assertion wizard.
 */
public abstract class AssertionWizardContext {

  ///////////////////////////////////////////////////////////////////////////
  // Members
  ///////////////////////////////////////////////////////////////////////////

  private String response;
  /**
   * Set only by the constructor; it has no setter.
   */
  private boolean isEstimated;
  private String xpath;
  // initiate extract entire element as false by default.
  private boolean _extractEntireElement = false;
  /**
   * Defaults to true until setIsAssertorTool changes it.
   */
  private boolean isAssertorTool = true;

  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new <code>AssertionWizardContext</code> for the specified configuration.
   */
  public AssertionWizardContext(String response, boolean isEstimated) {
    // Both values are kept as given; a null response is not rejected here.
    this.response = response;
    this.isEstimated = isEstimated;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the response that was recorded for the current request.
   */
  public String getExpectedResponse() {
    return response;
  }

  /**
   * Returns <code>true</code> if the response for the current request was estimated, i.e. not
   * recorded from traffic.
   */
  public boolean isTrafficEstimated() {
    return isEstimated;
  }

  /**
   * Returns whether the wizard is used for the Assertor tool.
   */
  public boolean isAssertorTool() {
    return isAssertorTool;
  }

  public void setIsAssertorTool(boolean isAssertorTool) {
    this.isAssertorTool = isAssertorTool;
  }

  /**
   * Returns the XPath set for the current response so that the user doesn't need to specify it.
   */
  public String getXPath() {
    // A null value means no XPath is preset. XPathAssertionState then uses the element the user
    // selected; otherwise this value takes precedence over the selection.
    return xpath;
  }

  public void setXPath(String xpath) {
    this.xpath = xpath;
  }

  /**
   * Method to set boolean to lock path to node that is extract entire element assertion.
   * 
   * @param value
   */
  public void setExtractEntireElement(boolean value) {
    _extractEntireElement = value;
  }

  /**
   * Method to get boolean to lock path to node that is extract entire element assertion.
   */
  public boolean getExtractEntireElement() {
    return _extractEntireElement;
  }


  ///////////////////////////////////////////////////////////////////////////
  // Methods
  ///////////////////////////////////////////////////////////////////////////

  public abstract AssertionSelectionState createAssertionSelectionState();
  /**
   * previousState may be null. XPathAssertionState passes null because it handles backward
   * navigation itself.
   */
  public abstract ElementSelectionState createElementSelectionState(WizardModelState previousState);
  public abstract WizardModelState createAssertionXPathEditState(AssertionConfigurationWizardListener listener);
}
