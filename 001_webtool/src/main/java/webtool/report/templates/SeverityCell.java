/*
 * Base for a table-cell fragment showing a severity, built on a shared HTML document. create picks
 * the subclass for the default locale's language by reflection and falls back to the English one.
 * The static helpers find or clear text in a fragment's nodes.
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
import org.w3c.dom.html.HTMLTableCellElement;

public abstract class SeverityCell {
	protected HTMLDocumentImpl doc;
	public SeverityCell(HTMLDocumentImpl doc) {
		this.doc = doc;
	}

	public static SeverityCell create(HTMLDocumentImpl doc) {
		try {
			Class c = null;
			try {
				// For example, with language "de" it tries SeverityCell_de first and then
				// SeverityCell_en; the chosen class needs a public constructor taking an
				// HTMLDocumentImpl.
				c = Class.forName("webtool.report.templates.SeverityCell_"+Locale.getDefault().getLanguage());
			} catch (ClassNotFoundException cnfe) {}
			if (c == null) {
				try {
					c = Class.forName("webtool.report.templates.SeverityCell_en");
				} catch (ClassNotFoundException cnfe) {}
			}
			// If neither class was found, c is null here, and the resulting NullPointerException
			// becomes the same RuntimeException as the other failures.
			Constructor con = c.getConstructor(new Class[]{HTMLDocumentImpl.class});
			return (SeverityCell)con.newInstance(new Object[]{doc});
		} catch (NoSuchMethodException nsme) {
			throw new RuntimeException("Cannot instantiate template.");
		} catch (InvocationTargetException ite) {
			throw new RuntimeException("Cannot instantiate template.");
		} catch (IllegalAccessException iae) {
			throw new RuntimeException("Cannot instantiate template.");
		} catch (InstantiationException ie) {
			throw new RuntimeException("Cannot instantiate template.");
		} catch (NullPointerException npe) {
			throw new RuntimeException("Cannot instantiate template.");
		}
	}

	public Element createElement(String tag) {
		return doc.createElement(tag);
	}

	public Text createTextNode(String data) {
		return doc.createTextNode(data);
	}

	public abstract HTMLTableCellElement getFragment();
	public HTMLDocumentImpl getDocument() {
		return doc;
	}
	/**
	 * Searches depth-first in document order and returns the first Text node, including
	 * whitespace-only ones, or null when the subtree has none.
	 */
	public static Text getFirstText(Element de) {
		for (Node n = de.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) {
				return (Text)n;
			}
			if (n instanceof Element) {
				Text t = getFirstText((Element)n);
				if (t != null) {return t;}
			}
		}
		return null;
	}

	public NodeList getElementsByName(String id) {
		return doc.getElementsByName(id);
	}

	public static void clearNode(Element parent) {
		// Reads the first child again after each removal, because a removed node no longer has a
		// next sibling to follow.
		for (Node n = parent.getFirstChild(); n != null; n = parent.getFirstChild()) {
			parent.removeChild(n);
		}
	}
	public abstract HTMLTableCellElement getElementSeverityCell();

	public abstract void setTextSeverityCell(String s0);
	public abstract HTMLElement getElementSeverity();

	public abstract void setTextSeverity(String s0);
	public abstract String toString(boolean full);
}
