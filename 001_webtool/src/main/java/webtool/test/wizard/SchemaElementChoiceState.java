package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import java.util.Vector;

import webtool.app.FeatureStrategy;
import webtool.app.WebtoolConstants;

/**
 * Schema element selection step. Where it goes next depends on which kind of output the options
 * ask for.
 */
public class SchemaElementChoiceState extends WizardModelState
{
  private static final String STR_ELEMENTS =
    WebtoolConstants.get( "elements" );
  private static final String STR_CLIENTS =
    WebtoolConstants.get( "clients" );
  private static final String NL_ICON_NAME = "XSD";

  private Vector elements;
  private TestSuiteWizardModel model;
  private CreateFromSchemaOptions options;

  /**
   * Leaves model and options null, so most methods here would throw on this instance.
   */
  public SchemaElementChoiceState()
  {
  }

  public SchemaElementChoiceState( TestSuiteWizardModel model,
                                            SchemaSourceState previousState )
  {
    super( previousState );
    this.model = model;
    // The only entry in nextStates is the environment options state. getNext() still picks its
    // target from the options.
    this.nextStates.add(model.getEnvironmentOptionsState());
    this.options = previousState.getOptions();

    this.setIconName(NL_ICON_NAME);
  }

  /**
   * Get the name of this state
   * @return The name
   */
  public String getName()
  {
    return STR_ELEMENTS;
  }

  /**
   * Get the description for this state.
   * @return The description or <code>null</code> if none.
   */
  public String getDescription()
  {
    // Names the server asset types when generating client testers, and otherwise names clients.
    String serverAssetsName =  FeatureStrategy.getFeatureNameStrategy().
        getServerAssetTypeNameProvider(options.getBaseLocation()).
        getPluralTypeName();
    String compound = this.options.getGenerateClientTesters()
      ? serverAssetsName
      : STR_CLIENTS;
    return WebtoolConstants.get( "choose.elements.compound", compound );
  }

  /**
   * Finish the wizard through the model.
   */
  public void finish()
  {
    this.model.finish();
  }

  /**
   * Get whether the wizard can finish at this step.
   * @return <code>true</code> if all required data is present.
   */
  public boolean canFinish()
  {
    // Both finishing and moving on require at least one QName in the options.
    return this.options.hasQNames();
  }

  /**
   * Whether there is a next state.
   * @return <code>true</code> if elements have been selected.
   */
  public boolean hasNext()
  {
    return this.options.hasQNames();
  }

  /**
   * Get the next element.
   * Returns the next choice possible depending on the options
   * that the user has set.
   * @return The next state.
   */
  public WizardModelState getNext()
  {
    // Client testers take precedence over messaging clients. If neither is set, SOAP is assumed
    // and the interoperability options come next.
    if ( this.options.getGenerateClientTesters() )
    {
      return this.model.getLayoutOptionsState();
    }

    if ( this.options.getGenerateMessagingClients() )
    {
      return this.model.getEnvironmentOptionsState();
    }

    //default is SOAP
    return this.model.getInteroperabilityOptionsState();
  }

  public Vector getElements()
  {
    return this.elements;
  }

  public void setElements( Vector elements )
  {
    this.elements = elements;
  }

  public CreateFromSchemaOptions getOptions()
  {
    return this.options;
  }

  public String getHelpContextId()
  {
    return null;
  }
}
