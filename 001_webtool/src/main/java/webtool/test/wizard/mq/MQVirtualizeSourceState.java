package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * MQ source page for creating responders. It shares the monitoring flow with MQSOAtestSourceState
 * through AbstractMQSourceState and differs only in its description and feature set.
 */
public class MQVirtualizeSourceState extends AbstractMQSourceState
{

    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_GENERATE_MQ =
            TestConstants.get("generate.resource.mq", TestConstants.get("responders")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Construct this MQ Virtualize source page.
     * @param model the wizard this is located in
     * @param previousState the previous state of the wizard
     */
    public MQVirtualizeSourceState(TestSuiteWizardModel model,
            WizardModelState previousState)
    {
        super(model, previousState);
    }

    /**
     * A brief description of the functionality of this page.
     * @return The description of this page
     */
    public String getDescription()
    {
        // Built once at class load from the "responders" resource.
        return STR_GENERATE_MQ;
    }

    /**
     * The feature set for this state
     * @return The feature set.
     */
    public List<String> getFeatureSet()
    {
        return Arrays.asList(new String[] {""});
    }
}
