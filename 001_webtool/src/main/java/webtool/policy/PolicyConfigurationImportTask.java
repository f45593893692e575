/*
 * Imports rule files and rule sets from a list of locations into a policy configuration and counts
 * the outcome. The constructor fixes the file list and the asset type; an invalid type is logged
 * and replaced with 1. The process method builds a RuleWizardAssertion for each readable rule file
 * and hands each rule set to the configuration. Counts go into a fresh results object.
 */
package webtool.policy;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.util.Iterator;
import java.util.Vector;

import wizard.rule.EnforcerRuleSet;
import wizard.rule.Rule;
import wizard.rule.RuleInfo;

public class PolicyConfigurationImportTask {

    private static final String NL_EXT_RULE = "rule";

    private static final String NL_EXT_RS = "rs";

    private Vector files = null;

    private int assetType = -1;

    private PolicyConfigurationImportResults results = null;

    public PolicyConfigurationImportTask(Vector files, int assetType) {
        this.files = files;
        if (PolicyConfigurationAssertion.isValidArtifact(assetType))
            this.assetType = assetType;
        else {
            AppLogger.firewall("invalid asset type: " + assetType);
            this.assetType = 1;
        }
    }

    public Vector getFiles() {
        return files;
    }

    public int getAssetType() {
        return assetType;
    }

    /**
     * Null until process has run; each run replaces it with a new object.
     */
    public PolicyConfigurationImportResults getResults() {
        return results;
    }

    public void process(PolicyConfiguration policyConfig) {
        results = new PolicyConfigurationImportResults();
        BaseLocation aFile = null;
        boolean ruleAddedSuccessfully = false;
        // Each element must be a BaseLocation. Files that do not exist or have no name are passed
        // over and not counted anywhere.
        for (Iterator it = getFiles().iterator(); it.hasNext();) {
            aFile = (BaseLocation) it.next();
            if (aFile.exists() && aFile.getName() != null) {
                // Matching is by the end of the name, not by a dotted extension. Example with
                // a.rule (accepted), b.rule (unreadable) and c.txt: found is 2, added is 1,
                // skipped is 1, and c.txt is ignored.
                if (aFile.getName().endsWith(NL_EXT_RULE)) {
                    results.incrementRulesFound();
                    RuleInfo ruleInfo = null;
                    ruleInfo = Rule.readRuleInfo(aFile);
                    if (ruleInfo != null) {
                        ruleAddedSuccessfully = policyConfig
                                .addAssertion(new RuleWizardAssertion(
                                        policyConfig, getAssetType(), ruleInfo));
                        if (ruleAddedSuccessfully)
                            results.incrementRulesAdded();
                        else
                            results.incrementRulesSkipped();
                    } else
                        results.incrementRulesSkipped();
                } else if (aFile.getName().endsWith(NL_EXT_RS)) {
                    EnforcerRuleSet aRuleSet = new EnforcerRuleSet(aFile, "");
                    if (aRuleSet != null) {
                        policyConfig.addRuleSet(aRuleSet, getAssetType(),
                                results);
                    }
                }
            }
        }
    }

}
