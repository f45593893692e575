/*
 * First step of the plain JMS import. It owns the ImportFromJmsOptions the user fills in and the
 * JMSMonitoringState that follows it. hasNext needs the destination, destination type, connection
 * factory and initial context to have content. preNext then opens a messaging session and starts
 * the monitoring step listening, and the wizard advances only if that succeeds. On execute the
 * options become the wizard model's source options.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.net.jms.IJMSMessagingSession;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSMessagingSession;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Create test suite wizard, select option, JMS (Java Message Service)
 */
public class JMSSourceState extends WizardModelState
{
  public static final String NL_ICON_NAME = "MonitorJMS"; //$NON-NLS-1$
  public static final String NL_NAME = "JMS (Java Message Service)"; //$NON-NLS-1$

  protected ImportFromJmsOptions options;
  protected JMSMonitoringState nextState;

  public JMSSourceState(TestSuiteWizardModel model,
      WizardModelState previousState)
  {
    super(previousState);
    setWizardModel(model);
    setIconName(NL_ICON_NAME);
    // init runs after setWizardModel, because it casts getWizardModel and passes the model to the
    // monitoring step.
    init();
  }

  protected void init()
  {
    options = new ImportFromJmsOptions();
    TestSuiteWizardModel model = (TestSuiteWizardModel)getWizardModel();
    // The monitoring step shares this options object, so it listens with the settings entered
    // here; it is given no provider.
    nextState = new JMSMonitoringState(model, this, options, null);
    nextState.setName(getName());
    nextState.setDescription(TestConstants.get("monitoring.jms"));
  }

  /**
   * @see com.ellelia.gui.WizardModelState#canFinish()
   */
  @Override
  public boolean canFinish()
  {
    // Finishing depends on the monitoring step having captured messages.
    return nextState != null ? nextState.canFinish() : false;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#finish()
   */
  @Override
  public void finish()
  {
    getWizardModel().finish();
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getName()
   */
  @Override
  public String getName()
  {
    return NL_NAME;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getNext()
   */
  @Override
  public WizardModelState getNext()
  {
    return nextState;
  }

  public String getDescription()
  {
    return TestConstants.get("generate.resource.jms", TestConstants
        .get("tests2"));
  }

  /**
   * @see com.ellelia.gui.WizardModelState#hasNext()
   */
  @Override
  public boolean hasNext()
  {
    JMSConnectionSettings settings = options.getJMSConnectionSettings();
    // All four fields must pass StringUtil.hasContent; the URL and credentials are not checked.
    if (StringUtil.hasContent(settings.getDestination())
        && StringUtil.hasContent(settings.getDestType())
        && StringUtil.hasContent(settings.getConnectionFactory())
        && StringUtil.hasContent(settings.getInitialContext()))
      return true;
    return false;
  }

  @Override
  public boolean preNext()
  {
    if (!super.preNext())
      return false;

    // A new session is made on each attempt. It is closed here only on failure; on success the
    // monitor keeps it through setConnection.
    final IJMSMessagingSession messagingSession = createMessagingSession(options
        .getJMSConnectionSettings());
    try {
      return nextState.startListening(messagingSession);
    } catch (Throwable e) {
      messagingSession.close();
      String errorMessage = e.getMessage();
      // Detailed text is added on a new line only when present, so "Cannot connect" with a detail
      // shows as two lines.
      if (e instanceof DetailedMessageException) {
        String detailedMessage = ((DetailedMessageException)e)
            .getDetailedMessage();
        if (StringUtil.hasContent(detailedMessage))
          errorMessage += "\n" + detailedMessage; //$NON-NLS-1$
      }
      AppLogger.showMessage(errorMessage, 0);
      AppLogger.logException(e);
    }

    return false;
  }

  protected IJMSMessagingSession createMessagingSession(
      JMSConnectionSettings settings)
  {
    // The session is given the class loader of the system-properties preference provider.
    return new JMSMessagingSession(settings, AppPreferenceProvider
        .getSystemPropertiesPreferenceProvider().getClassLoader());
  }

  @Override
  public void execute()
  {
    super.execute();

    WizardModel model = getWizardModel();
    if (model instanceof TestSuiteWizardModel) {
      ((TestSuiteWizardModel)model).setSourceOptions(options);
    }
  }

  public ImportFromJmsOptions getJmsOptions()
  {
    return options;
  }

  public List<String> getFeatureSet()
  {
    return Arrays.asList("soa");
  }

  public String getHelpContextId()
  {
    return "soatest_jms_tests_context_id"; //$NON-NLS-1$
  }
}
