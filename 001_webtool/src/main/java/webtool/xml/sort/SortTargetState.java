/*
 * This is the first wizard step: choosing the sort instruction's target XPath. It has no previous
 * state, reads and validates the model's instruction, and leads to the keys step.
 */
package webtool.xml.sort;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

import webtool.xml.XMLConstants;

/**
 * State that handles selecting target element for sorting.
 */
public class SortTargetState extends WizardModelState {

  private String error = null;

  /**
   * Constructor.
   * @param model model this state belongs to.
   */
  public SortTargetState(SortInstructionWizardModel model) {
    super(null);

    setWizardModel(model);
  }

  /** @see WizardModelState#getName() */
  @Override
  public String getName() {
    return XMLConstants.get("sort.targets");
  }

  public String getDescription() {
    return XMLConstants.get("elements.resulting");
  }

  /** @see WizardModelState#canFinish() */
  @Override
  public boolean canFinish() {
    // Finishing depends on both steps having no error, as checked by the model.
    return getModel().canFinish();
  }

  /** @see WizardModelState#hasNext() */
  @Override
  public boolean hasNext() {
    // This uses the error stored by the last getError call, not a fresh validation.
    if (error == null &&
        StringUtil.hasContent(getModel().getSortInstruction().getTargetXPath())) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean preNext() {
    final SortInstruction si = getModel().getSortInstruction();

    // An instruction with no keys gets "text()" as its key, not compared as a number. This gives
    // the keys step one key to start from.
    si.addDefaultKeyXPath();

    return super.preNext();
  }


  /** @see WizardModelState#getNext() */
  @Override
  public WizardModelState getNext() {
    return getModel().getSortKeysState();
  }

  public String getHelpContextId() {
    return null;
  }

  public String getError() {
    final String xp = getModel().getSortInstruction().getTargetXPath();
    if (!StringUtil.hasContent(xp)) {
      // no error yet
      return null;
    }
    // The result is stored so that hasNext can read it.
    error = XPathUtil.validate(xp);
    return error;
  }

  private SortInstructionWizardModel getModel() {
    return (SortInstructionWizardModel)getWizardModel();
  }
}
