/*
 * Assertion selection state for XML messages. Its getAssertionStateProvider gives the base class a
 * new XMLAssertionStateProvider on each call, and that provider supplies the XML assertion
 * categories.
 */
package webtool.xml.assertion.gui.wizard;

import webtool.assertion.gui.wizard.AssertionSelectionState;
import webtool.assertion.xml.gui.wizard.AssertionStateProvider;

public class XMLAssertionSelectionState extends AssertionSelectionState
{ 
  public XMLAssertionSelectionState(XMLAssertionWizardContext context)
  {
    super(context);
  }
  
  protected AssertionStateProvider getAssertionStateProvider()
  {
    return new XMLAssertionStateProvider();
  }
    
}
