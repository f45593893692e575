package webtool.report.templates;

import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTitleElement;

/**
 * Base for locale-specific report pages. create loads the subclass reflectively.
 */
public abstract class TestReport implements BlankReport {
	// Instance members ////////////////////////////////////////////////////////

	protected HTMLDocumentImpl doc;

	public static final String NAME_page_top = "page_top";

	// Constructors ////////////////////////////////////////////////////////////

	public static TestReport create() {
		try
		{
			Class c = null;
			// Try to find the requested template.
			try {
				// The default locale's language picks the class; for example, "ja" looks up
				// TestReport_ja.
				c = Class.forName("webtool.report.templates.TestReport_"+Locale.getDefault().getLanguage());
			}
			catch(ClassNotFoundException e) {}
	
			// If couldn't find it, resort to English.
			if (c == null) {
				try {
					c = Class.forName("webtool.report.templates.TestReport_en");
				}
				catch(ClassNotFoundException e) {}
			}

			// The subclass needs a public no-argument constructor. doc is not passed in here, so
			// the subclass must set it.
			return (TestReport)c.newInstance();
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
			// This covers neither class loading, which leaves c null.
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
	
	public static Text getFirstText(Element e) {
		// Depth-first search in document order that returns null if no Text exists below e. The
		// setText* methods rely on a Text node being present.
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
		// getFirstChild is re-read because removeChild detaches n from its siblings.
		for (Node n = e.getFirstChild(); n != null; n = e.getFirstChild()) e.removeChild(n);
	}

	
	// Instance methods ////////////////////////////////////////////////////////

	/** Get the document associated with this fragment. */
	public HTMLDocumentImpl getDocument() { return doc; }
	
	/**
	 * This searches the whole document, not one element.
	 */
	public NodeList getElementsByName(String name) { return doc.getElementsByName(name); }


	// Instance methods for accessing ID elements //////////////////////////////

	/** ID title */
	public abstract HTMLTitleElement getElementTitle();
	/** Set the text for the first text child node for the ID title.  */
	public abstract void setTextTitle(String string);
	/** ID title2 */
	public abstract HTMLElement getElementTitle2();
	/** Set the text for the first text child node for the ID title2.  */
	public abstract void setTextTitle2(String string);
	/** ID summary */
	public abstract HTMLElement getElementSummary();
	/** Set the text for the first text child node for the ID summary.  */
	public abstract void setTextSummary(String string);
	/** ID results */
	public abstract HTMLElement getElementResults();
	/** Set the text for the first text child node for the ID results.  */
	public abstract void setTextResults(String string);
	/** ID version */
	public abstract HTMLTableCellElement getElementVersion();
	/** Set the text for the first text child node for the ID version.  */
	public abstract void setTextVersion(String string);
	/** ID reportText */
	public abstract HTMLElement getElementReportText();
	/** Set the text for the first text child node for the ID reportText.  */
	public abstract void setTextReportText(String string);
	/** ID date */
	public abstract HTMLElement getElementDate();
	/** Set the text for the first text child node for the ID date.  */
	public abstract void setTextDate(String string);
}
