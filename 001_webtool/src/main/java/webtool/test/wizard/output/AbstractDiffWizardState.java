/*
 * Offers the choice of creating or updating regression controls for a test's response, as one
 * branching wizard step. The constructor picks the branches. When the test uses a data source, it
 * adds the multi-control options. When there is no data source and no existing control, it adds
 * the pages of a single-control update state. When a control already exists and there is no data
 * source, it adds no branches. Every option sets a type on the regression options shared through
 * the wizard model's context and then calls the subclass's createRegressionControl. Type 0 is used
 * for the single-control options, 1 for the update-specific option and 2 for the update-all and
 * multiple-control options.
 */
package webtool.test.wizard.output;

import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.BranchUtil;

import java.util.Iterator;
import java.util.Vector;

import webtool.diff.RegressionConstants;
import webtool.diff.RegressionOptions;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

public abstract class AbstractDiffWizardState extends BranchingWizardModelState implements RegressionConstants {

  private static final String STR_CREATE_REGRESSION_CONTROL = ValidationWizardConstants.get("diff.create.regression.control");

  private static final String STR_UPDATE_REGRESSION_CONTROLS = ValidationWizardConstants.get("diff.update.regression.controls");

  private static final String STR_VALIDATE_THE_ENTIRE_MESSAGE = ValidationWizardConstants.get("diff.validate.the.entire.response");

  private static final String STR_REFRESH_EXISTING_REGRESSION_CONTROLS = ValidationWizardConstants.get("diff.refresh.existing.regression.controls");

  private static final String STR_CREATE_SINGLE_CONTROL = ValidationWizardConstants.get("diff.create.single.control");

  private static final String STR_USE_ONE_EXPECTED_RESPONSE = ValidationWizardConstants.get("diff.use.one.expected.response");

  private static final String STR_UPDATE_SPECIFIC_CONTROLS = ValidationWizardConstants.get("diff.update.specific.controls");

  private static final String STR_REFRESH_ONLY_EXISTING = ValidationWizardConstants.get("diff.refresh.only.existing");

  private static final String STR_UPDATE_ALL_CONTROLS = ValidationWizardConstants.get("diff.update.all.controls");

  private static final String STR_CREATE_MULTIPLE_CONTROLS = ValidationWizardConstants.get("diff.create.multiple.controls");

  private static final String STR_REFRESH_EXISTING_CONTROLS = ValidationWizardConstants.get("diff.refresh.existing.controls");

  private static final String STR_USE_A_DIFFERENT_EXPECTED_RESPONSE = ValidationWizardConstants.get("diff.use.a.different.expected.response");

  /** The name of the icon */
  private static final String NL_ICON_NAME = "Diff";

  /** The name of the icon */
  private static final String NL_SINGLE_ICON = "FileNew";

  /** The name of the icon */
  private static final String NL_SPECIFIC_ICON = "MultiDocPlus";

  /** The name of the icon */
  private static final String NL_ALL_ICON = "MultiDocPlus";

  /**
   * Computed once in the constructor and then read by canFinish and execute, so a data source
   * added later is not noticed by this step.
   */
  protected boolean usesDataSource;
  protected AbstractValidationWizardContext context;

  protected AbstractDiffWizardState(WizardModelState previousState, AbstractValidationWizardContext context) {
    super(previousState);
    this.context = context;

    // Must run before the branching below, because it chooses between the multi-control branches
    // and the single-control path.
    usesDataSource = usesDataSource();

    // Calls the subclass implementation while this constructor is still running, so that
    // implementation can rely only on context, which is assigned just above.
    boolean existingDiff = isExistingDiff();
    if (usesDataSource) {
      nextStates.addAll(createMultiStates());
    } else
    if (!existingDiff) {
      // Only the pages this helper provides become branches of this step; the helper is not added
      // itself. Its label, description and icon are null because it is never shown as an option.
      RegressionUpdateState state = new RegressionUpdateState(context,
                                                              null,
                                                              null,
                                                              null, true) {
        public void execute() {
          if (getRegressionOptions() != null) {
            getRegressionOptions().setType(0);
          }
          createRegressionControl();
        }

        public boolean hasSavedProject() {
          return AbstractDiffWizardState.this.hasSavedProject();
        }

      };
      // Borrows the helper's following pages, so the user goes straight to the single-control
      // pages without choosing an option first.
      nextStates.addAll(state.getNextStates());
    }

    setIconName(NL_ICON_NAME);
    // True exactly when the constructor added no branches, that is, when a control already exists
    // and there is no data source.
    setFinishOnly(existingDiff && !usesDataSource);
  }

