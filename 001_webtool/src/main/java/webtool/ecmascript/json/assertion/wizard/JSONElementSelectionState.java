/*
 * Element selection step for the JSON wizard. Because hasNext is false and getNext returns null,
 * this is always the last step of the wizard.
 */
package webtool.ecmascript.json.assertion.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.ElementSelectionState;

/**
 * Provides the JSON element selection step of the assertion creation wizard.
 */
public class JSONElementSelectionState extends ElementSelectionState
  {
    public JSONElementSelectionState(WizardModelState prev, AssertionWizardContext context)
    {
      super(prev, context);
    }

    @Override
    public boolean hasNext()
    {
      return false;
    }

    @Override
    public WizardModelState getNext()
    {
      return null;
    }
  }
