package webtool.policy;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.policy.TestDescriptor;
import com.ellelia.policy.TestDescriptorConfigurationItem;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.rulewizard.RuleWizardPlugIn;

import wizard.rule.Rule;
import wizard.rule.RuleInfo;

/**
 * Assertion backed by a RuleWizard rule file. ruleInfo supplies the name, description, help and
 * categories, and the rule's relative path is what gets saved in a test descriptor.
 */
public class RuleWizardAssertion extends PolicyConfigurationAssertion {

    // icons

    private static final String NL_ICON_RULE_ENFORCER = "RuleEnforcer";

    private RuleInfo ruleInfo = null;

    public RuleWizardAssertion(PolicyConfiguration policyConfig,
            int assetType, RuleInfo ruleInfo) {
        super(policyConfig, assetType);
        this.ruleInfo = ruleInfo;
        // The enabled state is copied from ruleInfo only here. reload replaces ruleInfo without
        // copying it again.
        setEnabled(ruleInfo.isEnabled());
    }

    // overrides

    public Icon getIcon() {
        Icon icon = WebtoolApp.getWebtoolApp().getIcon(NL_ICON_RULE_ENFORCER);
        if (icon == null)
            AppLogger.firewall("missing icon: " + NL_ICON_RULE_ENFORCER);
        return icon;
    }

    /**
     * Editable only while the RuleWizardPlugIn feature is available, since edit opens the rule in
     * that plug-in.
     */
    public boolean editable() {
        if (getPlugin() != null)
            return true;
        else
            return false;
    }

    /**
     * The Name of a RuleWizard assertion is the ID within the metadata. If the
     * ID is empty, the rule name is used instead.
     * 
     * @return Return the name of the rule.
     */
    public String getName() {
        String name = "";
        name = ruleInfo.getMetaData().getId();
        if (name.length() == 0) {
            name = ruleInfo.getName();
        }
        return name;
    }

    /**
     * For the briefDescription, use the description followed by the name in
     * brackets. A description longer than 186 characters is cut there and
     * " . . ." is appended; a description with a newline is cut at the first
     * newline.
     * 
     * @return Returns a string of the description and name
     */
    public String getBriefDescription() {
        int DESCRIPTION_CHAR_CUTOFF = 186;
        String description = ruleInfo.getMetaData().getDescription();

        // TODO: Localize the ". . ."
        if (description.length() > DESCRIPTION_CHAR_CUTOFF) {
            description = description.substring(0, DESCRIPTION_CHAR_CUTOFF)
                    + " . . .";
        }
        int newLineIndex = description.indexOf("\n");
        if (newLineIndex >= 0) {
            description = description.substring(0, newLineIndex);
        }
        return description + " [" + getName() + "]";

    }

    /**
     * @return return the help string.
     */

    public String getHelp() {
        return (ruleInfo.getMetaData().getHelpFile());
    }

    /**
     * Get the categories from the rules metadata. If no categories exist, this
     * returns Custom category.
     * 
     * @return Returns Categories or Custom.
     */

    public Vector getCategories() {
        Vector cats = ruleInfo.getMetaData().parseCategories();
        if (cats.size() == 0) {
            cats.add("Custom");
        }
        return cats;
    }

    //
    // for configuration packager
    //

    /**
     * Get a TestDescriptor for a single assertion. The method calls
     * getTestDescriptor(Vector, int)
     * 
     * @return TestDescriptor for the assertion.
     */
    public TestDescriptor getTestDescriptor() {
        Vector vec = new Vector(1);
        vec.add(this);
        // A single-element list, tagged with this assertion's own artifact.
        return (getTestDescriptor(vec, getArtifact()));
    }

