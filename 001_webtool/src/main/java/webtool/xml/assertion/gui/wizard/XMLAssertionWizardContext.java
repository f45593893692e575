/*
 * Wizard context for XML assertions, seeded with the expected message's content and its estimated
 * flag. It also creates the XML-specific element selection, assertion selection and XPath editing
 * states.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.gui.AssertionConfigurationWizardListener;
import webtool.assertion.gui.wizard.AssertionSelectionState;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.ElementSelectionState;
import webtool.tool.AbstractExpectedMessage;

public class XMLAssertionWizardContext extends AssertionWizardContext
{
  public XMLAssertionWizardContext(AbstractExpectedMessage response)
  {
    super(response.getContent(), response.isEstimated());
  }

  public ElementSelectionState createElementSelectionState(WizardModelState state)
  {
    return new XMLElementSelectionState(state, this);
  }

  /**
   * Copies the listener's XPath and extract flag into this context first, so the editor opens on
   * the current values. The returned state's execute then copies the edited values back to the
   * listener.
   */
  public WizardModelState createAssertionXPathEditState(final AssertionConfigurationWizardListener listener)
  {
    setXPath(listener.getXPath());
    setExtractEntireElement(listener.getExtractEntireElement());
    
    return new XPathEditorState(this) {
      public void execute()
      {
        listener.setXPath(XMLAssertionWizardContext.this.getXPath());
        listener.setExtractEntireElement(XMLAssertionWizardContext.this.getExtractEntireElement());
      }
    };
  }

  public AssertionSelectionState createAssertionSelectionState()
  {
    return new XMLAssertionSelectionState(this);
  }
}
