/*
 * Common base for the HTTP source wizard states: it fixes the name, icon and help id and owns one
 * ImportFromHTTPOptions created at construction. Subclasses supply the description and navigation
 * and decide when the options go to the model.
 */
package webtool.test.wizard.http;

import com.ellelia.gui.WizardModelState;

import java.util.Arrays;
import java.util.List;

import webtool.test.wizard.TestSuiteWizardModel;

public abstract class HTTPBaseSourceState extends WizardModelState{
  private static final String NL_ICON_NAME= "MonitorHTTP"; //$NON-NLS-1$
  private static final String NL_NAME = "HTTP";
  private final ImportFromHTTPOptions options;


  protected HTTPBaseSourceState( TestSuiteWizardModel model, WizardModelState previousState){
    super(previousState);
    setWizardModel(model);
    setIconName(NL_ICON_NAME);
    // Created once and final, so every getHTTPOptions call returns the same instance and edits to
    // it persist across visits to the step.
    options= new ImportFromHTTPOptions();
  }

  @Override
  public final String getName(){
    return NL_NAME;
  }

  public abstract String getDescription();

  @Override
  public abstract WizardModelState getNext();

  @Override
  public abstract boolean hasNext();

  /**
   * Gets the HTTP options for this state
   *
   * @return the HTTP options for this state
   */
  public final ImportFromHTTPOptions getHTTPOptions(){
    return options;
  }

  public final String getHelpContextId(){
    return "soatest_http_tests_context_id"; //$NON-NLS-1$
  }

  public List<String> getFeatureSet() {
    // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
    return Arrays.asList("virt");
  }

}
