package webtool.report.templates;

import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLScriptElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTitleElement;

/**
 * Generic template superclass.
 * Models the overall HTML document and <b>implements</b> some common methods of its subparts.
 * Throws unchecked exceptions if a defect or inconsistency is detected at runtime.
 */
public abstract class Report {
	
	/**
	 * Every fragment builds its nodes from this one document, so nodes from different fragments
	 * can be appended to each other without importNode(). A node from another document would be
	 * rejected with WRONG_DOCUMENT_ERR.
	 */
	protected HTMLDocumentImpl doc; // same as getDocument(), but retained here for convenience in the implemented classes.

	/** Constructs and initializes the template document for the current locale language.
	 * The class must be found as specified, using the
	 * language code of the current locale as suffix text.
	 * Will fall back on English if a specific translation is not (yet) available.
	 * Throws unchecked runtime exception if the specific class cannot be found, e.g. when the language is missing and English is not included.
	 * @return a newly instantiated Report object.
	 */
	public static Report create() {
		try {
			Class c = null;
			try {
				// The suffix is the default locale's language code. For example, "de" looks up
				// Report_de. A missing class leaves c null so the English fallback is tried.
				c = Class.forName("webtool.report.templates.Report_"+Locale.getDefault().getLanguage());
			} catch(ClassNotFoundException e) {}
			if (c==null) {
				try {
					c = Class.forName("webtool.report.templates.Report_en");
				} catch(ClassNotFoundException e) {}
			}
			// If neither class was found, c is still null and this call throws
			// NullPointerException. That is turned into the RuntimeException below. The class
			// needs an accessible no-argument constructor, or the IllegalAccess/Instantiation
			// catches apply. A found class that is not a Report throws ClassCastException, which
			// is not caught here.
			return (Report)c.newInstance();
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch (InstantiationException e) {
			throw new RuntimeException("Cannot instantiate template.");
		}
		catch (NullPointerException e) {
			// no template class was found
			throw new RuntimeException("Cannot instantiate template.");
		}
	}

	/** For implemented fragments, you will get the Element from the shared document object.
	 */
	public Element createElement(String qname) {
		return doc.createElement(qname);
	}

	/** For implemented fragments, you will get the Text from the shared document object.
	 */
	public Text createTextNode(String qname) {
		// The parameter is the text content of the new node, not a qualified name.
		return doc.createTextNode(qname);
	}

	/** Get the specific nested node.
	 *
	 * @return returns the first Text node from an Element found in depth-first document order.
	 */
	public static Text getFirstText(Element e) {
		// Searches children in order and descends into elements before moving to the next sibling,
		// so whitespace-only text counts as a match. Returns null when no Text exists anywhere
		// below e, and setText* callers then throw on setData().
		for(Node n=e.getFirstChild(); n!=null; n=n.getNextSibling()) {
			if (n instanceof Text) return (Text)n;
			if (n instanceof Element) {
				Text t = getFirstText((Element)n);
				if (t!=null) return t;
			}
		}
		return null;
	}

	/** Clears the node before adding indefinite content.
	 * Removes all children of the element node, including all Text.
	 */
	public static void clearNode(Element e) {
		// Rereads getFirstChild() after each removal instead of following getNextSibling(),
		// because a removed node no longer points to its old siblings.
		Node n = e.getFirstChild();
		while(n!=null) {
			e.removeChild(n);
			n = e.getFirstChild();
		}
	}

	/** 
	 * Access to the document object of any fragment produced by this class.
	 * This is just the shared HTMLDocumentImpl object, e.g. an HTMLDocument.
	 */
	public HTMLDocumentImpl getDocument() {
		return doc;
	}

	/** Returns the elements of the shared document with the given name attribute. */
	public NodeList getElementsByName(String name) {
		// Matches the name attribute, not id.
		return doc.getElementsByName(name);
	}

	/** 
	 * Returns this template object.
	 * @return title (Element)
	 */
	public abstract HTMLTitleElement getElementTitle();

	/** Sets the first text of the title element. */
	public abstract void setTextTitle(String data);

	/** 
	 * Returns this template object.
	 * @return h1#title2 (Element)
	 */
	public abstract HTMLElement getElementTitle2();

	/** Sets the first text of the title2 element. */
	public abstract void setTextTitle2(String data);

	/** 
	 * Returns this template object.
	 * @return div#summary (Element)
	 */
	public abstract HTMLElement getElementSummary();

	/** Sets the first text of the summary element. */
	public abstract void setTextSummary(String data);

	/** 
	 * Returns this template element.
	 * @return span#nErr (Element)
	 */
	public abstract HTMLElement getElementNErr();

	/** Sets the first text of the nErr element. */
	public abstract void setTextNErr(String data);

	/** 
	 * Returns this template object.
	 * @return form#s (Element)
	 */
	public abstract HTMLElement getElementS();

	/** Sets the first text of the s element. */
	public abstract void setTextS(String data);

	/** 
	 * Returns this template object.
	 * @return script#traffic (Element)
	 */
	public abstract HTMLScriptElement getElementTrafficScript();

	/** 
	 * Returns this template object.
	 * @return form#traffic (Element)
	 */
	public abstract HTMLFormElement getElementTrafficForm();

	/** Sets the first text of the traffic form element. */
	public abstract void setTextTrafficForm(String traffic);

	/** 
	 * Returns this template object.
	 * @return table#errors (Element)
	 */
	public abstract HTMLTableElement getElementErrors();

	/** Sets the first text of the errors element. */
	public abstract void setTextErrors(String data);

	/** 
	 * Returns this template object.
	 * @return td#version (Element)
	 */
	public abstract HTMLTableCellElement getElementVersion();

	/** Sets the first text of the version element. */
	public abstract void setTextVersion(String data);

	/** 
	 * Returns this template element.
	 * @return span#date (Element)
	 */
	public abstract HTMLElement getElementDate();

	/** Sets the first text of the date element. */
	public abstract void setTextDate(String data);

	/* fragment factories: */

	/** 
	 * Returns a new Summary1 fragment in a form ready to be inlined.
	 * @return summary1 (Element)
	 */
	public abstract Summary1 createFragmentSummary1();

	/** 
	 * Returns a new Summary2 fragment in a form ready to be inlined.
	 * @return summary2 (Element)
	 */
	public abstract Summary2 createFragmentSummary2();

	/** 
	 * Returns a new Summary3 fragment in a form ready to be inlined.
	 * @return summary3 (Element)
	 */
	public abstract Summary3 createFragmentSummary3();

	/** 
	 * Returns a new FileTable fragment in a form ready to be inlined.
	 * @return fileTable (Element)
	 */
	public abstract FileTable createFragmentFileTable();

	/** 
	 * Returns a new ErrorRow fragment in a form ready to be inlined.
	 * @return errorRow (Element)
	 */
	public abstract ErrorRow createFragmentErrorRow();

	/** 
	 * Returns a new TestToolTable fragment in a form ready to be inlined.
	 * @return toolTable (Element)
	 */
	public abstract TestToolTable createFragmentTestToolTable();

	/** 
	 * Returns a new TestErrorRow fragment in a form ready to be inlined.
	 * @return TestErrorRow (Element)
	 */
	public abstract TestErrorRow createFragmentTestErrorRow();

	/** 
	 * Returns a new SeverityColumnTitle fragment in a form ready to be inlined.
	 * @return severityColumnTitle (Element)
	 */
	public abstract SeverityColumnTitle createFragmentSeverityColumnTitle();

	/** 
	 * Returns a new SeverityCell fragment in a form ready to be inlined.
	 * @return severityCell (Element)
	 */
	public abstract SeverityCell createFragmentSeverityCell();

	/** 
	 * Returns a new DataSourceColumnTitle fragment in a form ready to be inlined.
	 * @return dataSourceColumnTitle (Element)
	 */
	public abstract DataSourceColumnTitle createFragmentDataSourceColumnTitle();

	/** 
	 * Returns a new DataSourceCell fragment in a form ready to be inlined.
	 * @return dataSourceCell (Element)
	 */
	public abstract DataSourceCell createFragmentDataSourceCell();

	/** 
	 * Determines whether or not to omit the DOCTYPE declaration from the output.
	 * Returns UTF-8 text representation of this template object including all elements.
	 * Returns null in case of any IO problems on ByteArrayOutputStream.
	 */
	public abstract String toString(boolean omitDocType);

	/* names of object id attributes */

	/** Name of the page top object. */
	public static final String NAME_page_top = "page_top";
	/** Name of the summary_info object. */
	public static final String NAME_summary_info = "summary_info";
	/** Name of the errors_found object. */
	public static final String NAME_errors_found = "errors_found";
	/** Name of the traffic object. */
	public static final String NAME_traffic = "traffic";

}
