/*
 * Wizard step that builds tests or responders from a saved JMS traffic file; its source options
 * and stub creation model arrive through setters. Navigation reads those options. When stubs are
 * requested and a traffic file is named there is a next step, which comes from the stub creation
 * model; when file options don't request stubs, finishing is allowed. On execute the model's
 * current traffic options are passed to copy on the step's JMS virtualize options, and those
 * options then become the model's source options.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.ImportFromTrafficFileOptions;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.test.wizard.SourceOptions;
import webtool.test.wizard.StubCreationWizardModel;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Source state for creating tests or responders from a JMS traffic file.
 */
public class JMSFileSourceState extends JMSVirtualizeBaseSourceState
{
  public static final String NL_ICON_NAME = "MonitorJMS"; //$NON-NLS-1$
  public static final String NL_NAME = TestConstants.get("java.message.service");

  private StubCreationWizardModel _stubCreationModel;
  private SourceOptions _options;

  public JMSFileSourceState(TestSuiteWizardModel model,
      WizardModelState previousState)
  {
    super(model, previousState);
  }

  @Override
  public boolean canFinish()
  {
    // Finishing is allowed unless the options are file options that request stubs; with no options
    // set it returns true.
    boolean ret = true;

    if (_options instanceof ImportFromTrafficFileOptions) {
      ret = !((ImportFromTrafficFileOptions) _options).getCreateStubs();
    }

    return ret;
  }

  @Override
  public String getDescription()
  {
    boolean createTests = false;
    // The description names tests only when the options are traffic options with stubs off, and
    // responders in every other case.
    if (_options instanceof ImportTrafficOptions) {
      createTests = !((ImportTrafficOptions) _options).getCreateStubs();
    }
    String assetName = createTests ? TestConstants.get("tests2") : TestConstants
        .get("responders");
    return TestConstants.get("generate.resource.jms.file", assetName);
  }

  @Override
  public WizardModelState getNext()
  {
    WizardModelState ret = null;
    // Null unless file options and a stub creation model are both set; the options then choose the
    // stub parameter selection state or the state after creation.
    if (_options instanceof ImportFromTrafficFileOptions) {
      if (_stubCreationModel != null) {
        if (((ImportFromTrafficFileOptions) _options)
            .useStubSuiteWizardModel()) {
          ret = _stubCreationModel.getFirstStubParameterSelectionState();
        } else {
          ret = _stubCreationModel.getStateAfterCreationState();
        }
      }
    }
    return ret;
  }

  @Override
  public void execute()
  {
    // The parent execute runs first; the model's existing traffic options are copied into the JMS
    // options before the model's source options are replaced.
    super.execute();
    WizardModel model = getWizardModel();
    if (model instanceof TestSuiteWizardModel) {
      TestSuiteWizardModel tsModel = (TestSuiteWizardModel)model;
      ImportFromJMSVirtualizeOptions jmsOptions = getJMSOptions();
      SourceOptions sourceOptions = tsModel.getSourceOptions();
      if (sourceOptions instanceof ImportTrafficOptions) {
        ImportTrafficOptions trafficOptions = (ImportTrafficOptions)sourceOptions;
        jmsOptions.copy(trafficOptions);
      }
      tsModel.setSourceOptions(jmsOptions);
    }
  }

  @Override
  public boolean hasNext()
  {
    boolean ret = false;

    if (_options instanceof ImportTrafficOptions) {
      ImportTrafficOptions options = (ImportTrafficOptions) _options;
      // Both parts must hold: createStubs true with an empty traffic file path gives no next step.
      ret = options.getCreateStubs()
          && StringUtil.hasContent(options.getTrafficFile());
    }

    return ret;
  }

  @Override
  public void finish()
  {
    // Uses the same test as canFinish, so a finish request is ignored while file options request
    // stubs.
    if (canFinish()) {
      getWizardModel().finish();
    }
  }

  public void setStubCreationModel(StubCreationWizardModel stubCreationModel)
  {
    _stubCreationModel = stubCreationModel;
  }

  public void setSourceOptions(SourceOptions options)
  {
    this._options = options;
  }

  @Override
  public List<String> getFeatureSet()
  {
    // Reports two feature names, where the base class reports one.
    return Arrays.asList("virt", "soa");
  }
}