    /**
     * Create a Vector of TestDescriptor objects, one for each unique artifact
     * type.
     * 
     * @param assertions -
     *            Contains assertions to process
     * @return Vector of test description objects
     */
    public static Vector getTestDescriptors(Vector assertions) {
        Vector testDescriptors = new Vector();
        // One descriptor per artifact group. The artifact is read from the first element, so every
        // member of a group must share it. An empty group logs, gets artifact 0, yields null and
        // is dropped.
        Vector assertionGroups = groupAssertionsByArtifact(assertions);
        for (Iterator groupIt = assertionGroups.iterator(); groupIt.hasNext();) {
            Vector assertionVector = (Vector) groupIt.next();
            TestDescriptor td = null;
            int artifact = 0;
            if (assertionVector.isEmpty()) {
                AppLogger.firewall("Unexpected!!");
            } else {
                artifact = ((PolicyConfigurationAssertion) assertionVector
                        .get(0)).getArtifact();
            }
            td = getTestDescriptor(assertionVector, artifact);
            if (td != null) {
                testDescriptors.add(td);
            }
        }
        return testDescriptors;
    }

    private static TestDescriptor getTestDescriptor(Vector assertions,
            int artifact) {
        TestDescriptor td = null;
        if (assertions.size() > 0) {
            td = new TestDescriptor();
            td.setToolName("Rule Enforcer");
            // The key "arifact" must match the one read in createFromTestDescriptor, or saved
            // configurations no longer load their asset type.
            td.putProperty("arifact", getArtifactString(artifact));
            for (Iterator it = assertions.iterator(); it.hasNext();) {
                // Every element must be a RuleWizardAssertion, or this cast throws.
                RuleWizardAssertion assertion = (RuleWizardAssertion) it.next();
                TestDescriptorConfigurationItem tdConfigItem = new TestDescriptorConfigurationItem();
                // Flags are stored as the strings "true" and "false".
                tdConfigItem.putProperty("enabled", new Boolean(assertion
                        .isEnabled()).toString());
                tdConfigItem.putProperty("artifactLock", new Boolean(assertion
                        .artifactLocked()).toString());
                // The stored path uses '/' separators; see getRelativePath.
                tdConfigItem.putProperty("rule", assertion.getRelativePath());
                td.addConfigurationItem(tdConfigItem);
            }
            return td;
        }
        return td;
    }

    /**
     * Creates a list of RuleWizard Assertions from a tesdescriptor.
     * 
     * 
     * @param policyConfig
     *            - The policy configuration
     * @param td
     *            - The test descriptor for the assertion
     * @return Vector -- contains the new Assertions
     */
    public static Vector createFromTestDescriptor(
            PolicyConfiguration policyConfig, TestDescriptor td) {
        Vector newAssertions = new Vector(td.getConfigurationItems().size());
        // One asset type is applied to every item in the descriptor.
        int assetType = getArtifactFromString(td.getProperty("arifact")
                .toString());
        for (Iterator it = td.getConfigurationItems().iterator(); it.hasNext();) {
            TestDescriptorConfigurationItem configItem = (TestDescriptorConfigurationItem) it
                    .next();
            RuleWizardAssertion newAssertion = null;
            // The path is resolved against the policy file first and then the built-in location.
            // Items whose rule cannot be read are dropped without a message.
            RuleInfo ruleInfo = Rule.readRuleInfo(getRuleLocation(policyConfig
                    .getBaseLocation(), configItem.getProperty("rule")
                    .toString()));
            if (ruleInfo != null) {
                // Must happen before construction, because the constructor copies the enabled
                // state from ruleInfo.
                ruleInfo.setEnabled(configItem.isEnabled());
                newAssertion = new RuleWizardAssertion(policyConfig, assetType,
                        ruleInfo);
                if (newAssertion != null) {
                    newAssertion.lockArtifact(configItem.isArtifactLocked());
                    newAssertions.add(newAssertion);
                }
            }
        }
        return newAssertions;
    }

