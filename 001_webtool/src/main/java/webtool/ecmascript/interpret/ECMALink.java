/*
 * Models an address as string properties a script can read (href plus protocol, host, hostname,
 * port, pathname, search and hash), split with java.net.URL. The constructor fills them from the
 * given address or from the document's own URL. When the object belongs to a document, writing
 * href, or calling assign, replace or reload, goes through navigate. navigate hands the value to
 * the document and splits again whatever address the document returns. Filling the parts uses
 * store, which bypasses the href override, so splitting an address never starts a navigation.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A location: document.location and window.location, and the link parts of <a> and <area>
 * objects (href, protocol, host, hostname, port, pathname, search, hash). Assigning the href of
 * a document's location, or calling assign, replace or reload, navigates the document.
 */
public class ECMALink extends ECMAObject
{
    private static final String NL_HREF = "href";

    private final ECMADocument document;

    /**
     * @param document - the document the location navigates, or null
     * @param url - the address, or null for the document's own
     */
    public ECMALink(ECMAInterpreter interpreter, ECMADocument document, String url) throws EcmaScriptException
    {
        super(interpreter);
        this.document = document;
        // With no url and no document, href and every part end up as empty strings.
        if (url == null && document != null)
            url = document.getURL();
        setParts(this, (url != null) ? url : "");
    }

    /**
     * Sets the link parts of an object from an address given relative to a base.
     *
     * @param href - the address as written, or null for none
     */
    public static void setLink(ECMAInterpreter interpreter, ESObject link, String base, String href)
        throws EcmaScriptException
    {
        if (href == null)
        {
            setParts(link, "");
            return;
        }
        setParts(link, resolve(base, href));
    }

    /**
     * @return the address resolved against the base; as written when that is not possible
     */
    static String resolve(String base, String href)
    {
        String h = href.trim();
        // An empty base and javascript: addresses (in any case, since regionMatches ignores case
        // here) come back trimmed but otherwise as written.
        if (base == null || base.length() == 0 || h.regionMatches(true, 0, "javascript:", 0, 11))
            return h;
        try
        {
            // A base that does not parse also lands in the catch, so the trimmed href is returned
            // unchanged.
            return new URL(new URL(base), h).toString();
        }
        catch (MalformedURLException e)
        {
            return h;
        }
    }

    /**
     * Puts href and its parts on an object.
     */
    static void setParts(ESObject target, String url) throws EcmaScriptException
    {
        String protocol = "";
        String host = "";
        String hostname = "";
        String port = "";
        String pathname = "";
        String search = "";
        String hash = "";
        try
        {
            URL u = new URL(url);
            protocol = u.getProtocol() + ":";
            hostname = (u.getHost() != null) ? u.getHost() : "";
            port = (u.getPort() >= 0) ? String.valueOf(u.getPort()) : "";
            host = (port.length() > 0) ? hostname + ":" + port : hostname;
            pathname = (u.getPath() != null) ? u.getPath() : "";
            search = (u.getQuery() != null) ? "?" + u.getQuery() : "";
            hash = (u.getRef() != null) ? "#" + u.getRef() : "";
        }
        catch (MalformedURLException e)
        {
            // For text that URL rejects, only protocol and hash are guessed. For example,
            // "page.html#top" has no colon, so protocol stays empty, and the hash is "#top". A
            // colon at index 0 is not taken as a protocol.
            int colon = url.indexOf(':');
            if (colon > 0)
                protocol = url.substring(0, colon + 1);
            int sharp = url.indexOf('#');
            if (sharp >= 0)
                hash = url.substring(sharp);
        }
        // href keeps the whole text, even when splitting it failed.
        put(target, NL_HREF, url);
        put(target, "protocol", protocol);
        put(target, "host", host);
        put(target, "hostname", hostname);
        put(target, "port", port);
        put(target, "pathname", pathname);
        put(target, "search", search);
        put(target, "hash", hash);
    }

    private static void put(ESObject target, String name, String value) throws EcmaScriptException
    {
        // Parts for an ECMALink go through store, which calls the inherited putProperty. Without
        // that, writing href here would hit the override below and navigate again. Other objects,
        // such as the <a> and <area> objects, get plain properties.
        if (target instanceof ECMALink)
            ((ECMALink) target).store(name, new ESString(value));
        else
            target.putProperty(name, new ESString(value), name.hashCode());
    }

    private void store(String name, ESValue value) throws EcmaScriptException
    {
        super.putProperty(name, value, name.hashCode());
    }

    /**
     * @return the address of the location
     */
    public String getHref() throws EcmaScriptException
    {
        return getProperty(NL_HREF, NL_HREF.hashCode()).toString();
    }

    /**
     * Assigning href navigates the document; the other parts are only stored.
     */
    public void putProperty(String name, ESValue value, int hash) throws EcmaScriptException
    {
        // Navigation happens only for href, only when there is a document, and only while
        // ECMAInterpreter.hookSuppress is false. In every other case the value is simply stored.
        if (name.equals(NL_HREF) && document != null && !ECMAInterpreter.hookSuppress)
        {
            navigate(value);
            return;
        }
        super.putProperty(name, value, hash);
    }

    private void navigate(ESValue value) throws EcmaScriptException
    {
        try
        {
            // The document receives the raw value. If it returns null or undefined, the parts are
            // left as they were. Otherwise the result is resolved against the document's current
            // URL and split into the parts.
            ESValue stored = document.modified(value);
            if (stored != null && !(stored instanceof ESUndefined))
                setParts(this, resolve(document.getURL(), stored.toString()));
        }
        catch (InterruptedException e)
        {
            // The interruption is wrapped so that it can pass up through the script engine as an
            // EcmaScriptException.
            throw new EcmaScriptInterruptedException(e);
        }
    }

    /**
     * Whatever the hint, converting the location to a primitive gives href, so string
     * concatenation yields the address.
     */
    public ESValue getDefaultValue(int hint) throws EcmaScriptException
    {
        return new ESString(getHref());
    }

    public String toString()
    {
        try
        {
            return getHref();
        }
        catch (EcmaScriptException e)
        {
            // toString cannot throw a checked exception, so a failed read of href returns an empty
            // string.
            return "";
        }
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        final ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (name.equals("assign") || name.equals("replace") || name.equals("reload"))
        {
            final boolean reload = name.equals("reload");
            // reload takes no arguments, while assign and replace take one. assign and replace
            // behave alike here: both navigate to their first argument.
            return new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, reload ? 0 : 1)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    // Without a document, each of the three functions does nothing and returns
                    // undefined.
                    if (document != null)
                    {
                        // reload navigates to the current href. assign or replace called with no
                        // argument passes undefined to navigate.
                        ESValue target = reload ? new ESString(getHref())
                                                : ((arguments.length > 0) ? arguments[0] : ESUndefined.theUndefined);
                        navigate(target);
                    }
                    return ESUndefined.theUndefined;
                }
            };
        }
        if (name.equals("toString"))
        {
            return new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 0)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    return new ESString(getHref());
                }
            };
        }
        return super.getBuiltin(name);
    }
}
