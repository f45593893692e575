package webtool.ecmascript.interpret;

import FESI.Data.ESObject;

/**
 * A behavior's event handler together with the element (or document) it is attached to, as the
 * path tools list them.
 */
public class Behavior
{
    private static final String NL_OF = " of ";

    private final ESObject element;
    private final EventHandler handler;

    public Behavior(ESObject element, EventHandler handler)
    {
        this.element = element;
        this.handler = handler;
    }

    public ESObject getElement()
    {
        return element;
    }

    public EventHandler getHandler()
    {
        return handler;
    }

    /**
     * @return what the script runs on: the event and the element's tag
     */
    public String getCause()
    {
        String target = (element instanceof ECMATag) ? ((ECMATag) element).tag.getBody() : element.getESClassName();
        return handler.getEvent() + NL_OF + target;
    }

    public String getScript()
    {
        return handler.getScript();
    }

    /**
     * @return the element (or document) the behavior is attached to, which its scripts run on
     */
    public ESObject getSource()
    {
        return element;
    }

    public String toString()
    {
        return getCause();
    }
}
