/*
 * Final wizard step for creating a test suite from BPEL. The constructor gets the vendor-specific
 * inputs from an application feature provider and falls back to CreateFromBpelOptions if there are
 * none. canFinish checks that the fields the selected vendor needs are filled in. preNext lets the
 * wizard advance only when those inputs are a CreateFromBpelOptions, which execute then casts and
 * hands to the TestSuiteWizardModel. Since getNext returns null and hasNext is false, finishing
 * this step finishes the whole model.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;

/**
 * Wizard state for creating a new test suite from BPEL.
 *
 */
public class BPELSourceState extends WizardModelState {
    private static final String NL_ICON_NAME = "BPEL";
    private static final String NL_NAME = "BPEL";
    
    private static final String STR_DESCRIPTION = 
        TestConstants.get("from.bpel");
        
    /**
     * Owning wizard model; it receives the options in execute and the finish call in finish. The
     * no-argument constructor leaves it null.
     */
    private TestSuiteWizardModel model;
    
    /** A wrapper for the BpelVendor specific inputs
     *  New vendors will require an update to this interface and to 
     *  all of its implementors 
     */
    private BpelWizardInputs bpelWizardInputs;
    
    public BPELSourceState() { }
    
    public BPELSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
        super(previousState);
        this.model = model;
        this.setIconName(NL_ICON_NAME);
        
        // A provider registered as an application feature can supply different inputs; if there is
        // no provider, or it returns null, the default below is used.
        BpelWizardInputsProvider provider = (BpelWizardInputsProvider) AppFeatureProvider.getAppFeature(BpelWizardInputsProvider.class);
        if(provider != null) {
        	bpelWizardInputs = provider.getBpelWizardInputs();
        }
        
        if (bpelWizardInputs == null) {
    		// use the default bpel wizard inputs
    		bpelWizardInputs = new CreateFromBpelOptions();
    	}
        
    }

    @Override
    public String getName() { return NL_NAME; }
    public String getDescription() { return STR_DESCRIPTION; }
    
    @Override
    public boolean canFinish() {
    	boolean canFinish = false;
    	// Each vendor needs a different set of non-empty current values: BPEL and WSDL for BPEL
    	// Maestro and for generic BPEL, and BPEL, PDD and engine for ActiveBPEL. Any other vendor
    	// leaves canFinish false.
    	if(bpelWizardInputs.getBpelVendor().equals(BpelVendor.BPEL_MAESTRO)) {
    		BpelMaestroWizardInputs bpelMaestroInputs = bpelWizardInputs.getBpelMaestroWizardInputs();
    		boolean bpelValid = StringUtil.hasContent(bpelMaestroInputs.getBpelUrls().getCurrentValue());
    		boolean wsdlValid = StringUtil.hasContent(bpelMaestroInputs.getWsdlUrls().getCurrentValue());
    		canFinish = bpelValid && wsdlValid;
    	}
    	else if(bpelWizardInputs.getBpelVendor().equals(BpelVendor.ACTIVE_BPEL)) {
    		ActiveBpelWizardInputs activeBpelInputs = bpelWizardInputs.getActiveBpelWizardInputs();
    		boolean bpelValid = StringUtil.hasContent(activeBpelInputs.getBpelUrls().getCurrentValue());
    		boolean pddValid = StringUtil.hasContent(activeBpelInputs.getPddUrls().getCurrentValue());
    		boolean engValid = StringUtil.hasContent(activeBpelInputs.getEngUrls().getCurrentValue());
    		canFinish = bpelValid && pddValid && engValid;
    	}
    	else if(bpelWizardInputs.getBpelVendor().equals(BpelVendor.GENERIC_BPEL)) {
    		GenericBpelWizardInputs genericBpelInputs = bpelWizardInputs.getGenericBpelWizardInputs();
    		boolean bpelValid = StringUtil.hasContent(genericBpelInputs.getBpelUrls().getCurrentValue());
    		boolean wsdlValid = StringUtil.hasContent(genericBpelInputs.getWsdlUrls().getCurrentValue());
    		canFinish = bpelValid && wsdlValid; 
    	}
    	return canFinish;
    }
    
    @Override
    public void finish() {
        this.model.finish();
    }
    
    @Override
    public void execute() {
        super.execute();
        // The cast depends on preNext having refused to advance unless the inputs are a
        // CreateFromBpelOptions.
        this.model.setSourceOptions((CreateFromBpelOptions) this.bpelWizardInputs);
    }

    @Override
    public boolean preNext() {
    	if(!super.preNext()) return false;
    	// If the inputs are another type, the wizard stays on this step and the case is logged,
    	// rather than letting execute fail on the cast.
    	if(this.bpelWizardInputs instanceof CreateFromBpelOptions) {
    		return true;
    	}
    	else {
    		AppLogger.firewall("No SourceOptions to apply: " + Util.debug(this.bpelWizardInputs));
    		return false;
    	}
    }
    
    @Override
    public WizardModelState getNext() {
        return null;
    }
    
    @Override
    public boolean hasNext() { return false; }
    
    public BpelWizardInputs getBpelWizardInputs() {
    	return bpelWizardInputs;
    }
    
	public List<String> getFeatureSet() {
		return Arrays.asList(new String[] { "soa" });	
	}

	public String getHelpContextId() {
		return "soatest_bpel_context_id";
	}
}
