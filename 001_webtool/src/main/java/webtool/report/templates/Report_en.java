/*
 * Builds the English HTML page of a summary report in memory as a DOM tree, which callers fill in
 * and then serialize. The constructor runs init, which creates every node in document order. It
 * keeps references to the placeholder elements that carry an id attribute. The getElement and
 * setText pairs hand those placeholders out or overwrite their first text node. The createFragment
 * methods build English fragment objects on the same document, so their nodes can go into
 * placeholders such as the errors table. toString turns the finished tree into UTF-8 HTML text.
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
import org.w3c.dom.html.HTMLFormElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLScriptElement;
import org.w3c.dom.html.HTMLStyleElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

/**
 * doc, createTextNode and getFirstText are not declared here and come from Report; every node
 * built below belongs to that single doc.
 */
public class Report_en extends Report {
	/**
	 * Each ID_ field points at the element that init gives the matching id attribute, so the
	 * getters return it directly instead of searching the tree; the fields are null until init has
	 * run.
	 */
	private HTMLTitleElement ID_title;
	private HTMLElement ID_title2;
	private HTMLElement ID_summary;
	private HTMLElement ID_nErr;
	private HTMLElement ID_s;
	private HTMLScriptElement ID_trafficScript;
	private HTMLFormElement ID_trafficForm;
	private HTMLTableElement ID_errors;
	private HTMLTableCellElement ID_version;
	private HTMLElement ID_date;

	public Report_en() {
		super();
		// init must run here, because every getter and setter dereferences a field that it
		// assigns.
		init();
	}

