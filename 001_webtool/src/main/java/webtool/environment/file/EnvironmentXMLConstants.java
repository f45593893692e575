package webtool.environment.file;

/**
 * A set of constants for referencing Environment XML configuration file components. 
 */
public interface EnvironmentXMLConstants
{
  // namespace
  
  public static final String ENV_NS        = "http://www.ellelia.com/schema/environment/1.0"; //$NON-NLS-1$
  
  // encoding
  
  public static final String UTF_8         = "UTF-8"; //$NON-NLS-1$
  
  // indentation
  
  public static final String INDENT_KEY    = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
  /**
   * INDENT_VALUE is the space count for the Xalan INDENT_KEY property. INDENT_YES is the "yes"
   * value for turning indentation on.
   */
  public static final String INDENT_VALUE  = "2"; //$NON-NLS-1$
  public static final String INDENT_YES    = "yes"; //$NON-NLS-1$
  
  // transient environment name
  
  public static final String TRANSIENT_NAME = "~Transient~Environment~"; //$NON-NLS-1$
  
  // element and attribute names
  
  public static final String ENVIRONMENT    = "Environment"; //$NON-NLS-1$
  public static final String ENVIRONMENTS   = "Environments"; //$NON-NLS-1$
  public static final String NAME           = "Name"; //$NON-NLS-1$
  /**
   * Lower-case "name" is the attribute on Environment. NAME is the child element of Variable. The
   * parser relies on this case difference.
   */
  public static final String NAME2          = "name"; //$NON-NLS-1$
  public static final String PRODUCT        = "product"; //$NON-NLS-1$
  public static final String VALUE          = "Value"; //$NON-NLS-1$
  public static final String VARIABLE       = "Variable"; //$NON-NLS-1$
  /**
   * Attribute on the Value element. When it is absent, the parser treats it as "false".
   */
  public static final String MASK		    = "mask"; //$NON-NLS-1$
  public static final String TEST		    = "test"; //$NON-NLS-1$
  public static final String TESTS		    = "tests"; //$NON-NLS-1$
  public static final String WORKSPACE_PATH = "workspacePath"; //$NON-NLS-1$
}
