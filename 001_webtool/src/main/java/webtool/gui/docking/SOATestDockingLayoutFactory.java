/*
 * Supplies the docking console with its view identifiers, the icon names for them, a default
 * window layout and themed root window properties. DockingViewManager's constructor pairs views[i]
 * with icons[i], so both arrays must keep the same order and length; the placeholder entry pairs
 * with a null icon. createDefaultLayout arranges the manager's views into nested split and tab
 * windows, and createRootWindowProperties builds theme settings from the GUI preferences and also
 * changes window properties on the manager's own View objects.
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
 * Creates the default View Hierarchy using DockingConstant Strings.
 *
 * @see DockingViewConstants
 */

public class SOATestDockingLayoutFactory implements DockingViewConstants, DockingLayoutFactory {

    // view for handling Stub Server
    private static final String NL_STUB_VIEW= "Stub Server";
 
    // icons specific to this factory
    private static final String NL_SOAPTEST_ICON= "soaptest";
    private static final String NL_TESTCLIENT_ICON= "TestClient";
    
    /** String array holding the identifiers of the registered views */    
    private static final String[] views= {
        CONFIGURATION_VIEW,
        ERROR_VIEW,
        MESSAGE_LOG_VIEW,
        TEST_TREE_VIEW,
        FILE_VIEW,
        NL_STUB_VIEW,
        LOAD_TEST_VIEW,
        ENVIRONMENTS_VIEW,
        PLACEHOLDER_TAB_VIEW,
    };

    /** icons associated with the View; must correspond to the view identifiers in DockingConstants */    
    private final String[] icons= {
        BROWSERTOOL_ICON,
        SEARCHTOOL_ICON,
        FILENEW_ICON,
        NL_SOAPTEST_ICON,
        EXPAND_ICON,
        NL_TESTCLIENT_ICON,
        STATISTICS_ICON,
        BROWSERTEST_ICON,
        null, // the placeholder tab has no icon
    };

    public SOATestDockingLayoutFactory() {
    }

    /**
     * This is default construction of Docking Windows Hierarchy made up of
     * RootWindow -> SplitWindow|TabWindow -> [.......]
     * 
     * @param viewManager the <code>DockingViewManager</code> holding the views
     * @return the instance <code>RootWindow</code> of this layout
     */
     public RootWindow createDefaultLayout(DockingViewManager viewManager) {
         // Left tab group, in tab order: tests, files, stub server, load tests and the placeholder
         // tab.
         TabWindow consoleComponentWindow= new TabWindow();
         consoleComponentWindow.addTab(viewManager.getView(TEST_TREE_VIEW));
         consoleComponentWindow.addTab(viewManager.getView(FILE_VIEW));
         consoleComponentWindow.addTab(viewManager.getView(NL_STUB_VIEW));
         consoleComponentWindow.addTab(viewManager.getView(LOAD_TEST_VIEW));
         consoleComponentWindow.addTab(viewManager.getView(PLACEHOLDER_TAB_VIEW));

         SplitWindow projectWindow= new SplitWindow(true);
         // A true SplitWindow sets its windows side by side; 0.3f gives the tab group 30% of the
         // width and the configuration view the other 70%.
         projectWindow.setDividerLocation(0.3f);
         projectWindow.setWindows(consoleComponentWindow, viewManager.getView(CONFIGURATION_VIEW));

         TabWindow outputWindow= new TabWindow();
         outputWindow.addTab(viewManager.getView(MESSAGE_LOG_VIEW));
         outputWindow.addTab(viewManager.getView(ENVIRONMENTS_VIEW));
         outputWindow.addTab(viewManager.getView(ERROR_VIEW));

         SplitWindow mainWindow= new SplitWindow(false);
         // False stacks the parts: the project split takes the top 70% and the output tabs of
         // messages, environments and test results the bottom 30%.
         mainWindow.setDividerLocation(0.7f);
         mainWindow.setWindows(projectWindow, outputWindow);

         // Built over the manager's view map, as RootWindowSerializer.load does, so the default
         // and a loaded layout place the same View objects.
         RootWindow root= new RootWindow(viewManager.getViewMap());
         root.setWindow(mainWindow);
         return root;
    }

