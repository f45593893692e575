/*
 * Abstract wizard step that asks where regression control content is stored and then runs the
 * subclass's execute. The constructor builds two terminal child states: the internal choice sets
 * source 0 and the external choice sets source 2 on the regression options, and each then calls
 * execute. finish applies the same choice when the user finishes from this step. The external path
 * is gated by preNext, which needs hasSavedProject to succeed.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import webtool.diff.RegressionConstants;
import webtool.diff.RegressionOptions;

public abstract class RegressionUpdateState
        extends BranchingWizardModelState
        implements RegressionConstants {

    // STRING TEMPLATES //
    private static final String STR_CREATE_INTERNAL_REGRESSION_CONTROL = ValidationWizardConstants.get("create.internal.regression");
    private static final String STR_CREATE_INTERNAL_REGRESSION_CONTROL_DESC = ValidationWizardConstants.get("save.content.inside");

    private static final String STR_CREATE_EXTERNAL_REGRESSION_CONTROL = ValidationWizardConstants.get("create.external.regression");
    private static final String STR_CREATE_EXTERNAL_REGRESSION_CONTROL_DESC = ValidationWizardConstants.get("create.separate.file");

    private static final String STR_CREATE_INTERNAL_REGRESSION_CONTROLS = ValidationWizardConstants.get("create.internal.regressions");
    /**
     * The plural internal option reuses the singular description.
     */
    private static final String STR_CREATE_INTERNAL_REGRESSION_CONTROLS_DESC = STR_CREATE_INTERNAL_REGRESSION_CONTROL_DESC;

    private static final String STR_CREATE_EXTERNAL_REGRESSION_CONTROLS = ValidationWizardConstants.get("create.external.regressions");
    private static final String STR_CREATE_EXTERNAL_REGRESSION_CONTROLS_DESC = ValidationWizardConstants.get("create.separate.files");

    // NON LOCALIZABLE OPTIONS //
    private static final String NL_INTERNAL_SINGLE_ICON = "InternalSingle";
    private static final String NL_INTERNAL_MULTIPLE_ICON = "InternalMultiple";
    private static final String NL_EXTERNAL_SINGLE_ICON = "ExternalSingle";
    private static final String NL_EXTERNAL_MULTIPLE_ICON = "ExternalMultiple";

    private String name;
    private String description;
    private boolean single = false;
    private AbstractValidationWizardContext context;

    /**
     * single is assigned before createSourceStates runs, because the child states read it for
     * their labels and icons. Moving that call earlier would always build the plural variants.
     */
    public RegressionUpdateState(AbstractValidationWizardContext context, String name, String description, String iconName, boolean single) {
        this.context = context;
        this.name = name;
        this.description = description;
        this.single = single;
        setIconName(iconName);

        setFinishOnly(false);
        nextStates.addAll(createSourceStates());
    }

    public boolean canFinish() {
        return true;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * With no child selected, execute runs with the source left unchanged. An internal label sets
     * source 0. Any other selection needs preNext and sets source 2, and if no project is saved
     * nothing runs.
     */
    public void finish() {
        WizardModelState selected = provider.getSelectedState();
        if (selected == null) {
            execute();
        } else {
            if (STR_CREATE_INTERNAL_REGRESSION_CONTROL.equals(selected.getName()) || STR_CREATE_INTERNAL_REGRESSION_CONTROLS.equals(selected.getName())) {
                if (getRegressionOptions() != null) {
                    getRegressionOptions().setSource(0);
                }
                execute();
            } else {
                if (preNext()) {
                    if (getRegressionOptions() != null) {
                        getRegressionOptions().setSource(2);
                    }
                    execute();
                }
            }
        }

    }

    /**
     * The internal option is added first and the external one second, which sets their order in
     * the wizard.
     */
    private Vector createSourceStates() {
        Vector<WizardModelState> ret = new Vector<WizardModelState>();

        WizardModelState state = null;

        state = new TerminalWizardState(single ? STR_CREATE_INTERNAL_REGRESSION_CONTROL :
                STR_CREATE_INTERNAL_REGRESSION_CONTROLS,
                single ? STR_CREATE_INTERNAL_REGRESSION_CONTROL_DESC :
                        STR_CREATE_INTERNAL_REGRESSION_CONTROLS_DESC,
                single ? NL_INTERNAL_SINGLE_ICON :
                        NL_INTERNAL_MULTIPLE_ICON) {
            // Unlike finish, this reads the options through the child's wizard model context
            // rather than this state's context field.
            public void execute() {
                ((AbstractValidationWizardModel) wizardModel).getContext().getRegressionOptions().setSource(0);
                RegressionUpdateState.this.execute();
            }
        };
        ret.add(state);

        state = new TerminalWizardState(single ? STR_CREATE_EXTERNAL_REGRESSION_CONTROL :
                STR_CREATE_EXTERNAL_REGRESSION_CONTROLS,
                single ? STR_CREATE_EXTERNAL_REGRESSION_CONTROL_DESC :
                        STR_CREATE_EXTERNAL_REGRESSION_CONTROLS_DESC,
                single ? NL_EXTERNAL_SINGLE_ICON :
                        NL_EXTERNAL_MULTIPLE_ICON) {
            // The external child keeps its own superclass check and adds this state's preNext, so
            // moving past it also requires a saved project.
            public boolean preNext() {
                if (!super.preNext()) {
                    return false;
                } else {
                    return RegressionUpdateState.this.preNext();
                }
            }

            // preNext is checked again here, so executing the external choice directly still needs
            // a saved project.
            public void execute() {
                if (preNext()) {
                    ((AbstractValidationWizardModel) wizardModel).getContext().getRegressionOptions().setSource(2);
                    RegressionUpdateState.this.execute();
                }
            }
        };
        ret.add(state);

        return ret;
    }

    public boolean preNext() {
        if (!super.preNext()) {
            return false;
        }
        return hasSavedProject();
    }

    /**
     * Prefers the context given to the constructor and falls back to the wizard model's context.
     * It returns null after logging when neither exists, and finish checks for that null.
     */
    protected RegressionOptions getRegressionOptions() {
        if (context == null) {
            if (wizardModel == null) {
                AppLogger.firewall("No model or context to get regression options from!");
                return null;
            } else {
                return ((AbstractValidationWizardModel) wizardModel).getContext().getRegressionOptions();
            }
        }
        return context.getRegressionOptions();
    }

    public abstract boolean hasSavedProject();

    public abstract void execute();
}
