package webtool.traffic;

/**
 * Provides access to traffic models from subtools when there may be more than one request of interest.
 * The {@link #initialize(String)} method will be called prior to any other method.
 */
public interface TableTrafficModelProvider {

  /**
   * Prepares the provider to provide models for the given properties file.
   * (may be given <code>null</code> for the currently loaded session).
   * The base name will be used to look for child properties files.
   *
   * @param  baseName base name (or <code>null</code> for current session)
   * @return <code>true</code> if there are records available (may be set to false if it runs into problems)
   */
  boolean initialize(String baseName);

  /**
   * Returns the number of models available.  Valid model range will be
   * <code>0...(size()-1)</code> for {@link #get}.
   *
   * @return number of traffic models provided
   */
  int size();

  /**
   * Indicates if there are any models available.
   *
   * @return <code>true</code> if model is empty.
   */
  boolean isEmpty();

  /**
   * Retrieves a model with the given index.  This method will return <code>null</code> if the record is invalid.
   *
   * @param i index of the model
   * @return the traffic model or <code>null</code> if invalid
   */
  TableTrafficModel get(int i);

}
