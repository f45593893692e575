package webtool.project;

import com.ellelia.tool.Tool;
import com.ellelia.util.Branch;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.RuleEnforcerProvider;

/**
 * Supplies the rule enforcers that belong to the open project: the enforcer tools whose branch
 * lies within the project, so that they are refreshed when a rule changes.
 */
public class WebProjectRuleEnforcerProvider implements RuleEnforcerProvider {

	public Enumeration<RuleEnforcer> getRuleEnforcers() {
		Vector<RuleEnforcer> ret = new Vector<RuleEnforcer>();
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject project = app == null ? null : app.getProject();
		if (project == null) {
			return ret.elements();
		}
		for (Iterator<Tool> it = app.getTools(); it.hasNext();) {
			Tool tool = it.next();
			if (tool instanceof RuleEnforcer && belongsTo(tool, project)) {
				ret.add((RuleEnforcer) tool);
			}
		}
		return ret.elements();
	}

	private static boolean belongsTo(Tool tool, WebProject project) {
		int depth = 0;
		// The depth bound guards against a branch chain that loops.
		for (Branch b = tool.getParentBranch(); b != null && depth < 1000; b = b.getParentBranch(), depth++) {
			if (b == project) {
				return true;
			}
		}
		return false;
	}
}
