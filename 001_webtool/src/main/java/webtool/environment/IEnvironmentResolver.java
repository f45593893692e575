package webtool.environment;

/**
 * Common properties/api for environments stuff.
 *
 */
public interface IEnvironmentResolver {

  /**
   * Indicates whether environment variables should be resolved.
   *
   *  @return <code>true</code> if we should resolve environment variables.
   */
  public boolean getResolveVariables();

}
