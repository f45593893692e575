/*
 * Supplies a docking console's view names and icons, its default layout and root window
 * properties, and extra listeners registered on the console manager.
 */
package webtool.gui.docking;

import net.infonode.docking.RootWindow;
import net.infonode.docking.properties.RootWindowProperties;

public interface DockingLayoutFactory {

    RootWindow createDefaultLayout(DockingViewManager viewManager);

    RootWindowProperties createRootWindowProperties(DockingViewManager viewManager);

    void registerListeners(DockingConsoleManager consoleManager);

    String[] getViews();

    String[] getIcons();

}
