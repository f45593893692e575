package webtool.test.wizard;

import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentVariableProvider;
import webtool.test.TestSuite;

/**
 * The class provides access to the options set by the user for the WSDL
 * Environment page.
 */
public class EnvironmentOptions implements EnvironmentVariableProvider, Branch {
    /** True if the user opted to create a new environment */
    private boolean shouldCreateEnvironment;

    /** The environmentName of the environment if created 
     * Will be the default host name from the wsdl unless otherwise defined
     */
    private String environmentName = "";

    /** The prefix to use for the variables added to the environment
     * if one is created
     */
    private String variablePrefix = "";
    
    /** True if the user opted to have the host/port from the wsdl
     * added to the environment as variables
     */
    private boolean shouldCreateWsdlVariables;
    
    /**
     * True if the user opted to have the path variables for the 
     * endpoints of the wsdl added to the environment.
     */
    private boolean shouldCreateEndpointVariables;
    
    /**
     * True if the user opted to use an existing environment.
     */
    private boolean shouldUseExistingEnvironment;
    
    /**
     * The location of the existing environment if the user 
     * decided to use one.  This should always be null or an
     * empty string if shouldUseExistingEnvironment == false.
     */
    private String existingEnvironmentLocation;

    /**
     * Keeps insertion order, so variables come back in the order added. Adding an existing name
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> variables = new LinkedHashMap<String, String>();

	private Branch parentBranch;
    
    /**
     * WSDL and endpoint variables default to on; creating or reusing an environment defaults to
     * off. parentBranch may be null, in which case no existing environments are reported.
     */
    public EnvironmentOptions(Branch parentBranch){
    	this.parentBranch = parentBranch;
        shouldCreateWsdlVariables = true;
        shouldCreateEndpointVariables = true;
    }
    
    /**
     * Set the environment details based on the information from the wsdl.
     * This should be called before showing the user the Environment page
     * so that defaults can be established. 
     *
     * @param wsdlLocation The location of the wsdl being used
     */
    public void setDefaultEnvironment(String wsdlLocation) {
        // Always switches creation on, overriding an earlier setCreateEnvironment(false).
        this.shouldCreateEnvironment = true;
        String defaultName = EnvironmentWizardParser.extractHostFromWsdl(wsdlLocation);
        if(StringUtil.hasContent(defaultName)) {
            this.environmentName = defaultName;
        } else {
            // Fallback name, used when no host can be extracted from the location.
            this.environmentName =
                WebtoolConstants.get("default.environment.compound", "");
        }
    }
    
    /**
     * 
     * @return boolean - true if the there are environments, false if not
     */
    public boolean hasExistingEnvironments() {
    	// False at any missing link: no parent branch, no enclosing TestSuite, no top suite, no
    	// configuration, or an empty environment list. Only the top suite's configuration is
    	// checked.
    	boolean ret = false;
    	if(parentBranch != null){
    		TestSuite testSuite = (TestSuite)BranchUtil.getBranch(parentBranch, TestSuite.class);
    		if(testSuite != null){
    			TestSuite topTestSuite = testSuite.getTopTestSuite();
    			if(topTestSuite != null){
    				EnvironmentConfiguration config = topTestSuite.getEnvironmentConfig();
    				if(config != null){
    					Vector<Environment> v = config.getEnvironments();
    					ret = v != null && !v.isEmpty();
    				}
    				
    			}
    			
    		}
    	}
    	return ret;
    }

    /**
     * Whether a user has requested that the environment be created
     */
    public boolean shouldCreateEnvironment() {
        return shouldCreateEnvironment;
    }

	public void setCreateEnvironment(boolean shouldCreateEnvironment){
		this.shouldCreateEnvironment = shouldCreateEnvironment;
	}
    
    /**
     * Get  the environmentName of the environment to be created.  This may not be
     * relevant if no environment was selected to be created.
     */
    public String getEnvironmentName() {
        return environmentName;
    }
    
	public void setEnvironmentName(String environmentName){
		this.environmentName = environmentName;
	}

    /**
     * Get the variable prefix to use with variables added to the 
     * environment being created.
     */
    public String getVariablePrefix() {
        return variablePrefix;
    }

	public void setVariablePrefix(String variablePrefix){
		this.variablePrefix = variablePrefix;
	}
    
    /**
     * Return true if the user opted to have the host and port
     * variables added to the environment.  This may not be relevant 
     * if no environment was selected to be created.
     */
    public boolean shouldCreateWsdlVariables() {
        return shouldCreateWsdlVariables;
    }
    
    public void setCreateWsdlVariables(boolean create) {
        this.shouldCreateWsdlVariables = create;
    }
    
    /**
     * Return true if the user opted to have the endpoint path
     * variables added to the environment.  This may not be
     * relavant if no environment was selected to be created.
     */
    public boolean shouldCreateEndpointVariables() {
        return shouldCreateEndpointVariables;
    }
    
    public void setCreateEndpointVariables(boolean create) {
        this.shouldCreateEndpointVariables = create;
    }

    /**
     * Returns true if the user opted to use an existing environment
     * @return true if using existing, false if not
     */
    public boolean shouldUseExistingEnvironment() {
        return shouldUseExistingEnvironment;
    }
    
    public void setUseExistingEnvironment(boolean shouldUseExistingEnvironment) {
        this.shouldUseExistingEnvironment = shouldUseExistingEnvironment;
    }

    /**
     * Get the location of the environment that the user has opted
     * to use.  If shouldUseExistingEnvironment() returns false, then
     * this returns null or an empty string.
     * @return A String with the location of the existing environment or null
     */
    public String getExistingEnvironmentLocation() {
        return existingEnvironmentLocation;
    }
    
    public void setExistingEnvironmentLocation(String location) {
        this.existingEnvironmentLocation = location;
    }

	public void addVariable(String name, String value) {
		variables.put(name, value);
	}

	/**
	 * This is a live view of the map; removing a name here removes the variable.
	 */
	public Set<String> getVariableNames() {
		return variables.keySet();
	}

	public String getVariableValue(String name) {
		// The name must have been added first. For an unknown name get returns null and toString
		// throws NullPointerException.
		return variables.get(name).toString();
	}

	/**
	 * Iterates the live entries; Iterator.remove drops the variable from these options.
	 */
	public Iterator<Map.Entry<String,String>> getVariables() {
		return variables.entrySet().iterator();
	}
    public Branch getParentBranch() {
        return parentBranch;
	}
}
