package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.test.TestConstants;

/**
 * WizardModelState implementation.
 */

public class InteroperabilityOptionsState extends WizardModelState
{
  //
  // Private member consts.
  //
  private static final String STR_INTEROPERABILITY =
    TestConstants.get("interoperability");

  private static final String STR_INTEROPERABILITY_DESCRIPTION =
    TestConstants.get("interoperability.description");

  private static final String NL_ICON =
    "SOAPClient";

  //
  // Private members.
  //
  private TestSuiteWizardModel model;
  private InteroperabilityOptions options;

  /**
   * Construct a new wizard state that will ask the user some questions
   * about how to organize/generate the new .tst file.
   */
  public InteroperabilityOptionsState(TestSuiteWizardModel model)
  {
    this.model = model;
    // Created once per state, so values entered on the panel survive moving back and forth through
    // the wizard.
    this.options = new InteroperabilityOptions();
    this.setIconName(NL_ICON);
  }

  /**
   * Get the name of this wizard state.
   *
   * @return the name of the wizard state
   */
  public String getName()
  {
    return STR_INTEROPERABILITY;
  }

  /**
   * Get the description of this wizard state
   *
   * @return The description of this wizard state
   */
  public String getDescription()
  {
    return STR_INTEROPERABILITY_DESCRIPTION;
  }

  /**
   * Return whether the user should be allowed to choose the <i>finish</i>
   * function.
   *
   * @return <code>true</code> if the user can hit finish, <code>false</code>
   *         otherwise
   */
  public boolean canFinish()
  {
    // Finish is allowed from this state regardless of the chosen options.
    return true;
  }

  /**
   * Instructs the model to finish.
   */
  public void finish()
  {
    model.finish();
  }

  /**
   * Tell whether the user can go back to the previous wizard state.
   *
   * @return <code>true</code> if <i>back</i> should be enabled in the wizard
   *         buttons, <code>false</code> otherwise
   */
  public boolean hasPrevious()
  {
    return true;
  }

  /**
   * @return true if and only if the "next" button should be available
   *         for this state
   */
  public boolean hasNext()
  {
    return true;
  }

  /**
   * @return The state that should be "next" from this wizard state
   */
  public WizardModelState getNext()
  {
    // Next always leads to the environment options state of the same model.
    return model.getEnvironmentOptionsState();
  }

  /**
   * Get the options object that is being provided by this wizard state.
   *
   * @return The options object
   */
  public InteroperabilityOptions getInteroperabilityOptions()
  {
    // Returns the same instance every time; the panel reads its initial values from it and writes
    // them back in apply().
    return this.options;
  }

  /**
   * Convenience method to determine if the previous state in the wizard
   * is for using an xml schema as a data source.
   *
   * @return true if the previous state is for schema data source
   */
  public boolean isUsingSchemaAsSource()
  {
    // Depends on which state led here, so the answer can change if the user arrives by a different
    // path.
    return this.previousState instanceof SchemaElementChoiceState;
  }

  /**
   * Convenience method to determine if the previous state in the wizard
   * is for using a WSDL as a data source.
   *
   * @return true if the previous state is for WSDL data source
   */
  public boolean isUsingWsdlAsSource()
  {
    return this.previousState instanceof WSDLSourceState;
  }

  public String getHelpContextId()
  {
    return "soatest_interoperability_context_id";
  }

}
