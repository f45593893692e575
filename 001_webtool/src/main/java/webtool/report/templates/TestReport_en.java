/*
 * Builds a fixed English HTML test-report page as a DOM tree and lets callers fill its named slots
 * before the page is turned into text. The constructor runs init once. init creates the whole tree
 * in the inherited doc and keeps references to seven slot elements in the ID_ fields. Each
 * getElementX returns one of those references. Each setTextX overwrites the data of the Text node
 * getFirstText returns for that element. Slots therefore have to be filled after construction and
 * before toString, which writes the full document as UTF-8 HTML.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLStyleElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

/**
 * The ID_ fields are assigned only inside init and never reassigned, so each getter returns the
 * same element for the object's whole life; only the text inside a slot changes.
 */
public class TestReport_en extends TestReport implements BlankReport {

    /**
     * Slot for the window title. init gives it a single-space text child so setTextTitle has a
     * node to overwrite.
     */
    private HTMLTitleElement ID_title;
    /**
     * Bold banner text inside the first table's only cell. Its initial child is whitespace only,
     * so the banner shows nothing visible until setTextTitle2 is called.
     */
    private HTMLElement ID_title2;
    /**
     * Span between the Summary Info bar and the results table. Its only child is one newline text
     * node.
     */
    private HTMLElement ID_summary;
    /**
     * Span placed directly inside the third table. Its only child is one newline text node, which
     * setTextResults replaces.
     */
    private HTMLElement ID_results;
    /**
     * Left cell of the footer table. Its whitespace child is the text that setTextVersion
     * replaces.
     */
    private HTMLTableCellElement ID_version;
    /**
     * Footer label span. It starts with the label wording that setTextReportText replaces.
     */
    private HTMLElement ID_reportText;
    /**
     * Span after the footer label. init fills it with fixed text, so a report that never calls
     * setTextDate prints exactly that text.
     */
    private HTMLElement ID_date;

    /**
     * All building happens here, so every instance starts with a complete tree in its own new
     * document.
     */
    public TestReport_en() {
        init();
    }

