/*
 * Wizard step for picking an assertion type; it differs from its base only by offering the JSON
 * list of assertions.
 */
package webtool.ecmascript.json.assertion.wizard;

import webtool.assertion.gui.wizard.AssertionSelectionState;
import webtool.assertion.xml.gui.wizard.AssertionStateProvider;

/**
 * Selection state for selecting an assertion to add.
 */
public class JSONAssertionSelectionState extends AssertionSelectionState
  {
    public JSONAssertionSelectionState(JSONAssertionWizardContext context)
    {
      super(context);
    }

    @Override
    protected AssertionStateProvider getAssertionStateProvider()
    {
      // A new provider is built on each call.
      return new JSONAssertionStateProvider();
    }
  }
