package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * The MQ source page for generating test suites.
 * 
 *
 */
public class MQSOAtestSourceState extends AbstractMQSourceState
{
    /**
     * Cached text used to describe this WizardModelState (loaded from resources).
     */
    private static final String STR_GENERATE_MQ =
            TestConstants.get("generate.resource.mq", TestConstants.get("tests2")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Construct this MQ SOAtest source page.
     * @param model the wizard this is located in
     * @param previousState the previous state of the wizard
     */
    public MQSOAtestSourceState (TestSuiteWizardModel model, WizardModelState previousState)
    {
        super (model, previousState);
    }

    /**
     * A brief description of the functionality of this page.
     * @return The description of this page
     */
    public String getDescription ()
    {
        // Built once at class load from the "tests2" resource; MQVirtualizeSourceState uses
        // "responders" instead.
        return STR_GENERATE_MQ;
    }

    /**
     * The feature set for this state
     * @return The feature set.
     */
    public List<String> getFeatureSet ()
    {
        // Narrows the base class's feature set to SOAtest only.
        return Arrays.asList(new String[] {"soa"}); //$NON-NLS-1$
    }
}
