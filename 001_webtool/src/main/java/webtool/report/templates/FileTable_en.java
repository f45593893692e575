package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
 * Implemented FileTable fragment (span containing what would be described in the production rules as FileTable) for English.
 */
public class FileTable_en extends FileTable {

	protected HTMLElement top;
	private HTMLElement ID_fileTable;
	private HTMLElement ID_file;
	private HTMLElement ID_count;
	private HTMLTableCellElement ID_fileColumnTitle;
	private HTMLElement ID_dataSourceColumnTitleSpace;
	private HTMLElement ID_severityColumnTitleSpace;
	private HTMLElement ID_errorRows;

	/** Constructor take the document argument, represents a Report document or fragment. */
	public FileTable_en(HTMLDocumentImpl doc) {
		super(doc);
		// init() builds every node through doc, which the superclass constructor receives, so it
		// runs only after super(doc).
		init();
	}

	/** Initializes the document fragment. */
	private void init() {
		// The outer <span> holds the header rows and the errorRows placeholder.
		HTMLElement span = (HTMLElement) doc.createElement("span");
		// The outer span is both the fragment root and the "fileTable" element, so getFragment()
		// and getElementFileTable() return the same node.
		top = span;
		ID_fileTable = span;
		span.setAttribute("id", "fileTable");
		span.appendChild(createTextNode("\r\n  "));
		{
			HTMLTableRowElement tr = (HTMLTableRowElement) doc.createElement("tr");
			span.appendChild(tr);
			{
				tr.appendChild(createTextNode("\r\n    "));
				HTMLTableCellElement td = (HTMLTableCellElement) doc.createElement("td");
				tr.appendChild(td);
				{
					td.setAttribute("bgcolor", "#BEDEDE");
					td.setAttribute("width", "70%");
					// colspan 5 covers File, Line, the two optional column slots and Message once
					// both slots hold a cell.
					td.setAttribute("colspan", "5");
					td.appendChild(createTextNode("\r\n        "));
					HTMLElement b = (HTMLElement) doc.createElement("b");
					td.appendChild(b);
					{
						HTMLElement span2 = (HTMLElement) doc.createElement("span");
						b.appendChild(span2);
						ID_file = span2;
						span2.setAttribute("id", "file");
						span2.appendChild(createTextNode("filename"));
						b.appendChild(createTextNode(" [ "));
						HTMLElement span3 = (HTMLElement) doc.createElement("span");
						b.appendChild(span3);
						ID_count = span3;
						span3.setAttribute("id", "count");
						span3.appendChild(createTextNode("1"));
						b.appendChild(createTextNode(" ]"));
					}
					td.appendChild(createTextNode("\r\n    "));
				}
				tr.appendChild(createTextNode("\r\n  "));
			}
			span.appendChild(createTextNode("\r\n    "));
			{
				tr = (HTMLTableRowElement) doc.createElement("tr");
				span.appendChild(tr);
				{
					tr.appendChild(createTextNode("\r\n      "));
					HTMLTableCellElement td = (HTMLTableCellElement) doc.createElement("td");
					tr.appendChild(td);
					{
						td.setAttribute("width", "1");
						td.setAttribute("bgcolor", "#CEEEEE");
						td.setAttribute("nowrap", "true");
						ID_fileColumnTitle = td;
						td.setAttribute("id", "fileColumnTitle");
						td.appendChild(createTextNode("File"));
					}
					tr.appendChild(createTextNode("\r\n      "));
					td = (HTMLTableCellElement) doc.createElement("td");
					tr.appendChild(td);
					{
						td.setAttribute("width", "15");
						td.setAttribute("align", "right");
						td.setAttribute("bgcolor", "#CEEEEE");
						td.setAttribute("nowrap", "true");
						td.appendChild(createTextNode("Line"));
					}
					tr.appendChild(createTextNode("\r\n      "));
					// This span and the next hold the optional data source and severity column
					// titles. Left with only whitespace, the header row shows just File, Line and
					// Message.
					HTMLElement span2 = (HTMLElement) doc.createElement("span");
					tr.appendChild(span2);
					ID_dataSourceColumnTitleSpace = span2;
					span2.setAttribute("id", "dataSourceColumnTitleSpace");
					span2.appendChild(createTextNode("\r\n      "));
					tr.appendChild(createTextNode("\r\n      "));
					span2 = (HTMLElement) doc.createElement("span");
					tr.appendChild(span2);
					ID_severityColumnTitleSpace = span2;
					span2.setAttribute("id", "severityColumnTitleSpace");
					span2.appendChild(createTextNode("\r\n      "));
					tr.appendChild(createTextNode("\r\n      "));
					td = (HTMLTableCellElement) doc.createElement("td");
					tr.appendChild(td);
					{
						td.setAttribute("bgcolor", "#CEEEEE");
						td.appendChild(createTextNode("Message"));
					}
					tr.appendChild(createTextNode("\r\n    "));
				}
				span.appendChild(createTextNode("\r\n    "));
				// The rows inserted later go into this span, after the two header rows.
				HTMLElement span2 = (HTMLElement) doc.createElement("span");
				span.appendChild(span2);
				ID_errorRows = span2;
				span2.setAttribute("id", "errorRows");
				span2.appendChild(createTextNode("\r\n    "));
				span.appendChild(createTextNode("\r\n  "));
			}
		}
	}

