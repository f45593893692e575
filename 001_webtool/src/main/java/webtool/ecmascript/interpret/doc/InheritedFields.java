package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
*	This is a class that uses the DOM to create
*	the inherited fields html snippet of
*	JSDoc (TM) generated javascript documentation.
*/

public class InheritedFields implements DocPage {
	/**
	 * Every node of this fragment is created by this document, and DOM throws WRONG_DOCUMENT_ERR
	 * when a node from another document is appended, so fill the fragment only with nodes from
	 * getDocument() or createTextNode.
	 */
	protected HTMLDocumentImpl doc;
	/** The top HTMLElement fragment.*/
	protected HTMLElement top;
	
	private HTMLElement ID_inheritedFields;
		private HTMLAnchorElement ID_inheritedAnchor;
		private HTMLElement ID_type;
		private HTMLElement ID_from;
		private HTMLElement ID_fields;


	/**
	*	Contains class values.
	*/
        public static final String 
			CLASS_TableSubHeadingColor = "TableSubHeadingColor",
			CLASS_TableRowColor = "TableRowColor"
			;

	/**
	 * init runs here, so every ID_ field and top are set once construction returns.
	 */
	public InheritedFields(HTMLDocumentImpl doc) {
		this.doc = doc;
		// Here is where we create the element fragment
		init();
	}

	/**
	*	Create the element fragment's initial state.
	*/
	private void init() {
		// Create element top
		
        HTMLElement inherited = (HTMLElement)doc.createElement("span");
        // The fragment root and ID_inheritedFields are the same span, so changes through either
        // reference show in both.
        top = inherited;
        {// span inherited
			ID_inheritedFields = inherited;
			ID_inheritedFields.setAttribute("id","inheritedFields");
			ID_inheritedFields.appendChild(createTextNode("\n"));
        
            // The cast holds only because the HTML document returns the matching HTML element type
            // for the tag name; changing a tag here means changing its cast as well.
            HTMLAnchorElement anchor = (HTMLAnchorElement)doc.createElement("a");
            ID_inheritedFields.appendChild(anchor);
            ID_inheritedAnchor = anchor;
            // Finished adding the element, now for specifics.
            ID_inheritedAnchor.setAttribute("id","inheritedAnchor"); // a
            ID_inheritedAnchor.setAttribute("name","fields_inherited_from_class_org.w3c.dom.Node");
            ID_inheritedFields.appendChild(createTextNode("\n"));
        
            HTMLTableElement table = (HTMLTableElement)doc.createElement("table");
            ID_inheritedFields.appendChild(table);
            table.setAttribute("border","1");
            table.setAttribute("cellpadding","3");
            table.setAttribute("cellspacing","0");
            table.setAttribute("width","100%");
            {// table table
				table.appendChild(createTextNode("\n"));
        
				HTMLTableRowElement heading = (HTMLTableRowElement)doc.createElement("tr");
				table.appendChild(heading);
				heading.setAttribute("bgcolor","#EEEEFF");
				heading.setAttribute("class",CLASS_TableSubHeadingColor);
				{// tr heading
					heading.appendChild(createTextNode("\n"));
        
					HTMLTableCellElement td = (HTMLTableCellElement)doc.createElement("td");
					heading.appendChild(td);
					{// td td
						HTMLElement tdb = (HTMLElement)doc.createElement("b");
						td.appendChild(tdb);
						{// b tdb
							// The first text under this span is "Fields", so setTextType replaces
							// that word and leaves " inherited from " alone.
							HTMLElement type = (HTMLElement)doc.createElement("span");
							tdb.appendChild(type);
							ID_type = type;
							// Finished adding the element, now for specifics.
							ID_type.setAttribute("id","type"); // span
							type.appendChild(createTextNode("Fields"));
							tdb.appendChild(createTextNode(" inherited from "));
        
							// The "from" span starts with no text child, so getFirstText returns
							// null for it; callers fill it through getElementFrom instead of a
							// setText method.
							HTMLElement classFrom = (HTMLElement)doc.createElement("span");
							tdb.appendChild(classFrom);
							ID_from = classFrom;
							// Finished adding the element, now for specifics.
							ID_from.setAttribute("id","from"); // span
						}
					}
					heading.appendChild(createTextNode("\n"));
				}
				table.appendChild(createTextNode("\n"));
        
				HTMLTableRowElement rowFields = (HTMLTableRowElement)doc.createElement("tr");
				table.appendChild(rowFields);
				rowFields.setAttribute("bgcolor","white");
				rowFields.setAttribute("class",CLASS_TableRowColor);
				{// tr rowFields
					rowFields.appendChild(createTextNode("\n"));
            
					HTMLTableCellElement td = (HTMLTableCellElement)doc.createElement("td");
					rowFields.appendChild(td);
					{// td td
						HTMLElement code = (HTMLElement)doc.createElement("code");
						td.appendChild(code);
						ID_fields = code;
						// Finished adding the element, now for specifics.
						ID_fields.setAttribute("id","fields"); // code
						// The first of these two newline nodes is what setTextFields overwrites.
						code.appendChild(createTextNode("\n"));
						code.appendChild(createTextNode("\n"));
					}
					td.appendChild(createTextNode("\n"));
					rowFields.appendChild(createTextNode("\n"));
				}
				table.appendChild(createTextNode("\n"));
			}
			ID_inheritedFields.appendChild(createTextNode("\n\u00a0\n"));
		}
	}

