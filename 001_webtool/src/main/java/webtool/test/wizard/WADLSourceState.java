/*
 * Represents the WADL choice in the test suite wizard. It holds a CreateFromWadlOptions for the UI
 * to fill. Next and finish are allowed only when a WADL URL is set and at least one of the create
 * or add-tests flags is on. Before moving on, preNext checks the URL and copies it into the
 * environment options as the default environment. execute then passes the options to the model.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import webtool.test.TestConstants;

/**
 * Holds option data collected by the WADL source UI in the new test wizard.
 * 
 */
public class WADLSourceState extends WizardModelState {
  
  //
  // Constants
  //
  private static final String STR_BAD_WADL = TestConstants.get("bad.wadl.url");
  private static final String NL_ICON_NAME = "WADL";
  private static final String NL_NAME = "WADL";
  
  private static final String STR_DESCRIPTION = TestConstants.get("from.wadl");
  
  //
  // Members
  //
  private TestSuiteWizardModel model;
  
  private CreateFromWadlOptions options;

  
  //
  // Implementation
  //
  
  /** Constructs a default state. */
  public WADLSourceState() {
  }

  
  /** Constructs the state. */
  public WADLSourceState(TestSuiteWizardModel model, WizardModelState previousState) {
    super(previousState);

    this.model = model;
    setIconName(NL_ICON_NAME);
    setWizardModel(model);
    
    // Registers the environment options state as this state's only follower, matching what getNext
    // returns.
    nextStates.add(model.getEnvironmentOptionsState());
    
    // Starts with an empty URL and false flags, so hasNext is false until the user fills them in.
    options = new CreateFromWadlOptions("", false);
  }


  public boolean canFinish() {
    return hasNext();
  }

  public void finish() {
    model.finish();
  }


  public void execute() {
    super.execute();
    model.setSourceOptions(options);
  }


  public String getName() {
    return NL_NAME;
  }


  public String getDescription() {
    return STR_DESCRIPTION;
  }


  public CreateFromWadlOptions getOptions() {
    return options;
  }


  public WizardModelState getNext() {
    return model.getEnvironmentOptionsState();
  }


  public boolean hasNext() {
    // For example, a URL with both flags false still returns false.
    if (StringUtil.hasContent(options.getWadlURL()) && (options.getCreateFromWadl() || options.getAddWadlTests())) {
      return true;
    }
    else {
      return false;
    }
  }
  
  public boolean preNext() {
    // The base class check runs first; the URL check and the environment update happen only if it
    // passes.
    if (super.preNext()) {
      if (URLUtil.validateURL(options.getWadlURL())) {
        // The default environment is set only after the URL passes validation, so an invalid URL
        // never reaches the environment options.
        model.getEnvironmentOptionsState().getEnvironmentOptions().setDefaultEnvironment(options.getWadlURL());
        return true;
      }
      else {
        // An invalid URL shows an error message and returns false, so the wizard stays on this
        // step.
        AppLogger.showMessage(STR_BAD_WADL, 0);
      }
    }
    return false;
  }
  
  
  public CreateFromWadlOptions getSourceOptions() {
    return options;
  }
  
  
  public List<String> getFeatureSet() {
    return Arrays.asList(new String[] { "soa" });
  }


  public String getHelpContextId() {
    return "soatest_from_wadl_context_id";
  }
}
