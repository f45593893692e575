/*
 * Terminal HTTP step that can always finish. execute replaces the model's source options with this
 * state's HTTP options, first copying in any traffic options already on the model.
 */
package webtool.test.wizard.http;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;
import webtool.test.wizard.ImportTrafficOptions;
import webtool.test.wizard.SourceOptions;
import webtool.test.wizard.TestSuiteWizardModel;

public class HTTPFileSourceState extends HTTPBaseSourceState {

  /**
   * These public constants are not what getName and the icon use; those come from the base class's
   * private values.
   */
  public static final String NL_ICON_NAME = "MonitorHTTP";
  public static final String NL_NAME = TestConstants.get("http.service");
  private static final String STR_GENERATE_TESTS_HTTP=
    TestConstants.get("generate.tests.http.file");

  /**
   * Constructor
   */
  public HTTPFileSourceState( TestSuiteWizardModel wizardModel, WizardModelState previousState){
    super(wizardModel,previousState);
  }

  @Override
  public boolean canFinish(){
    return true;
  }

  @Override
  public String getDescription(){
    return STR_GENERATE_TESTS_HTTP;
  }

  @Override
  public WizardModelState getNext(){
    return null;
  }

  @Override
  public void execute(){
    super.execute();
    WizardModel wizardModel= getWizardModel();
    // When the model is not a TestSuiteWizardModel, the source options are left untouched.
    if( !( wizardModel instanceof TestSuiteWizardModel ) ) {
      return;
    }
    TestSuiteWizardModel model = (TestSuiteWizardModel) wizardModel;
    ImportFromHTTPOptions httpOptions = getHTTPOptions();
    SourceOptions sourceOpts= model.getSourceOptions();
    // Settings from an earlier traffic step carry over through copy; without traffic options the
    // HTTP options are stored as they are.
    if( sourceOpts instanceof ImportTrafficOptions ) {
      ImportTrafficOptions trafficOptions = (ImportTrafficOptions) sourceOpts;
      httpOptions.copy(trafficOptions);
    }
    model.setSourceOptions(httpOptions);
  }

  @Override
  public boolean hasNext(){
    return false;
  }

  @Override
  public void finish(){
    // canFinish always returns true here, so finish always reaches the model.
    if( this.canFinish() ) {
      this.getWizardModel().finish();
    }
  }
}
