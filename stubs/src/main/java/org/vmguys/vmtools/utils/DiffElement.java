// Stand-in: replaces org.vmguys.vmtools.utils.DiffElement (vmtools, which no registry serves).
// Written from the callers (webtool.diff.JDOMDiffUtil).
package org.vmguys.vmtools.utils;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A JDOM element of a difference report (see JdomDifferenceFinder), or an element made by
 * DomFactory while parsing.
 */
public class DiffElement extends Element
{
    public DiffElement(String name)
    {
        super(name);
    }

    public DiffElement(String name, Namespace namespace)
    {
        super(name, namespace);
    }
}
