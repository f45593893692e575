/*
 * Turns WSDL or WADL locations and service endpoints into environment variable references of the
 * form ${NAME}, and registers a new variable in the options when no existing one fits. Each lookup
 * asks the configuration's active environment for a variable that already holds the value, then
 * checks a per-parser cache, and only then creates a uniquely named variable from the options
 * prefix and caches it. As a result, repeated calls with one value return the same reference. Two
 * static helpers derive a host and a capitalized file name from a location string.
 */
package webtool.test.wizard;

import com.ellelia.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentUtil;

public class EnvironmentWizardParser {

	private static final String NL_VAR_OPEN = "${";
	private static final String NL_VAR_CLOSE = "}";
	private static final String NL_UNDERSCORE = "_";
	private static final String NL_FILE = "file";
	private static final String NL_ENDPOINT = "ENDPOINT";
	private static final String NL_FWD_SLASH = "/";
	private static final String NL_BACK_SLASH = "\\";
	private static final String NL_DOT = ".";
	private static final String NL_QUESTION_MARK = "?";
	
	private EnvironmentOptions options;
	private EnvironmentConfiguration config;
	/**
	 * Caches keyed by the exact location or endpoint string; they are filled only when a new
	 * variable is created.
	 */
	private Map<String, String> referencedEndpoints;
	private Map<String, String> referencedDescriptionLanguages;
	
	public EnvironmentWizardParser(EnvironmentOptions options, EnvironmentConfiguration config) {
		this.options = options;
		this.config = config;
		
		this.referencedEndpoints = new HashMap<String, String>();	
		this.referencedDescriptionLanguages = new HashMap<String, String>();
	}
	
	/**
	 * Add WSDL or WADL location to the options.
	 * @param descriptionLanguageLocation given WSDL or WADL location
	 * @param descriptionLanguageType type used for a new variable name, i.e. WSDL
	 * @return variable for the location, i.e. ${WSDL}
	 */
	public String parseWsdlWadl(String descriptionLanguageLocation, String descriptionLanguageType) {
		
		String referencedDescriptionLanguage = null;
		// config may be null; then the environment lookup is skipped and the cache or a new
		// variable supplies the reference.
		if (config != null) {
			Environment env = config.getActiveEnvironment();
			if (env != null) {
				String variableName = env.getNameForValue(descriptionLanguageLocation);

				// Blank names count as no match and fall through to the cache.
				if (variableName != null && variableName.trim().length() > 0) {
					referencedDescriptionLanguage = NL_VAR_OPEN + variableName + NL_VAR_CLOSE;
				}
			}
		}

		if (referencedDescriptionLanguage == null) {
		    referencedDescriptionLanguage = this.referencedDescriptionLanguages.get(descriptionLanguageLocation);
		}
		
		// New variable: the name is prefix, separator and type, made unique; for example, prefix
		// calc and type WSDL give CALC_WSDL before uniqueness. The location becomes the variable's
		// value, and the reference is cached for later calls.
		if (referencedDescriptionLanguage == null) {
			referencedDescriptionLanguage = NL_VAR_OPEN + getDescriptionLanguageName(descriptionLanguageType) + NL_VAR_CLOSE;
			this.options.addVariable(getDescriptionLanguageName(descriptionLanguageType), descriptionLanguageLocation);

			this.referencedDescriptionLanguages.put(descriptionLanguageLocation, referencedDescriptionLanguage);
		}
		return referencedDescriptionLanguage; 
		
	}

	/**
	 * Add endpoint to the options.
	 * @param endpoint given endpoint
	 * @return variable for endpoint, i.e. ${ENDPOINT}
	 */
	public String parseEndpoint(String endpoint) {
		
		// Endpoints that StringUtil.hasContent rejects are returned as given, with no variable
		// added or cached.
		if (!StringUtil.hasContent(endpoint)) {
			return endpoint;
		}
		
		String referencedEndpoint = null;
		if (config != null) {
			Environment env = config.getActiveEnvironment();
			if (env != null) {
				String variableName = env.getNameForValue(endpoint);
	
				if (variableName != null && variableName.trim().length() > 0) {
					referencedEndpoint = NL_VAR_OPEN + variableName + NL_VAR_CLOSE;
				}
			}
		}

		if (referencedEndpoint == null) {
			referencedEndpoint = this.referencedEndpoints.get(endpoint);
		}
		
		// Same creation path as for descriptions, but the name is built from ENDPOINT; with an
		// empty prefix the name starts as ENDPOINT and is then passed through
		// EnvironmentUtil.getUniqueName.
		if (referencedEndpoint == null) {
			referencedEndpoint = NL_VAR_OPEN + getEndpointName() + NL_VAR_CLOSE;
			this.options.addVariable(getEndpointName(), endpoint);
			
			this.referencedEndpoints.put(endpoint, referencedEndpoint);
		}
		
		return referencedEndpoint;
	}
	
