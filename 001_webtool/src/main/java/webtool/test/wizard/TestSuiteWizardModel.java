package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.util.Branch;

/**
 * The wizard that creates a test suite, from a source chosen in its first state.
 */
public class TestSuiteWizardModel extends WizardModel {
	private final Branch branch;

	public TestSuiteWizardModel(Branch branch) {
		this.branch = branch;
	}
}
