package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

/**
 * Displays dialogs, prompts user for inputs.
 * Notify if any errors occur during execution of wizard.
 */
public abstract class AbstractStubDeploymentWizardModelState
		extends WizardModelState {

	/**
	 * The name of the stub to import.
	 */
	protected String stubName;

	/**
	 * The NameSpace to deploy the stub to.
	 */
	protected String path;

	/**
	 * The name of the stub parameter to import.
	 */
	protected String stubParam;
	
	
	public AbstractStubDeploymentWizardModelState() {
	}
	
	
	public AbstractStubDeploymentWizardModelState(WizardModelState previous) {
		super(previous);
	}
	

	/**
	 * The getters for stubName, path and stubParam return an empty string rather than null when
	 * the field is unset, so callers can use the result directly.
	 */
	public String getStubName() {
		return (stubName != null) ? stubName : "";
	}

	
	public void setStubName(String stubName) {
		this.stubName = stubName;
	}

	
	public String getPath() {
		return (path != null) ? path : "";
	}

	
	public void setPath(String path) {
		this.path = path;
	}

	
	public String getStubParam() {
		return (stubParam != null) ? stubParam : "";
	}

	
	public void setStubParam(String stubParam) {
		this.stubParam = stubParam;
	}
}
