package webtool.wizard;

import java.io.File;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.util.BaseLocation;

import wizard.rule.RuleInfo;

/**
 * Finds the built-in rules in the rules directory of the install root. A built-in rule's id is
 * its path below that directory, with '/' between the parts ("HTML/Font.rule").
 */
public class DefaultRuleLocationHelper implements GenericEnforcerRuleLocationHelper {

    private static final String NL_RULES = "rules";

    public String getBuiltInRulesDir() {
        return new File(App.getInstallRoot(), NL_RULES).getPath();
    }

    public BaseLocation getBuiltInRuleLocation(String ruleId) {
        File file = new File(getBuiltInRulesDir(), ruleId);
        return file.isFile() ? new BaseFile(file) : null;
    }

    /** The path of the rule's file below the rules directory, or null when it lies elsewhere. */
    public String getRuleIdFromRuleInfo(RuleInfo info) {
        File file = info == null ? null : info.getFile();
        if (file == null) {
            return null;
        }
        String dir = new File(getBuiltInRulesDir()).getAbsolutePath() + File.separator;
        String path = file.getAbsolutePath();
        return path.startsWith(dir) ? path.substring(dir.length()).replace(File.separatorChar, '/') : null;
    }

    /** The program runs outside any workspace, so a path holds no workspace location. */
    public String encodeWorkspaceVariables(String path) {
        return path;
    }
}