	private void init() {
		// A new document for each instance, so two reports never share nodes.
		doc = new HTMLDocumentImpl();

		HTMLHtmlElement e1 = (HTMLHtmlElement) doc.createElement("html");
		doc.appendChild(e1);
		// The whitespace text nodes appended between elements reproduce the template's
		// indentation; toString keeps them because it preserves space.
		e1.appendChild(createTextNode("\n"));
		HTMLHeadElement e2 = (HTMLHeadElement) doc.createElement("head");
		e1.appendChild(e2);
		e2.appendChild(createTextNode("\n"));
		HTMLStyleElement e3 = (HTMLStyleElement) doc.createElement("style");
		e2.appendChild(e3);
		e3.setAttribute("type", "text/css");
		// A single CSS rule gives body text, paragraphs, lists, cells and preformatted text the
		// same small black Arial font.
		e3.appendChild(createTextNode("\n\tBODY,P,OL,UL,LI,TD,PRE{font-family: Arial, Helvetica, sans-serif;font-size: 11px;font-style: normal;color: #000000;}\n"));
		e2.appendChild(createTextNode("\n  "));
		HTMLTitleElement e4 = (HTMLTitleElement) doc.createElement("title");
		e2.appendChild(e4);
		ID_title = e4;
		e4.setAttribute("id", "title");
		// The single space gives the title a text node for setTextTitle to overwrite; an element
		// with no text child would leave the setter nothing to set.
		e4.appendChild(createTextNode(" "));
		e2.appendChild(createTextNode("\n"));
		e1.appendChild(createTextNode("\n"));
		HTMLBodyElement e5 = (HTMLBodyElement) doc.createElement("body");
		e1.appendChild(e5);
		e5.setAttribute("bgcolor", "#FFFFFF");
		e5.appendChild(createTextNode("\n"));
		HTMLAnchorElement e6 = (HTMLAnchorElement) doc.createElement("a");
		e5.appendChild(e6);
		// Target of the two "top" links placed above the summary and errors sections.
		e6.setAttribute("name", "page_top");
		e5.appendChild(createTextNode("\n"));
		// All visible content is appended to this tt element, not to the body directly.
		HTMLElement e7 = (HTMLElement) doc.createElement("tt");
		e5.appendChild(e7);
		e7.appendChild(createTextNode("\n\n"));

		// navigation table
		HTMLTableElement e8 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e8);
		e8.setAttribute("border", "0");
		e8.setAttribute("width", "100%");
		e8.setAttribute("cellpadding", "3");
		e8.setAttribute("cellspacing", "3");
		e8.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e9 = (HTMLTableRowElement) doc.createElement("tr");
		e8.appendChild(e9);
		e9.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e10 = (HTMLTableCellElement) doc.createElement("td");
		e9.appendChild(e10);
		e10.setAttribute("bgcolor", "#BEDEDE");
		e10.setAttribute("align", "center");
		e10.setAttribute("valign", "top");
		HTMLAnchorElement e11 = (HTMLAnchorElement) doc.createElement("a");
		e10.appendChild(e11);
		e11.setAttribute("href", "#summary_info");
		HTMLFontElement e12 = (HTMLFontElement) doc.createElement("font");
		e11.appendChild(e12);
		e12.setAttribute("color", "black");
		e12.setAttribute("size", "+1");
		HTMLElement e13 = (HTMLElement) doc.createElement("b");
		e12.appendChild(e13);
		e13.appendChild(createTextNode("Summary Info"));
		e9.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e14 = (HTMLTableCellElement) doc.createElement("td");
		e9.appendChild(e14);
		e14.setAttribute("bgcolor", "#BEDEDE");
		e14.setAttribute("align", "center");
		e14.setAttribute("valign", "top");
		HTMLAnchorElement e15 = (HTMLAnchorElement) doc.createElement("a");
		e14.appendChild(e15);
		e15.setAttribute("href", "#errors_found");
		HTMLFontElement e16 = (HTMLFontElement) doc.createElement("font");
		e15.appendChild(e16);
		e16.setAttribute("color", "black");
		e16.setAttribute("size", "+1");
		HTMLElement e17 = (HTMLElement) doc.createElement("b");
		e16.appendChild(e17);
		e17.appendChild(createTextNode("Errors Found"));
		e9.appendChild(createTextNode("\n  "));
		e8.appendChild(createTextNode("\n"));
		HTMLBRElement e18 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e18);
		e7.appendChild(createTextNode("\n\n"));

		// report title
		HTMLTableElement e19 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e19);
		e19.setAttribute("border", "1");
		e19.setAttribute("width", "100%");
		e19.setAttribute("cellpadding", "0");
		e19.setAttribute("cellspacing", "0");
		e19.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e20 = (HTMLTableRowElement) doc.createElement("tr");
		e19.appendChild(e20);
		e20.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e21 = (HTMLTableCellElement) doc.createElement("td");
		e20.appendChild(e21);
		e21.setAttribute("align", "center");
		e21.setAttribute("valign", "top");
		HTMLFontElement e22 = (HTMLFontElement) doc.createElement("font");
		e21.appendChild(e22);
		e22.setAttribute("size", "+1");
		HTMLElement e23 = (HTMLElement) doc.createElement("b");
		e22.appendChild(e23);
		ID_title2 = e23;
		e23.setAttribute("id", "title2");
		// Default heading text; setTextTitle2 replaces this whole text node, leading and trailing
		// newlines included.
		e23.appendChild(createTextNode("\nSummary Report: /home/example/project/webtool1.ptp\n    "));
		e20.appendChild(createTextNode("\n  "));
		e19.appendChild(createTextNode("\n"));
		HTMLBRElement e24 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e24);
		e7.appendChild(createTextNode("\n\n"));

		// summary section
		HTMLAnchorElement e25 = (HTMLAnchorElement) doc.createElement("a");
		e7.appendChild(e25);
		e25.setAttribute("name", "summary_info");
		e7.appendChild(createTextNode("\n"));
		HTMLTableElement e26 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e26);
		e26.setAttribute("cellpadding", "0");
		e26.setAttribute("cellspacing", "0");
		e26.setAttribute("border", "0");
		e26.setAttribute("width", "100%");
		e26.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e27 = (HTMLTableRowElement) doc.createElement("tr");
		e26.appendChild(e27);
		e27.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e28 = (HTMLTableCellElement) doc.createElement("td");
		e27.appendChild(e28);
		e28.setAttribute("align", "right");
		HTMLFontElement e29 = (HTMLFontElement) doc.createElement("font");
		e28.appendChild(e29);
		e29.setAttribute("size", "-1");
		HTMLAnchorElement e30 = (HTMLAnchorElement) doc.createElement("a");
		e29.appendChild(e30);
		e30.setAttribute("href", "#page_top");
		e30.appendChild(createTextNode("top"));
		e27.appendChild(createTextNode("\n  "));
		e26.appendChild(createTextNode("\n"));
		e7.appendChild(createTextNode("\n"));
		// Grey banner that titles the summary section; the same pattern is repeated for the errors
		// section below.
		HTMLTableElement e31 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e31);
		e31.setAttribute("border", "1");
		e31.setAttribute("width", "100%");
		e31.setAttribute("cellpadding", "0");
		e31.setAttribute("cellspacing", "0");
		e31.setAttribute("bgcolor", "#D2D2D2");
		e31.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e32 = (HTMLTableRowElement) doc.createElement("tr");
		e31.appendChild(e32);
		e32.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e33 = (HTMLTableCellElement) doc.createElement("td");
		e32.appendChild(e33);
		e33.setAttribute("align", "center");
		HTMLFontElement e34 = (HTMLFontElement) doc.createElement("font");
		e33.appendChild(e34);
		e34.setAttribute("size", "+1");
		HTMLElement e35 = (HTMLElement) doc.createElement("b");
		e34.appendChild(e35);
		e35.appendChild(createTextNode("Summary Info"));
		e32.appendChild(createTextNode("\n  "));
		e31.appendChild(createTextNode("\n"));
		HTMLBRElement e36 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e36);
		e7.appendChild(createTextNode("\n\n"));
		HTMLElement e37 = (HTMLElement) doc.createElement("span");
		e7.appendChild(e37);
		// The summary span holds only a newline; setTextSummary replaces it, and getElementSummary
		// gives the element so nodes built on the same doc can be appended inside it.
		ID_summary = e37;
		e37.setAttribute("id", "summary");
		e37.appendChild(createTextNode("\n"));
		e7.appendChild(createTextNode("\n\n"));
		e7.appendChild(createTextNode("\n\n\n"));
		HTMLBRElement e38 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e38);
		HTMLBRElement e39 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e39);
		e7.appendChild(createTextNode("\n\n"));

		// errors section
		HTMLAnchorElement e40 = (HTMLAnchorElement) doc.createElement("a");
		e7.appendChild(e40);
		e40.setAttribute("name", "errors_found");
		e7.appendChild(createTextNode("\n"));
		HTMLTableElement e41 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e41);
		e41.setAttribute("cellpadding", "0");
		e41.setAttribute("cellspacing", "0");
		e41.setAttribute("border", "0");
		e41.setAttribute("width", "100%");
		e41.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e42 = (HTMLTableRowElement) doc.createElement("tr");
		e41.appendChild(e42);
		e42.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e43 = (HTMLTableCellElement) doc.createElement("td");
		e42.appendChild(e43);
		e43.setAttribute("align", "right");
		HTMLFontElement e44 = (HTMLFontElement) doc.createElement("font");
		e43.appendChild(e44);
		e44.setAttribute("size", "-1");
		HTMLAnchorElement e45 = (HTMLAnchorElement) doc.createElement("a");
		e44.appendChild(e45);
		e45.setAttribute("href", "#page_top");
		e45.appendChild(createTextNode("top"));
		e42.appendChild(createTextNode("\n  "));
		e41.appendChild(createTextNode("\n"));
		e7.appendChild(createTextNode("\n\n"));
		HTMLTableElement e46 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e46);
		e46.setAttribute("border", "1");
		e46.setAttribute("width", "100%");
		e46.setAttribute("cellpadding", "0");
		e46.setAttribute("cellspacing", "0");
		e46.setAttribute("bgcolor", "#D2D2D2");
		e46.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e47 = (HTMLTableRowElement) doc.createElement("tr");
		e46.appendChild(e47);
		e47.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e48 = (HTMLTableCellElement) doc.createElement("td");
		e47.appendChild(e48);
		e48.setAttribute("align", "center");
		HTMLFontElement e49 = (HTMLFontElement) doc.createElement("font");
		e48.appendChild(e49);
		e49.setAttribute("size", "+1");
		HTMLElement e50 = (HTMLElement) doc.createElement("b");
		e49.appendChild(e50);
		// The banner reads "<nErr> Error<s> Found", so with the defaults it shows "1 Errors
		// Found"; setTextNErr("3") gives "3 Errors Found", and changing the s span with setTextS
		// controls the plural ending.
		HTMLElement e51 = (HTMLElement) doc.createElement("span");
		e50.appendChild(e51);
		ID_nErr = e51;
		e51.setAttribute("id", "nErr");
		e51.appendChild(createTextNode("1"));
		e50.appendChild(createTextNode(" Error"));
		HTMLElement e52 = (HTMLElement) doc.createElement("span");
		e50.appendChild(e52);
		ID_s = e52;
		e52.setAttribute("id", "s");
		e52.appendChild(createTextNode("s"));
		e50.appendChild(createTextNode(" Found"));
		HTMLBRElement e53 = (HTMLBRElement) doc.createElement("br");
		e48.appendChild(e53);
		e47.appendChild(createTextNode("\n  "));
		e46.appendChild(createTextNode("\n"));
		HTMLBRElement e54 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e54);
		e7.appendChild(createTextNode("\n\n"));
		// The script element references an external file and gets no text child, which is why it
		// only has a getter and no setText method.
		HTMLScriptElement e55 = (HTMLScriptElement) doc.createElement("script");
		e7.appendChild(e55);
		e55.setAttribute("type", "text/javascript");
		ID_trafficScript = e55;
		e55.setAttribute("id", "trafficScript");
		e55.setAttribute("src", "external1.js");
		e7.appendChild(createTextNode("\n\n"));
		// The errors table sits inside this form; the form's own first child is the blank text
		// before the table.
		HTMLFormElement e56 = (HTMLFormElement) doc.createElement("form");
		e7.appendChild(e56);
		e56.setAttribute("name", "traffic");
		ID_trafficForm = e56;
		e56.setAttribute("id", "trafficForm");
		e56.setAttribute("action", "");
		e56.appendChild(createTextNode("\n\n"));
		HTMLTableElement e57 = (HTMLTableElement) doc.createElement("table");
		e56.appendChild(e57);
		e57.setAttribute("border", "0");
		e57.setAttribute("width", "100%");
		e57.setAttribute("cellpadding", "1");
		e57.setAttribute("cellspacing", "1");
		// The errors table starts with a single newline text node as its only child; rows made by
		// createFragmentErrorRow share doc and can therefore be appended here directly.
		ID_errors = e57;
		e57.setAttribute("id", "errors");
		e57.appendChild(createTextNode("\n"));
		e56.appendChild(createTextNode("\n\n"));
		e7.appendChild(createTextNode("\n\n"));
		e7.appendChild(createTextNode("\n\n"));
		e7.appendChild(createTextNode("\n"));
		HTMLBRElement e58 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e58);
		HTMLBRElement e59 = (HTMLBRElement) doc.createElement("br");
		e7.appendChild(e59);
		e7.appendChild(createTextNode("\n\n"));

		// footer with version and date
		HTMLTableElement e60 = (HTMLTableElement) doc.createElement("table");
		e7.appendChild(e60);
		e60.setAttribute("border", "1");
		e60.setAttribute("width", "100%");
		e60.setAttribute("cellpadding", "0");
		e60.setAttribute("cellspacing", "0");
		e60.appendChild(createTextNode("\n  "));
		HTMLTableRowElement e61 = (HTMLTableRowElement) doc.createElement("tr");
		e60.appendChild(e61);
		e61.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e62 = (HTMLTableCellElement) doc.createElement("td");
		e61.appendChild(e62);
		e62.setAttribute("align", "center");
		e62.setAttribute("valign", "center");
		// The version cell starts with whitespace only, and setTextVersion overwrites that text.
		ID_version = e62;
		e62.setAttribute("id", "version");
		e62.appendChild(createTextNode("\n    "));
		e61.appendChild(createTextNode("\n    "));
		HTMLTableCellElement e63 = (HTMLTableCellElement) doc.createElement("td");
		e61.appendChild(e63);
		e63.setAttribute("align", "center");
		e63.setAttribute("valign", "center");
		// Fixed label text; only the date span that follows is meant to change.
		e63.appendChild(createTextNode("\n                     Report generated on:\n                     "));
		HTMLElement e64 = (HTMLElement) doc.createElement("span");
		e63.appendChild(e64);
		ID_date = e64;
		e64.setAttribute("id", "date");
		// Default text that setTextDate replaces.
		e64.appendChild(createTextNode("10/17/02 1:39 AM"));
		e61.appendChild(createTextNode("\n  "));
		e60.appendChild(createTextNode("\n"));
		e7.appendChild(createTextNode("\n\n"));
		e5.appendChild(createTextNode("\n"));
		e1.appendChild(createTextNode("\n"));
	}

	public HTMLTitleElement getElementTitle() {
		return ID_title;
	}

	public void setTextTitle(String s0) {
		// Overwrites the data of the first text node that getFirstText finds under the element;
		// sibling text and child elements are left as they are.
		getFirstText(getElementTitle()).setData(s0);
	}

	public HTMLElement getElementTitle2() {
		return ID_title2;
	}
	public void setTextTitle2(String s0) {
		getFirstText(getElementTitle2()).setData(s0);
		}

	public HTMLElement getElementSummary() {
		return ID_summary;
	}

	public void setTextSummary(String s0) {
		getFirstText(getElementSummary()).setData(s0);
	}

	public HTMLElement getElementNErr() {
		return ID_nErr;
	}

	public void setTextNErr(String s0) {
		// Only the number inside the nErr span changes; the surrounding " Error" and " Found" text
		// stays the same.
		getFirstText(getElementNErr()).setData(s0);
	}

	public HTMLElement getElementS() {
		return ID_s;
	}

	public void setTextS(String s0) {
		// Sets the plural ending that follows " Error" in the errors banner.
		getFirstText(getElementS()).setData(s0);
	}

	public HTMLScriptElement getElementTrafficScript() {
		return ID_trafficScript;
	}

	public HTMLFormElement getElementTrafficForm() {
		return ID_trafficForm;
	}

	public void setTextTrafficForm(String s0) {
		// The form's first text node is the blank text before the errors table, so this replaces
		// that text and not anything inside the table.
		getFirstText(getElementTrafficForm()).setData(s0);
	}

	public HTMLTableElement getElementErrors() {
		return ID_errors;
	}

	public void setTextErrors(String s0) {
		// Replaces the leading newline that is the errors table's first child, not the content of
		// the rows appended after it.
		getFirstText(getElementErrors()).setData(s0);
	}

	public HTMLTableCellElement getElementVersion() {
		return ID_version;
	}

	public void setTextVersion(String s0) {
		getFirstText(getElementVersion()).setData(s0);
	}

	public HTMLElement getElementDate() {
		return ID_date;
	}

	public void setTextDate(String s0) {
		getFirstText(getElementDate()).setData(s0);
	}

	/**
	 * Each factory returns an English fragment bound to this report's doc. Nodes created by the
	 * same document can be inserted into this tree directly, whereas DOM nodes from another
	 * document would first have to be imported.
	 */
	public Summary1 createFragmentSummary1() {
		return new Summary1_en(doc);
	}

	public Summary2 createFragmentSummary2() {
		return new Summary2_en(doc);
	}

	public Summary3 createFragmentSummary3() {
		return new Summary3_en(doc);
	}

	public FileTable createFragmentFileTable() {
		return new FileTable_en(doc);
	}

	public ErrorRow createFragmentErrorRow() {
		return new ErrorRow_en(doc);
	}

	public TestToolTable createFragmentTestToolTable() {
		return new TestToolTable_en(doc);
	}

	public TestErrorRow createFragmentTestErrorRow() {
		return new TestErrorRow_en(doc);
	}

	public SeverityColumnTitle createFragmentSeverityColumnTitle() {
		return new SeverityColumnTitle_en(doc);
	}

	public SeverityCell createFragmentSeverityCell() {
		return new SeverityCell_en(doc);
	}

	public DataSourceColumnTitle createFragmentDataSourceColumnTitle() {
		return new DataSourceColumnTitle_en(doc);
	}

	public DataSourceCell createFragmentDataSourceCell() {
		return new DataSourceCell_en(doc);
	}

	public String toString() {
		// The no-argument form serializes with full set to true.
		return toString(true);
	}
	public String toString(boolean full) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputFormat fmt = new OutputFormat("HTML", "UTF-8", true);
			// full is passed straight to setOmitDocumentType, so true leaves out the DOCTYPE
			// declaration and false writes it.
			fmt.setOmitDocumentType(full);
			// Keeps the whitespace text nodes added in init as they are, rather than letting the
			// indenting serializer reflow them.
			fmt.setPreserveSpace(true);
			HTMLSerializer serializer = new HTMLSerializer(out, fmt);
			serializer.serialize(doc);
			out.close();
			// Decodes the bytes with the same UTF-8 encoding the serializer wrote them in.
			return out.toString("UTF-8");
		} catch (IOException io) {
			// A serialization failure shows up as a null result, not an exception, so callers must
			// check for null.
			return null;
		}
	}

	public static void main(String[] args) {
		// Prints the template with its default texts, without any fragments inserted.
		Report_en test = new Report_en();
		System.out.println(test.toString());
	}
}
