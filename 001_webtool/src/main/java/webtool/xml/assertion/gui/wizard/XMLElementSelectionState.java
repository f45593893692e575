/*
 * Element selection step that branches on whether the chosen XPath contains a numeric index such
 * as [2]. An indexed path leads on to the XPath options step, while an unindexed one may finish
 * here.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.assertion.xml.gui.wizard.ElementSelectionState;

public class XMLElementSelectionState extends ElementSelectionState
{
  private final static String NL_INDEX_REGEX = ".*\\[[0-9]+\\].*"; //$NON-NLS-1$

  public XMLElementSelectionState(WizardModelState previousState, AssertionWizardContext context)
  {
    super(previousState, context);
  }

  public boolean hasNext()
  {
    // The null check comes first because matches would fail on a null XPath; no selection means no
    // next step.
    if (getSelectedXPath() != null && getSelectedXPath().matches(NL_INDEX_REGEX)) {
      return true;
    }
    return false;
  }

  public WizardModelState getNext()
  {
    // The provider's XPath is stored in the context before the options state is created, so that
    // state starts from the indexed path.
    context.setXPath(provider.getSelectedXPath());
    return new XPathOptionsState(this, context);
  }

  public boolean canFinish()
  {
    // Finishing is allowed only when the base rules allow it and the provider's XPath carries no
    // numeric index.
    if (super.canFinish() && !provider.getSelectedXPath().matches(NL_INDEX_REGEX)) {
      return true;
    }
    return false;
  }
}
