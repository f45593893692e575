package webtool.test.wizard;

import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.WizardModelState;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.test.wizard.amberpoint.AmberpointSourceState;
import webtool.test.wizard.bea.AquaLogicSourceURLState;
import webtool.test.wizard.jms.JMSSourceState;
import webtool.test.wizard.jms.SonicESBSourceState;
import webtool.test.wizard.jms.TibcoEmsSourceState;
import webtool.test.wizard.softwareag.SoftwareAGSourceURLState;

/**
 * Branching wizard state that offers the ways to start a test suite. Each choice is one entry in
 * nextStates, and the less common sources are reached through OtherSourceState.
 */
public class SourceOptionsState extends BranchingWizardModelState {

	private static final String STR_SOURCE = WebtoolConstants.get("soa");
	private static final String NL_ICON_NAME = "SOAProject";
	private String str_description = WebtoolConstants.get("test.wizard.source.options.description");
	
	private final TestSuiteWizardModel model;
	private final WSDLSourceState wsdlSourceState;
	private final WADLSourceState wadlSourceState;
	private final SchemaSourceState xsdSourceState;
	private EmptyTestSuiteState emptySourceState; //note: this empty test suite state is optional
	private final OtherSourceState otherSourceState; // this is used to contain less popular ways to start a test suite wizard.
	
	
	/**
	 * Creates a new instance of SourceOptionsState with the given model
	 * @param model the model to use for the wizard associated with this state
	 * @param showEmptyTestSuiteState whether to offer the empty test suite state
	 */
	public SourceOptionsState(final TestSuiteWizardModel model, final boolean showEmptyTestSuiteState) {
		this.model = model;
		this.setIconName(NL_ICON_NAME);
		this.setWizardModel(model);
		// The add order fixes the order of the branches: WSDL, WADL, schema, the optional empty
		// suite, and the other sources always last.
		wsdlSourceState = new WSDLSourceState(model, this);
		nextStates.add(wsdlSourceState);
		wadlSourceState = new WADLSourceState(model, this);
		nextStates.add(wadlSourceState);
		xsdSourceState = new SchemaSourceState(model, this);
		nextStates.add(xsdSourceState);
		// Without the flag emptySourceState stays null, so getEmptyTestSuiteState returns null.
		if(showEmptyTestSuiteState){
			emptySourceState = new EmptyTestSuiteState(model);
			nextStates.add(emptySourceState);
		}
		otherSourceState = new OtherSourceState(model, this);
		nextStates.add(otherSourceState);		
	}
	
	/**
	 * @return the name of the state, typically displayed at the top of a wizard panel
	 */
	public String getName() {
		return STR_SOURCE;
	}
	
	public String getDescription(){
		return str_description;
	}
	
	public void setDescription(String description){
		this.str_description = description;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#finish()
	 */
	public void finish() {
		model.finish();
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#hasPrevious()
	 */
	public boolean hasPrevious() {
		// A previous step exists either in the base chain or as the model's initial state, which
		// getBack falls back to.
		if(!super.hasPrevious() && model.getInitialState() == null){
			return false;
		}
		return true;
	}

	/**
	 * @see com.ellelia.gui.WizardModelState#getBack()
	 */
	public WizardModelState getBack() {
		// This can still return null when the base has no previous state and the model has no
		// initial state.
		WizardModelState prev = super.getBack();
		if(prev == null){
			return model.getInitialState();
		}
		return prev;
	}
	/**
	 * @return  the vector of next states available
	 */
	public Vector getNextStates() {
		return nextStates;
	}

	public WSDLSourceState getWsdlSourceState() {
		return wsdlSourceState;
	}

	public WADLSourceState getWadlSourceState() {
		return wadlSourceState;
	}

	public SchemaSourceState getSchemaSourceState() {
	    return xsdSourceState;
	}

	public EmptyTestSuiteState getEmptyTestSuiteState(){
		return emptySourceState;
	}
	
	/**
	 * These getters reach the states held by OtherSourceState. They are not entries of nextStates
	 * here.
	 */
	public UDDISourceState getUDDISourceState(){
		return otherSourceState.getUDDISourceState();
	}

	public BPELSourceState getBPELSourceState(){
		return otherSourceState.getBPELSourceState();
	}

	public WSILSourceState getWSILSourceState(){
		return otherSourceState.getWSILSourceState();
	}
	
	public SoftwareAGSourceURLState getSoftwareAGSourceState(){
		return otherSourceState.getSoftwareAGSourceState();
	}

	public AquaLogicSourceURLState getAquaLogicSourceState(){
		return otherSourceState.getAquaLogicSourceState();
	}
	
	public AmberpointSourceState getAmberPointSourceState(){
		return otherSourceState.getAmberPointSourceState();
	}
	
	public TibcoEmsSourceState getTibcoEmsSourceState(){
		return otherSourceState.getTibcoEmsSourceState();
	}
	
	public SonicESBSourceState getSonicESBSourceState(){
		return otherSourceState.getSonicESBSourceState();
	}
	
	public JMSSourceState getJMSSourceState(){
		return otherSourceState.getJMSSourceState();
	}
	
}
