/*
 * First step of the JMS virtualize flow: the user sets proxy settings, and the step then starts a
 * JMSVirtualizeMonitor. hasNext follows the proxy settings' ready state. preNext builds a monitor
 * from those settings, hands it to the monitoring step and advances only if it is actually
 * monitoring. Finishing from here is never allowed, and execute puts the options on the wizard
 * model.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.net.jms.JMSVirtualizeProxySettings;
import com.ellelia.stub.jms.JMSVirtualizeMonitor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;

import webtool.test.TestConstants;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Create test suite wizard, select option, JMS (Java Message Service)
 */
public class JMSVirtualizeSourceState extends JMSVirtualizeBaseSourceState
{
  private static final String STR_GENERATE_JMS = TestConstants.get("generate.resource.jms", TestConstants.get("responders"));

  private final JMSVirtualizeMonitoringState nextState;

  public JMSVirtualizeSourceState(final TestSuiteWizardModel model, final WizardModelState previousState)
  {
    super(model, previousState);
    nextState = new JMSVirtualizeMonitoringState(model, this, getJMSOptions());
    // The monitoring step shows this step's name.
    nextState.setName(getName());
  }

  /**
   * @see com.ellelia.gui.WizardModelState#canFinish()
   */
  @Override
  public boolean canFinish()
  {
    // Always false, so the user must pass through the monitoring step.
    return false;
  }

  /**
   * @see JMSVirtualizeBaseSourceState#getDescription()
   */
  @Override
  public String getDescription()
  {
    return STR_GENERATE_JMS;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#getNext()
   */
  @Override
  public WizardModelState getNext()
  {
    return nextState;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#hasNext()
   */
  @Override
  public boolean hasNext()
  {
    boolean result = false;
    final ImportFromJMSVirtualizeOptions options = getJMSOptions();
    if (options != null) {
      final JMSVirtualizeProxySettings proxySettings = options.getProxySettings();
      if (proxySettings != null) {
        result = proxySettings.isReady();
      }
    }
    return result;
  }

  @Override
  public boolean preNext()
  {
    boolean result = false;
    if (super.preNext()) {
      final ImportFromJMSVirtualizeOptions options = getJMSOptions();
      if (options != null) {
        // A new monitor is built on each attempt and handed over before it starts, so the
        // monitoring step holds it even when starting fails.
        final JMSVirtualizeMonitor monitor = new JMSVirtualizeMonitor(options.getProxySettings(), true);
        nextState.setMonitor(monitor);
        try {
          monitor.startListening();
          // The monitor's own isMonitoring state, not a return value, decides whether the wizard
          // advances.
          result = monitor.isMonitoring();

        } catch (DetailedMessageException e) {
          // On failure the message and its detail are shown on two lines and logged, and result
          // stays false.
          String errorMessage = e.getMessage() + "\n" + e.getDetailedMessage(); //$NON-NLS-1$
          AppLogger.showMessage(errorMessage, 0);
          AppLogger.logException(e);
        }
      }
    }
    return result;
  }

  /**
   * @see com.ellelia.gui.WizardModelState#execute()
   */
  @Override
  public void execute()
  {
    super.execute();
    final WizardModel model = getWizardModel();
    if (model instanceof TestSuiteWizardModel) {
      ((TestSuiteWizardModel)model).setSourceOptions(getJMSOptions());
    }
  }
}
