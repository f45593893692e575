package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;

import java.util.Arrays;
import java.util.List;

import webtool.app.WebtoolConstants;

/**
 * Wizard state for building tests from a WSDL URL. Finishing is allowed exactly when moving on is,
 * and the next step depends on whether server stubs are requested.
 */
public class WSDLSourceState extends WizardModelState {
    /**
     * The string to display in an error box if the WSDL URL is invalid.
     */
    private static final String STR_BAD_WSDL = WebtoolConstants.get("the.wsdl.url.provided.bad");

    private static final String NL_ICON_NAME = "WSDL";
    private static final String NL_NAME = "WSDL";

    /**
     * The description of the WSDL source.
     */
    private static final String STR_DESCRIPTION =
            WebtoolConstants.get("from.web.service.description.language.url");

    /**
     * The wizard model which operates on this state-machine.
     */
    private TestSuiteWizardModel model;

    /**
     * The options chosen by the user for this source.
     */
    private CreateFromWsdlOptions options;

    /**
     * Empty constructor.
     */
    public WSDLSourceState() {
    }

    /**
     * Creates the WSDL source state.
     * 
     * @param model
     *               the model to operate on.
     * @param previousState
     *               the previous state before the call to this one.
     */
    public WSDLSourceState(TestSuiteWizardModel model, SourceOptionsState previousState) {
        super(previousState);
        this.model = model;
        setWizardModel(model);
        nextStates.add(model.getGovernanceOptionsState());
        setIconName(NL_ICON_NAME);

        // Starts with an empty URL, so hasNext and canFinish stay false until one is entered.
        options = new CreateFromWsdlOptions("", false);
    }

    /**
     * Gets the name of this source.
     * 
     * @return The name of this source.
     */
    public String getName() {
        return NL_NAME;
    }

    /**
     * Gets a short description of this source.
     * 
     * @return A short description of this source.
     */
    public String getDescription() {
        return STR_DESCRIPTION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#canFinish()
     */
    public boolean canFinish() {
        return hasNext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#execute()
     */
    public void execute() {
        super.execute();
        // Runs after the base execute and hands this state's options object to the model, so later
        // states and finish read these choices.
        model.setSourceOptions(options);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#finish()
     */
    public void finish() {
        model.finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#getNext()
     */
    public WizardModelState getNext() {
        // Requesting server stubs leads to layout options; otherwise the wizard goes on to
        // interoperability options.
        if (options.getCreateServerStubs()) {
            return model.getLayoutOptionsState();
        } else {
            return model.getInteroperabilityOptionsState();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#hasNext()
     */
    public boolean hasNext() {
        // Needs a non-empty URL and at least one of create-from-WSDL or add-WSDL-tests. A null or
        // empty URL, or both flags off, blocks moving on.
        if (options.getWsdlURL() != null && options.getWsdlURL().length() > 0
                && (options.getCreateFromWsdl() || options.getAddWsdlTests())) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ellelia.gui.WizardModelState#preNext()
     */
    public boolean preNext() {
        if (super.preNext()) {
            // The URL is checked only after the base check passes. An invalid URL shows an error
            // box and keeps the wizard on this page.
            if (URLUtil.validateURL(options.getWsdlURL())) {
                // On the non-stub path the WSDL URL becomes the default environment. With stubs,
                // the environment options are left as they were.
                if (!options.getCreateServerStubs()) {
                    model.getEnvironmentOptionsState().getEnvironmentOptions()
                            .setDefaultEnvironment(options.getWsdlURL());
                }
                return true;
            } else {
                // error
                AppLogger.showMessage(STR_BAD_WSDL, 0);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the options associated with this state.
     * 
     * @return The options associated with this state.
     */
    public CreateFromWsdlOptions getSourceOptions() {
        return options;
    }

    public List<String> getFeatureSet() {
        return Arrays.asList(new String[] {"soa", "virt"});
    }

    public String getHelpContextId() {
        return "soatest_from_wsdl_context_id";
    }
}
