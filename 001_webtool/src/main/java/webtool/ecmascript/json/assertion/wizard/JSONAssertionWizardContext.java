/*
 * Wizard context for JSON assertions that creates JSON-specific states for element selection, path
 * editing and assertion selection. It is built from an expected message's content and its
 * estimated flag.
 */
package webtool.ecmascript.json.assertion.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.gui.AssertionConfigurationWizardListener;
import webtool.assertion.gui.wizard.AssertionSelectionState;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.ElementSelectionState;
import webtool.tool.AbstractExpectedMessage;

/**
 * JSONAssertionWizardContext provides contextual data for assertions.
 */
public class JSONAssertionWizardContext extends AssertionWizardContext
  {
    public JSONAssertionWizardContext(AbstractExpectedMessage response)
    {
      super(response.getContent(), response.isEstimated());
    }

    @Override
    public ElementSelectionState createElementSelectionState(WizardModelState state)
    {
      return new JSONElementSelectionState(state, this);
    }

    @Override
    public WizardModelState createAssertionXPathEditState(final AssertionConfigurationWizardListener listener)
    {
      // The listener's current path and extract flag are copied in first, so the edit state opens
      // on the existing values.
      setXPath(listener.getXPath());
      setExtractEntireElement(listener.getExtractEntireElement());
      // This state has no previous step, and it writes the edited values back to the listener on
      // execute.
      return new JSONElementSelectionState(null, this)
      {
        @Override
        public void execute()
        {
          listener.setXPath(getXPath());
          listener.setExtractEntireElement(getExtractEntireElement());
        }
      };
    }

    @Override
    public AssertionSelectionState createAssertionSelectionState()
    {
      return new JSONAssertionSelectionState(this);
    }
  }
