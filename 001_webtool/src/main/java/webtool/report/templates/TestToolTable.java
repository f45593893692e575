/*
 * Picks and builds a language-specific HTML table template at run time and gives its subclasses
 * DOM helpers. create looks up a class named TestToolTable_ plus the default locale's language
 * code, falls back to TestToolTable_en, and calls that class's one-argument constructor with the
 * shared document. Subclasses build their table in that document and expose named elements through
 * the abstract getters. The static getFirstText and clearNode walk or empty those elements. Every
 * node made here comes from the one document held in doc, so fragments can be inserted into it.
 */
package webtool.report.templates;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableElement;

public abstract class TestToolTable {
    /**
     * Owning document for all nodes this template creates; set once by the constructor and shared
     * with subclasses.
     */
    protected HTMLDocumentImpl doc;

    public TestToolTable(HTMLDocumentImpl doc) {
        this.doc = doc;
    }

    /**
     * Creates a new instance of the TestToolTable template class.
     * @param doc - parent document that contains the fragment;
     *              used to generate DOM nodes
     */
    public static TestToolTable create(HTMLDocumentImpl doc) {
        try {
            Class templateClass = null;
            // Try to get a localized template
            try {
                // For a default locale with language "de", this asks for
                // webtool.report.templates.TestToolTable_de; a missing class leaves templateClass
                // null and moves on to the English fallback.
                templateClass =
                    Class.forName(
                        "webtool.report.templates.TestToolTable_"
                            + Locale.getDefault().getLanguage());
            } catch (ClassNotFoundException e) {
            }
            // If not, use the English one
            if (templateClass == null) {
                try {
                    templateClass =
                        Class.forName("webtool.report.templates.TestToolTable_en");
                } catch (ClassNotFoundException e) {
                }
            }
            // Create instance and return it
            Constructor constructor =
                templateClass.getConstructor(
                    new Class[] { HTMLDocumentImpl.class });
            // The chosen class needs a public constructor taking an HTMLDocumentImpl; on any
            // failure the cause is dropped and only a generic message is thrown.
            return (TestToolTable) constructor.newInstance(new Object[] { doc });
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot instantiate template.");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot instantiate template.");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot instantiate template.");
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot instantiate template.");
        } catch (NullPointerException e) {
            // Reached when neither the localized nor the English class exists, because
            // templateClass is then null when getConstructor is called.
            throw new RuntimeException("Cannot instantiate template.");
        }
    }

    public Element createElement(String tag) {
        return doc.createElement(tag);
    }

    public Text createTextNode(String text) {
        return doc.createTextNode(text);
    }

    // Retrieves the first text in the descendant subtree of E.
    // Returns null if not found.
    public static Text getFirstText(Element e) {
        Text t;
        // Depth-first, pre-order search: a Text child is returned at once, and an element child is
        // searched fully before its later siblings, so for <b><span>x</span> y</b> the result is
        // x.
        Node n = e.getFirstChild();
        while (n != null) {
            if (n instanceof Text)
                return (Text) n;
            if (n instanceof Element) {
                t = getFirstText((Element) n);
                if (t != null)
                    return t;
            }
            n = n.getNextSibling();
        }
        return null;
    }
    
    // Remove all of the child nodes of node E
    public static void clearNode(Element e) {
        // Always takes the current first child, since removing it moves the next one into first
        // place; stops when the element has no children left.
        Node n = e.getFirstChild();
        while (n != null) {
            e.removeChild(n);
            n = e.getFirstChild();
        }
    }

    /**
     * Root table holding the whole template; subclasses return the element they built at
     * construction.
     */
    public abstract HTMLTableElement getFragment();

    public HTMLDocumentImpl getDocument() {
        return doc;
    }

    public NodeList getElementsByName(String name) {
        return doc.getElementsByName(name);
    }

    public abstract HTMLTableElement getElementTestToolTable();
    public abstract void setTextTestToolTable(String content);


    public abstract HTMLElement getElementFile();
    public abstract void setTextFile(String content);


    public abstract HTMLElement getElementCount();
    public abstract void setTextCount(String content);


    public abstract HTMLElement getElementTestErrorRows();
    public abstract void setTextTestErrorRows(String content);



    /**
     * Serializes the template as HTML text; omitDocType controls whether a document type
     * declaration is written.
     */
    public abstract String toString(boolean omitDocType);
}
