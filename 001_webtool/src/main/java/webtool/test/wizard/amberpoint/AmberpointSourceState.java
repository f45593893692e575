package webtool.test.wizard.amberpoint;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.amberpoint.AmberPointConstants;
import webtool.test.wizard.ImportAmberpointTrafficOptions;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Last wizard state for this traffic source. There is no next state, and finishing needs a
 * non-blank traffic file.
 */
public class AmberpointSourceState extends WizardModelState {

    /**
     * The name of the AmberPoint state icon.
     */
    private static final String NL_ICON_NAME = "AmberPoint";

    /**
     * The name of the AmberPoint state.
     */
    private static final String NL_NAME = "AmberPoint Management System\u2122";

    /**
     * The description of AmberPoint source.
     */
    private static final String STR_DESCRIPTION =
            AmberPointConstants.get("generate.tests.from");

    /**
     * The options chosen by the user for this source.
     */
    private ImportTrafficOptions options;

    /**
     * The wizard model which operates on this state-machine.
     */
    private TestSuiteWizardModel model;

    /**
     * Empty constructor.
     */
    public AmberpointSourceState() {
    }

    /**
     * Creates the AmberpointSourceState.
     *
     * @param model the model to operate on.
     * @param previousState the previous state before the call to this one.
     */
    public AmberpointSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
        super(previousState);
        this.model = model;
        setIconName(NL_ICON_NAME);
        // Each state owns one options object. The panel reads and writes this same object through
        // getOptions.
        this.options = new ImportAmberpointTrafficOptions(true, "", false);
    }

    public String getName() {
        return NL_NAME;
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    public boolean canFinish() {
        String trafficFile = this.options.getTrafficFile();
        // A null or whitespace-only path counts as no file.
        if (trafficFile != null && trafficFile.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public void execute() {
        super.execute();
        // Hands the shared options object to the model before finishing.
        model.setSourceOptions(options);
    }

    public WizardModelState getNext() {
        // Final step: there is no following state.
        return null;
    }

    public boolean hasNext() {
        return false;
    }

    /**
     * Gets the options chosen for this state.
     *
     * @return the options chosen for this state.
     */
    public ImportTrafficOptions getOptions() {
        // Returns the live object, not a copy, so the panel's apply changes what execute and
        // finish use.
        return this.options;
    }

    /* (non-Javadoc)
     * @see com.ellelia.gui.WizardModelState#finish()
     */
    public void finish() {
        // A finish request without a traffic file is silently ignored.
        if (canFinish()) {
            model.finish();
        }
    }

    public List<String> getFeatureSet() {
        return Arrays.asList(new String[] {"soa"});
    }

    public String getHelpContextId() {
        return "soatest_amberpoint_context_id";
    }
}
