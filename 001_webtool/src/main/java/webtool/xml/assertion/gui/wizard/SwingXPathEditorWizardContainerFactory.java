/*
 * Builds the Swing XPath editor page for an XPathEditorState and returns null for every other kind
 * of state.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

public class SwingXPathEditorWizardContainerFactory implements WizardContainerFactory
{
  public WizardContainer createContainer(WizardModelState state)
  {
    if(state instanceof XPathEditorState)
    {
      return new XPathEditorPanel((XPathEditorState)state);
    }
    return null;
  }
}
