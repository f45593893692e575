package webtool.html.extract;

import com.ellelia.api.UserMethodException;

/**
 * Gives the value an extraction is expected to have (a fixed text, a data source value or the
 * result of a user method).
 */
public interface ExpectedValueProvider
{
  /**
   * @param extraction the extraction being validated
   * @return the expected value, or null when none is set
   * @throws UserMethodException if a user method that gives the value fails
   */
  Object getExpectedValue(Extraction extraction) throws UserMethodException;
}
