package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractMonitoringState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Monitoring stage of the Wizard where the User instructs
 * QA Wizard to listen for MQ traffic.
 * 
 *
 */
public class MQMonitoringState extends AbstractMonitoringState
{
    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_MONITORING_MQ =
            TestConstants.get("monitoring.mq"); //$NON-NLS-1$

    /**
     * Constructs an <code>MQMonitoringState</code> and initializes it with
     * the specified options.
     * 
     * @param model wizard model this state belongs to
     * @param previousState previous wizard model state
     * @param options MQ source options that influence behavior of this state
     */
    public MQMonitoringState(TestSuiteWizardModel model,
            WizardModelState previousState, ImportFromMQOptions options)
    {
        super(model, previousState, options);
        // The traffic state gets the same options, so the messages captured while monitoring are
        // the ones it saves. Each monitoring state builds its own traffic state.
        setNextState(new MQTrafficState(model, this, options));
    }

    /**
     * Returns a short description of this state.
     * 
     * @return a short description of this state.
     */
    public String getDescription()
    {
        return STR_MONITORING_MQ;
    }

    /**
     * Gets help context ID for this state. Help context ID is used to get the appropriate
     * help topic.
     */
    public String getHelpContextId()
    {
        return "soatest_mq_tests_context_id"; //$NON-NLS-1$
    }
}
