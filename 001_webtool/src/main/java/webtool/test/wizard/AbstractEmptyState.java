/*
 * Base class for a final wizard state that has no page of its own. It never offers a next state
 * and returns no container or help id. It always allows finishing, and it passes finish on to the
 * test suite wizard model set through setModel.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

public abstract class AbstractEmptyState extends WizardModelState {

    private TestSuiteWizardModel model;

    
    @Override
	public abstract String getName();
    

    public abstract String getDescription();

    
    public void setPreviousState(WizardModelState prev) {
        previousState = prev;
    }


    public boolean canFinish() {
        return true;
    }
    
    
    /**
     * Requires setModel to have been called first, since model starts out null.
     */
    public void finish() {
        model.finish();
    }
    

    public boolean hasNext() {
        return false;
    }


    public WizardContainer createContainer(
        WizardContainerFactory factory) {
        return null;
    }


    public WizardModelState getNext() {
        return null;
    }


    /**
     * Calls the model's one-argument finish with null, unlike finish, which uses the no-argument
     * form.
     */
    public void finishJUnit() {
        model.finish(null);
    }
    

    public String getHelpContextId() {
        return null;
    }


    public void setModel(TestSuiteWizardModel model) {
        this.model = model;
    }


    public TestSuiteWizardModel getModel() {
        return model;
    }
    
}