	private String getDescriptionLanguageName(String descriptionLanguageType) {
		return returnUnique(this.options.getVariablePrefix().toUpperCase() + getSeparator(this.options.getVariablePrefix()) + descriptionLanguageType);
	}
	
	private String getEndpointName() {
		return returnUnique(this.options.getVariablePrefix().toUpperCase() + getSeparator(this.options.getVariablePrefix()) + NL_ENDPOINT);
	}
	
	private String returnUnique(String name) {
		return EnvironmentUtil.getUniqueName(name, options, config);
	}
	
	/**
	 * Adds an underscore only when the options prefix is non-empty, so an empty prefix yields a
	 * bare name such as WSDL.
	 */
	private String getSeparator(String prefix) {
		return this.options.getVariablePrefix().length() > 0 ? NL_UNDERSCORE : "";
	}
	
    /*
     * Extracts host from a WSDL. Invalid URIs are ignored and non-url WSDL are just returned.
     *
     * Calculator: http://soatest.ellelia.com/calculator.wsdl
     * 	Host: soatest.ellelia.com
     * Store 01: http://ws1.ellelia.com/glue/store-01
     *  Host: ws1.ellelia.com
     */
    public static String extractHostFromWsdl(String wsdl)
	{
    	// A null input returns this empty string.
    	String name = "";

    	if (wsdl != null)	{
    		try	{
    			// A parse failure leaves name empty, and the fallback below takes over.
    			URI uri = new URI(wsdl);
    			name = uri.getHost();

    			int port = uri.getPort();
    			// -1 means the URI has no port; port 80 is also left off. A location on port 8121
    			// therefore yields host:8121.
    			if (port != -1 && port != 80) {
    				name = name + ":" + port;
    			}
    		}
    		catch (java.net.URISyntaxException e) { }

    		// getHost returns null for URIs without an authority, such as a relative path. In that
    		// case a location starting with file collapses to the word file, and anything else is
    		// returned whole.
    		if (name == null || name.length() == 0) {
    			if (wsdl.startsWith(NL_FILE)) {
    				name = NL_FILE;
    			} else {
    				name = wsdl;
    			}
    		}
    	}

    	return name;
	}
	
	/**
	 * We expect a path in format host/path/name.extension as a parameter and we want to get the capitalized name
	 * without extension as the return
	 *
	 * Calculator: http://soatest.ellelia.com/calculator.wsdl
	 * 	Name: Calculator
	 * Store 01: http://ws1.ellelia.com/glue/store-01
	 *  Name: Store-01
	 */
	public static String extractNameFromWsdl(String wsdl) {
		
		String name = "";
		
		if (wsdl != null) {		
			// start is the last separator of either kind, so backslash paths are split too.
			int start = Math.max(wsdl.lastIndexOf(NL_FWD_SLASH), wsdl.lastIndexOf(NL_BACK_SLASH));
			int end = wsdl.lastIndexOf(NL_DOT);
			
			// A dot at or before the last separator belongs to the host and is ignored. For
			// example, for a location ending in ServiceMenuService?wsdl the cut falls at the
			// question mark, giving ServiceMenuService.
			if (end < 0 || end <= start) {
				end = wsdl.lastIndexOf(NL_QUESTION_MARK);
			}
			
			if (end < 0 || end <= start) {
				end = wsdl.length();
			}
			
			// With no separator, start is -1 and the name stays empty.
			if (start > -1) {
				name =  wsdl.substring(start + 1, end);
			}
		}
		
		// Only the first character is upper-cased; the rest keeps its case.
		if (name != null && name.length() > 0) {
			name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
		}
		
		return name;
	}
	
}
