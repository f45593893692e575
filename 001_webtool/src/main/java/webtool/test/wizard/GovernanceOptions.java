package webtool.test.wizard;

import com.ellelia.policy.TestDescriptor;
import com.ellelia.policy.TestResultReporter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import webtool.policy.PolicyConfiguration;
import webtool.policy.PolicyConfigurationAssertion;

/**
 * Properties for generic policy enforcement of the application.
 */
public class GovernanceOptions {
	/**
	 * Whether the user wants to enforce a policy configuration
	 */
	private boolean addPolicyConfiguration = false;
	
	/**
	 * The location of the policy configuration
	 */
	private String policyConfigurationLoc =
		PolicyConfiguration.getDefaultPolicyFile().getIdentifier();
	
	/**
	 * The test descriptors in this governance configuration
	 */
	private Vector testDescriptors = new Vector(0);
	
	/**
	 * Returns whether the user wants to enforce a policy configuration.
	 *
	 * @return whether the user wants to enforce a policy configuration
	 */
	public boolean getAddPolicyConfiguration() {
		return addPolicyConfiguration;
	}
	
	/**
	 * Sets whether the user wants to enforce a policy configuration.
	 *
	 * @param addPolicyConfiguration the flag of whether the user wants
	 * to enforce a policy configuration
	 */
	public void setAddPolicyConfiguration(boolean addPolicyConfiguration) {
		this.addPolicyConfiguration = addPolicyConfiguration;
	}
	
	/**
	 * Returns the location of the policy configuration.
	 *
	 * @return the location of the policy configuration
	 */
	public String getpolicyConfigurationLoc() {
		return policyConfigurationLoc;
	}
	
	/**
	 * Sets the location of the policy configuration.
	 *
	 * @param policyConfigurationLoc the location of the policy configuration
	 */
	public void setPolicyConfigurationLoc(String policyConfigurationLoc) {
		this.policyConfigurationLoc = policyConfigurationLoc;
	}
	
	/**
	 * Gets the base location of the policy configuration file.
	 *
	 * @return the location of the policy configuration
	 */
	public BaseLocation getBaseLocation(){
		return BaseLocationFactory.getLocation(policyConfigurationLoc);
	}
	
	/**
	 * Returns an array of TestDescriptor objects that encapsulate the
	 * testing tools' configurations within the policy configuration
	 * this object represents. <code>addPolicyConfiguration</code>
	 * must be <code>true</code> for this method to discover test
	 * descriptors.
	 *
	 * @return an array of TestDescriptor objects that encapsulate the
	 * testing tools' configurations within the policy configuration
	 * this object represents
	 */
	public Vector getTestDescriptors() {
		
		// A parse failure is shown to the user and swallowed. The flag stays false, so the
		// previous (initially empty) Vector is returned and the next call tries again.
		if (needToParseTestDescriptors()) {
			try {
				parseTestDescriptors();
			} catch (Exception e) {
				AppLogger.showMessage(e.getMessage());
			}
		}
		
		return testDescriptors;
	}
	
	/**
	 * Returns <code>true</code> if the test descriptors must be
	 * obtained by parsing the policy configuration.
	 *
	 * @return <code>true</code> if the test descriptors must be
	 * obtained by parsing the policy configuration; <code>false</code>
	 * otherwise.
	 */
	private boolean needToParseTestDescriptors() {
		// Parsing happens only once, only when a policy is to be applied, and only with a non-null
		// location.
		if (testDescriptorsParsed ||
			!addPolicyConfiguration ||
			policyConfigurationLoc == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Once true, the descriptors are never parsed again, even if the location is later changed.
	 */
	private boolean testDescriptorsParsed = false;
	
	/**
	 * Parses the policy configuration for test descriptors and saves
	 * them to <code>testDescriptors</code> for future retrieval.
	 */
	private void parseTestDescriptors()
		throws IOException, ParserConfigurationException, SAXException {
		testDescriptors = TestDescriptor.getTestDescriptors(BaseLocationFactory.getLocation(policyConfigurationLoc));
		// Set only after a successful parse, so failures are retried.
		testDescriptorsParsed = true;
	}
	
	/**
	 * Sets the test descriptors manually. This is used in cases where
	 * the policy configuration has not yet been written to disk, but
	 * whose test descriptors are known. The <code>setTestDescriptors()</code>
	 * call also sets <code>addPolicyConfiguration</code> to
	 * <code>true</code>.
	 *
	 * @param descriptros the array of test descriptors
	 * that compose the policy configuration
	 */
	public void setTestDescriptors(Vector descriptros) {
		// A null argument becomes an empty Vector so the loops below never iterate over null.
		if (descriptros == null) {
			testDescriptors = new Vector(0);
		} else {
			testDescriptors = descriptros;
		}
		
		// Marks the descriptors as parsed so a later getTestDescriptors call does not replace
		// these manual descriptors with ones parsed from disk.
		testDescriptorsParsed = true;
		addPolicyConfiguration = true;
	}
	
	/**
	 * Can a test be created that uses a particular testing tool.
	 *
	 * @param name the name of the tool in question -- should be
	 * one of the tool names enumerated in <code>TestDescriptor</code>
	 * @return <code>true</code> if the user has specified that this type
	 * of test case can be created; <code>false</code> otherwise.
	 */
	public boolean getCreateTool(String name) {
		// This call may trigger the lazy parse. Tool names match case-insensitively and disabled
		// descriptors are skipped.
		Iterator i = getTestDescriptors().iterator();

		while (i.hasNext()) {
			TestDescriptor desc = (TestDescriptor)i.next();

			if (desc.isEnabled() && StringUtil.equalsIgnoreCase(name, desc.getToolName())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Gets the RuleEnforcer descriptor for a particular artifact type.
	 *
	 * @param assetType the asset type
	 *
	 * @return the RuleEnforcer descriptor that governs a particular
	 * kind of artifactor <code>null</code> if no such RuleEnforcer
	 * exists
	 */
	public TestDescriptor getRuleEnforcerDescriptor(int assetType) {
		// An invalid asset type is logged as a firewall message and yields null.
		if (PolicyConfigurationAssertion.isValidArtifact(assetType)) {
			return TestDescriptor.getRuleEnforcerDescriptor(getTestDescriptors(), PolicyConfigurationAssertion.getArtifactString(assetType));
		} else {
			AppLogger.firewall("bad asset type: " + assetType);
		}

		return null;
	}
	
	/**
	 * Gets the test result reporter for a particular tool.
	 *
	 * @param name the name of the tool in question -- should be
	 * one of the tool names enumerated in <code>TestDescriptor</code>
	 * @return the tool's test result reporter; <code>null</code> if no
	 * enabled descriptor matches
	 */
	public TestResultReporter getTestResultReporter(String name) {
		// Returns the reporter of the first enabled descriptor whose tool name matches, ignoring
		// case.
		Iterator i = getTestDescriptors().iterator();
		
		while (i.hasNext()) {
			TestDescriptor desc = (TestDescriptor)i.next();
			
			if (desc.isEnabled() && StringUtil.equalsIgnoreCase(name, desc.getToolName())) {
				return desc.getTestResultReporter();
			}
		}
		
		return null;
	}
}
