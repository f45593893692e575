package webtool.test.wizard;

import webtool.environment.EnvironmentConfiguration;

/**
 * <p>Provides methods for adding environment variables to either a new or
 * existing environment.</p>
 * 
 * <ol>
 *   <li>Call {@link #initializeWsdl(String)} with the WSDL under test.</li>
 *   <li>Call {@link #handleWsdl(String, String)} or {@link #handleEndpoint(String)}</li> 
 *   <li>Call {@link #addEnvironmentVariables()} to save the variables.</li> 
 * </ol>
 */
public class EnvironmentWizardHandler {
  /**
   * Chosen once, in the constructor. All later calls go to this strategy.
   */
  private EnvironmentWizardHandlerStrategy strategy;
  
  public EnvironmentWizardHandler(EnvironmentOptions options, EnvironmentConfiguration config) {
    // Null options, or options that do not use an existing environment, select the parser
    // strategy. Null is passed on to it unchanged.
    if (options != null && options.shouldUseExistingEnvironment()) {
      strategy = new ExistingEnvironmentStrategy(options, config);
    } else {
      strategy = new EnvironmentWizardParserStrategy(options, config);
    }
  }

  /**
   * Initializes the strategy with the WSDL under test.
   * @param wsdl the WSDL under test
   */
  public void initializeWsdl(String wsdl) {
    strategy.initializeWsdl(wsdl);
  }

  /**
   * @param descriptionLanguageLocation location of the description document
   * @param descriptionLanguageType type of the description document
   * @return the value returned by the strategy
   */
  public String handleWsdl(String descriptionLanguageLocation, String descriptionLanguageType) {
    // WSDL and WADL documents both go through this one strategy method.
    return strategy.handleWsdlAndWadl(descriptionLanguageLocation, descriptionLanguageType);
  }

  /**
   * @param endpoint the endpoint value
   * @return the value returned by the strategy
   */
  public String handleEndpoint(String endpoint) {
    return strategy.handleEndpoint(endpoint);
  }

  /**
   * Adds the environment variables collected by the strategy to the
   * new or existing environment.
   */
  public void addEnvironmentVariables() {
    strategy.addEnvironmentVariables();
  }
}
