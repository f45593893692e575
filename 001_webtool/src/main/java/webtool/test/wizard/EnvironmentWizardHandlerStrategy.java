/*
 * Steps EnvironmentWizardHandler delegates to, each implementation serving either new or existing
 * environments.
 */
package webtool.test.wizard;

public interface EnvironmentWizardHandlerStrategy {
  
  public void initializeWsdl(String wsdl);

  public String handleWsdlAndWadl(String descriptionLanguageLocation, String descriptionLanguageType);

  public String handleEndpoint(String endpoint);

  public void addEnvironmentVariables();

}
