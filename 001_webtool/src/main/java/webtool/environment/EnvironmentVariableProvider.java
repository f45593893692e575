package webtool.environment;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A source of variables to add to environments, such as the options of a test creation wizard.
 */
public interface EnvironmentVariableProvider {

  /**
   * @return the name of the environment to create when there is none yet
   */
  String getEnvironmentName();

  /**
   * @return the names of the variables provided
   */
  Collection<String> getVariableNames();

  /**
   * @return the variables, as name/value entries
   */
  Iterator<Map.Entry<String, String>> getVariables();
}
