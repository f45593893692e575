package webtool.test.wizard;

/**
 * Information required to create BPEL based tests.
 * @see BPELSource
 */
public interface BpelWizardInputs {

    /**
     * Returns inputs for BPEL Maestro
     */
    public BpelMaestroWizardInputs getBpelMaestroWizardInputs();

    /**
     * Returns inputs for Active BPEL
     */
    public ActiveBpelWizardInputs getActiveBpelWizardInputs();
    
    /**
     * Returns inputs for Generic BPEL
     */
    public GenericBpelWizardInputs getGenericBpelWizardInputs();


    /**
     * Set by CreateFromBpelPanel.apply from the selected engine. It decides which vendor's inputs
     * apply.
     */
    public BpelVendor getBpelVendor();

    public void setBpelVendor(BpelVendor bpelVendor);

    /**
     * The four create flags are written directly by the panel's check boxes as soon as they are
     * toggled, not only on apply.
     */
    public boolean getCreateSemanticsTests();

    public void setCreateSemanticsTests(boolean createSemanticsTests);

    public boolean getCreateProcessTests();

    public void setCreateProcessTests(boolean createProcessTests);

    public boolean getCreatePartnerTests();

    public void setCreatePartnerTests(boolean createPartnerTests);
    
    public boolean getCreateWsdlTests();
    
    public void setCreateWsdlTests(boolean createWsdlTests);

}
