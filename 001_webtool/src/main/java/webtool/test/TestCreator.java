package webtool.test;

import com.ellelia.gui.WizardDialog;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.FileCreator;
import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Makes a new test file (.tst) from the File &gt; New menu, through the test suite wizard.
 */
public class TestCreator extends FileCreator {
	private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
	private static final String STR_NEW_TEST_SUITE = WebtoolConstants.get("new.test.suite");

	/** Whether the wizard offers to add WSDL tests to a suite made from a WSDL, at first. */
	public static boolean createWSDLTestsByDefault = true;

	private final TestPlugIn plugIn;

	public TestCreator(TestPlugIn plugIn) {
		super(STR_TEST_SUITE);
		this.plugIn = plugIn;
	}

	public TestPlugIn getPlugIn() {
		return plugIn;
	}

	public String getWizardTitle() {
		return STR_NEW_TEST_SUITE;
	}

	/**
	 * The test suite wizard takes the place of the new file dialog.
	 */
	public void doWizard() {
		create(null);
	}

	/**
	 * Shows the test suite wizard, which makes the suite of a new test file.
	 */
	public boolean create(JComponent options) {
		new WizardDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(), STR_NEW_TEST_SUITE,
				new TestSuiteWizardModel(null), TestSuiteWizardModel.createContainerFactory());
		return true;
	}
}
