package webtool.ecmascript.interpret;

import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The behaviors of Internet Explorer (style behavior:url(x.htc), element.addBehavior): an HTML
 * component's <public:attach event="..." onevent="..."> tags become EventHandlers of the element;
 * its scripts run with each handler. The default behavior #default#homePage marks the element,
 * which then has isHomePage, setHomePage and navigateHomePage.
 */
public final class HTCBehaviors
{
    private static final String NL_HOMEPAGE = "#default#homepage";
    private static final String NL_DEFAULT = "#default#";
    private static final String NL_HOMEPAGE_FLAG = " homepageBehavior";
    private static final String NL_ATTACH = "attach";
    private static final String NL_EVENT = "event";
    private static final String NL_ONEVENT = "onevent";
    private static final String NL_SCRIPT = "script";

    private static final Map<ESObject, Vector<EventHandler>> behaviors = new WeakHashMap<ESObject, Vector<EventHandler>>();

    /** The home page that setHomePage stored, or null. */
    static String homePage = null;

    /** The components that <?import namespace="x" implementation="y.htc"?> named, by namespace. */
    private static final Map<ECMAInterpreter, Map<String, URL>> imports = new WeakHashMap<ECMAInterpreter, Map<String, URL>>();

    /** Elements whose imported component was attached already. */
    private static final Map<ESObject, Boolean> attached = new WeakHashMap<ESObject, Boolean>();

    private final ECMAInterpreter interpreter;
    private final String namespace;

    /**
     * An import of a component for the elements of a namespace (<ns:tag>).
     */
    public HTCBehaviors(ECMAInterpreter interpreter, String namespace)
    {
        this.interpreter = interpreter;
        this.namespace = (namespace != null) ? namespace.toLowerCase() : null;
    }

    /**
     * Records the component that the elements of the namespace get; they get it when their
     * behaviors are asked for.
     */
    public void loadBehavior(URL url)
    {
        if (namespace == null)
            return;
        synchronized (HTCBehaviors.class)
        {
            Map<String, URL> byNamespace = imports.get(interpreter);
            if (byNamespace == null)
            {
                byNamespace = new java.util.HashMap<String, URL>();
                imports.put(interpreter, byNamespace);
            }
            byNamespace.put(namespace, url);
        }
    }

    /**
     * @return the handlers that behaviors attached to an element or document, or null when there
     *         are none
     */
    public static Vector<EventHandler> getBehaviors(ESObject element)
    {
        URL imported = null;
        synchronized (HTCBehaviors.class)
        {
            if (element instanceof ECMATag && !attached.containsKey(element))
            {
                attached.put(element, Boolean.TRUE);
                String tagName = ((ECMATag) element).tag.getTag().toLowerCase();
                int colon = tagName.indexOf(':');
                Map<String, URL> byNamespace = imports.get(element.getEvaluator());
                if (colon > 0 && byNamespace != null)
                    imported = byNamespace.get(tagName.substring(0, colon));
            }
        }
        if (imported != null)
        {
            try
            {
                addBehavior((ECMATag) element, imported);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (HTCBehaviors.class)
        {
            return behaviors.get(element);
        }
    }

    /**
     * Attaches a behavior named in a style or by addBehavior: a default behavior, or the address
     * of a component, relative to the page.
     *
     * @return the number of handlers attached
     */
    public static int addBehavior(ECMATag element, String name) throws EcmaScriptException, InterruptedException
    {
        String n = name.trim();
        if (n.toLowerCase().startsWith(NL_DEFAULT))
        {
            if (n.toLowerCase().equals(NL_HOMEPAGE))
                element.putHiddenProperty(NL_HOMEPAGE_FLAG, ESBoolean.makeBoolean(true));
            return 0;
        }
        ECMAInterpreter interpreter = (ECMAInterpreter) element.getEvaluator();
        try
        {
            return addBehavior(element, interpreter.createURL(n));
        }
        catch (MalformedURLException e)
        {
            throw new EcmaScriptException(e.getMessage(), e);
        }
    }

    /**
     * Reads the component at the address and attaches its handlers; a component that cannot be
     * read attaches nothing.
     *
     * @return the number of handlers attached
     */
    public static int addBehavior(ECMATag element, URL url) throws InterruptedException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) element.getEvaluator();
        HTMLData data;
        try
        {
            Reader reader = interpreter.getReader(url, new Hashtable<String, String>());
            data = HTMLDataReader.getReader(null).parse(reader, url.toString());
        }
        catch (IOException e)
        {
            ECMAUtil.logException(e);
            return 0;
        }
        StringBuilder script = new StringBuilder();
        Vector<String[]> attaches = new Vector<String[]>();
        for (HTMLNode n = data.top(); n != null; n = n.getNext())
        {
            if (!(n instanceof BeginAnchor))
                continue;
            BeginAnchor tag = (BeginAnchor) n;
            String tagName = tag.getTag().toLowerCase();
            int colon = tagName.indexOf(':');
            String local = (colon >= 0) ? tagName.substring(colon + 1) : tagName;
            if (local.equals(NL_ATTACH))
            {
                String event = tag.tokenValue(NL_EVENT);
                String code = tag.tokenValue(NL_ONEVENT);
                if (event != null && code != null)
                    attaches.add(new String[] { event, code });
            }
            else if (local.equals(NL_SCRIPT))
            {
                for (HTMLNode t = tag.getNext(); t instanceof HTMLText; t = t.getNext())
                    script.append(t.getBody()).append('\n');
            }
        }
        synchronized (HTCBehaviors.class)
        {
            Vector<EventHandler> handlers = behaviors.get(element);
            if (handlers == null)
            {
                handlers = new Vector<EventHandler>();
                behaviors.put(element, handlers);
            }
            for (String[] attach : attaches)
                handlers.add(new EventHandler(interpreter, attach[0], attach[1], script.toString(), url.toString()));
        }
        return attaches.size();
    }

    /**
     * Takes all behaviors off an element.
     */
    public static synchronized void removeBehaviors(ESObject element)
    {
        behaviors.remove(element);
    }
}
