// Stand-in: replaces org.vmguys.vmtools.utils.DomFactory (vmtools, which no registry serves).
// Written from the callers (webtool.xml.JDOMUtil passes it to JDOM b7 builders).
package org.vmguys.vmtools.utils;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.DefaultJDOMFactory;
import org.jdom.input.JDOMFactory;

/**
 * A JDOM factory whose elements are DiffElements, so that parsed documents can take part in
 * difference reports; the other nodes are JDOM's own.
 */
public class DomFactory extends DefaultJDOMFactory implements JDOMFactory
{
    public DomFactory()
    {
    }

    public Element element(String name)
    {
        return new DiffElement(name);
    }

    public Element element(String name, Namespace namespace)
    {
        return new DiffElement(name, namespace);
    }

    public Element element(String name, String uri)
    {
        return new DiffElement(name, Namespace.getNamespace(uri));
    }

    public Element element(String name, String prefix, String uri)
    {
        return new DiffElement(name, Namespace.getNamespace(prefix, uri));
    }
}
