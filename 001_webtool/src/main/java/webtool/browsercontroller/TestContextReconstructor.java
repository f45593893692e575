/*
 * Reconstructs a browser window's captured HTML into a local file, and builds DOM documents from
 * it for tests. reconstruct finds a window (given directly, by index, or the context's top
 * window). It returns that window's existing temp file, or else calls reconstruct(context, window)
 * and records the new file on the window. Parsed HTML and the DOM built from it are cached on each
 * BrowserContainer under data keys, so getParsedHTML and getDocument reuse earlier work. Each DOM
 * stores a WindowIdentifier as user data, which maps it back to its window.
 */
package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.BeginAnchorOL;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserWindow;
import webtool.html.ContextReconstructor;
import webtool.html.HTMLTransformationUtil;

public class TestContextReconstructor extends ContextReconstructor
{
  private static final String NL_HTML = "html";
  /**
   * Container data key for the cached DOM Document.
   */
  private static final String NL_PARSED_DOCUMENT = "ParsedDocument";
  /**
   * Container data key for the cached, transformed HTMLData.
   */
  private static final String NL_PARSED_HTML = "Parsed HTML";
  private static final String NL_TITLE = "title";
  /**
   * DOM user-data key under which the document's WindowIdentifier is stored.
   */
  private static final String NL_WINDOW_IDENTIFIER_USER_DATA_KEY = "WindowIdentifierKey";
  
  /**
   * Returns the canonical path of the window's HTML file, or null. A null window falls back to the
   * context's top window. A missing context means only an existing temp file can be returned.
   */
  public String reconstruct(BrowserContents browserContents, BrowserWindow window) throws InterruptedException
  {
    BrowserContext context = null;
    if (browserContents != null)
    {
      context = browserContents.getBrowserContext();
    }
    
    if (window == null && context != null)
    {
      window = context.getTop();
    }
  
    if (window != null)
    {
      File file = window.getTempFile();
      
      // An existing file is reused without re-reading the window's contents.
      if (file != null && file.exists())
      {
        return FileUtil.attemptCanonicalPath(file);
      }
  
      if (context != null)
      {
        String fileString = reconstruct(context, window);
        if (fileString != null)
        {
          // Remembering the file makes the next call take the shortcut above.
          window.setTempFile(new File(fileString));
        }
        return fileString;
      }
    }
  
    return null;
  }

  public String reconstruct(BrowserContents browserContents, int windowIndex) throws InterruptedException
  {
    if (browserContents != null)
    {
      List<BrowserWindow> windows = browserContents.getWindows();
      // Only the upper bound is checked; an index at or beyond the window count gives null.
      if (windowIndex < windows.size())
      {
        BrowserWindow window = windows.get(windowIndex);
        return reconstruct(browserContents, window);
      }
    }
    return null;
  }
  
  @Override
  protected String getTempFileName(BrowserContainer win)
  {
    return getURL(win);
  }
  
  @Override
  protected String getTempFileExtension(@SuppressWarnings("unused") BrowserContainer win)
  {
    return NL_HTML;
  }
  
  @Override
  protected HTMLData getHTML(BrowserContainer win) throws InterruptedException
  {
    return parseHTML(win);
    
  }
  
  /**
   * The HTML is parsed, converted to XHTML and given identifying attributes before it is cached.
   * When parsing yields null, the previous cache entry is removed so stale HTML is not returned
   * later.
   */
  private static HTMLData parseHTML(BrowserContainer win) throws InterruptedException
  {
    HTMLData data = HTMLDataReader.parse(BrowserContents.getHTML(win),
                                         BrowserContents.getCharset(win), true);
    if (data != null)
    {
      HTMLTransformationUtil.transformToXHTML(data);
      
      HTMLTransformationUtil.insertIdentifyingAttributes(data);
      // cache the parsed html so later calls can reuse it
      win.putData(NL_PARSED_HTML, data);
    }
    else
    {
      win.clearData(NL_PARSED_HTML); // lose the last document
    }
    
    return data;
  }

  @Override
  protected String getURL(BrowserContainer win)
  {
    return BrowserContents.getURL(win);
  }
  
  @Override
  protected boolean showMessages()
  {
    return false;
  }
  
  public static HTMLData getParsedHTML(BrowserContainer win) throws InterruptedException
  {
    // Parses only when nothing is cached, so repeat calls return the same HTMLData.
    if (win.getData(NL_PARSED_HTML) == null)
    {
      return parseHTML(win);
    }
    else
    {
      return getAlreadyParsedHTML(win);
    }
  }

