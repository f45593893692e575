package webtool.test;

import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * Finds the test that a test tool runs on when the console has none selected: the open test,
 * or else a test file the user picks, which is opened.
 */
public final class TestWizard {
	private static final String STR_OPEN = WebtoolConstants.get("open");
	private static final String NL_PROJECTS = "projects";

	private TestWizard() {
	}

	/**
	 * @param tool the tool that needs a test to run on
	 * @return the open test, or the test of the file the user picked; null when the user
	 *         cancelled or the file could not be opened
	 */
	public static Object getTarget(Tool tool) {
		Test open = TestOpenUtil.getOpenTest();
		if (open != null) {
			return open;
		}
		BaseLocationChooser chooser = new BaseLocationChooser(
				(tool == null) ? STR_OPEN : tool.getName(), NL_PROJECTS, 1);
		chooser.addChoosableFileFilter(TestOpenUtil.createFileFilter());
		BaseLocation location = chooser.getSelectedLocation();
		if (location == null) {
			return null;
		}
		try {
			return TestOpenUtil.load(location, null);
		} catch (InterruptedException e) {
			return null;
		} catch (IOException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(e.getMessage());
			return null;
		} catch (ClassNotFoundException e) {
			AppLogger.logException(e);
			return null;
		}
	}
}
