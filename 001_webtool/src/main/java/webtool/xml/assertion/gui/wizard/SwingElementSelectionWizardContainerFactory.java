/*
 * Maps wizard states to their Swing pages. An element selection state gets an
 * ElementSelectionPanel that registers the state as its listener. An XPath options state gets an
 * options panel built from its context, and any other state gets null.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.xml.gui.wizard.ElementSelectionState;

public class SwingElementSelectionWizardContainerFactory implements WizardContainerFactory
{

  public WizardContainer createContainer(WizardModelState state)
  {
    if(state instanceof ElementSelectionState)
    {
      return new ElementSelectionPanel((ElementSelectionState)state);
    }
    else if(state instanceof XPathOptionsState)
    {
      return new XPathOptionsStatePanel(((XPathOptionsState)state).getContext());
    }
    return null;
  }

}
