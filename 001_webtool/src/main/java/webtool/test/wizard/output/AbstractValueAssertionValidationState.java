/*
 * Wraps an XPath value-assertion page around an expected XML message built from the tool test's
 * traffic. Moving to the next page, checking whether it can finish and building the UI are all
 * handed to the inner assertion state. On execute, it creates the assertion, fills in a
 * ValueAssertion's value from the expected content at its XPath, and passes it to the subclass's
 * doExecute.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.xml.xpath.XPathUtil;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.xml.ValueAssertion;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.XPathAssertionState;
import webtool.traffic.Message;
import webtool.xml.ExpectedXMLMessage;
import webtool.xml.ExpectedXMLUtil;
import webtool.xml.assertion.gui.wizard.XMLAssertionWizardContext;

public abstract class AbstractValueAssertionValidationState extends WizardModelState {

  private static final String STR_NAME = ValidationWizardConstants.get("value.assertion.validation.state.name");

  private static final String STR_DESCRIPTION = ValidationWizardConstants.get("value.assertion.validation.state.description");

  private static final String STR_VALUE_ASSERTION = ValidationWizardConstants.get("value.assertion");

  /** The name of the icon */
  private static final String NL_ICON = "XMLAssertor";

  private AssertionState assertionState;
  private ExpectedXMLMessage expectedXML;

  protected ToolTestValidationWizardContext context;

  protected AbstractValueAssertionValidationState(WizardModelState previousState,
                                                  ToolTestValidationWizardContext context) {
    super(previousState);
    this.context = context;

    Message message = new Message();
    // setContents fills the empty message from the tool and reports whether the contents were
    // estimated. That flag is recorded on the expected message.
    boolean isTrafficEstimated = ExpectedXMLUtil.setContents(message, context.getToolTest().getTool());
    expectedXML = new ExpectedXMLMessage(message);
    expectedXML.setIsEstimated(isTrafficEstimated);

    AssertionDescriptor descriptor = new AssertionDescriptor(STR_VALUE_ASSERTION, "", ValueAssertion.class);
    AssertionWizardContext assertionContext = new XMLAssertionWizardContext(expectedXML);
    // Marks the assertion context as not belonging to an assertor tool.
    assertionContext.setIsAssertorTool(false);
    assertionState = new XPathAssertionState(descriptor,
                                             assertionContext);
    // Registers this page as a listener so that changes in the inner assertion state reach this
    // wrapper.
    assertionState.addChangeListener(this);
    setIconName(NL_ICON);
  }

  public String getName() {
    return STR_NAME;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }

  public boolean hasNext() {
    return assertionState.hasNext();
  }

  public WizardModelState getNext() {
    WizardModelState next = assertionState.getNext();
    if (next != null) {
      // Points the inner state's next page back at this wrapper, so going back from it returns
      // here and not to the hidden inner state.
      next.setPreviousState(this);
    }
    return next;
  }

  public boolean canFinish() {
    return assertionState.canFinish();
  }

  public void finish() {
    execute();
  }

  public void execute() {
    // The value is taken from the expected content when the page finishes, using the XPath the
    // user picked, so it reflects the content as it stands at that moment.
    Assertion assertion = assertionState.createAssertion();

    // Add the XPath value to the ValueAssertion
    if (assertion instanceof ValueAssertion) {
      ((ValueAssertion)assertion).setValue(
                     XPathUtil.getXPathElementValue(
                     expectedXML.getContent(),
                     ((ValueAssertion)assertion).getXPath()));
    }

    this.doExecute(assertion);
  }

  protected abstract void doExecute(Assertion assertion);

  public WizardContainer createContainer(WizardContainerFactory factory) {
    // The wizard shows the inner assertion state's UI in place of one of its own.
    return assertionState.createContainer(factory);
  }

  public String getHelpContextId() {
    return null;
  }
}
