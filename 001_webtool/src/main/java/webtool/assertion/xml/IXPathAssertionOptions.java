package webtool.assertion.xml;

/**
 * Interface needed to implemented to provide the OptionsType type
 * to the assertion control X Path Assertion Control. 
 */
public interface IXPathAssertionOptions
{
  public OptionsType getOptionsType();
  
  /**
   * String forms of the option kinds, spelled like the OptionsType constants that the assertions
   * return.
   */
  public static final String NO_OPTIONS_STR = "NO_OPTIONS"; //$NON-NLS-1$
  public static final String TRIM_CONTENT_OPTIONS_STR = "TRIM_CONTENT_OPTIONS"; //$NON-NLS-1$
  public static final String TRIM_CONTENT_IGNORE_CASE_OPTIONS_STR = "TRIM_CONTENT_IGNORE_CASE_OPTIONS"; //$NON-NLS-1$
}
