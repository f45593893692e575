// Stand-in: replaces org.vmguys.vmtools.utils.JdomDifferenceFinder (vmtools, which no registry
// serves). Written from the callers (webtool.diff.JDOMDiffUtil), producing the report format
// that JDOMDiffUtil reads.
package org.vmguys.vmtools.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Finds the differences between two JDOM element trees, the expected and the actual one.
 * The report, added to a DiffElement, has one Position element (attribute XPath) per place
 * that differs, holding:
 * <ul>
 * <li>ElementName (Changed="Name" with From/To, or Changed="Namespace" with Namespace=the new
 * namespace URI),</li>
 * <li>Attribute (Operation delete/insert/modify, Name, Value; From/To when modified),</li>
 * <li>Content (Operation delete/insert/modify; the inserted text, or From/To when modified),</li>
 * <li>Subtree (Operation delete/insert) holding copies of the elements removed or added.</li>
 * </ul>
 * XPaths index each step among same-named siblings, e.g. /a[1]/b[2].
 */
public class JdomDifferenceFinder
{
    private boolean numberSensitive = true;

    private boolean soapMode;

    private boolean ignoreOrder;

    private volatile boolean forceQuit;

    /** With false, texts that are both numbers are equal when their values are ("1.0" = "1"). */
    public void setNumberSensitive(boolean numberSensitive)
    {
        this.numberSensitive = numberSensitive;
    }

    /** With true, names are compared without their namespaces (SOAP messages vary in them). */
    public void setSoapMode(boolean soapMode)
    {
        this.soapMode = soapMode;
    }

    /** With true, the order of child elements does not matter. */
    public void setIgnoreOrder(boolean ignoreOrder)
    {
        this.ignoreOrder = ignoreOrder;
    }

    /** With true, a running search stops as soon as possible. */
    public void setForceQuit(boolean forceQuit)
    {
        this.forceQuit = forceQuit;
    }

    /**
     * Adds to result a Position element for each place where actual differs from expected.
     */
    public void findDifferences(Element expected, Element actual, DiffElement result) throws JDOMException
    {
        if (expected == null || actual == null) {
            throw new JDOMException("No element to compare");
        }
        compare(expected, actual, "/" + expected.getQualifiedName() + "[1]", result);
    }

    private final class Position
    {
        private final String xpath;

        private final Element result;

        private Element position;

        Position(String xpath, Element result)
        {
            this.xpath = xpath;
            this.result = result;
        }

        Element add(String name, String operation)
        {
            if (position == null) {
                position = new DiffElement("Position");
                position.setAttribute("XPath", xpath);
                result.addContent(position);
            }
            Element e = new DiffElement(name);
            if (operation != null) {
                e.setAttribute("Operation", operation);
            }
            position.addContent(e);
            return e;
        }
    }

    private static Element textElement(String name, String text)
    {
        Element e = new DiffElement(name);
        e.addContent(text);
        return e;
    }

    private String nameKey(Element e)
    {
        return soapMode ? e.getName() : "{" + e.getNamespaceURI() + "}" + e.getName();
    }

    private String nameKey(Attribute a)
    {
        return soapMode ? a.getName() : "{" + a.getNamespaceURI() + "}" + a.getName();
    }

