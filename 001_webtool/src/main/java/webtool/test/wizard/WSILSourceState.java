package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;

import java.util.Arrays;
import java.util.List;

import webtool.app.WebtoolConstants;

/**
 * The WSIL wizard source state.
 *
 */
public class WSILSourceState extends WizardModelState {
    /**
     * The string to display in an error box if the WSIL URL is invalid.
     */
    private static final String STR_BAD_WSIL = WebtoolConstants.get("the.wsil.url.provided.bad");

    /**
     * The name of the WSIL state icon.
     */
    private static final String NL_ICON_NAME = "WSIL";

    /**
     * The name of the WSIL state.
     */
    private static final String NL_NAME = "WSIL";

    /**
     * The description of the WSIL source.
     */
    private static final String STR_DESCRIPTION =
            WebtoolConstants.get("from.web.service.inspection.language.url");

    /**
     * The wizard model which operates on this state-machine.
     */
    private TestSuiteWizardModel model;

    /**
     * The options chosen by the user for this source.
     */
    private CreateFromWsilOptions options;

    /**
     * Empty constructor.
     */
    public WSILSourceState() {
    }

    /**
     * Creates the WSIL source state.
     *
     * @param model the model to operate on.
     * @param previousState the previous state before the call to this one.
     */
    public WSILSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
        // Wizard state for a WSIL URL. Moving on always leads to governance options.
        super(previousState);
        this.model = model;
        nextStates.add(model.getGovernanceOptionsState());
        setIconName(NL_ICON_NAME);

        // Fresh options per state. hasNext stays false until a URL and one of the WSDL flags are
        // set.
        options = new CreateFromWsilOptions();
    }

    public String getName() {
        return NL_NAME;
    }

    public String getDescription() {
        return STR_DESCRIPTION;
    }

    public boolean canFinish() {
        // Finishing follows the same rule as moving on.
        return hasNext();
    }

    public void finish() {
        model.finish();
    }

    public void execute() {
        super.execute();
        model.setSourceOptions(options);
    }

    public boolean preNext() {
        if (super.preNext()) {
            // Checked only after the base check passes. An invalid URL shows an error box and
            // returns false, so the page does not change.
            if (URLUtil.validateURL(options.getWSILUrl())) {
                return true;
            } else {
                // error
                AppLogger.showMessage(STR_BAD_WSIL, 0);
                return false;
            }
        }
        return false;
    }

    public WizardModelState getNext() {
        return model.getGovernanceOptionsState();
    }

    public boolean hasNext() {
        // Needs a non-empty URL and either create-from-WSDL or add-WSDL-tests. A null URL, an
        // empty URL, or both flags off gives false.
        if (options.getWSILUrl() != null && options.getWSILUrl().length() > 0
                && (options.getCreateFromWsdl() || options.getAddWsdlTests())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the options associated with this state.
     *
     * @return The options associated with this state.
     */
    public CreateFromWsilOptions getSourceOptions() {
        return options;
    }

    public List<String> getFeatureSet() {
        return Arrays.asList(new String[] {"soa"});
    }

    public String getHelpContextId() {
        return "soatest_wsil_context_id";
    }
}
