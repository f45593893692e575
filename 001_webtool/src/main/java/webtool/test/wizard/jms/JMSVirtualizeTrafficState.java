package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractTrafficState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Final page of the Wizard where the User instructs
 * QA Wizard to save the captured JMS traffic in a file.
 *
 */
public class JMSVirtualizeTrafficState extends AbstractTrafficState
{
    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_SAVE_JMS_TRAFFIC_TO_FILE =
            TestConstants.get("save.jms.traffic.to.file");

    /**
     * Constructs an <code>JMSVirtualizeTrafficState</code> and initializes it with
     * the specified options.
     * 
     * @param model wizard model this state belongs to
     * @param previousState previous wizard model state
     * @param options JMS source options that influence behavior of this state
     */
    public JMSVirtualizeTrafficState(TestSuiteWizardModel model,
            WizardModelState previousState, ImportFromJMSVirtualizeOptions options)
    {
        // The options object is handed to the superclass, which exposes it as the options field;
        // execute reads the traffic file name and the captured messages from it.
        super(model, previousState, options);
    }

    /**
     * Returns a short description of this state.
     * 
     * @return a short description of this state.
     */
    public String getDescription()
    {
        return STR_SAVE_JMS_TRAFFIC_TO_FILE;
    }

    /**
     * Saves captured JMS traffic to the user specified file,
     * then calls the superclass' <code>execute()</code> method.
     */
    public void execute()
    {
        // The traffic is written before super.execute(), so the file is produced before the
        // superclass finishes this state.
        JMSVirtualizeTrafficSerializer serializer = new JMSVirtualizeTrafficSerializer();
        serializer.writeWithSetup(options.getTrafficFile(), false, options.getMessages());

        super.execute();
    }

    /**
     * Gets help context ID for this state. Help context ID is used to get the appropriate
     * help topic.
     */
    public String getHelpContextId()
    {
        return "soatest_jms_tests_context_id"; //$NON-NLS-1$
    }
}