    public RootWindowProperties createRootWindowProperties(DockingViewManager viewManager) {
        // Starts from the shaped gradient theme and adjusts its property objects in place.
        RootWindowProperties props= new ShapedGradientDockingTheme().getRootWindowProperties();

        // do gradient backgrounds if the gui preferences specify this
        GUIPreferences prefs= WebtoolApp.getWebtoolAppPreferences().getGUIPreferences();
        if (prefs.useGradientBackgrounds()) {
            Color topLeftColor= prefs.getDarkGradientStartColor();
            Color topRightColor= prefs.getDarkGradientEndColor();
            Color bottomLeftColor= prefs.getDarkGradientStartColor();
            Color bottomRightColor= prefs.getDarkGradientEndColor();
            // Corners start as the start colour on the left and the end colour on the right. Value
            // 1 makes both top corners start and both bottom corners end; value 3 sets the
            // top-right and bottom-left corners to the channel average of the two; any other value
            // keeps the left-to-right default.
            switch (prefs.getGradientOrientation()) {
            case 1:
                topRightColor= prefs.getDarkGradientStartColor();
                bottomLeftColor= prefs.getDarkGradientEndColor();
                break;
            case 3:
                topRightColor= getAverageColor(prefs.getDarkGradientStartColor(), prefs.getDarkGradientEndColor());
                bottomLeftColor= topRightColor;
                break;
            default:
                break;
            }
            
            // change background
            props.getWindowAreaShapedPanelProperties().setComponentPainter(new GradientComponentPainter(topLeftColor, topRightColor, bottomLeftColor, bottomRightColor));
            // Tab content panels grade from the start colour along the top to the end colour along
            // the bottom, whatever the orientation.
            props.getTabWindowProperties().getTabbedPanelProperties().getContentPanelProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(
                    prefs.getDarkGradientStartColor(),
                    prefs.getDarkGradientStartColor(),
                    prefs.getDarkGradientEndColor(),
                    prefs.getDarkGradientEndColor()));
            // Highlighted and normal tabs both fade from white at the top to the start colour at
            // the bottom.
            props.getTabWindowProperties().getTabProperties().getTitledTabProperties().getHighlightedProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(
                    Color.white, Color.white, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
            props.getTabWindowProperties().getTabProperties().getTitledTabProperties().getNormalProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(
                    Color.white, Color.white, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
            Color endColor= prefs.getDarkGradientEndColor();
            // The focused tab uses the end colour with saturation raised by 0.3 and capped at 1.0,
            // hue and brightness unchanged; saturation 0.5 becomes 0.8, and 0.9 becomes 1.0.
            float[] vals= Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), null);
            endColor= Color.getHSBColor(vals[0], Math.min(vals[1]+0.3f, 1.0f), vals[2]);
            props.getTabWindowProperties().getTabProperties().getFocusedProperties().getShapedPanelProperties().setComponentPainter(new GradientComponentPainter(
                    endColor, endColor, prefs.getDarkGradientStartColor(), prefs.getDarkGradientStartColor()));
        }

        // turn off tab buttons
        TabWindowProperties tabProps= new TabWindowProperties();
        tabProps.getCloseButtonProperties().setVisible(false);
        tabProps.getDockButtonProperties().setVisible(false);
        tabProps.getMaximizeButtonProperties().setVisible(false);
        tabProps.getMinimizeButtonProperties().setVisible(false);
        tabProps.getRestoreButtonProperties().setVisible(false);
        tabProps.getUndockButtonProperties().setVisible(false);
        // Added as a super object, so the theme's tab window properties fall back to these hidden
        // buttons for any value they do not set themselves.
        props.getTabWindowProperties().addSuperObject(tabProps);

        // turn off some view properties
        View configView= viewManager.getView(CONFIGURATION_VIEW);
        // These calls change the View objects held by the manager, not props: the configuration
        // view cannot be closed, docked, dragged or undocked, while the load test and environments
        // views only lose closing.
        configView.getWindowProperties().setCloseEnabled(false);
        configView.getWindowProperties().setDockEnabled(false);
        configView.getWindowProperties().setDragEnabled(false);
        configView.getWindowProperties().setUndockEnabled(false);
        View loadTestView= viewManager.getView(LOAD_TEST_VIEW);
        loadTestView.getWindowProperties().setCloseEnabled(false);
        View environmentsView= viewManager.getView(ENVIRONMENTS_VIEW);
        environmentsView.getWindowProperties().setCloseEnabled(false);
        return props;
    }

    private Color getAverageColor(Color c1, Color c2) {
        // Integer division truncates each channel; red 200 and 101 give 150.
        return new Color((c1.getRed()+c2.getRed())/2, (c1.getGreen()+c2.getGreen())/2, (c1.getBlue()+c2.getBlue())/2);
    }
    
	/**
	 * Returns the instance array itself, not a copy, so changes to it change this factory's icons.
	 */
	public String[] getIcons() {
		return icons;
	}

	/**
	 * Returns the static array, shared by all instances of this factory.
	 */
	public String[] getViews() {
		return views;
	}

    public void registerListeners(DockingConsoleManager manager) {
        // Passes the stub server identifier along with a label of the same text.
        manager.registerToggleListener(NL_STUB_VIEW, "Stub Server"); //$NON-NLS-1$    
    }
}
