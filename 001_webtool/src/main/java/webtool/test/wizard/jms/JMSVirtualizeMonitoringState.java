/*
 * Monitoring step for the JMS virtualize flow: it reuses AbstractMonitoringState and only adds its
 * text, help id and the traffic step that follows.
 */
package webtool.test.wizard.jms;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractMonitoringState;
import webtool.test.wizard.TestSuiteWizardModel;

public class JMSVirtualizeMonitoringState extends AbstractMonitoringState
{
  private static final String STR_MONITORING_JMS = TestConstants.get("monitoring.jms");

  public JMSVirtualizeMonitoringState(final TestSuiteWizardModel model,
                                      final WizardModelState previousState,
                                      final ImportFromJMSVirtualizeOptions options)
  {
    super(model, previousState, options);
    // The traffic step gets the same options object as this step.
    setNextState(new JMSVirtualizeTrafficState(model, this, options));
  }

  @Override
  public String getDescription()
  {
    return STR_MONITORING_JMS;
  }

  @Override
  public String getHelpContextId()
  {
    return "soatest_jms_tests_context_id"; //$NON-NLS-1$
  }
}
