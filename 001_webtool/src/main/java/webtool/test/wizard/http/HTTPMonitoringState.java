package webtool.test.wizard.http;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.AbstractMonitoringState;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Monitoring step for HTTP traffic. It is followed by a traffic step that shares the same options
 * object.
 */
public class HTTPMonitoringState extends AbstractMonitoringState{
  private static final String STR_MONITORING_HTTP= TestConstants.get(
    "monitoring.http"); //$NON-NLS-1$

  /**
   * Constructor
   *
   * @param wizardModel the wizard model this state belongs to
   * @param previousState the previous state in the wizard
   * @param options the options object used to create the monitor
   *
   */
  public HTTPMonitoringState( TestSuiteWizardModel wizardModel,
    WizardModelState previousState, ImportFromHTTPOptions options ){
    super(wizardModel,previousState,options);
    // The same options go to the traffic step, so what it edits is what this monitor was created
    // from.
    setNextState(new HTTPTrafficState(wizardModel,this,options));
  }

  @Override
  public String getDescription(){
    return STR_MONITORING_HTTP;
  }

  @Override
  public String getHelpContextId(){
    return "soatest_http_tests_context_id"; //$NON-NLS-1$
  }
}
