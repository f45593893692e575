/*
 * Builds a borderless, full-width table with cellspacing 1 on a document the caller supplies; its
 * only initial content is a newline text node. init creates the table without appending it
 * anywhere. getFragment returns it so it can be inserted or filled, and toString serializes only
 * that table as UTF-8 HTML.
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
import org.w3c.dom.html.HTMLTableElement;

public class TestSuiteTable {

    /**
     * Shared with the caller so the table and anything appended to it belong to one document; DOM
     * rejects children owned by another document.
     */
    protected HTMLDocumentImpl doc;
    /**
     * The same element as ID_testSuiteTable. It stays detached from doc until a caller inserts it.
     */
    protected HTMLTableElement top;

    private HTMLTableElement ID_testSuiteTable;

    public TestSuiteTable(HTMLDocumentImpl doc){
        this.doc = doc;
        init();
    }

    private void init() {
        HTMLTableElement _table = (HTMLTableElement) doc.createElement("table");
        top = _table;
        ID_testSuiteTable = _table;
        _table.setAttribute("id", "testSuiteTable");
        _table.setAttribute("border", "0");
        _table.setAttribute("width", "100%");
        _table.setAttribute("cellpadding", "0");
        _table.setAttribute("cellspacing", "1");
        {
            // The newline is the Text node setTextTestSuiteTable overwrites. appendChild adds
            // later children after it, so getFirstText keeps finding this node first unless it is
            // removed.
            _table.appendChild(createTextNode("\r\n"));
        }
    }
        public Text createTextNode(String text){
        return doc.createTextNode(text);
    }
    /**
     * Returns the first Text in document order, descending into element children, or null when the
     * subtree holds no text.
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
     * Removes children by re-reading the first child until none is left. Afterwards the text
     * setter would find no node and throw NullPointerException.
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
    public NodeList getElementsByName(String name){
        return doc.getElementsByName(name);
    }
    public HTMLTableElement getElementTestSuiteTable() {
        return ID_testSuiteTable;
    }
    public void setTextTestSuiteTable (String text) {
        getFirstText(getElementTestSuiteTable()).setData(text);
    }
    /**
     * Serializes only the table, without preserve-space, so whitespace nodes may be reformatted.
     * An IOException yields null.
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
    public static void main(String args[]){
        TestSuiteTable test=new TestSuiteTable(new HTMLDocumentImpl());
         System.out.println(test.toString());
    }
}
