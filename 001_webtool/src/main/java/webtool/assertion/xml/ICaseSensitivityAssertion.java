package webtool.assertion.xml;

/**
 * Indicates the assertion has field for specifying if case-insensitive validation is enabled.
 */
public interface ICaseSensitivityAssertion {
  /**
   * Indicates if the validation is case-insensitive. 
   * @param useCase <code>true</code> if the validation is case-insensitive.
   */
  public void setIgnoreCase(boolean useCase);
  
  /**
   * Returns true if the validation is case-insensitive. 
   * @return  <code>true</code> if the validation is case-insensitive.
   */
  public boolean getIgnoreCase();
}
