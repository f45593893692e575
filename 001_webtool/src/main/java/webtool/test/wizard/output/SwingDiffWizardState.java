/*
 * Diff step for Swing tool tests: creating a regression control runs the context's test through
 * createDiff with this step's options. The saved-project check shows an error message when the
 * application has no project file.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.test.Test;

public class SwingDiffWizardState extends AbstractToolTestDiffWizardState {

    public SwingDiffWizardState(WizardModelState previousState, ToolTestValidationWizardContext context) {
        super(previousState, context);
    }

    protected void createRegressionControl() {
        Test test = context.getTest();
        ParameterRegressionWizard.createDiff(test, getRegressionOptions());
    }

    /**
     * Returning false stops the external regression path until the project has been saved to a
     * file.
     */
    protected boolean hasSavedProject() {
        if (WebtoolApp.getWebtoolApp().getProjectFile() == null) {
            AppLogger.showMessage(ValidationWizardConstants.get("save.project.first"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

}
