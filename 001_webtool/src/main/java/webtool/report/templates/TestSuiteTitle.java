/*
 * Builds a grey, bordered header table with a single centred cell showing large bold suite-name
 * text, on a document the caller supplies. init creates the table and keeps it in both top and
 * ID_testSuiteTitle. It keeps the bold element in ID_testSuiteName, whose text
 * setTextTestSuiteName overwrites. getFragment returns the detached table for insertion elsewhere,
 * and toString serializes only that table as UTF-8 HTML.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class TestSuiteTitle {

    /**
     * Shared with the caller so this header can be appended to a tree in the same document without
     * importing it.
     */
    protected HTMLDocumentImpl doc;
    /**
     * The same element as ID_testSuiteTitle. init never appends it to doc.
     */
    protected HTMLTableElement top;

    private HTMLTableElement ID_testSuiteTitle;
    private HTMLElement ID_testSuiteName;

    public TestSuiteTitle(HTMLDocumentImpl doc){
        this.doc = doc;
        init();
    }

    private void init() {
        HTMLTableElement _table = (HTMLTableElement) doc.createElement("table");
        top = _table;
        ID_testSuiteTitle = _table;
        _table.setAttribute("id", "testSuiteTitle");
        _table.setAttribute("border", "1");
        _table.setAttribute("width", "100%");
        _table.setAttribute("cellpadding", "0");
        _table.setAttribute("cellspacing", "0");
        // Border, width, padding, spacing and background are identical to the fixed Summary Info
        // bar built by TestReport_en.
        _table.setAttribute("bgcolor", "#D2D2D2");
        {
            _table.appendChild(createTextNode("\r\n  "));
            HTMLTableRowElement _tr = (HTMLTableRowElement) doc.createElement("tr");
            _table.appendChild(_tr);
            {
                _tr.appendChild(createTextNode("\r\n    "));
                HTMLTableCellElement _td = (HTMLTableCellElement) doc.createElement("td");
                _tr.appendChild(_td);
                _td.setAttribute("align", "center");
                {
                    HTMLFontElement _font = (HTMLFontElement) doc.createElement("font");
                    _td.appendChild(_font);
                    _font.setAttribute("size", "+1");
                    {
                        HTMLElement _b = (HTMLElement) doc.createElement("b");
                        _font.appendChild(_b);
                        // Only the bold element gets a field. The font and cell wrappers around it
                        // are reachable only by walking up the tree.
                        ID_testSuiteName = _b;
                        _b.setAttribute("id", "testSuiteName");
                        {
                            // Default heading. For example, setTextTestSuiteName("Regression")
                            // leaves the b element holding Regression, with the font and cell
                            // around it unchanged.
                            _b.appendChild(createTextNode("Test Results"));
                        }
                        // Although written inside the b block, these two calls append to the row
                        // and to the table. The row therefore ends with its own whitespace after
                        // the cell, and the table ends with a newline after the row.
                        _tr.appendChild(createTextNode("\r\n  "));
                    _table.appendChild(createTextNode("\r\n"));
                    }
                }
            }
        }
    }
        public Text createTextNode(String text){
        return doc.createTextNode(text);
    }
    /**
     * Depth-first search in document order that returns the first Text node under the element, or
     * null when there is none.
     */
    public static Text getFirstText(Element e) {
    	for(Node n=e.getFirstChild();n!=null;n=n.getNextSibling()) {
        	if(n instanceof Text)return (Text) n;
			if(n instanceof Element) {
				Text t=getFirstText((Element)n);
				if(t!=null)return t;
			}           		
    	}
        return null;
    }    
    /**
     * Empties the element by repeatedly removing whatever is currently its first child. It leaves
     * nothing for getFirstText to return.
     */
    public static void clearNode(Element e) {
    	for(Node n=e.getFirstChild();n!=null;n=e.getFirstChild()) {
        	e.removeChild(n);
    	}
    }
    public HTMLTableElement getFragment(){
        return top;
    }
    public HTMLDocumentImpl getDocument(){
        return doc;
    }
    /**
     * Looks in the whole shared document by name attribute. The header's elements use id
     * attributes and are outside the tree until inserted.
     */
    public NodeList getElementsByName(String name){
        return doc.getElementsByName(name);
    }
    public HTMLTableElement getElementTestSuiteTitle() {
        return ID_testSuiteTitle;
    }
    public void setTextTestSuiteTitle (String text) {
        getFirstText(getElementTestSuiteTitle()).setData(text);
    }
    public HTMLElement getElementTestSuiteName() {
        return ID_testSuiteName;
    }
    /**
     * Overwrites the text inside the bold element only, so the surrounding font size and cell
     * alignment still apply to the new name.
     */
    public void setTextTestSuiteName (String text) {
        getFirstText(getElementTestSuiteName()).setData(text);
    }
    /**
     * Serializes only the header table, with indentation on and no DOCTYPE. Whitespace is not
     * preserved, and an IOException yields null.
     */
    @Override
    public String toString(){
        try {
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            OutputFormat fmt = new OutputFormat("HTML", "UTF-8", true);
            fmt.setOmitDocumentType(true);
            HTMLSerializer serializer = new HTMLSerializer(out, fmt);
            serializer.serialize(top);
            out.close();
            return out.toString("UTF-8");
        } catch(IOException io) {
            return null;
        }
    }
    /**
     * Prints the header on a throwaway document with its default heading.
     */
    public static void main(String args[]){
        TestSuiteTitle test=new TestSuiteTitle(new HTMLDocumentImpl());
         System.out.println(test.toString());
    }
}
