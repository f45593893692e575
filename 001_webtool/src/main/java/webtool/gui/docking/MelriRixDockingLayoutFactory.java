/*
 * Builds the default docking layout and the window styling for the application's views.
 * createDefaultLayout fetches views by name from the DockingViewManager and nests them. A tab
 * window of project views sits beside the configuration view, and that pair sits above a tab
 * window of message and test result views, all wrapped in a RootWindow over the manager's view
 * map. createRootWindowProperties starts from a shaped gradient theme, optionally repaints panels
 * and tabs with gradients taken from the GUI preferences, hides tab window buttons and locks some
 * views in place. getViews and getIcons expose two parallel arrays that pair each view name with
 * an icon key by index.
 */
package webtool.gui.docking;

import com.ellelia.gui.GUIPreferences;

import java.awt.Color;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.properties.TabWindowProperties;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.gui.componentpainter.GradientComponentPainter;

import webtool.app.WebtoolApp;

/**
 * Creates the MelriRix default layout for Docking views.
 */
public class MelriRixDockingLayoutFactory implements DockingViewConstants, DockingLayoutFactory {

	// These identifiers are used to get localized icons for the views.
	private static final String NL_PROJECT_VIEW_ICON = "Project";
	private static final String NL_PATHS_VIEW_ICON = "Paths";	
	/**
	 * Icon key of the project view, at index 3 of the icons array.
	 */
	private static final String NL_MELRIRIX_ICON = "melririx";
	/**
	 * Icon key of the paths view, at index 4 of the icons array.
	 */
	private static final String NL_TESTPATH_ICON = "TestPath";

	// must match at the same index in the static icons array below
	private static final String[] views = {
		VIEW_PROJECT_CONFIGURATION_VIEW,
		VIEW_TEST_RESULTS_VIEW,
		VIEW_MESSAGE_VIEW,
		VIEW_PROJECT_VIEW,
		VIEW_PATHS_VIEW,
		VIEW_TESTS_VIEW,
		VIEW_FILES_VIEW,
		VIEW_LOAD_TEST_VIEW,
		VIEW_PLACE_HOLDER,
	};
	
	// must match at the same index in the views array above
	private static final String[] icons = {
		"browsertool",
		"SearchTool",
		"FileNew",
		NL_MELRIRIX_ICON,
		NL_TESTPATH_ICON,
		"BrowserTest",
		"expand",
		"Statistics",
		null, // the placeholder tab has no icon
	};
	
	/** Constructor */
	public MelriRixDockingLayoutFactory() {
		
	}
	
	/** 
	 * @see webtool.gui.docking.DockingLayoutFactory#createDefaultLayout(webtool.gui.docking.DockingViewManager)
	 */
	public RootWindow createDefaultLayout(DockingViewManager viewManager) {
		// This tab window takes every entry of the views array except the configuration, message
		// and test results views, which are placed beside and below it.
		TabWindow consoleComponentWindow = new TabWindow();
		consoleComponentWindow.addTab(viewManager.getView(VIEW_PROJECT_VIEW));
		consoleComponentWindow.addTab(viewManager.getView(VIEW_TESTS_VIEW));
		consoleComponentWindow.addTab(viewManager.getView(VIEW_PATHS_VIEW));
		consoleComponentWindow.addTab(viewManager.getView(VIEW_FILES_VIEW));
		consoleComponentWindow.addTab(viewManager.getView(VIEW_LOAD_TEST_VIEW));
		consoleComponentWindow.addTab(viewManager.getView(VIEW_PLACE_HOLDER));

		// A horizontal split: the tab window gets the left 30 percent and the configuration view
		// the remaining 70 percent.
		SplitWindow projectWindow = new SplitWindow(true);
		projectWindow.setDividerLocation(0.3f);
		projectWindow.setWindows(consoleComponentWindow, viewManager.getView(VIEW_PROJECT_CONFIGURATION_VIEW));

		TabWindow outputWindow = new TabWindow();
		outputWindow.addTab(viewManager.getView(VIEW_MESSAGE_VIEW));
		outputWindow.addTab(viewManager.getView(VIEW_TEST_RESULTS_VIEW));

		// Split the project windows above the message and test result output windows
		SplitWindow mainWindow = new SplitWindow(false);
		// false gives a vertical split, so the project area keeps the top 70 percent and the
		// output tabs the bottom 30 percent.
		mainWindow.setDividerLocation(0.7f);
		mainWindow.setWindows(projectWindow, outputWindow);

		// Create root window.
		RootWindow root = new RootWindow(viewManager.getViewMap());
		// The root is built over the manager's view map, and mainWindow becomes its only top-level
		// window.
		root.setWindow(mainWindow);

		return root;
	}

