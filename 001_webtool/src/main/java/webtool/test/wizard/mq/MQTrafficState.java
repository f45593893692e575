package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractTrafficState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Final page of the Wizard where the User instructs
 * QA Wizard to save the captured WebSphere MQ traffic in a file.
 * 
 *
 */
public class MQTrafficState extends AbstractTrafficState
{
    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_SAVE_MQ_TRAFFIC_TO_FILE =
            TestConstants.get("save.mq.traffic.to.file"); //$NON-NLS-1$

    /**
     * Constructs an <code>MQTrafficState</code> and initializes it with
     * the specified options.
     * 
     * @param model wizard model this state belongs to
     * @param previousState previous wizard model state
     * @param options MQ source options that influence behavior of this state
     */
    public MQTrafficState(TestSuiteWizardModel model,
            WizardModelState previousState, ImportFromMQOptions options)
    {
        // The options come from MQMonitoringState and carry the captured messages and the target
        // file name.
        super(model, previousState, options);
    }

    /**
     * Returns a short description of this state.
     * 
     * @return a short description of this state.
     */
    public String getDescription()
    {
        return STR_SAVE_MQ_TRAFFIC_TO_FILE;
    }

    /**
     * Saves captured MQ traffic to the user specified file,
     * then calls the superclass' <code>execute()</code> method.
     */
    public void execute()
    {
        MQTrafficSerializer serializer = new MQTrafficSerializer();
        // The file is overwritten rather than appended. Write errors are handled inside
        // writeWithSetup, so super.execute() still runs when saving fails.
        serializer.writeWithSetup(options.getTrafficFile(), false, options.getMessages());

        super.execute();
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
