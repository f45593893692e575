/*
 * Registry wizard states pass error listeners and error messages on to an observable given at
 * construction and declare a fixed feature set.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

/**
 * Displays dialogs, prompts user for inputs.
 * Notify if any errors occur during execution of wizard.
 */
public abstract class AbstractRegistryState extends WizardModelState {

	private RegistryErrorObservable observable;
	
	
	/**
	 * Leaves observable null, so the error methods need a state built with the other constructor.
	 */
	public AbstractRegistryState() {
	}
	
	
	public AbstractRegistryState(RegistryErrorObservable observable,
		WizardModelState previousState) {
		super(previousState);
		this.observable = observable;
	}
	
	
	public void addErrorListener(RegistryErrorListener listener) {
		observable.addErrorListener(listener);
	}
    
    
    public void errorAlert(String error) {
    	observable.errorAlert(error);
    }
    
    
    public List<String> getFeatureSet() {
        // Returns a new one-element list on each call; Arrays.asList gives a fixed-size list, so
        // callers cannot add to it.
        return Arrays.asList(new String[] {"soa"});
    }
}
