package webtool.report.templates;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
 * Base for locale-specific row templates. create picks the concrete subclass, and each subclass
 * builds its own tr fragment in doc.
 */
public abstract class TestErrorRow {
	// Instance members ////////////////////////////////////////////////////////

	protected HTMLDocumentImpl doc;

	// Constructors ////////////////////////////////////////////////////////////

	public TestErrorRow(HTMLDocumentImpl doc) {
		this.doc = doc;
	}
	public static TestErrorRow create(HTMLDocumentImpl doc) {
		try
		{
			Class c = null;
			// Try to find the requested template.
			try {
				// The class name comes from the default locale's language, so "fr" looks up
				// TestErrorRow_fr.
				c = Class.forName("webtool.report.templates.TestErrorRow_"+Locale.getDefault().getLanguage());
			}
			catch(ClassNotFoundException e) {}
	
			// If couldn't find it, resort to English.
			if (c == null) {
				try {
					c = Class.forName("webtool.report.templates.TestErrorRow_en");
				}
				catch(ClassNotFoundException e) {}
			}

			// Every subclass must declare a public constructor taking HTMLDocumentImpl. Otherwise
			// this becomes "Cannot instantiate template."
			Constructor co = c.getConstructor(new Class[]{HTMLDocumentImpl.class});
			return (TestErrorRow)co.newInstance(new Object[]{doc});
		}
		catch(NoSuchMethodException e)
		{
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch(InvocationTargetException e)
		{
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch(IllegalAccessException e)
		{
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch(InstantiationException e)
		{
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch(NullPointerException e)
		{
			// This is reached when neither class loads, because c is still null at getConstructor.
			throw new RuntimeException("Cannot instantiate template.");
		}
	}
	
	// Helper methods //////////////////////////////////////////////////////////
	
	public Element createElement(String tag)
	{
		return doc.createElement(tag);
	}
	
	public Text createTextNode(String text)
	{
		return doc.createTextNode(text);
	}
	
	/**
	 * Depth-first search in document order. It returns the first Text at any depth, or null when
	 * the subtree has none, so setText* then throws NullPointerException.
	 */
	public static Text getFirstText(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) return (Text)n;
			if (n instanceof Element) {
				Text t = getFirstText((Element)n);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static void clearNode(Element e) {
		// getFirstChild is re-read on every pass because removeChild detaches n, which leaves it
		// with no next sibling.
		for (Node n = e.getFirstChild(); n != null; n = e.getFirstChild()) e.removeChild(n);
	}

	
	// Instance methods ////////////////////////////////////////////////////////
	public abstract HTMLTableRowElement getFragment();

	public HTMLDocumentImpl getDocument() { return doc; }
	/**
	 * This searches the whole document, including nodes outside this row.
	 */
	public NodeList getElementsByName(String name) { return doc.getElementsByName(name); }


	// Instance methods for accessing ID elements //////////////////////////////
	
	/** ID testErrorRow */
	public abstract HTMLTableRowElement getElementTestErrorRow();
	/** Set the text for the first text child node for the ID testErrorRow. */
	public abstract void setTextTestErrorRow(String string);
	/** ID test */
	public abstract HTMLTableCellElement getElementTest();
	/** Set the text for the first text child node for the ID test. */
	public abstract void setTextTest(String string);
	/** ID tool */
	public abstract HTMLTableCellElement getElementTool();
	/** Set the text for the first text child node for the ID tool. */
	public abstract void setTextTool(String string);
	/** ID dataSource */
	public abstract HTMLTableCellElement getElementDataSource();
	/** Set the text for the first text child node for the ID dataSource. */
	public abstract void setTextDataSource(String string);
	/** ID message */
	public abstract HTMLTableCellElement getElementMessage();
	/** Set the text for the first text child node for the ID message. */
	public abstract void setTextMessage(String string);
	/** ID traffic */
	public abstract HTMLTableCellElement getElementTraffic();
	/** Set the text for the first text child node for the ID traffic. */
	public abstract void setTextTraffic(String string);
	/** ID trafficLink */
	public abstract HTMLAnchorElement getElementTrafficLink();
	/** Set the text for the first text child node for the ID trafficLink. */
	public abstract void setTextTrafficLink(String string);
	/** ID trafficReq */
	public abstract HTMLInputElement getElementTrafficReq();
	/** ID trafficResp */
	public abstract HTMLInputElement getElementTrafficResp();
	/** Return the page as a string of text. Also has form field tags. */
	public abstract String toString(boolean omitDocType);
}
