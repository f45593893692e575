package webtool.test.wizard;

/**
 * Implementers of this class provide {@link BpelWizardInputs},
 * to be filled form with source-specific wizard panel(s).
 */
public interface BpelWizardInputsProvider {

    /**
     * Panels read their initial values from the returned inputs and write changes straight into
     * it.
     */
    public BpelWizardInputs getBpelWizardInputs();
    
}
