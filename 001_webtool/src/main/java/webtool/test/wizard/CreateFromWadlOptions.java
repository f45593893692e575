/*
 * Holds the settings for generating tests from a WADL location: the URL plus flags for creating
 * tests from it, creating stubs, adding WADL tests and showing messages. Reporters for individual
 * checks are looked up by tool name in the inherited governance options.
 */
package webtool.test.wizard;

import com.ellelia.policy.TestResultReporter;

public class CreateFromWadlOptions extends SourceOptions 
{
	private static final String NL_HTTP = "http";	
	private static final String NL_FILE = "file:";
	private static final String NL_FILE_THREE = "file:///";	
	private static final String NL_TOOL_WADL_REGRESSION = "WADL Regression";	
	private static final String NL_TOOL_WADL_SEMANTICS_VALIDATOR = "WADL Semantics Validator";
	
	/**
	 * The constructors store the URL exactly as given; only setWadlURL passes it through
	 * fixFileName.
	 */
	protected String _wadlURL;
	private boolean _createFromWadl;
	private boolean _createStubs;
	private boolean _addWadlTests;
	private boolean _showMessages;
	
	public CreateFromWadlOptions(
			String wadlURL, 
			boolean createStubs) 
	{
		// The two-argument form sets createFromWadl and showMessages to true and addWadlTests to
		// false.
		this(wadlURL, true, createStubs, false, true);
	}

	public CreateFromWadlOptions(
			String wadlURL, 
			boolean createFromWadl, 
			boolean createStubs, 
			boolean addWadlTests, 
			boolean showMessages) 
	{
		_wadlURL = wadlURL;
		_createFromWadl = createFromWadl;
		_createStubs = createStubs;
		_addWadlTests = addWadlTests;
		_showMessages = showMessages;
	}

	public String getWadlURL() {
	    return _wadlURL;
	}
	
	public void setWadlURL(String wadlURL) {
	    _wadlURL = fixFileName(wadlURL);
	}

	public boolean getCreateStubs(){ return _createStubs; }
	
	public boolean getCreateFromWadl(){ return _createFromWadl; }
	
	public boolean getAddWadlTests(){ return _addWadlTests; }


	public boolean showMessages() {
		return _showMessages;
	}
	
	public void setCreateFromWadl(boolean createFromWadl) {
	    _createFromWadl = createFromWadl;
	}

	public void setCreateStubs( boolean createStubs ){ 
		_createStubs = createStubs; 
	}

	public void setAddWadlTests(boolean addWadlTests) {
	    _addWadlTests = addWadlTests;
	}

	public TestResultReporter getXMLValidatorReporter() {
		return getReporter("XML Validator");
	}

	public TestResultReporter getRegressionReporter() {
		return getReporter(NL_TOOL_WADL_REGRESSION);
	}

	public TestResultReporter getSemanticReporter() {
		return getReporter(NL_TOOL_WADL_SEMANTICS_VALIDATOR);
	}

	/**
	 * Returns null when no governance options are set; otherwise returns whatever those options
	 * give for the tool name.
	 */
	private TestResultReporter getReporter(String name) {
		TestResultReporter reporter = null;
		if(getGovernanceOptions() != null) 
		{
			reporter = getGovernanceOptions().getTestResultReporter(name);
		}
		return reporter;
	}

	protected String fixFileName(String wadl) 
	{
		String fixedWsdl = wadl;
		if(wadl != null &&
			wadl.length() > 0 &&
			!wadl.startsWith(NL_HTTP) &&
			!wadl.startsWith(NL_FILE)) 
		{
			fixedWsdl = NL_FILE_THREE + wadl;
		}
		return fixedWsdl;
	}


	/**
	 * Returns true whatever the URL or flags hold, so a WADL source always counts as having
	 * options.
	 */
	public boolean hasOptions() {
		return true;
	}

}
