package webtool.report.templates;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
 * English template for a full-width table with id "summary3". It holds one row of three cells, and
 * the third cell holds a bold "count" and a "description" span. getFragment returns the table,
 * which is not attached to the document.
 */
public class Summary3_en extends Summary3 {
	// Instance members ////////////////////////////////////////////////////////

	protected HTMLTableElement top;
	private HTMLTableElement ID_summary3; // "summary3"
	private HTMLElement ID_count; // "count"
	private HTMLElement ID_description; // "description"
	// Constructors ////////////////////////////////////////////////////////////

	public Summary3_en (HTMLDocumentImpl doc) {
		super(doc);
		init();
	}
	
	// Instance methods ////////////////////////////////////////////////////////
	private void init()
	{
		{	// <table id="summary3">
			HTMLTableElement el_table;
			
			el_table = (HTMLTableElement)doc.createElement("table");
			top = el_table;
			el_table.setAttribute("cellpadding","0");
			el_table.setAttribute("cellspacing","0");
			el_table.setAttribute("border","0");
			el_table.setAttribute("width","100%");
			ID_summary3 = el_table; // ID
			el_table.setAttribute("id","summary3");

			// The whitespace text nodes only lay out the serialized markup. Because toString
			// preserves space, they appear in the output verbatim.
			el_table.appendChild(createTextNode("\r\n  "));

			{	// <tr>
				HTMLTableRowElement el_tr;
				el_tr = (HTMLTableRowElement)doc.createElement("tr");
				el_table.appendChild(el_tr);

				el_tr.appendChild(createTextNode("\r\n    "));

				{	// <td>
					HTMLTableCellElement el_td;
					el_td = (HTMLTableCellElement)doc.createElement("td");
					el_tr.appendChild(el_td);
					el_td.setAttribute("valign","Top");
					el_td.setAttribute("width","5%");
				}	// </td>

				el_tr.appendChild(createTextNode("\r\n    "));

				{	// <td>
					HTMLTableCellElement el_td;
					el_td = (HTMLTableCellElement)doc.createElement("td");
					el_tr.appendChild(el_td);
					el_td.setAttribute("valign","Top");
					el_td.setAttribute("width","5%");
				}	// </td>

				el_tr.appendChild(createTextNode("\r\n    "));

				{	// <td>
					HTMLTableCellElement el_td;
					el_td = (HTMLTableCellElement)doc.createElement("td");
					el_tr.appendChild(el_td);
					el_td.setAttribute("valign","Top");
					el_td.setAttribute("align","left");

					{	// <b>
						HTMLElement el_b;
						el_td.appendChild(createTextNode("[ "));
						el_b = (HTMLElement)doc.createElement("b");
						el_td.appendChild(el_b);
						ID_count = el_b; // ID
						el_b.setAttribute("id","count");
						// This single space gives setTextCount a Text node to overwrite. Without
						// it getFirstText returns null and setData throws NullPointerException.
						el_b.appendChild(createTextNode(" "));
						el_td.appendChild(createTextNode(" ] "));
					}	// </b>

					{	// <span>
						HTMLElement el_span;
						el_span = (HTMLElement)doc.createElement("span");
						el_td.appendChild(el_span);
						ID_description = el_span; // ID
						el_span.setAttribute("id","description");
						// Same as for count: this space is the Text node that setTextDescription
						// replaces.
						el_span.appendChild(createTextNode(" "));
					}	// </span>
				}	// </td>

				el_tr.appendChild(createTextNode("\r\n  "));
			}	// </tr>

			el_table.appendChild(createTextNode("\r\n"));
		}	// </table>
	}

	public HTMLTableElement getFragment() { return top; }



	// Instance methods for accessing ID elements //////////////////////////////

	/** ID summary3 */
	public HTMLTableElement getElementSummary3() { return ID_summary3; }
	/** Set the text for the first text child node for the ID summary3. */
	public void setTextSummary3(String string) { getFirstText(getElementSummary3()).setData(string); }
	/** ID count */
	public HTMLElement getElementCount() { return ID_count; }
	/** Set the text for the first text child node for the ID count. */
	public void setTextCount(String string) { getFirstText(getElementCount()).setData(string); }
	/** ID description */
	public HTMLElement getElementDescription() { return ID_description; }
	/** Set the text for the first text child node for the ID description. */
	public void setTextDescription(String string) { getFirstText(getElementDescription()).setData(string); }
	
	/** Return the page as a string of text. */
	public String toString() {
		// The doctype is omitted because the result is a fragment, not a whole page.
		return toString(true);
	}
	public String toString(boolean omitDocType) {
		try
		{
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// The third argument turns indenting on.
			org.apache.xml.serialize.OutputFormat fmt = new org.apache.xml.serialize.OutputFormat("HTML", "UTF-8", true);	// 2nd constr param: use UTF-8
			fmt.setOmitDocumentType(omitDocType);
			// This keeps the whitespace text nodes as they are instead of reflowing them.
			fmt.setPreserveSpace(true);
			org.apache.xml.serialize.HTMLSerializer serializer = new org.apache.xml.serialize.HTMLSerializer(out, fmt);
			serializer.serialize(top);
			out.close();
			return out.toString("UTF-8"); // UTF-8
		}
		catch (java.io.IOException io)
		{
			// Callers get null rather than an exception when serialization fails.
			return null;
		}
	}

	
	public static void main(String[] args) {
		Summary3_en test = new Summary3_en(new HTMLDocumentImpl());
		System.out.println(test.toString());
	}
}