	/* Default implementation of selector methods: */

	/** {@inheritDoc} */
	public HTMLElement getFragment() {
		return top;
	}

	/** 
	 * Returns this template element.
	 * @return span id="fileTable" (Element)
	 */
	public HTMLElement getElementFileTable() {
		return ID_fileTable;
	}

	/** {@inheritDoc} */
	public void setTextFileTable(String data) {
		// The first text under this span is the leading "\r\n  " whitespace, not visible text, so
		// this replaces that whitespace.
		getFirstText(getElementFileTable()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return span id="file" (Element)
	 */
	public HTMLElement getElementFile() {
		return ID_file;
	}

	/** {@inheritDoc} */
	public void setTextFile(String data) {
		// Replaces the "filename" placeholder. The file span's only child is that text.
		getFirstText(getElementFile()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return span id="count" (Element)
	 */
	public HTMLElement getElementCount() {
		return ID_count;
	}

	/** {@inheritDoc} */
	public void setTextCount(String data) {
		// Replaces the "1" placeholder between " [ " and " ]".
		getFirstText(getElementCount()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return td id="fileColumnTitle" (Element)
	 */
	public HTMLTableCellElement getElementFileColumnTitle() {
		return ID_fileColumnTitle;
	}

	/** {@inheritDoc} */
	public void setTextFileColumnTitle(String data) {
		getFirstText(getElementFileColumnTitle()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return span id="dataSourceColumnTitleSpace" (Element)
	 */
	public HTMLElement getElementDataSourceColumnTitleSpace() {
		return ID_dataSourceColumnTitleSpace;
	}

	/** {@inheritDoc} */
	public void setTextDataSourceColumnTitleSpace(String data) {
		// The slot's only text is whitespace. If clearNode() has emptied it, getFirstText()
		// returns null and this throws NullPointerException.
		getFirstText(getElementDataSourceColumnTitleSpace()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return span id="severityColumnTitleSpace" (Element)
	 */
	public HTMLElement getElementSeverityColumnTitleSpace() {
		return ID_severityColumnTitleSpace;
	}

	/** {@inheritDoc} */
	public void setTextSeverityColumnTitleSpace(String data) {
		// Same rule as the data source slot: this fails once clearNode() has removed the
		// whitespace text.
		getFirstText(getElementSeverityColumnTitleSpace()).setData(data);
	}

	/** 
	 * Returns this template element.
	 * @return span id="errorRows" (Element)
	 */
	public HTMLElement getElementErrorRows() {
		return ID_errorRows;
	}

	/** {@inheritDoc} */
	public void setTextErrorRows(String data) {
		// Fails with NullPointerException after clearNode() has emptied errorRows.
		getFirstText(getElementErrorRows()).setData(data);
	}

	/* Default implementation of io methods: */
	
	/** 
	 * Returns UTF-8 text representation of this template element including all of its descendants.
	 * The DOCTYPE declaration is omitted.
	 * Returns null in case of any IO problems on ByteArrayOutputStream.
	 */
	public String toString() {
		return toString(true);
	}

	/** {@inheritDoc} */
	public String toString(boolean omitDocType) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			OutputFormat outputFormat = new OutputFormat("HTML", "UTF-8", true);
			outputFormat.setOmitDocumentType(omitDocType);
			// Keeps the "\r\n" whitespace text nodes in the output instead of letting the
			// serializer rework them.
			outputFormat.setPreserveSpace(true);
			HTMLSerializer htmlSerializer = new HTMLSerializer(byteStream,outputFormat);
			htmlSerializer.serialize(top);
			// Closing a ByteArrayOutputStream has no effect. The catch exists because serialize()
			// declares IOException, and on that path the method returns null.
			byteStream.close();
			return byteStream.toString("UTF-8");
		}
		catch(IOException io) {
			// ignore: the byteStream is in memory
		}
		return null;
	}
	
	/** For testing purposes (while implementing or changing the template).
	 */
	public static void main(String[] args) {
		FileTable_en t = new FileTable_en(new HTMLDocumentImpl());
		System.out.println(t.toString());
	}
}
