package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.policy.TestResultReporter;

import java.util.Vector;

/**
 * Options from the CreateFromWSDLPanel combo box GUI.
 */
public class CreateFromWsdlOptions extends SourceOptions {
	private static final String NL_HTTP = "http";	
	private static final String NL_FILE = "file:";	
	private static final String NL_FILE_THREE = "file:///";	
		
	protected String wsdlURL;
	
	/** should invocation tests be created */
	protected boolean createFromWsdl;
	
	/** should wsdl tests be created */
	protected boolean addWsdlTests;
	
	/** should server stubs be created */
	protected boolean createServerStubs;
	
	/** should we show informational messasges */	
	protected boolean showMessages;
	
	/** create all WSDL-based tests */
	protected boolean createAllWsdlTests;
	
	
	public CreateFromWsdlOptions(String wsdlURL, boolean addWsdlTests) {
		// Defaults: create functional tests, no server stubs, and (via the next constructor) show
		// messages.
		this(wsdlURL, true, addWsdlTests, false);
	}

	public CreateFromWsdlOptions(String wsdlURL, 
									boolean createFromWsdl, 
									boolean addWsdlTests, 
									boolean createServerStubs) 
	{
		this(wsdlURL, createFromWsdl, addWsdlTests, createServerStubs, true);
	}

	public CreateFromWsdlOptions(String wsdlURL, 
									boolean createFromWsdl, 
									boolean addWsdlTests, 
									boolean createServerStubs, 
									boolean showMessages) {
		this.wsdlURL = wsdlURL;
		this.createFromWsdl = createFromWsdl;
		this.addWsdlTests = addWsdlTests;
		this.createServerStubs = createServerStubs;
		this.showMessages = showMessages;
		// Starts true, so every create* method answers true until setCreateAllWsdlTests(false).
		// After that, the governance options decide per tool.
		createAllWsdlTests = true;
	}

	public boolean getAddWsdlTests() {
		return addWsdlTests;
	}
	public boolean getCreateFromWsdl() {
		return createFromWsdl;
	}
	public boolean getCreateServerStubs() {
		return createServerStubs;
	}
	public String getWsdlURL() {
		return wsdlURL;
	}
	public boolean hasOptions() {
		// createServerStubs alone does not count as having something to do.
		if (createFromWsdl || addWsdlTests) {
			return true;
		} else {
			return false;
		}
	}
	public boolean showMessages() {
		return showMessages;
	}
	public void setAddWsdlTests(boolean addWsdlTests) {
		this.addWsdlTests = addWsdlTests;
	}
	public void setCreateFromWsdl(boolean createFromWsdl) {
		this.createFromWsdl = createFromWsdl;
	}
		public void setCreateServerStubs(boolean createServerStubs) {
		this.createServerStubs = createServerStubs;
	}
	public void setWsdlURL(String wsdlURL) {
		// Only this setter normalizes the URL; the constructors store it unchanged.
		this.wsdlURL = fixFileName(wsdlURL);
	}
	
	/** Fix file name */
	protected String fixFileName(String wsdl) {
		String fixedWsdl = wsdl;
		if(wsdl != null &&
			wsdl.length() > 0 &&
			!wsdl.startsWith(NL_HTTP) &&
			!wsdl.startsWith(NL_FILE)) 
		{
			fixedWsdl = NL_FILE_THREE + wsdl;			
		}
		return fixedWsdl;
	}
	

	//
	// Test Descriptor stuff
	//
	public Vector getTestDescriptors() 
	{
		// Null when no governance options are set.
		return (getGovernanceOptions() ==  null ? null : getGovernanceOptions().getTestDescriptors());
	}

	public void setTestDescriptors(Vector descriptors) 
	{
		GovernanceOptions options = getGovernanceOptions();
		// Descriptors are stored only while creating new governance options. If options already
		// exist, this call leaves them unchanged.
		if (options == null) {
			options = new GovernanceOptions();
			// New options take their policy configuration location from the install root.
			options.setPolicyConfigurationLoc(App.getInstallRoot());			
			options.setTestDescriptors(descriptors);
			this.setGovernanceOptions(options);
		}
	}
	
	/**
	 * Should we create all WSDL-based tests, or just selected tests.
	 * @param all or selected
	 */
	public void setCreateAllWsdlTests(boolean all) {
		createAllWsdlTests 	= all;
	}

	/**
	 * Should we create the XML Validator.
	 * @return boolean
	 */
	public boolean createXMLValidator() 
	{
		return ( createAllWsdlTests || getCreateTool("XML Validator") );
	}
	
	/**
	 * Get the Reporter for this test
	 * @return TestResultReporter
	 */
	public TestResultReporter getXMLValidatorReporter() 
	{
		return getReporter("XML Validator");
	}


	/**
	 * Should we create the Semantic test.
	 * @return boolean
	 */
	public boolean createSemantic() 
	{
		return ( createAllWsdlTests || getCreateTool("WSDL Semantics Validator") );
	}

	
	/**
	 * Get the Reporter for this test
	 * @return TestResultReporter
	 */
	public TestResultReporter getSemanticReporter() {
		return getReporter("WSDL Semantics Validator");
	}


	/**
	 * Should we create the WSI test.
	 * @return boolean
	 */
	public boolean createWsi() 
	{
		return ( createAllWsdlTests || getCreateTool("WS-I") );
	}

	/**
	 * Get the Reporter for this test
	 * @return TestResultReporter
	 */
	public TestResultReporter getWsiReporter() 
	{
		return getReporter("WS-I");
	}
	

	public boolean createRegression() 
	{
		return ( createAllWsdlTests || getCreateTool("WSDL Regression") );
	}
	/**
	 * Get the reporter for Regression check.
	 * @return TestResultReporter
	 */
	public TestResultReporter getRegressionReporter() 
	{
		return getReporter("WSDL Regression");
	}
	
	/**
	 * Get the reporter for Rule Enforcer.
	 * @return TestResultReporter
	 */
	public TestResultReporter getRuleReporter() 
	{
		return getReporter("Rule Enforcer");
	}
	
	//
	// Helper methods
	//

	private boolean getCreateTool(String name)
	{
		// Without governance options no individual tool is selected.
		return (getGovernanceOptions()==null ? false : getGovernanceOptions().getCreateTool(name));
	}
	
	
	private TestResultReporter getReporter(String name) 
	{
		TestResultReporter reporter = null;
		if(getGovernanceOptions() != null) 
		{
			reporter = getGovernanceOptions().getTestResultReporter(name);
		}
		return reporter;
	}
}