    /**
     * Return a BaseLocation of a rule, given the rule file's path. This method
     * first searches in the location relative to the policy file. If the rule
     * file doesn't exist there (this may be the case for built in rules), the
     * method searches in the location relative to default config file. The rule
     * may not exist in either location.
     * 
     * @param policyConfigLocation -
     *            The BaseLocation of the policy configuration file
     * @param path -
     *            the String containing the rule file's location, relative to
     *            the policy config file
     */
    public static BaseLocation getRuleLocation(
            BaseLocation policyConfigLocation, String path) {
        // If neither location exists, the policy-relative result is returned as is, which may be
        // null or a location that does not exist.
        BaseLocation ret = BaseLocationFactory.getLocation(
                policyConfigLocation, path);
        if ((ret == null) || !ret.exists()) {
            BaseLocation builtInRuleLocation = BaseLocationFactory.getLocation(
                    PolicyConfiguration.getDefaultPolicyFile(), path);
            if ((builtInRuleLocation != null) && builtInRuleLocation.exists()) {
                ret = builtInRuleLocation;
            }
        }
        return ret;
    }

    /**
     * Get the ruleInfo for an existing assertion as a relative path.
     * 
     * @return String -- rule path, including the file name
     */
    private String getRelativePath() {
        String ret = null;
        BaseLocation ruleLocation = ruleInfo.getLocation();
        BaseLocation policyLocation = getPolicyConfig().getBaseLocation();
        // Rules under the built-in rule directory are stored relative to the default policy file,
        // matching the fallback in getRuleLocation. All other rules are stored relative to this
        // policy file.
        if (ruleLocation instanceof BaseFile) {
            File ruleFile = ruleInfo.getFile();
            File installRoot = PolicyConfiguration.getBuiltInRuleDirectory();
            if ((ruleFile != null) && (installRoot != null)) {
                if (FileUtil.isParent(installRoot, ruleFile)) {
                    ret = PolicyConfiguration.getDefaultPolicyFile()
                            .getRelativePath(ruleLocation);
                }
            }
        }
        if (ret == null) {
            ret = policyLocation.getRelativePath(ruleLocation);
        }
        if (ret != null) {
            // Backslashes become '/' so a saved path has one separator form on every platform.
            ret = ret.replace('\\', '/');
        }
        return ret;
    }

    /**
     * Opens the rule wizard with the current rule.
     */

    public void edit() {
        RuleWizardPlugIn ruleWizard = getPlugin();
        if (ruleWizard != null)
            ruleWizard.openFile(ruleInfo.getLocation());
    }

    public boolean equals(PolicyConfigurationAssertion obj) {
        if (obj instanceof RuleWizardAssertion) {
            RuleWizardAssertion assertion = (RuleWizardAssertion) obj;
            // Rules with different dictionary names are never equal; otherwise the superclass
            // decides. This overloads rather than overrides Object.equals, so it runs only where
            // the static type is PolicyConfigurationAssertion.
            int value = StringUtil.compareTo(ruleInfo.getDictionaryName(),
                    assertion.ruleInfo.getDictionaryName(), false);
            if (value != 0)
                return false;
        }
        return super.equals(obj);
    }

    private RuleWizardPlugIn getPlugin() {
        return (RuleWizardPlugIn) WebtoolApp.getWebtoolApp().getFeature(
                RuleWizardPlugIn.class);
    }

    public void reload() {
        // If the re-read fails, the previous ruleInfo is kept. The enabled state is not refreshed
        // either way.
        RuleInfo newRuleInfo = Rule.readRuleInfo(ruleInfo.getLocation());
        if (newRuleInfo != null)
            ruleInfo = newRuleInfo;
    }

    public Vector getReferencedFilesForTCM() {
        Vector location = new Vector(1);
        location.add(ruleInfo.getLocation());
        return location;
    }

    public void updateReferencedFilesForTCM(String referencedFilesPath) {
        // The new location is the given directory plus the rule's current file name, joined with
        // '/'. On failure the old location stays and the user is told.
        BaseLocation newLocation = BaseLocationFactory.getLocation(
                referencedFilesPath + "/"
                        + ruleInfo.getLocation().getName());
        if (newLocation != null)
            ruleInfo.setLocation(newLocation);
        else
            AppLogger.showMessage(WebtoolConstants.get("bad.location.compound",
                    referencedFilesPath + "/" + ruleInfo.getLocation().getName()));
    }

    public RuleInfo getRuleInfo() {
        return ruleInfo;
    }

}
