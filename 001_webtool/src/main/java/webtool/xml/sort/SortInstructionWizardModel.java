package webtool.xml.sort;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.StepWizardModel;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;

import java.util.Vector;

/**
 * Two-step wizard that edits a copy of a sort instruction: target first, then keys.
 */
public class SortInstructionWizardModel extends StepWizardModel {

  /** Standard height of the wizard window. */
  private static final int HEIGHT = 630;

  /** Standard width of the wizard window. */
  private static final int WIDTH = 700;

  /** State that selects sort targets. */
  private SortTargetState sortTargetState;

  /** State to choose sort keys */
  private SortKeysState sortKeysState;


  /** SortInstruction being edited */
  private SortInstruction si;

  /**
   * Constructor.
   * @param sortInstruction SortInstruction to configure.
   */
  public SortInstructionWizardModel(SortInstruction sortInstruction) {
    Vector<WizardModelState> states = new Vector<WizardModelState>();

    // Both states reach the instruction through the model only when asked, so they can be built
    // before the instruction is set below.
    sortTargetState = new SortTargetState(this);
    states.add(sortTargetState);

    sortKeysState = new SortKeysState(sortTargetState, this);
    states.add(sortKeysState);

    initialize(states);
    // copy sortInstruction
    try {
      if (sortInstruction == null) {
        si = new SortInstruction();
      } else {
        // Edits go to a copy, so the caller's instance is untouched until the result is taken.
        si = (SortInstruction)CopyUtil.copy(sortInstruction);
      }
    } catch (CopyFailedException e) {
      // If copying fails, the original instance is edited directly.
      si = sortInstruction;
      Logger.getLogger().error(si, e);
    }
  }

  /**
   * @return WIDTH;
   */
  public int getPreferredWidth() {
    return WIDTH;
  }

  /**
   * @return HEIGHT
   */
  public int getPreferredHeight() {
    return HEIGHT;
  }

  /** @see StepWizardModel#finish() */
  @Override
  public void finish() {
    super.finish();
  }
  /** @see StepWizardModel#cancel() */
  @Override
  public void cancel() {
    super.cancel();
    // After cancel, getSortInstruction returns null.
    si = null;
  }

  /** @return true if neither step reports an error */
  public boolean canFinish() {
    // Both steps must be free of errors; an empty target XPath gives no error from the first step.
    if (sortTargetState.getError() == null && sortKeysState.getError() == null) {
      return true;
    }
    return false;
  }

  /** 
   * When xml input has changed, the model must recalculate the first target node
   * to display correct contents of sorting keys in the second step.
   * @param xmlContent
   */
  public void evaluateFirstTargetNode(String xmlContent) {
    sortKeysState.evaluateFirstTargetNode(xmlContent);
  }


  /**
   * @return sort target state
   */
  public SortTargetState getSortTargetState() {
    return sortTargetState;
  }


  /**
   * @return sort keys state
   */
  public SortKeysState getSortKeysState() {
    return sortKeysState;
  }

  /** 
   * @return the output SortInstruction. 
   */
  public SortInstruction getSortInstruction() {
    return si;
  }
}
