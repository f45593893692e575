package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.NetConstants;
import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSProviderMessagingSession;
import com.ellelia.net.jms.SonicProvider;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * State type corresponding to recording Sonic ESB traffic.
 */
public class SonicESBSourceState extends JMSSourceState
{
    /**
     * Icon name for this state.
     */
    private static final String NL_ICON_NAME = "MonitorSonic"; //$NON-NLS-1$

    /**
     * This state's name.
     */
    private static final String NL_NAME = "Sonic ESB\u2122"; //$NON-NLS-1$

    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_DESCRIPTION =
        TestConstants.get("generate.tests.sonic.esb"); //$NON-NLS-1$

    /**
     * Provider that will be used by the underlying JMS monitor and senders to
     * establish connections to the SonicMQ JMS provider.
     */
    protected SonicProvider provider;

    /**
     * Constructs a <code>SonicESBSourceState</code>, initialized with the specified
     * wizard model and previous state.
     * 
     * @param model wizard model to which this state belongs
     * @param previousState previous wizard model state
     */
    public SonicESBSourceState(TestSuiteWizardModel model, WizardModelState previousState)
    {
        // The provider, options and next state are created in init(), not here.
        super(model, previousState);
        setIconName(NL_ICON_NAME);
    }

    /**
     * Initializes the Sonic ESB provider, as well as settings and options. After settings
     * are initialized, the <code>JMSMonitoringState</code> is created.
     */
    protected void init()
    {
        // The provider is created first because the options and the monitoring state both take
        // this same instance. A fresh provider replaces any earlier one each time init() runs.
        provider = new SonicProvider();
        options = new ImportFromJmsOptions(provider);

        TestSuiteWizardModel model = (TestSuiteWizardModel) getWizardModel();
        // The monitoring state gets the same options and provider, so captured traffic and
        // connections go through the objects configured on this page.
        nextState = new JMSMonitoringState(model, this, options, provider);
        // The monitoring state takes this page's name, so both pages show the same title.
        nextState.setName(getName());

        nextState.setDescription(TestConstants.get("monitoring.sonic.esb"));
    }

    /**
     * Gets the name of this WizardModelState.
     * 
     * @return the name of this WizardModelState.
     */
    public String getName()
    {
        return NL_NAME;
    }

    /**
     * Gets a short description of this WizardModelState.
     * 
     * @return a short description of this WizardModelState.
     */
    public String getDescription()
    {
        return STR_DESCRIPTION;
    }

    /**
     * Gets the JMS options in this state.
     * 
     * @return the JMS options
     */
    public ImportFromJmsOptions getJmsOptions()
    {
        // Null until init() has run.
        return options;
    }

    /**
     * 
     * @see com.ellelia.gui.WizardModelState#preNext()
     */
    public boolean preNext()
    {
        // The provider is given its class loader before super.preNext(), so the superclass step
        // runs with the provider already initialized. A failure here does not stop the call to
        // super.preNext().
        setJMSProviderClassLoader();
        return super.preNext();
    }

    /**
     * Set the java.lang.ClassLoader that should be used to load JMS provider classes.
     * Obtain a ClassLoader from the system preference provider, who's behavior depends on
     * the current launch configuration (webtool vs. QA Wizard), and set it in the provider
     * instance.
     */
    private void setJMSProviderClassLoader()
    {
        try
        {
            // The class loader comes from the system properties preference provider, so provider
            // classes load according to the current launch configuration.
            provider.init(AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader());
        }
        catch (Exception e)
        {
            // A failure is shown to the user and logged, but not rethrown. The provider stays
            // uninitialized, and the wizard can still try to advance.
            AppLogger.showMessage(NetConstants.get("sonicmq.client.files.missing.detail", new Object[] {e.getMessage()}), //$NON-NLS-1$
                0);
            AppLogger.logException(e);
        }
    }

    /**
     * Creates and returns a JMS messaging session instance. The instance is of type
     * <code>JMSProviderMessagingSession</code> because we're using the SonicMQ
     * provider.
     * 
     * @param settings settings for the messaging session
     * @return a <code>JMSProviderMessagingSession</code> instance.
     */
    protected IJMSMessagingSession createMessagingSession(
            JMSConnectionSettings settings)
    {
        // The session shares this page's provider, so it uses the class loader set in preNext().
        return new JMSProviderMessagingSession(settings, provider);
    }

    /**
     * @see webtool.test.wizard.TestSuiteSourceState#getFeatureSet()
     */
    @Override
    public List<String> getFeatureSet()
    {
        return Arrays.asList(new String[] {"soa"}); //$NON-NLS-1$
    }

    /**
     * Gets help context ID for this state. Help context ID is used to get the appropriate
     * help topic.
     */
    public String getHelpContextId()
    {
        return "soatest_sonic_tests_context_id"; //$NON-NLS-1$
    }
}