  private static HTMLData getAlreadyParsedHTML(BrowserContainer win)
  {
    return (HTMLData)win.getData(NL_PARSED_HTML);
  }
  
  @Override
  protected boolean isForRendering()
  {
    return true;
  }
  
  public static Document getDocument(BrowserContents browserContents, String tempFileUrl)
  {
    BrowserContainer window = browserContents.getBrowserContainerFromTempFile(tempFileUrl);
    return getDocument(window, browserContents);
  }
  
  public static Document getDocument(BrowserContainer window, BrowserContents browserContents)
  {
    return getDocument(window, browserContents, false);
  }
  
  /**
   * Lookup order is the cached DOM, then the cached HTMLData, then a fresh parse only when
   * parseHTML is true. Returns null, after logging, when none of these yields data. An interrupt
   * during parsing is logged and the thread's interrupt flag is set again.
   */
  public static Document getDocument(BrowserContainer window, BrowserContents browserContents, boolean parseHTML)
  {
    Document doc = null;
    if (window != null)
    {
      doc = (Document) window.getData(NL_PARSED_DOCUMENT);
      if (doc == null)
      {
        HTMLData data = getAlreadyParsedHTML(window);
        
        if (data == null && parseHTML)
        {
          try
          {
            data = getParsedHTML(window);
          }
          catch (InterruptedException ie)
          {
            Logger.getLogger().warnTrace(ie);
            Thread.currentThread().interrupt();
          }
        }
        
        if (data != null)
        {
          doc = getDocumentFromData(data, browserContents, window);
        }
        else
        {
          Logger.getLogger().warn("Missing parsed HTML");
        }
      }
    }
    else
    {
      Logger.getLogger().warn("Cannot find window for rendered document");
    }
    
    return doc;
  }
  
  public static Document getDocumentFromData(HTMLData data, BrowserContents browserContents, BrowserContainer window)
  {
    Document doc = null;
    try
    {
      String modifiedHTML = data.getData();
      
      doc = HTMLTransformationUtil.parseDocumentSource(modifiedHTML);
      
      if (doc != null)
      {
        WindowIdentifier windowId = createWindowIdentifier(browserContents, window);
        // Stored without a user-data handler, so nothing is notified on node copies or imports.
        doc.setUserData(NL_WINDOW_IDENTIFIER_USER_DATA_KEY, windowId, null);
        
        // Caching the DOM lets getDocument skip parsing on later calls for this window.
        window.putData(NL_PARSED_DOCUMENT, doc);
      }
    }
    catch (IOException e)
    {
      Logger.getLogger().warnTrace(e);
    }
    
    return doc;
  }
  
  /**
   * The index comes from the context's window list; containers that are not BrowserWindow
   * instances get a default identifier.
   */
  private static WindowIdentifier createWindowIdentifier(BrowserContents contents,
        BrowserContainer window)
  {
    WindowIdentifier windowId;
    if (window instanceof BrowserWindow)
    {
      BrowserContext context = contents.getBrowserContext();
      int index = context.indexOf((BrowserWindow) window);
      String windowName = window.getName();
      windowId = new WindowIdentifier(windowName, index);
    }
    else
    {
      Logger.getLogger().warn("window variable is not a BrowserWindow!");
      windowId = new WindowIdentifier();
    }
    return windowId;
  }
  
  public static WindowIdentifier getWindowIdentifier(Document document)
  {
    return (WindowIdentifier) document.getUserData(NL_WINDOW_IDENTIFIER_USER_DATA_KEY);
  }
  
  public static String getURL(BrowserContents browserContents, WindowIdentifier windowIdentifier)
  {
    BrowserContainer window = browserContents.getWindow(windowIdentifier);
    return BrowserContents.getURL(window);
  }

  /**
   * Returns the body of the node after the first title begin tag, or null when there is no parsed
   * HTML, no title, or the tag is not a BeginAnchorOL.
   */
  public static String getTitle(BrowserContents browserContents, WindowIdentifier windowIdentifier) throws InterruptedException
  {
    BrowserContainer window = browserContents.getWindow(windowIdentifier);
    HTMLData htmlData = getParsedHTML(window);
    if (htmlData != null)
    {
      Enumeration<BeginAnchor> enumer = htmlData.elements(NL_TITLE); 
      
      if (enumer.hasMoreElements())
      {
        Object obj = enumer.nextElement();
        if (obj instanceof BeginAnchorOL)
        {
          HTMLNode node = ((BeginAnchorOL)obj).getNext();
          return node.getBody();
        }
      }
    }
    return null;
  }

}
