package webtool.gui;

import java.util.EventListener;

/**
 * Told when the console shows another panel in its main area.
 */
public interface PanelContentsListener extends EventListener
{
    void panelContentsChanged(PanelContentsChangedEvent e);
}
