package webtool.gui;

import java.awt.Component;

/**
 * Something shown in the console's status bar, such as the update or editor indicator.
 */
public interface StatusIndicator
{
    /**
     * @return true if the indicator is to be shown now
     */
    boolean isVisible();

    /**
     * @return the component shown in the status bar
     */
    Component getLabel();
}
