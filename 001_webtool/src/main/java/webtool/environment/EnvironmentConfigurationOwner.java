package webtool.environment;

/**
 * A branch that holds an environment configuration for the branches below it.
 */
public interface EnvironmentConfigurationOwner {

  /**
   * @return the environment configuration, or null if there is none
   */
  EnvironmentConfiguration getEnvironmentConfig();
}