    /**
     * Builds the tree top-down, appending each element to its parent before setting its attributes
     * and children. The nested braces only mirror the HTML nesting. The interleaved CR-LF and
     * space text nodes reproduce line breaks and indentation. For the slot elements they also
     * serve as the Text node a setter later overwrites.
     */
    private void init() {
        // Replaces whatever doc held. Every node below is created by this document, and DOM
        // refuses to append a node owned by a different document without importing it first.
        doc = new HTMLDocumentImpl();
        // The casts rely on HTMLDocumentImpl returning its matching HTML element implementation
        // for each tag name. A tag name it does not map would yield a generic element, and the
        // cast would throw ClassCastException.
        HTMLHtmlElement _html = (HTMLHtmlElement) doc.createElement("html");
        doc.appendChild(_html);
        {
            _html.appendChild(createTextNode("\r\n"));
            HTMLHeadElement _head = (HTMLHeadElement) doc.createElement("head");
            _html.appendChild(_head);
            {
                _head.appendChild(createTextNode("\r\n  "));
                HTMLTitleElement _title = (HTMLTitleElement) doc.createElement("title");
                _head.appendChild(_title);
                // The reference is stored before the id attribute is set. The getters read this
                // field and never look the element up by id.
                ID_title = _title;
                _title.setAttribute("id", "title");
                // A single space rather than no child: without a Text child the setter would have
                // nothing to call setData on and would throw NullPointerException.
                _title.appendChild(createTextNode(" "));
                _head.appendChild(createTextNode("\r\n"));
            }
            _html.appendChild(createTextNode("\r\n"));
            HTMLBodyElement _body = (HTMLBodyElement) doc.createElement("body");
            _html.appendChild(_body);
            _body.setAttribute("bgcolor", "#FFFFFF");
            {
                _body.appendChild(createTextNode("\r\n"));
                // The rule targets table cells with class failed. Nothing in init sets that class,
                // so it affects only markup added later.
                HTMLStyleElement _style = (HTMLStyleElement) doc.createElement("style");
                _body.appendChild(_style);
                _style.setAttribute("type", "text/css");
                {
                    _style.appendChild(createTextNode("\r\nTD.failed {\r\n    color: \"red\"\r\n}\r\n"));
                }
                _body.appendChild(createTextNode("\r\n"));
                HTMLAnchorElement _a = (HTMLAnchorElement) doc.createElement("a");
                _body.appendChild(_a);
                // Gives the top of the page a fragment target named page_top.
                _a.setAttribute("name", "page_top");
                _body.appendChild(createTextNode("\r\n"));
                // Every visible block is nested in this tt element, so the report renders in a
                // monospace font.
                HTMLElement _tt = (HTMLElement) doc.createElement("tt");
                _body.appendChild(_tt);
                {
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    // Banner table: borderless and full width, with one tinted cell that holds the
                    // title2 slot.
                    HTMLTableElement _table = (HTMLTableElement) doc.createElement("table");
                    _tt.appendChild(_table);
                    _table.setAttribute("border", "0");
                    _table.setAttribute("width", "100%");
                    _table.setAttribute("cellpadding", "0");
                    _table.setAttribute("cellspacing", "0");
                    {
                        _table.appendChild(createTextNode("\r\n  "));
                        HTMLTableRowElement _tr = (HTMLTableRowElement) doc.createElement("tr");
                        _table.appendChild(_tr);
                        {
                            _tr.appendChild(createTextNode("\r\n    "));
                            HTMLTableCellElement _td = (HTMLTableCellElement) doc.createElement("td");
                            _tr.appendChild(_td);
                            _td.setAttribute("bgcolor", "#BEDEDE");
                            _td.setAttribute("align", "center");
                            _td.setAttribute("valign", "top");
                            {
                                HTMLFontElement _font = (HTMLFontElement) doc.createElement("font");
                                _td.appendChild(_font);
                                _font.setAttribute("size", "+1");
                                {
                                    HTMLElement _b = (HTMLElement) doc.createElement("b");
                                    _font.appendChild(_b);
                                    ID_title2 = _b;
                                    _b.setAttribute("id", "title2");
                                    // Whitespace placeholder that becomes the banner text. For
                                    // example, setTextTitle2("Suite A") leaves the b element
                                    // holding just Suite A.
                                    _b.appendChild(createTextNode(" \r\n    "));
                                }
                            }
                            _tr.appendChild(createTextNode("\r\n  "));
                        }
                        _table.appendChild(createTextNode("\r\n"));
                    }
                    HTMLBRElement _br = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br);
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    // Fixed header bar. Its border, width, padding, spacing and grey background
                    // are the same as TestSuiteTitle's table, but its heading text is fixed here
                    // and kept in no field.
                    HTMLTableElement _table2 = (HTMLTableElement) doc.createElement("table");
                    _tt.appendChild(_table2);
                    _table2.setAttribute("border", "1");
                    _table2.setAttribute("width", "100%");
                    _table2.setAttribute("cellpadding", "0");
                    _table2.setAttribute("cellspacing", "0");
                    _table2.setAttribute("bgcolor", "#D2D2D2");
                    {
                        _table2.appendChild(createTextNode("\r\n  "));
                        HTMLTableRowElement _tr2 = (HTMLTableRowElement) doc.createElement("tr");
                        _table2.appendChild(_tr2);
                        {
                            _tr2.appendChild(createTextNode("\r\n    "));
                            HTMLTableCellElement _td2 = (HTMLTableCellElement) doc.createElement("td");
                            _tr2.appendChild(_td2);
                            _td2.setAttribute("align", "center");
                            {
                                HTMLFontElement _font2 = (HTMLFontElement) doc.createElement("font");
                                _td2.appendChild(_font2);
                                _font2.setAttribute("size", "+1");
                                {
                                    HTMLElement _b2 = (HTMLElement) doc.createElement("b");
                                    _font2.appendChild(_b2);
                                    {
                                        // Literal heading. No field keeps this element, so the
                                        // class offers no setter to change it.
                                        _b2.appendChild(createTextNode("Summary Info"));
                                    }
                                }
                            }
                            _tr2.appendChild(createTextNode("\r\n  "));
                        }
                        _table2.appendChild(createTextNode("\r\n"));
                    }
                    HTMLBRElement _br2 = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br2);
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    // The summary slot. setTextSummary swaps its newline for the summary text.
                    HTMLElement _span = (HTMLElement) doc.createElement("span");
                    _tt.appendChild(_span);
                    ID_summary = _span;
                    _span.setAttribute("id", "summary");
                    {
                        _span.appendChild(createTextNode("\r\n"));
                    }
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    HTMLBRElement _br3 = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br3);
                    HTMLBRElement _br4 = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br4);
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    // Same border, width, padding and spacing as the table TestSuiteTable builds.
                    HTMLTableElement _table3 = (HTMLTableElement) doc.createElement("table");
                    _tt.appendChild(_table3);
                    _table3.setAttribute("border", "0");
                    _table3.setAttribute("width", "100%");
                    _table3.setAttribute("cellpadding", "0");
                    _table3.setAttribute("cellspacing", "1");
                    {
                        _table3.appendChild(createTextNode("\r\n"));
                        // A span placed straight inside the table rather than in a row or cell.
                        // Its newline child is the text that setTextResults overwrites.
                        HTMLElement _span2 = (HTMLElement) doc.createElement("span");
                        _table3.appendChild(_span2);
                        ID_results = _span2;
                        _span2.setAttribute("id", "results");
                        {
                            _span2.appendChild(createTextNode("\r\n"));
                        }
                        _table3.appendChild(createTextNode("\r\n"));
                    }
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    HTMLBRElement _br5 = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br5);
                    HTMLBRElement _br6 = (HTMLBRElement) doc.createElement("br");
                    _tt.appendChild(_br6);
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                    // Footer table with two centred cells: the version cell, and a cell holding
                    // the label and date spans.
                    HTMLTableElement _table4 = (HTMLTableElement) doc.createElement("table");
                    _tt.appendChild(_table4);
                    _table4.setAttribute("border", "1");
                    _table4.setAttribute("width", "100%");
                    _table4.setAttribute("cellpadding", "0");
                    _table4.setAttribute("cellspacing", "0");
                    {
                        _table4.appendChild(createTextNode("\r\n  "));
                        HTMLTableRowElement _tr3 = (HTMLTableRowElement) doc.createElement("tr");
                        _table4.appendChild(_tr3);
                        {
                            _tr3.appendChild(createTextNode("\r\n    "));
                            HTMLTableCellElement _td3 = (HTMLTableCellElement) doc.createElement("td");
                            _tr3.appendChild(_td3);
                            _td3.setAttribute("align", "center");
                            _td3.setAttribute("valign", "center");
                            // The cell element itself is the slot, so setTextVersion overwrites
                            // the whitespace text directly inside the td.
                            ID_version = _td3;
                            _td3.setAttribute("id", "version");
                            _td3.appendChild(createTextNode("\r\n    "));
                            _tr3.appendChild(createTextNode("\r\n    "));
                            HTMLTableCellElement _td4 = (HTMLTableCellElement) doc.createElement("td");
                            _tr3.appendChild(_td4);
                            _td4.setAttribute("align", "center");
                            _td4.setAttribute("valign", "center");
                            {
                                _td4.appendChild(createTextNode("\r\n                     "));
                                HTMLElement _span3 = (HTMLElement) doc.createElement("span");
                                _td4.appendChild(_span3);
                                ID_reportText = _span3;
                                _span3.setAttribute("id", "reportText");
                                {
                                    // Initial label wording. The whitespace text nodes around this
                                    // span sit in the cell, not in the span, so they are never
                                    // what setTextReportText changes.
                                    _span3.appendChild(createTextNode("Report generated on:"));
                                }
                                _td4.appendChild(createTextNode("\r\n                     "));
                                HTMLElement _span4 = (HTMLElement) doc.createElement("span");
                                _td4.appendChild(_span4);
                                ID_date = _span4;
                                _span4.setAttribute("id", "date");
                                {
                                    // Initial text that setTextDate overwrites. toString emits it
                                    // unchanged if the setter is never called.
                                    _span4.appendChild(createTextNode("10/17/02 1:39 AM"));
                                }
                            }
                            _tr3.appendChild(createTextNode("\r\n  "));
                        }
                        _table4.appendChild(createTextNode("\r\n"));
                    }
                    _tt.appendChild(createTextNode("\r\n\r\n"));
                }
                _body.appendChild(createTextNode("\r\n"));
            }
            _html.appendChild(createTextNode("\r\n"));
        }
    }
    /**
     * Returns the element init stored. Callers can add attributes or children to it directly,
     * beyond what the text setter allows.
     */
    @Override
    public HTMLTitleElement getElementTitle() {
        return ID_title;
    }
    /**
     * Sets the data of the Text node getFirstText returns for the title element. With init's tree
     * the element's only child is the single-space Text node.
     */
    @Override
    public void setTextTitle (String text) {
        getFirstText(getElementTitle()).setData(text);
    }
    @Override
    public HTMLElement getElementTitle2() {
        return ID_title2;
    }
    @Override
    public void setTextTitle2 (String text) {
        getFirstText(getElementTitle2()).setData(text);
    }
    @Override
    public HTMLElement getElementSummary() {
        return ID_summary;
    }
    @Override
    public void setTextSummary (String text) {
        getFirstText(getElementSummary()).setData(text);
    }
    @Override
    public HTMLElement getElementResults() {
        return ID_results;
    }
    /**
     * Only character data changes. Any markup characters in the string are escaped by the
     * serializer and do not become elements.
     */
    @Override
    public void setTextResults (String text) {
        getFirstText(getElementResults()).setData(text);
    }
    @Override
    public HTMLTableCellElement getElementVersion() {
        return ID_version;
    }
    /**
     * Replaces the whitespace text init placed directly in the version cell. For example,
     * setTextVersion("2.1") leaves the td with just 2.1.
     */
    @Override
    public void setTextVersion (String text) {
        getFirstText(getElementVersion()).setData(text);
    }
    @Override
    public HTMLElement getElementReportText() {
        return ID_reportText;
    }
    @Override
    public void setTextReportText (String text) {
        getFirstText(getElementReportText()).setData(text);
    }
    @Override
    public HTMLElement getElementDate() {
        return ID_date;
    }
    @Override
    public void setTextDate (String text) {
        getFirstText(getElementDate()).setData(text);
    }
    /**
     * Serializes the whole document rather than a fragment. Indentation is on and the DOCTYPE is
     * left out. Preserve-space keeps the CR-LF text nodes exactly as init built them. Calling this
     * before any setter prints the initial slot text.
     */
    @Override
    public String toString() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputFormat fmt = new OutputFormat("HTML", "UTF-8", true);
            fmt.setOmitDocumentType(true);
            fmt.setPreserveSpace(true);
            HTMLSerializer serializer = new HTMLSerializer(out, fmt);
            serializer.serialize(doc);
            out.close();
            // Decoding with the same charset the serializer wrote keeps non-ASCII slot text
            // intact.
            return out.toString("UTF-8");
        }
        catch (IOException io) {
            // Any IOException yields null rather than partial markup. This includes an
            // UnsupportedEncodingException from the decode.
            return null;
        }
    }


    /**
     * Prints the page with only init's text, showing the layout with no slot filled.
     */
    public static void main(String args[]) {
        TestReport_en test = new TestReport_en();
        System.out.println(test.toString());
    }
}