    private boolean textEquals(String a, String b)
    {
        if (a.equals(b)) {
            return true;
        }
        if (!numberSensitive) {
            try {
                return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private void compare(Element a, Element b, String xpath, Element result)
    {
        if (forceQuit) {
            return;
        }
        Position pos = new Position(xpath, result);

        if (!a.getName().equals(b.getName())) {
            Element n = pos.add("ElementName", null);
            n.setAttribute("Changed", "Name");
            if (b.getNamespaceURI().length() > 0) {
                n.setAttribute("Namespace", b.getNamespaceURI());
            }
            n.addContent(textElement("From", a.getQualifiedName()));
            n.addContent(textElement("To", b.getQualifiedName()));
        } else if (!soapMode && !a.getNamespaceURI().equals(b.getNamespaceURI())) {
            Element n = pos.add("ElementName", null);
            n.setAttribute("Changed", "Namespace");
            n.setAttribute("Namespace", b.getNamespaceURI());
        }

        compareAttributes(a, b, pos);

        String ta = a.getTextTrim();
        String tb = b.getTextTrim();
        if (!textEquals(ta, tb)) {
            if (ta.length() == 0) {
                pos.add("Content", "insert").addContent(tb);
            } else if (tb.length() == 0) {
                pos.add("Content", "delete").addContent(ta);
            } else {
                Element c = pos.add("Content", "modify");
                c.addContent(textElement("From", ta));
                c.addContent(textElement("To", tb));
            }
        }

        compareChildren(a, b, xpath, pos, result);
    }

    private void compareAttributes(Element a, Element b, Position pos)
    {
        Map<String, Attribute> bAttrs = new HashMap<String, Attribute>();
        for (Iterator<?> it = b.getAttributes().iterator(); it.hasNext();) {
            Attribute at = (Attribute) it.next();
            bAttrs.put(nameKey(at), at);
        }
        for (Iterator<?> it = a.getAttributes().iterator(); it.hasNext();) {
            Attribute at = (Attribute) it.next();
            Attribute other = bAttrs.remove(nameKey(at));
            if (other == null) {
                Element d = pos.add("Attribute", "delete");
                d.setAttribute("Name", at.getQualifiedName());
                d.setAttribute("Value", at.getValue());
            } else if (!textEquals(at.getValue(), other.getValue())) {
                Element m = pos.add("Attribute", "modify");
                m.setAttribute("Name", at.getQualifiedName());
                m.setAttribute("Value", other.getValue());
                m.addContent(textElement("From", at.getValue()));
                m.addContent(textElement("To", other.getValue()));
            }
        }
        for (Iterator<?> it = b.getAttributes().iterator(); it.hasNext();) {
            Attribute at = (Attribute) it.next();
            if (bAttrs.containsKey(nameKey(at))) {
                Element i = pos.add("Attribute", "insert");
                i.setAttribute("Name", at.getQualifiedName());
                i.setAttribute("Value", at.getValue());
            }
        }
    }

    private void compareChildren(Element a, Element b, String xpath, Position pos, Element result)
    {
        List<?> ca = a.getChildren();
        List<?> cb = b.getChildren();
        int[] match = ignoreOrder ? matchUnordered(ca, cb) : matchOrdered(ca, cb);

        List<Element> deleted = new ArrayList<Element>();
        boolean[] used = new boolean[cb.size()];
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (int i = 0; i < ca.size(); i++) {
            Element x = (Element) ca.get(i);
            Integer n = counts.get(x.getQualifiedName());
            n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
            counts.put(x.getQualifiedName(), n);
            if (match[i] < 0) {
                deleted.add(x);
            } else {
                used[match[i]] = true;
                compare(x, (Element) cb.get(match[i]), xpath + "/" + x.getQualifiedName() + "[" + n + "]", result);
            }
            if (forceQuit) {
                return;
            }
        }
        if (!deleted.isEmpty()) {
            Element s = pos.add("Subtree", "delete");
            for (Element x : deleted) {
                s.addContent((Element) x.clone());
            }
        }
        Element ins = null;
        for (int j = 0; j < cb.size(); j++) {
            if (!used[j]) {
                if (ins == null) {
                    ins = pos.add("Subtree", "insert");
                }
                ins.addContent((Element) ((Element) cb.get(j)).clone());
            }
        }
    }

    /** Pairs children in order: the longest common sequence of names. */
    private int[] matchOrdered(List<?> ca, List<?> cb)
    {
        int n = ca.size();
        int m = cb.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = nameKey((Element) ca.get(i)).equals(nameKey((Element) cb.get(j)))
                    ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        int[] match = new int[n];
        java.util.Arrays.fill(match, -1);
        int i = 0;
        int j = 0;
        while (i < n && j < m) {
            if (nameKey((Element) ca.get(i)).equals(nameKey((Element) cb.get(j)))) {
                match[i++] = j++;
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        if (n == 1 && m == 1 && match[0] < 0) {
            match[0] = 0;
        }
        return match;
    }

    /** Pairs children regardless of order: equal subtrees first, then the same names. */
    private int[] matchUnordered(List<?> ca, List<?> cb)
    {
        int[] match = new int[ca.size()];
        java.util.Arrays.fill(match, -1);
        boolean[] used = new boolean[cb.size()];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < ca.size(); i++) {
                if (match[i] >= 0) {
                    continue;
                }
                Element x = (Element) ca.get(i);
                for (int j = 0; j < cb.size(); j++) {
                    Element y = (Element) cb.get(j);
                    if (!used[j] && nameKey(x).equals(nameKey(y)) && (pass == 1 || same(x, y))) {
                        match[i] = j;
                        used[j] = true;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /** True if the two trees show no difference. */
    private boolean same(Element x, Element y)
    {
        DiffElement probe = new DiffElement("Differences");
        compare(x, y, "/", probe);
        return !probe.hasChildren();
    }
}
