package webtool.browsercontroller;

import com.ellelia.api.UserMethodException;
import com.ellelia.tool.ToolUsable;

import org.w3c.dom.Document;

/**
 * The public interface to the IDE's internal BrowserContentsTool.
 */
public interface IBrowserContentsToolUsable extends ToolUsable {
    /**
     * Return a DOM Document based on the HTML in the IDE's browser.
     * @return the Document.
     * @throws UserMethodException if an error occurs in the IDE.
     */
    public Document getDocument() throws UserMethodException;

    /**
     * Return a Document based on the HTML in the IDE's browser.
     * @param windowName the name or index, or null for the main window.
     * @return the Document.
     * @throws UserMethodException if an error occurs in the IDE.
     */
    public Document getDocument(String windowName) throws UserMethodException;

    /**
     * Return a Document based on the HTML in the IDE's browser.
     * @param windowName the name or index, or null for the main window.
     * @param frameName the name or index, or null for the main frame.
     * @return the Document.
     * @throws UserMethodException if an error occurs in the IDE.
     */
    public Document getDocument(String windowName, String frameName) throws UserMethodException;

    /**
     * Return a String based on the HTML in the IDE's current browser window.
     * @return the HTML.
     * @throws UserMethodException if an internal error occurs.
     */
    public String getHTML() throws UserMethodException;

    /**
     * Return a String based on the HTML in the IDE's current browser window.
     * @param windowName the name or index, or null for the main window.
     * @return the HTML.
     * @throws UserMethodException if an internal error occurs.
     */
    public String getHTML(String windowName) throws UserMethodException;

    /**
     * Return a String based on the HTML in the IDE's current browser window.
     * @param windowName the name or index, or null for the main window.
     * @param frameName the name or index, or null for the main frame.
     * @return the HTML.
     * @throws UserMethodException if an internal error occurs.
     */
    public String getHTML(String windowName, String frameName) throws UserMethodException;

    /**
     * Return a BrowserContents based on the HTML in the IDE's current browser window.
     * @return the BrowserContents.
     * @throws InterruptedException if the current thread is interrupted.
     */    
    public BrowserContents getBrowserContents() throws InterruptedException;
}
