/*
 * Turns WSDL locations and endpoint URLs entered in a test wizard into references to variables of
 * environments loaded from an existing environment file. The constructor loads the environments
 * once. Each handle method asks them, in list order, for a variable whose value equals the input
 * and on a match returns "${name}", caching the result per input string. Endpoints with no whole
 * match are split into host, port and path, and each part is looked up under the prefix that
 * initializeWsdl derives, so that call must come first for the prefix to apply.
 * doAddEnvironmentVariables then records the environment file as a reference in the wizard's
 * configuration.
 */
package webtool.test.wizard;

import com.ellelia.file.BaseFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentReference;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.gui.EnvironmentFileHandler;

/**
 * Handles parsing and variable reference associations for a wizard
 * referencing a previously existing environment.
 */
public class ExistingEnvironmentStrategy extends AbstractEnvironmentWizardHandlerStrategy{

  private static final String STR_ENVIRONMENT_REFERENCE = WebtoolConstants.get("environment.reference");
 
  private static final String NL_VAR_OPEN = "${"; //$NON-NLS-1$
  private static final String NL_VAR_CLOSE = "}";     //$NON-NLS-1$
  private static final String NL_COLON = ":";         //$NON-NLS-1$
  private static final String NL_WSDL = "_WSDL";      //$NON-NLS-1$

  /**
   * Caches from raw input to its returned form, so a repeated endpoint or WSDL location is
   * resolved only once and always yields the same text.
   */
  private Map<String, String> referencedEndpoints = new HashMap<String, String>();
  private Map<String, String> referencedWsdls = new HashMap<String, String>();
  /**
   * Stays null when loading fails, and then both handle methods pass their input through
   * unchanged.
   */
  private List<Environment> environments;

  // Prefix taken from the wsdl variable name, used for deprecated variable lookups
  private String variablePrefix;  
  
  public ExistingEnvironmentStrategy(EnvironmentOptions options, EnvironmentConfiguration config) {
    super(options, config);
    // load the environment
    BaseLocation location = new BaseFile(options.getExistingEnvironmentLocation());
    try {
      environments = new EnvironmentFileHandler().getEnvironments(location);
    } catch (EnvironmentConfigurationException e) {
      AppLogger.firewall("Environment file should have already been verified!"); //$NON-NLS-1$
    }
  }
  
  @Override
  public void initializeWsdl(String wsdl) {
      String wsdlName = getNameForValue(wsdl);
      // For example, a WSDL held in a variable named ORDER_WSDL gives the prefix ORDER; a name
      // without the _WSDL suffix leaves the prefix as it was.
      if (wsdlName != null && wsdlName.endsWith(NL_WSDL)) {
         variablePrefix = wsdlName.substring(0, wsdlName.length() - NL_WSDL.length());
      }
  }
  
  /**
   * Attempts to match the passed wsdl to an existing variable and returns
   * a reference to that variable, or the unmodified location if none matches.
   * 
   * @param descriptionLanguageLocation 
   */
  @Override
  public String handleWsdlAndWadl(String descriptionLanguageLocation, String descriptionLanguageType) {
    if (!StringUtil.hasContent(descriptionLanguageLocation) || environments == null) {
      return descriptionLanguageLocation;
    }

    String referencedWsdl = (String)referencedWsdls.get(descriptionLanguageLocation);
    // Only the first call for a given location does the lookup; later calls return the cached
    // string, even when it is the unmodified location.
    if (referencedWsdl == null) {      
      String wsdlName = getNameForValue(descriptionLanguageLocation);
      if (wsdlName != null) {
        referencedWsdl = new StringBuilder().append(NL_VAR_OPEN).append(wsdlName).append(NL_VAR_CLOSE).toString();
      } else {
        referencedWsdl = descriptionLanguageLocation;
      }
      referencedWsdls.put(descriptionLanguageLocation, referencedWsdl);
    }
    
    return referencedWsdl;
  }

