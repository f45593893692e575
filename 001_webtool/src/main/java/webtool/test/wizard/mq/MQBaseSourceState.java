package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.wizard.TestSuiteWizardModel;

/**
 * An abstract state that is sensitive to the preferences of the user.
 * This class contains all common results of selections made in MQ source pages.
 * 
 *
 */
public abstract class MQBaseSourceState extends WizardModelState
{
    private static final String NL_ICON_NAME = "MonitorMQ"; //$NON-NLS-1$
    private static final String NL_NAME = "WebSphere MQ"; //$NON-NLS-1$

    private final ImportFromMQOptions options;

    /**
     * Creates a state with the specified wizard model.
     * @param model The model to be used.
     * @param previousState The previous state to the model.
     */
    protected MQBaseSourceState (TestSuiteWizardModel model, WizardModelState previousState)
    {
        // The wizard model is set before the options are built, and the options are built here so
        // that subclass constructors can call getMQOptions() right after super().
        super (previousState);
        setWizardModel (model);
        setIconName (NL_ICON_NAME);
        options = new ImportFromMQOptions();
    }

    /**
     * Returns the name of this state.
     * 
     * @return String The name of the state.
     */
    public final String getName()
    {
        // Final, so every MQ source page shows the same name. Subclass constructors rely on it
        // being constant.
        return NL_NAME;
    }

    /**
     * Returns the description of the state.
     * @return The descrptio of the state
     */
    public abstract String getDescription();

    /**
     * Returns the next state in the series
     * @return The next state in the series
     */
    public abstract WizardModelState getNext();

    /**
     * Determines if the state has a next state
     * @return True if the state has a next state
     */
    public abstract boolean hasNext();

    /**
     * Gets the options for the state.
     * @return The options
     */
    public final ImportFromMQOptions getMQOptions()
    {
        // Never null after construction; the same instance is returned every time.
        return options;
    }

    /**
     * @see webtool.test.wizard.TestSuiteSourceState#getHelpContextId()
     */
    public final String getHelpContextId()
    {
        return "soatest_mq_tests_context_id"; //$NON-NLS-1$
    }

    /**
     * @see webtool.test.wizard.TestSuiteSourceState#getFeatureSet()
     */
    public List<String> getFeatureSet()
    {
        // The default is both feature sets; subclasses narrow it.
        return Arrays.asList(new String[]{"soa", "virt"}); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
