package webtool.test;

import com.ellelia.gui.WizardDialog;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.Component;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.ConsoleTestManager;
import webtool.gui.PrepareTestAction;
import webtool.mime.MIMEType;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * What the console asks about the tests: whether one is open, the test file extension, the
 * tests shown in its tabs, and the commands that make tests, close them and clear their
 * cookies.
 */
public class TestManager implements ConsoleTestManager {
	private static final String STR_NEW_TEST_SUITE = WebtoolConstants.get("new.test.suite");

	public boolean isTestCreator(Object creator) {
		return creator instanceof TestCreator;
	}

	public boolean hasOpenTest() {
		return TestOpenUtil.getOpenTest() != null;
	}

	/**
	 * Shows the test suite wizard: the new suite goes into the open test when it is a suite,
	 * otherwise it becomes a new test file.
	 */
	public void createTests() {
		Test open = TestOpenUtil.getOpenTest();
		Branch branch = (open instanceof TestSuite) ? open : null;
		new WizardDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(), STR_NEW_TEST_SUITE,
				new TestSuiteWizardModel(branch), TestSuiteWizardModel.createContainerFactory());
	}

	/**
	 * @return true when the tool already belongs to a test; a tool being made does not yet
	 */
	public boolean isExistingTool(Tool tool) {
		return tool != null && BranchUtil.getBranch(tool, Test.class) != null;
	}

	public String getTestExtension() {
		return MIMEType.APPLICATION_SOATEST.getDefaultExtension();
	}

	public boolean closeOpenTestSuites() {
		return TestOpenUtil.closeOpenTestSuites();
	}

	/**
	 * Shows the open test's tree again, so its selected node shows its current state.
	 */
	public void refreshSelection() {
		TestTreePanel panel = TestOpenUtil.getOpenTestTreePanel();
		if (panel != null) {
			panel.updateTree();
		}
	}

	/**
	 * @return the action that prepares the test shown in the tab, or null when the tab shows no
	 *         test
	 */
	public PrepareTestAction getTestActionForTab(Component tab) {
		if (tab instanceof TestTreePanel) {
			Test test = ((TestTreePanel) tab).getTest();
			if (test != null) {
				return new PrepareTestAction(test.getDisplayName(), test);
			}
		}
		return null;
	}

	public void emptyTestSuiteCookies() {
		TestSoapInterface soap = AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		if (soap != null) {
			soap.emptyGlobalCookies();
		}
	}
}
