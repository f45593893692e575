package webtool.test;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import com.ellelia.tool.Tool;

import webtool.wizard.RuleEnforcer;
import webtool.wizard.RuleEnforcerProvider;

/**
 * Provides the rule enforcers of the open test: those run by its tool tests and those kept as
 * global tools of its suites, at any depth.
 */
public class TestRuleEnforcerProvider implements RuleEnforcerProvider {

	public Enumeration<RuleEnforcer> getRuleEnforcers() {
		Vector<RuleEnforcer> ret = new Vector<RuleEnforcer>();
		Test test = TestOpenUtil.getOpenTest();
		if (test != null) {
			collect(test, ret);
		}
		return ret.elements();
	}

	private static void collect(Test test, Vector<RuleEnforcer> ret) {
		if (test instanceof ToolTest) {
			add(((ToolTest) test).getTool(), ret);
		} else if (test instanceof TestSuite) {
			TestSuite suite = (TestSuite) test;
			Iterator<Tool> tools = suite.getTools();
			while (tools.hasNext()) {
				add(tools.next(), ret);
			}
			collect(suite.getSetUps(), ret);
			collect(suite.getTests(), ret);
			collect(suite.getTearDowns(), ret);
		}
	}

	private static void collect(List<Test> tests, Vector<RuleEnforcer> ret) {
		for (Test test : tests) {
			collect(test, ret);
		}
	}

	private static void add(Tool tool, Vector<RuleEnforcer> ret) {
		if (tool instanceof RuleEnforcer && !ret.contains(tool)) {
			ret.add((RuleEnforcer) tool);
		}
	}
}
