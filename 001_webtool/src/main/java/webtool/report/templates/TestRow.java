/*
 * Builds one two-cell table row on a document the caller supplies: a name cell at 70% width and a
 * status cell at 30%. The constructor runs init, which creates the row but does not attach it
 * anywhere. getFragment hands the row out for insertion, and the cell setters overwrite the first
 * Text node found under a cell. toString serializes just the row as UTF-8 HTML.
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
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class TestRow {

    /**
     * Shared with the caller so that the row belongs to the document it will be appended to; DOM
     * rejects appending a node owned by another document.
     */
    protected HTMLDocumentImpl doc;
    /**
     * The same element as ID_testRow. init never appends it to doc, so until a caller inserts it,
     * the row is outside the document tree.
     */
    protected HTMLTableRowElement top;

    private HTMLTableRowElement ID_testRow;
    private HTMLTableCellElement ID_testName;
    private HTMLTableCellElement ID_testStatus;

    public TestRow(HTMLDocumentImpl doc){
        this.doc = doc;
        init();
    }

    private void init() {
        HTMLTableRowElement _tr = (HTMLTableRowElement) doc.createElement("tr");
        top = _tr;
        ID_testRow = _tr;
        _tr.setAttribute("id", "testRow");
        {
            _tr.appendChild(createTextNode("\r\n  "));
            HTMLTableCellElement _td = (HTMLTableCellElement) doc.createElement("td");
            _tr.appendChild(_td);
            ID_testName = _td;
            _td.setAttribute("id", "testName");
            _td.setAttribute("align", "left");
            _td.setAttribute("width", "70%");
            {
                // Initial text that setTextTestName replaces. For example,
                // setTextTestName("login") turns the testName cell's Name into login.
                _td.appendChild(createTextNode("Name"));
            }
            _tr.appendChild(createTextNode("\r\n  "));
            HTMLTableCellElement _td2 = (HTMLTableCellElement) doc.createElement("td");
            _tr.appendChild(_td2);
            ID_testStatus = _td2;
            _td2.setAttribute("id", "testStatus");
            _td2.setAttribute("align", "left");
            _td2.setAttribute("width", "30%");
            {
                // Initial text that setTextTestStatus replaces. The CSS rule in TestReport_en
                // matches cells only by class failed, and this cell gets no class here.
                _td2.appendChild(createTextNode("Status"));
            }
            _tr.appendChild(createTextNode("\r\n"));
        }
    }
        public Text createTextNode(String text){
        return doc.createTextNode(text);
    }
    /**
     * Depth-first search in document order. The first Text child wins; otherwise the search
     * recurses into each element child in turn; an element with no text anywhere below it gives
     * null. CDATA sections count as Text, while comments are skipped.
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
    public static void clearNode(Element e) {
    	// Re-reads the first child after each removal instead of following sibling links from a
    	// node that is already detached. The loop ends once the element is empty. After that
    	// getFirstText returns null, so a text setter called on that element would throw
    	// NullPointerException.
    	for(Node n=e.getFirstChild();n!=null;n=e.getFirstChild()) {
        	e.removeChild(n);
    	}
    }
    public HTMLTableRowElement getFragment(){
        return top;
    }
    public HTMLDocumentImpl getDocument(){
        return doc;
    }
    /**
     * Searches the whole shared document by name attribute, not just this row. The row's own
     * elements carry id attributes and are not part of the document until inserted.
     */
    public NodeList getElementsByName(String name){
        return doc.getElementsByName(name);
    }
    public HTMLTableRowElement getElementTestRow() {
        return ID_testRow;
    }
    public void setTextTestRow (String text) {
        getFirstText(getElementTestRow()).setData(text);
    }
    public HTMLTableCellElement getElementTestName() {
        return ID_testName;
    }
    public void setTextTestName (String text) {
        getFirstText(getElementTestName()).setData(text);
    }
    public HTMLTableCellElement getElementTestStatus() {
        return ID_testStatus;
    }
    public void setTextTestStatus (String text) {
        getFirstText(getElementTestStatus()).setData(text);
    }
    /**
     * Serializes only the row. Unlike the full report, preserve-space is not set here, so the
     * serializer may reformat the whitespace nodes. An IOException yields null.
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
     * Builds a row on a throwaway document and prints it with its initial Name and Status text.
     */
    public static void main(String args[]){
        TestRow test=new TestRow(new HTMLDocumentImpl());
         System.out.println(test.toString());
    }
}
