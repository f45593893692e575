/*
 * Declares access to an HTML report document, its results and summary elements, and a second title
 * text.
 */
package webtool.report.templates;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.html.HTMLElement;

public interface BlankReport
{
    public void setTextTitle2(String title);
    public HTMLElement getElementResults();
    public HTMLElement getElementSummary();
    public HTMLDocumentImpl getDocument();
  
}