	/**
	*	Creates a text node.
	*/
	@Override
	public Text createTextNode(String text) {
		return doc.createTextNode(text);
	}

	/**
	*	Returns the first text node found below the element.
	*/
	public static Text getFirstText(Element e) {
		// Depth-first in document order: a direct text child wins only if no earlier element
		// sibling contains text. Returns null when the element holds no text at all.
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) return (Text)n;
			if (n instanceof Element) {
				Text t = getFirstText((Element)n);
				if (t != null) return t;
			}
		}
		return null;
	}
	
	/**
	*	Removes any children of node.
	*/
	public static void clearNode(Element e) 
	{
		// The first child is read again on every pass because a removed node has no next sibling,
		// so stepping with getNextSibling would stop after one removal.
		for(Node n = e.getFirstChild(); n != null; n = e.getFirstChild()) {
			e.removeChild(n);
		}
	}

	/**
	*	Main use function.
	*	@return the top HTMLElement fragment.
	*/
	public HTMLElement getFragment() { return top; }

	/**
	*	Main use function.
	*	@return the DOM html document associated with the top HTMLElement fragment.
	*/
	@Override
	public HTMLDocumentImpl getDocument() { return doc; }
	/**
	 * @param name A name to lookup
     * @return org.w3c.dom.NodeList A node list of elements with <code>name</code> as a name.
     */
     public NodeList getElementsByName(String name) { return doc.getElementsByName(name); }
	
	// These return elements to process:
	public HTMLElement getElementInheritedFields() { return ID_inheritedFields; }

	// This sets text for an element:
	public void setTextInheritedFields(String text) {
		// Throws NullPointerException when the element has no text node anywhere below it.
		InheritedFields.getFirstText(getElementInheritedFields()).setData(text);
	}
	public HTMLAnchorElement getElementInheritedAnchor() { return ID_inheritedAnchor; }

	public HTMLElement getElementType() { return ID_type; }

	// This sets text for an element:
	public void setTextType(String text) {
		InheritedFields.getFirstText(getElementType()).setData(text);
	}
	public HTMLElement getElementFrom() { return ID_from; }

	public HTMLElement getElementFields() { return ID_fields; }

	// This sets text for an element:
	public void setTextFields(String text) {
		InheritedFields.getFirstText(getElementFields()).setData(text);
	}
	
	
	/**
	*	@returns a serialized HTML toString.
    */
	@Override
	public String toString() {
		// Serializes the whole document given to the constructor and returns null if writing
		// fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			HTMLSerializer serializer  = new HTMLSerializer (out,null);
			serializer.serialize(doc);			
			out.close();
			return out.toString();
		} catch (IOException io) {/* do nothing */}
		return null;
	}
	
	/**
	*	Tests InheritedFields.
	*/	
	public static void main(String [] args) {
		// create a test InheritedFields.
		InheritedFields test = new InheritedFields(new HTMLDocumentImpl());
		System.out.println(test.toString());
	}
}