	/**
	 * @see webtool.gui.docking.DockingLayoutFactory#createRootWindowProperties(webtool.gui.docking.DockingViewManager)
	 */
	public RootWindowProperties createRootWindowProperties(DockingViewManager viewManager) {
		// Start from the theme's properties and override only the parts set below; with gradients
		// off, only the button and view settings further down apply.
		RootWindowProperties properties =
			new ShapedGradientDockingTheme().getRootWindowProperties();
		GUIPreferences prefs = WebtoolApp.getWebtoolAppPreferences().getGUIPreferences();
		if(prefs.useGradientBackgrounds()) {
			Color topLeftColor = prefs.getDarkGradientStartColor();
			Color topRightColor = prefs.getDarkGradientEndColor();
			Color bottomLeftColor = prefs.getDarkGradientStartColor();
			Color bottomRightColor = prefs.getDarkGradientEndColor();
			// The corner colors decide the gradient direction. By default the left corners get the
			// start color and the right corners the end color, and any value other than 1 or 3
			// keeps this. With 1 the top row gets the start color and the bottom row the end
			// color. With 3 the top-right and bottom-left corners get the per-channel average,
			// e.g. start (0,0,100) and end (0,0,200) give (0,0,150) there.
			switch(prefs.getGradientOrientation()) {
				case 1:
					topRightColor = prefs.getDarkGradientStartColor();
					bottomLeftColor = prefs.getDarkGradientEndColor();
					break;
				case 3:
					topRightColor = 
						getAverageColor(prefs.getDarkGradientStartColor(),
									prefs.getDarkGradientEndColor());
					bottomLeftColor = topRightColor;
					break;
			}			
			properties.getWindowAreaShapedPanelProperties().setComponentPainter(
				new GradientComponentPainter(topLeftColor, 
											topRightColor,
											bottomLeftColor,
											bottomRightColor));
											
			// Tab content panels always fade from the start color at the top to the end color at
			// the bottom, whatever the orientation.
			properties.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getShapedPanelProperties().setComponentPainter(
				new GradientComponentPainter(prefs.getDarkGradientStartColor(),
											prefs.getDarkGradientStartColor(),
											prefs.getDarkGradientEndColor(), 
											prefs.getDarkGradientEndColor()));

			// Highlighted and normal tabs both fade from white at the top to the start color at
			// the bottom.
			properties.getTabWindowProperties().getTabProperties().getTitledTabProperties().getHighlightedProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(Color.white, Color.white, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
			properties.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(Color.white, Color.white, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
			Color endColor = prefs.getDarkGradientEndColor();			
			// Raises the end color's saturation by 0.3 and caps it at 1, keeping hue and
			// brightness; 0.5 becomes 0.8, and 0.8 becomes 1.0 rather than 1.1. The focused tab
			// uses this stronger color at its top.
			float[] vals = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);
			vals[1] = Math.min(vals[1] + .3f, 1f);
			endColor = Color.getHSBColor(vals[0], vals[1], vals[2]);
			properties.getTabWindowProperties().getTabProperties().getFocusedProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(endColor, endColor, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
		}
		// All six tab window buttons are hidden in a new properties object. It is then added as a
		// super object of the theme's tab window properties so that tab windows can inherit these
		// settings.
		TabWindowProperties tabProperties = new TabWindowProperties();
		tabProperties.getCloseButtonProperties().setVisible(false);
		tabProperties.getDockButtonProperties().setVisible(false);
		tabProperties.getMaximizeButtonProperties().setVisible(false);
		tabProperties.getMinimizeButtonProperties().setVisible(false);
		tabProperties.getRestoreButtonProperties().setVisible(false);
		tabProperties.getUndockButtonProperties().setVisible(false);

		properties.getTabWindowProperties().addSuperObject(tabProperties);

		// These calls change the views themselves, not the returned properties. They take effect
		// only on views held by the same viewManager that the layout uses.
		View configView = viewManager.getView(VIEW_PROJECT_CONFIGURATION_VIEW);
		configView.getWindowProperties().setCloseEnabled(false);
		configView.getWindowProperties().setDockEnabled(false);
		configView.getWindowProperties().setDragEnabled(false);
		configView.getWindowProperties().setUndockEnabled(false);

		disableClosing(VIEW_LOAD_TEST_VIEW, viewManager);
		disableClosing(VIEW_PROJECT_VIEW, viewManager);
		disableClosing(VIEW_PATHS_VIEW, viewManager);
		disableClosing(VIEW_TESTS_VIEW, viewManager);
		
		return properties;
	}
	
	/**
	 * Prevents the view with the given name from being closed.
	 * @param name of the view to disable close of
	 * @param viewManager view manager
	 */
	private void disableClosing(String name, DockingViewManager viewManager) {
		View view = viewManager.getView(name);
		view.getWindowProperties().setCloseEnabled(false);
	}
	
	/**
	 * Averages each channel with integer division, truncating, e.g. red 100 and 201 give 150;
	 * alpha is not carried over, so the result is opaque.
	 */
	private Color getAverageColor(Color c1, Color c2) {
		return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2, (c1.getBlue() + c2.getBlue()) / 2);
	}

	/**
	 * @see webtool.gui.docking.DockingLayoutFactory#getIcons()
	 */
	public String[] getIcons() {
		// Returns the shared array itself, not a copy; index i names the icon key of
		// getViews()[i], and the placeholder entry is null.
		return icons;
	}
	
	/**
	 * @see webtool.gui.docking.DockingLayoutFactory#getViews()
	 */
	public String[] getViews() {
		return views;
	}
	
	/**
	 * @see webtool.gui.docking.DockingLayoutFactory#registerListeners(webtool.gui.docking.DockingConsoleManager)
	 */
	public void registerListeners(DockingConsoleManager manager) {
		// enable toggling of these views
		manager.registerToggleListener(VIEW_PROJECT_VIEW, "Project");
		// Only the project and paths views get toggle listeners.
		manager.registerToggleListener(VIEW_PATHS_VIEW, "Paths");
	}
}
