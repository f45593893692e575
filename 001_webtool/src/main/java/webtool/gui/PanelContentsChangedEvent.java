package webtool.gui;

import java.awt.Component;
import java.util.EventObject;

/**
 * Tells that the console now shows another panel in its main area.
 */
public class PanelContentsChangedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * @param component the panel now shown; null when the area was emptied
     */
    public PanelContentsChangedEvent(Component component)
    {
        super(component == null ? (Object) PanelContentsChangedEvent.class : component);
    }

    /**
     * @return the panel now shown, or null
     */
    public Component getComponent()
    {
        return getSource() instanceof Component ? (Component) getSource() : null;
    }
}
