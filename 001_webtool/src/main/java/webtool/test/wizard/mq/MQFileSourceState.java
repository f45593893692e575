package webtool.test.wizard.mq;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;

import webtool.test.TestConstants;
import webtool.test.wizard.ImportFromTrafficFileOptions;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.test.wizard.SourceOptions;
import webtool.test.wizard.StubCreationWizardModel;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Wizard page that imports tests/stubs from a previously captured mq data.
 * 
 *
 */
public class MQFileSourceState extends MQBaseSourceState
{
    public static final String NL_ICON_NAME = "MonitorJMS"; //$NON-NLS-1$
    public static final String NL_NAME = "WebSphere MQ"; //$NON-NLS-1$

    private StubCreationWizardModel _stubCreationModel;
    private SourceOptions _options;

    /**
     * Creates a MQ file source state, and initializes it with the specified model.
     * 
     * @param model model that contains wizard model states, one of which is this state
     * @param previousState previous state in the wizard model
     */
    public MQFileSourceState(TestSuiteWizardModel model,
                             WizardModelState previousState)
    {
        super(model, previousState);
    }

    /**
     * @see com.ellelia.gui.WizardModelState#canFinish()
     */
    public boolean canFinish()
    {
        // With no options, or options that are not ImportFromTrafficFileOptions, this page can
        // finish. Choosing to create stubs means more pages follow, so finishing is blocked.
        boolean ret = true;
        if (_options instanceof ImportFromTrafficFileOptions)
        {
            ret = !((ImportFromTrafficFileOptions) _options).getCreateStubs();
        }
        return ret;
    }

    /**
     * @see webtool.test.wizard.TestSuiteSourceState#getDescription()
     */
    public String getDescription()
    {
        // When the options are missing or of another type, the description names responders.
        boolean createTests = false;
        if (_options instanceof ImportTrafficOptions)
        {
            createTests = !((ImportTrafficOptions) _options).getCreateStubs();
        }
        String assetName = createTests ? TestConstants.get("tests2") : TestConstants.get("responders"); //$NON-NLS-1$ //$NON-NLS-2$
        return TestConstants.get("generate.resource.mq.file", assetName); //$NON-NLS-1$
    }

    /**
     * If the user decided to create stubs, this will return the first stub creation state if that
     * stub creation state supports multiple resource selections, otherwise it will return the second
     * state in the model.
     * @see com.ellelia.gui.WizardModelState#getNext()
     */
    public WizardModelState getNext()
    {
        // Returns null unless traffic-file options and a stub creation model have both been set.
        WizardModelState ret = null;
        if ((_options instanceof ImportFromTrafficFileOptions) &&
            _stubCreationModel != null)
        {
            if (((ImportFromTrafficFileOptions) _options).useStubSuiteWizardModel())
            {
                ret = _stubCreationModel.getFirstStubParameterSelectionState();
            }
            else
            {
                ret = _stubCreationModel.getStateAfterCreationState();
            }
        }
        return ret;
    }

    /**
     * Copies the import options
     */
    public void execute()
    {
        super.execute();
        WizardModel model = getWizardModel();
        if (model instanceof TestSuiteWizardModel)
        {
            TestSuiteWizardModel tsModel = (TestSuiteWizardModel) model;
            ImportFromMQOptions mqOptions = getMQOptions();
            // The traffic choices are copied into this page's MQ options before they are
            // published, so the model receives one merged object.
            if (_options instanceof ImportTrafficOptions)
            {
                ImportTrafficOptions trafficOptions = (ImportTrafficOptions) _options;
                mqOptions.copy(trafficOptions);
            }
            tsModel.setSourceOptions(mqOptions);
        }
    }

    /**
     * hasNext will only return true if _options is instance of ImportTrafficOptions,
     * the option selects creating stubs, and the traffic file has content.
     * @see com.ellelia.gui.WizardModelState#hasNext()
     */
    public boolean hasNext()
    {
        // True only when the options create stubs and name a non-empty traffic file; null options
        // give false.
        boolean ret = false;
        if (_options instanceof ImportTrafficOptions)
        {
            ImportTrafficOptions options = (ImportTrafficOptions) _options;
            ret = (options.getCreateStubs() && StringUtil.hasContent(options.getTrafficFile()));
        }
        return ret;
    }

    /**
     * Finishes the wizard if this state can finish.
     */
    public void finish()
    {
        // A no-op when canFinish() is false, so a stub-creating path cannot finish from here.
        if (canFinish())
        {
            getWizardModel().finish();
        }
    }

    /**
     * Set the stub creation wizard model
     * @param stubCreationModel creation model
     */
    public void setStubCreationModel(StubCreationWizardModel stubCreationModel)
    {
        _stubCreationModel = stubCreationModel;
    }

    /**
     * Set the source options
     * @param options options
     */
    public void setSourceOptions(SourceOptions options)
    {
        _options = options;
    }
}