  /**
   * Tests to see whether this test uses a data source.
   * @return <code>true</code> if this test uses a data source;
   * <code>false</code> otherwise
   */
  protected boolean usesDataSource() {
    // Gathers both the data source names the test reads and the writable data source names, so a
    // test that only writes to a data source also counts.
    Vector vec = new Vector();
    Test test = context.getTest();

    if (test instanceof ToolTest) {
      // For a single tool test the names come from the enclosing DataSourceOwner branch; a suite
      // answers for itself.
      DataSourceOwner owner = (DataSourceOwner)BranchUtil.getBranch(test, DataSourceOwner.class);
      vec.addAll(owner.getDataSourceNames(test));
      vec.addAll(owner.getWritableDataSourceNames());
    }
    else if (test instanceof TestSuite) {
      vec.addAll(((TestSuite)test).getDataSourceNames(test));
      vec.addAll(((TestSuite)test).getWritableDataSourceNames());
    }
    else {
      // Any test that is neither a ToolTest nor a TestSuite is treated as having no data source.
      return false;
    }

    // Returns at the first name the test actually uses. An empty name list falls through to false.
    for (Iterator itr = vec.iterator(); itr.hasNext(); ) {
      if (DataSourceUtil.usesDataSource((String)itr.next(), test)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Creates the the states that correspond to the "multi" options.  These options are
   * 	updating all existing regression controls with the results of the current run/debug
   * 	updating only the specific regression controls that correspond to the current iteration
   * 	creating a new regression control
   * @return a <code>Vector</code> that contains the <code>WizardModelState</code>s
   */
  private Vector createMultiStates() {
    Vector ret = new Vector();

    WizardModelState state = null;
    // With existing controls there are three terminal choices: update all (type 2), update
    // specific (type 1) and create single (type 0). Otherwise there are two update states:
    // multiple controls (type 2, flag false) and single control (type 0, flag true).
    if (isExistingDiff()) {
      // Update all RegressionControlNodes
      state = new TerminalWizardState(STR_UPDATE_ALL_CONTROLS,
                                            STR_REFRESH_EXISTING_CONTROLS,
                                            NL_ALL_ICON) {
        public void execute() {
          getRegressionOptions().setType(2);
          createRegressionControl();
        }
      };
      ret.add(state);

      // Update the specific RegressionControlNode that corresponds to the current test run or debug
      state = new TerminalWizardState(STR_UPDATE_SPECIFIC_CONTROLS,
                                            STR_REFRESH_ONLY_EXISTING,
                                            NL_SPECIFIC_ICON) {
        public void execute() {
          getRegressionOptions().setType(1);
          createRegressionControl();
        }
      };
      ret.add(state);

      // Create a single Diff node and use this expected/good response for each iteration
      state = new TerminalWizardState(STR_CREATE_SINGLE_CONTROL,
                                            STR_USE_ONE_EXPECTED_RESPONSE,
                                            NL_SINGLE_ICON) {
        public void execute() {
          getRegressionOptions().setType(0);
          createRegressionControl();
        }
      };
      ret.add(state);
    }
    else {
      // Create multiple RegressionControlNodes, one per data source iteration
      state = new RegressionUpdateState(context,
    		  STR_CREATE_MULTIPLE_CONTROLS,
    		  STR_USE_A_DIFFERENT_EXPECTED_RESPONSE,
    		  NL_SPECIFIC_ICON, false) {
        public void execute() {
          if (getRegressionOptions() != null) {
            getRegressionOptions().setType(2);
          }
          createRegressionControl();
        }

        public boolean hasSavedProject() {
          return AbstractDiffWizardState.this.hasSavedProject();
        }

      };
      ret.add(state);

      // Create a single Diff node and use this expected/good response for each iteration
      state = new RegressionUpdateState(context,
    		  STR_CREATE_SINGLE_CONTROL,
    		  STR_USE_ONE_EXPECTED_RESPONSE,
    		  NL_SINGLE_ICON, true) {
        public void execute() {
          if (getRegressionOptions() != null) {
            getRegressionOptions().setType(0);
          }
          createRegressionControl();
        }

        public boolean hasSavedProject() {
          return AbstractDiffWizardState.this.hasSavedProject();
        }

      };
      ret.add(state);
    }

    return ret;
  }

  public String getName() {
    // The label depends on whether a control already exists, and it is checked again on each call
    // instead of being cached.
    return !isExistingDiff() ? STR_CREATE_REGRESSION_CONTROL :
                                    STR_UPDATE_REGRESSION_CONTROLS;
  }

  public String getDescription() {
    String ret = STR_VALIDATE_THE_ENTIRE_MESSAGE;

    if (isExistingDiff()) {
      ret = STR_REFRESH_EXISTING_REGRESSION_CONTROLS;
    }
    return ret;
  }

  public boolean canFinish() {
    // Without a data source the step can always finish. With one, the superclass decides.
    if (usesDataSource && !super.canFinish()) {
      return false;
    }
    return true;
  }

  public void finish() {
    // Finishing and executing follow the same path, so a finish from the model also runs the
    // selected branch.
    execute();
  }

  public void execute() {
    super.execute();

    // A selected branch finishes itself and sets its own type. With no selection and no data
    // source, a single control is created (type 0). With a data source and no selection, nothing
    // is created here.
    if (provider != null && provider.getSelectedState() != null) {
      provider.getSelectedState().finish();
    }
    else if (!usesDataSource) {
      getRegressionOptions().setType(0);
      createRegressionControl();
    }
  }

  protected RegressionOptions getRegressionOptions() {
    // Reads the options from the wizard model's context rather than the context field, so
    // wizardModel must be an AbstractValidationWizardModel by the time this is called.
    return ((AbstractValidationWizardModel)wizardModel).getContext().getRegressionOptions();
  }

  /**
   * A "template" method for doing the actual execution.
   */
  protected abstract void createRegressionControl();
  /**
   * Also called from the constructor, from getName and from getDescription, so it should give the
   * same answer each time.
   */
  protected abstract boolean isExistingDiff();

  /**
   * A "template" method telling whether the active project has been saved.
   */
  protected abstract boolean hasSavedProject();
}
