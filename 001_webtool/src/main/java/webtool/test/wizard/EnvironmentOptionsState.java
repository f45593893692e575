/*
 * Wizard step that owns the EnvironmentOptions edited by the environment page. From the page
 * recorded as previous, it decides which source URL feeds that page and whether a next page
 * follows. The options object is built once in the constructor from the model's context, so the
 * panel reads it and apply writes it. canFinish checks that a chosen existing environment can be
 * read.
 */
package webtool.test.wizard;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.BaseLocation;

import webtool.app.WebtoolConstants;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.gui.EnvironmentFileHandler;

/**
 * Provides access to the {@link EnvironmentOptions} object used in the
 * environment wizard page.
 */
public class EnvironmentOptionsState extends WizardModelState {
  private static final String STR_CREATE_ENVIRONMENT = WebtoolConstants.get("create.environment");
  private static final String STR_CREATE_ENVIRONMENT_DESCRIPTION = WebtoolConstants.get("create.environment.description");

  // Not visible to the user
  private static final String NL_ICON = "BrowserTest"; //$NON-NLS-1$

  protected TestSuiteWizardModel model;
  protected EnvironmentOptions options;

  public EnvironmentOptionsState(TestSuiteWizardModel model) {
    this.model = model;
    options = new EnvironmentOptions(model.getContext().getParentBranch());
    setIconName(NL_ICON);
  }

  public String getName() {
    return STR_CREATE_ENVIRONMENT;
  }

  public String getDescription() {
    return STR_CREATE_ENVIRONMENT_DESCRIPTION;
  }

  /**
   * Finishing is blocked only when an existing environment is chosen and reading its location
   * throws EnvironmentConfigurationException. The environments read are discarded, because only
   * readability matters here.
   */
  public boolean canFinish() {
    if (!options.shouldUseExistingEnvironment()) {
      return true;
    }

    boolean canReadEnvironment = true;
    BaseLocation location = new BaseFile(options.getExistingEnvironmentLocation());

    try {
      new EnvironmentFileHandler().getEnvironments(location);
    } catch (EnvironmentConfigurationException e) {
      canReadEnvironment = false;
    }
    
    return canReadEnvironment;
  }

  public void finish() {
    model.finish();
  }

  public boolean hasPrevious() {
    return true;
  }

  /**
   * After a schema-as-source interoperability page, a next page exists only if messaging clients
   * are not generated. After the WADL source page there is none, and in any other case there is
   * one.
   */
  public boolean hasNext() {
    if (this.previousState instanceof InteroperabilityOptionsState && ((InteroperabilityOptionsState) previousState).isUsingSchemaAsSource()) {
      // suppress governance page when Generate Messaging Clients is selected
      return !model.getSchemaSourceState().getOptions().getGenerateMessagingClients();
    } else if (this.previousState instanceof WADLSourceState) {
      return false;
    } 

    return true;
  }

  /**
   * Returns the WSDL or schema URL under test.
   */
  public String getURL() {
    String url = null;

    // Checks run in order: schema-as-source interoperability, then schema element choice. Anything
    // else, including interoperability without a schema source, falls back to the WSDL URL.
    if (this.previousState instanceof InteroperabilityOptionsState && ((InteroperabilityOptionsState) previousState).isUsingSchemaAsSource() ) {
      url = model.getSchemaSourceState().getOptions().getSchemaPath();
    } else if (this.previousState instanceof SchemaElementChoiceState) {
      url = ((SchemaElementChoiceState) previousState).getOptions().getSchemaPath();
    } else {
      url = model.getWsdlSourceState().getSourceOptions().getWsdlURL();
    }

    return url;
  }

  public WizardModelState getNext() {
    WizardModelState state = null;
    // Returns the governance page only when hasNext allows it, and null otherwise, so the two
    // methods agree.
    if (this.hasNext()) {
      state = model.getGovernanceOptionsState();
    }
    return state;
  }

  public EnvironmentOptions getEnvironmentOptions() {
    return options;
  }

  public CreateFromWsdlOptions getSourceOptions() {
    return model.getWsdlSourceState().getSourceOptions();
  }

  public CreateFromSchemaOptions getSchemaOptions() {
    return model.getSchemaSourceState().getOptions();
  }

  public String getHelpContextId() {
    return "soatest_soa_environment_context_id";
  }
}
