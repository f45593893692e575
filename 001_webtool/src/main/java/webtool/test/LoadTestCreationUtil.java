package webtool.test;

import com.ellelia.app.App;
import com.ellelia.plugin.PlugInManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.LoadTestManager;
import webtool.gui.TabsInterface;

/**
 * Offers, in a test tree's menu, to make load tests from the tests: the load test tab is shown,
 * where the tests of the open suite are run under load.
 */
public final class LoadTestCreationUtil {
	private static final String STR_CREATE_LOAD_TESTS = WebtoolConstants.get("create.load.tests");
	private static final String NL_MONKEY_PLUG_IN = "webtool.monkey.MonkeyPlugIn";
	private static final String NL_LOADTEST_PLUG_IN = "webtool.loadtest.LoadtestPlugIn";

	private LoadTestCreationUtil() {
	}

	/**
	 * @param test the test whose tree the menu belongs to
	 * @return the menu item, or null when no load test plug-in is loaded or its tab is shown
	 *         already
	 */
	public static JMenuItem getCreateLoadTestsItem(Test test) {
		final LoadTestManager manager = getLoadTestManager();
		if (manager == null || manager.tabIsVisible()) {
			return null;
		}
		JMenuItem item = new JMenuItem(STR_CREATE_LOAD_TESTS);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.setTabVisible(true);
				WebtoolApp app = WebtoolApp.getWebtoolApp();
				if (app != null && app.getWebtoolConsole() != null) {
					app.getWebtoolConsole().showTab(TabsInterface.STR_LOAD_TESTS);
				}
			}
		});
		item.setEnabled(test != null && !App.isAppLocked());
		return item;
	}

	private static LoadTestManager getLoadTestManager() {
		PlugInManager pm = App.getApp().getPlugInManager();
		if (pm == null) {
			return null;
		}
		Object plugIn = pm.findPlugIn(NL_MONKEY_PLUG_IN);
		if (!(plugIn instanceof LoadTestManager)) {
			plugIn = pm.findPlugIn(NL_LOADTEST_PLUG_IN);
		}
		return (plugIn instanceof LoadTestManager) ? (LoadTestManager) plugIn : null;
	}
}