  /**
   * Looks for the endpoint value in the open environments.  If found, returns a
   * reference to its variable.  Otherwise the endpoint with any deprecated host,
   * port and path variables substituted is returned.
   * 
   * @param endpoint 
   */
  @Override
  public String handleEndpoint(String endpoint) {
    if (!StringUtil.hasContent(endpoint) || environments == null) {
      return endpoint;
    }

    String referencedEndpoint = (String) referencedEndpoints.get(endpoint);
    if (referencedEndpoint == null) {
      String varName = getNameForValue(endpoint);
      if (StringUtil.hasContent(varName)) {
        referencedEndpoint = new StringBuilder().append(NL_VAR_OPEN).append(varName).append(NL_VAR_CLOSE).toString();
      } else {
          // No variable holds the whole endpoint, so fall back to replacing its host, port and
          // path one by one.
          referencedEndpoint = parseDeprecatedVariables(endpoint);
      }
      referencedEndpoints.put(endpoint, referencedEndpoint);
    }
    
    return referencedEndpoint;    
  }
  
  private String parseDeprecatedVariables(String endpoint) {
      if(endpoint == null) {
          return null;
      }
      try {
              
        URI endpointUri = new URI(endpoint);
        
        String host = endpointUri.getHost();
        int port = endpointUri.getPort();
        String path = endpointUri.getRawPath();
        
        StringBuilder buf = new StringBuilder();
        
        int start = 0;
        int end = 0;
        
        if (host != null) {            
            start += endpoint.indexOf(host);
            end += start + host.length();
            
            String hostVarName = getNameForValue(host, variablePrefix);
            if (hostVarName != null) {
                host = new StringBuilder().append(NL_VAR_OPEN).append(hostVarName).append(NL_VAR_CLOSE).toString();
            }
            
            // update context
            buf.append(endpoint.substring(0, start));
            buf.append(host);
        }
        // getPort gives -1 when the URI has no port, so no port text is appended or skipped; the
        // extra 1 added to end covers the colon.
        if (port > 0) {
            String portStr = Integer.toString(port);
            String portVarName = getNameForValue(portStr, variablePrefix);
            
            end += Integer.toString(port).length() + 1;
            if (portVarName != null) {
                portStr = new StringBuilder().append(NL_VAR_OPEN).append(portVarName).append(NL_VAR_CLOSE).toString();
            }
            buf.append(new StringBuilder().append(NL_COLON).append(portStr).toString());
        }
        if (path != null) {
            String pathVarName = getNameForValue(path, variablePrefix);
            
            end += path.length();
            if (pathVarName != null) {
                path = new StringBuilder().append(NL_VAR_OPEN).append(pathVarName).append(NL_VAR_CLOSE).toString();
            }
            buf.append(path);
        }
        // Copies whatever follows the path, such as a query or fragment, untouched.
        buf.append(endpoint.substring(end, endpoint.length()));

        endpoint = buf.toString();
        
      } catch (URISyntaxException e) {
          // bury
      }      
    // An endpoint that cannot be parsed as a URI comes back unchanged.
    return endpoint;          
  }
  
  private String getNameForValue(String value) {
      return getNameForValue(value, null);
  }

  private String getNameForValue(String value, String prefix) {
    String name = null;
    // The first environment in list order that returns a name wins; the result is null when none
    // does.
    for (Environment environment : environments) {
      name = environment.getNameForValue(value, prefix);
      if (name != null) {
        break;
      }
    }
    return name;
  }
  
  /**
   * Adds a reference to the open environment as a reference within the parent
   * environment.
   */
  @Override
  protected void doAddEnvironmentVariables() {
    // The reference is named from the localized environment-reference label through
    // config.getUniqueName, and points at the same file the constructor loaded, stored as a
    // location relative to the reference.
    EnvironmentReference reference = new EnvironmentReference(config.getUniqueName(STR_ENVIRONMENT_REFERENCE));
    reference.setLocation(new RelativeLocation(new BaseFile(options.getExistingEnvironmentLocation()), reference));
    config.add(reference);    
  }

}
