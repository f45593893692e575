/*
 * Builds the English report table as DOM nodes once, in its constructor, and keeps direct
 * references to the four elements callers fill in. The table has a grey header cell showing a bold
 * file name followed by a bracketed count, and after that row a span that receives error rows.
 * Each setText method replaces the data of the first text node under its element, so the
 * placeholder or whitespace text built in init is what gets overwritten. toString serializes the
 * table alone with HTMLSerializer.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class TestToolTable_en extends TestToolTable {
    /**
     * Root of the built fragment; the same object as ID_testToolTable.
     */
    protected HTMLTableElement top;

    public TestToolTable_en(HTMLDocumentImpl doc) {
        super(doc);
        // init must run here because the getters return fields that stay null until it has built
        // the nodes.
        init();
    }

    /**
     * Handles to the elements carrying the ids testToolTable, file, count and testErrorRows, kept
     * so that no lookup by id is needed later.
     */
    private HTMLTableElement            ID_testToolTable;
    private HTMLElement                 ID_file;
    private HTMLElement                 ID_count;
    private HTMLElement                 ID_testErrorRows;

    private void init() {
        HTMLTableElement t;
        HTMLTableRowElement tr;
        HTMLTableCellElement td;
        HTMLElement e;
        HTMLElement s;

        // The whitespace text nodes added between elements give the serialized HTML its line
        // breaks and indentation, which setPreserveSpace keeps in toString.
        top = t = (HTMLTableElement) doc.createElement("table");
        t.setAttribute("border", "0");
        t.setAttribute("width","100%");
        t.setAttribute("cellpadding","0");
        t.setAttribute("cellspacing","1");
        ID_testToolTable = t;
        t.setAttribute("id","testToolTable");
        t.appendChild(createTextNode("\n  "));
        t.appendChild(tr = (HTMLTableRowElement) doc.createElement("tr"));
        tr.appendChild(createTextNode("\n    "));
        tr.appendChild(td = (HTMLTableCellElement) doc.createElement("td"));
        td.setAttribute("bgcolor","#D2D2D2");
        td.setAttribute("colspan","5");
        td.appendChild(createTextNode("\n        "));
        // Resulting header markup is <b><span id="file">filename</span> [ </b><span
        // id="count">1</span><b> ]</b>, so only the file name and the opening bracket sit inside
        // the first b.
        td.appendChild(e = (HTMLElement) doc.createElement("b"));
        e.appendChild(s = (HTMLElement)doc.createElement("span"));
        ID_file = s;
        s.setAttribute("id","file");
        s.appendChild(createTextNode("filename"));
        e.appendChild(createTextNode(" [ "));
        td.appendChild(s = (HTMLElement)doc.createElement("span"));
        ID_count = s;
        s.setAttribute("id","count");
        s.appendChild(createTextNode("1"));
        td.appendChild(e = (HTMLElement) doc.createElement("b"));
        e.appendChild(createTextNode(" ]"));
        tr.appendChild(createTextNode("\n  "));
        t.appendChild(createTextNode("\n  "));
        // The error-rows span goes straight into the table after the row, not into a cell, and its
        // only child is a whitespace node.
        t.appendChild(e = (HTMLElement) doc.createElement("span"));
        ID_testErrorRows = e;
        e.setAttribute("id","testErrorRows");
        e.appendChild(createTextNode("\n  "));
        t.appendChild(createTextNode("\n"));
    }


    public HTMLTableElement getFragment()
        { return top; }

    public HTMLTableElement getElementTestToolTable()
        { return ID_testToolTable; }
    /**
     * The first text under the table is the newline-and-indent node before the row, so this
     * replaces that whitespace, not any visible cell text.
     */
    public void setTextTestToolTable(String content)
        { getFirstText(getElementTestToolTable()).setData(content); }

    public HTMLElement getElementFile()
        { return ID_file; }
    public void setTextFile(String content)
        { getFirstText(getElementFile()).setData(content); }

    public HTMLElement getElementCount()
        { return ID_count; }
    public void setTextCount(String content)
        { getFirstText(getElementCount()).setData(content); }

    public HTMLElement getElementTestErrorRows()
        { return ID_testErrorRows; }
    /**
     * Replaces the span's single whitespace child; child elements added later as rows are not
     * touched by this call.
     */
    public void setTextTestErrorRows(String content)
        { getFirstText(getElementTestErrorRows()).setData(content); }

    public String toString() {
        return toString(true);
    }

    public String toString(boolean omitDocType) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The third argument turns on indenting; the output is written as UTF-8 bytes and
            // decoded back with the same charset, and an IOException makes the result null.
            OutputFormat fmt = new OutputFormat("HTML", "UTF-8", true);
            fmt.setOmitDocumentType(omitDocType);
            fmt.setPreserveSpace(true);
            HTMLSerializer serializer = new HTMLSerializer(out, fmt);
            serializer.serialize(top);
            out.close();
            return out.toString("UTF-8");
        } catch (IOException io) {
            return null;
        }
    }

    /**
     * Prints the English template with its placeholder texts and without a document type.
     */
    public static void main(String[] args) {
        TestToolTable_en test = new TestToolTable_en(new HTMLDocumentImpl());
        System.out.println(test.toString());
    }
}
