package webtool.report.templates;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
 * English error row: cells for test, tool, dataSource, message and traffic, followed by two hidden
 * inputs. top and ID_testErrorRow refer to the same tr.
 */
public class TestErrorRow_en extends TestErrorRow {
	// Instance members ////////////////////////////////////////////////////////

	protected HTMLTableRowElement top;
	private HTMLTableRowElement ID_testErrorRow; // "testErrorRow"
	private HTMLTableCellElement ID_test; // "test"
	private HTMLTableCellElement ID_tool; // "tool"
	private HTMLTableCellElement ID_dataSource; // "dataSource"
	private HTMLTableCellElement ID_message; // "message"
	private HTMLTableCellElement ID_traffic; // "traffic"
	private HTMLAnchorElement ID_trafficLink; // "trafficLink"
	private HTMLInputElement ID_trafficReq; // "trafficReq"
	private HTMLInputElement ID_trafficResp; // "trafficResp"

	// Constructors ////////////////////////////////////////////////////////////

	public TestErrorRow_en (HTMLDocumentImpl doc) {
		super(doc);
		init();
	}

	// Instance methods ////////////////////////////////////////////////////////
	private void init()
	{
		{	// <tr>
			HTMLTableRowElement el_tr;
			el_tr = (HTMLTableRowElement)doc.createElement("tr");
			top = el_tr;
			ID_testErrorRow = el_tr; // ID
			el_tr.setAttribute("id","testErrorRow");

			el_tr.appendChild(createTextNode("\n    "));

			{	// <td>
				HTMLTableCellElement el_td;
				el_td = (HTMLTableCellElement)doc.createElement("td");
				el_tr.appendChild(el_td);
				el_td.setAttribute("align","left");
				el_td.setAttribute("width","20%");
				ID_test = el_td; // ID
				el_td.setAttribute("id","test");
				// This text is what setTextTest overwrites. Deleting it leaves the cell without a
				// Text node, and setTextTest then throws NullPointerException.
				el_td.appendChild(createTextNode("Test1: KeywordSearchRequest(KeywordRequest)"));
			}	// </td>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <td>
				HTMLTableCellElement el_td;
				el_td = (HTMLTableCellElement)doc.createElement("td");
				el_tr.appendChild(el_td);
				el_td.setAttribute("align","left");
				el_td.setAttribute("width","15%");
				ID_tool = el_td; // ID
				el_td.setAttribute("id","tool");
				// This text is the node setTextTool replaces.
				el_td.appendChild(createTextNode("SOAP Client"));
			}	// </td>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <td>
				HTMLTableCellElement el_td;
				el_td = (HTMLTableCellElement)doc.createElement("td");
				el_tr.appendChild(el_td);
				el_td.setAttribute("align","left");
				el_td.setAttribute("width","10%");
				ID_dataSource = el_td; // ID
				el_td.setAttribute("id","dataSource");
				// This text is the node setTextDataSource replaces.
				el_td.appendChild(createTextNode("Untitled (row 1)"));
			}	// </td>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <td>
				HTMLTableCellElement el_td;
				el_td = (HTMLTableCellElement)doc.createElement("td");
				el_tr.appendChild(el_td);
				el_td.setAttribute("align","left");
				el_td.setAttribute("width","50%");
				ID_message = el_td; // ID
				el_td.setAttribute("id","message");
				// This text is the node setTextMessage replaces.
				el_td.appendChild(createTextNode("Unused local variable: index"));
			}	// </td>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <td>
				HTMLTableCellElement el_td;
				el_td = (HTMLTableCellElement)doc.createElement("td");
				el_tr.appendChild(el_td);
				el_td.setAttribute("align","left");
				el_td.setAttribute("width","10%");
				ID_traffic = el_td; // ID
				// The traffic cell has no text of its own. getFirstText descends into the anchor,
				// so setTextTraffic and setTextTrafficLink both rewrite the "View Traffic" label.
				el_td.setAttribute("id","traffic");

				{	// <a>
					HTMLAnchorElement el_anchor;
					el_anchor = (HTMLAnchorElement)doc.createElement("a");
					el_td.appendChild(el_anchor);
					ID_trafficLink = el_anchor; // ID
					el_anchor.setAttribute("id","trafficLink");
					el_anchor.appendChild(createTextNode("View Traffic"));
				}	// </a>
			}	// </td>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <input type="hidden">
				// Hidden inputs have no text children, which is why no setText methods exist for
				// them. Values go through the element instead.
				HTMLInputElement el_input;
				el_input = (HTMLInputElement)doc.createElement("input");
				el_tr.appendChild(el_input);
				el_input.setAttribute("type","hidden");
				ID_trafficReq = el_input; // ID
				el_input.setAttribute("id","trafficReq");
			}	// </input>

			el_tr.appendChild(createTextNode("\n    "));

			{	// <input type="hidden">
				HTMLInputElement el_input;
				el_input = (HTMLInputElement)doc.createElement("input");
				el_tr.appendChild(el_input);
				el_input.setAttribute("type","hidden");
				ID_trafficResp = el_input; // ID
				el_input.setAttribute("id","trafficResp");
			}	// </input>

			el_tr.appendChild(createTextNode("\n  "));
		}	// </tr>
	}

	public HTMLTableRowElement getFragment() { return top; }


	// Instance methods for accessing ID elements //////////////////////////////

	/** ID testErrorRow */
	public HTMLTableRowElement getElementTestErrorRow() { return ID_testErrorRow; }
	/** Set the text for the first text child node for the ID testErrorRow. */
	public void setTextTestErrorRow(String string) { getFirstText(getElementTestErrorRow()).setData(string); }
	/** ID test */
	public HTMLTableCellElement getElementTest() { return ID_test; }
	/** Set the text for the first text child node for the ID test. */
	public void setTextTest(String string) { getFirstText(getElementTest()).setData(string); }
	/** ID tool */
	public HTMLTableCellElement getElementTool() { return ID_tool; }
	/** Set the text for the first text child node for the ID tool. */
	public void setTextTool(String string) { getFirstText(getElementTool()).setData(string); }
	/** ID dataSource */
	public HTMLTableCellElement getElementDataSource() { return ID_dataSource; }
	/** Set the text for the first text child node for the ID dataSource. */
	public void setTextDataSource(String string) { getFirstText(getElementDataSource()).setData(string); }
	/** ID message */
	public HTMLTableCellElement getElementMessage() { return ID_message; }
	/** Set the text for the first text child node for the ID message. */
	public void setTextMessage(String string) { getFirstText(getElementMessage()).setData(string); }
	/** ID traffic */
	public HTMLTableCellElement getElementTraffic() { return ID_traffic; }
	/** Set the text for the first text child node for the ID traffic. */
	public void setTextTraffic(String string) { getFirstText(getElementTraffic()).setData(string); }
	/** ID trafficLink */
	public HTMLAnchorElement getElementTrafficLink() { return ID_trafficLink; }
	/** Set the text for the first text child node for the ID trafficLink. */
	public void setTextTrafficLink(String string) { getFirstText(getElementTrafficLink()).setData(string); }
	/** ID trafficReq */
	public HTMLInputElement getElementTrafficReq() { return ID_trafficReq; }
	/** ID trafficResp */
	public HTMLInputElement getElementTrafficResp() { return ID_trafficResp; }
	/** Return the page as a string of text. */
	public String toString() {
		// The doctype is omitted because a lone tr is not a page.
		return toString(true);
	}
	/** Return the page as a string of text. Also has form field tags. */
	public String toString(boolean omitDocType) {
		try
		{
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			// UTF-8 output with indenting on.
			org.apache.xml.serialize.OutputFormat fmt = new org.apache.xml.serialize.OutputFormat("HTML", "UTF-8", true);	// 2nd constr param: use UTF-8
			fmt.setOmitDocumentType(omitDocType);
			// This keeps the "\n    " text nodes exactly as built.
			fmt.setPreserveSpace(true);
			org.apache.xml.serialize.HTMLSerializer serializer = new org.apache.xml.serialize.HTMLSerializer(out, fmt);
			serializer.serialize(top);
			out.close();
			return out.toString("UTF-8"); // UTF-8
		}
		catch (java.io.IOException io)
		{
			// Callers get null instead of an exception if serialization fails.
			return null;
		}
	}
	
	public static void main(String[] args) {
		TestErrorRow_en test = new TestErrorRow_en(new HTMLDocumentImpl());
		// This prints the row with the text built in init.
		System.out.println(test.toString());
	}
}
