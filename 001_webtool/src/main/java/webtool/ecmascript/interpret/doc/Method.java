package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
*	This is a class that uses the DOM to create
*	a doc version of a Method table
*	of JSDoc (TM)
*	generated javascript documentation.
*	This function can be used to return an 
*	html fragment.
*/

public class Method implements DocPage {
	protected HTMLDocumentImpl doc;
	/** The top HTMLElement fragment.*/
	protected HTMLTableRowElement top;
	
	private HTMLTableRowElement ID_methodTemplate;
		private HTMLElement ID_type;
					private HTMLElement ID_name;
					private HTMLElement ID_args;
					private HTMLElement ID_methodSrc;
					private HTMLElement ID_description;
							private HTMLElement ID_detail;


	/**
	*	Contains class values.
	*/
        public static final String 
			CLASS_TableRowColor = "TableRowColor"
			;
			
	public Method(HTMLDocumentImpl doc) {
		this.doc = doc;
		// Here is where we create the element fragment
		init();
	}

	/**
	*	Create the element fragment's initial state.
	*/
	private void init() {
		// Create element top
		
        HTMLTableRowElement tr = (HTMLTableRowElement)doc.createElement("tr");
        // The fragment root and ID_methodTemplate are the same row, so changes through either
        // reference show in both.
        top = tr;
        {// tr tr
			ID_methodTemplate = tr;
			ID_methodTemplate.setAttribute("id","methodTemplate");
			ID_methodTemplate.setAttribute("bgcolor","white");
			ID_methodTemplate.setAttribute("class",CLASS_TableRowColor);
			ID_methodTemplate.appendChild(createTextNode("\n"));
        
            // The first cell holds the return type; the second holds name, arguments, source and
            // description, in that order.
            HTMLTableCellElement type = (HTMLTableCellElement)doc.createElement("td");
            ID_methodTemplate.appendChild(type);
            type.setAttribute("align","right");
            type.setAttribute("valign","top");
            type.setAttribute("width","1%");
            {// td type
				        
            // The cast holds only because the HTML document returns the matching HTML element type
            // for the tag name; changing a tag here means changing its cast as well.
            HTMLFontElement font = (HTMLFontElement)doc.createElement("font");
            type.appendChild(font);
            font.setAttribute("size","-1");
            {// font font
				        font.appendChild(createTextNode("\n"));
        
            HTMLElement code = (HTMLElement)doc.createElement("code");
            font.appendChild(code);
            ID_type = code;
            // Finished adding the element, now for specifics.
            ID_type.setAttribute("id","type"); // code
			                    code.appendChild(createTextNode("\u00c2\u00a0java.lang.String"));
               }
            	       			// This newline belongs to the row, between the type cell and the
            	       			// name cell, not to the font element.
            	       			ID_methodTemplate.appendChild(createTextNode("\n"));
        
            HTMLTableCellElement name = (HTMLTableCellElement)doc.createElement("td");
            ID_methodTemplate.appendChild(name);
            {// td name
				        
            HTMLElement code = (HTMLElement)doc.createElement("code");
            name.appendChild(code);
            ID_name = code;
            // Finished adding the element, now for specifics.
            ID_name.setAttribute("id","name"); // code
        
            // The bold name comes before "(" inside the code element, so the depth-first search in
            // setTextName finds the name text first and replaces only the method name, keeping the
            // parentheses.
            HTMLElement bold = (HTMLElement)doc.createElement("b");
            code.appendChild(bold);
            {// b bold
				         bold.appendChild(createTextNode("getFrameBorder"));
               }
            	       			ID_name.appendChild(createTextNode("("));
        
            // The args span sits between "(" and ")" and starts with no text child, so
            // getFirstText returns null for it; arguments are added through getElementArgs.
            HTMLElement args = (HTMLElement)doc.createElement("span");
            code.appendChild(args);
            ID_args = args;
            // Finished adding the element, now for specifics.
            ID_args.setAttribute("id","args"); // span
            	       			ID_name.appendChild(createTextNode(")"));
            	       			name.appendChild(createTextNode(" "));
        
            HTMLElement methodSrc = (HTMLElement)doc.createElement("span");
            name.appendChild(methodSrc);
            ID_methodSrc = methodSrc;
            // Finished adding the element, now for specifics.
            ID_methodSrc.setAttribute("id","methodSrc"); // span
		                     // setTextMethodSrc replaces this single space, the only text in the
		                     // span.
		                     methodSrc.appendChild(createTextNode(" "));
            	       			name.appendChild(createTextNode("\n"));
        
            HTMLElement description = (HTMLElement)doc.createElement("span");
            name.appendChild(description);
            ID_description = description;
            // Finished adding the element, now for specifics.
            ID_description.setAttribute("id","description"); // span
            // This newline is the first text under description, so setTextDescription overwrites
            // it and leaves the detail span as it is; the visible detail text changes only through
            // setTextDetail.
            description.appendChild(createTextNode("\n"));
        
            HTMLBRElement br = (HTMLBRElement)doc.createElement("br");
            description.appendChild(br);
            description.appendChild(createTextNode("\n\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0"));
        
            HTMLElement detail = (HTMLElement)doc.createElement("span");
            description.appendChild(detail);
            ID_detail = detail;
            // Finished adding the element, now for specifics.
            ID_detail.setAttribute("id","detail"); // span
		                     detail.appendChild(createTextNode("Request frame borders."));
            	       }
            	}
			ID_methodTemplate.appendChild(createTextNode("\n"));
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
	public HTMLTableRowElement getFragment() { return top; }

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
	public HTMLTableRowElement getElementMethodTemplate() { return ID_methodTemplate; }

	// This sets text for an element:
	public void setTextMethodTemplate(String text) {
		// Throws NullPointerException when the element has no text node anywhere below it.
		getFirstText(getElementMethodTemplate()).setData(text);
	}
	public HTMLElement getElementType() { return ID_type; }

	// This sets text for an element:
	public void setTextType(String text) {
		getFirstText(getElementType()).setData(text);
	}
	public HTMLElement getElementName() { return ID_name; }

	// This sets text for an element:
	public void setTextName(String text) {
		getFirstText(getElementName()).setData(text);
	}
	public HTMLElement getElementArgs() { return ID_args; }

	public HTMLElement getElementMethodSrc() { return ID_methodSrc; }

	// This sets text for an element:
	public void setTextMethodSrc(String text) {
		getFirstText(getElementMethodSrc()).setData(text);
	}
	public HTMLElement getElementDescription() { return ID_description; }

	// This sets text for an element:
	public void setTextDescription(String text) {
		getFirstText(getElementDescription()).setData(text);
	}
	public HTMLElement getElementDetail() { return ID_detail; }

	// This sets text for an element:
	public void setTextDetail(String text) {
		getFirstText(getElementDetail()).setData(text);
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
	*	Tests Method.
	*/	
		public static void main(String [] args) {
		// create a test Method.
		Method test = new Method(new HTMLDocumentImpl());
		System.out.println(test.toString());
	}
}
