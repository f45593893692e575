package webtool.assertion.xml;

/** Enumeration of possible combinations of options that xml assertions may combine.  
 *   
 */
public enum OptionsType
{
  /** Will not add any additonal options*/
  NO_OPTIONS("NO_OPTIONS"),
  /** Only option is 'trim content' */
  TRIM_CONTENT_OPTIONS("TRIM_CONTENT_OPTIONS"), 
  /** Combines option of 'trim content' and option of 'ignore case' */
  TRIM_CONTENT_IGNORE_CASE_OPTIONS("TRIM_CONTENT_IGNORE_CASE_OPTIONS");

  /**
   * This is the value toString returns. Each one equals its constant's name.
   */
  private final String _type;

  OptionsType(String type)
  {
    this._type = type;
  }

  public String toString()
  {
    return _type;
  }

}
