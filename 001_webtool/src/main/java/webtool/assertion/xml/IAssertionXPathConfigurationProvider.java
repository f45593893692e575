package webtool.assertion.xml;

/**
 * Provides the config object for an assertion.
 */
public interface IAssertionXPathConfigurationProvider
{
  /**
   * @return the config object
   */
  public IAssertionXPathConfiguration getAssertionXPathConfiguration();
}
