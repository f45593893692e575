/*
 * Reads an XML test-execution configuration and hands each test entry's workspace path and one
 * tool-specific child element to a subclass. A subclass passes the name of the child tag it needs
 * to the constructor and implements parseSpecific. parse(BaseLocation) opens and builds the DOM,
 * then delegates to parse(Document). That method checks every "test" element and calls
 * parseSpecific once per entry, in document order. Every read or structural failure is reported as
 * an IOException carrying a localized message.
 */
package webtool.test.cli;

import com.ellelia.file.FileUtil;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.test.TestConstants;

public abstract class TestExecutionConfigFileParser
{
  private static final String NL_TEST = "test"; //$NON-NLS-1$
  private static final String NL_WORSPACE_PATH = "workspacePath"; //$NON-NLS-1$

  /**
   * Tag name of the subclass-specific element, looked up under each "test" element; it is fixed
   * for the life of the parser.
   */
  private String _nodename;

  public TestExecutionConfigFileParser(String specificNodeName)
  {
    _nodename = specificNodeName;
  }

  /**
   * Called once per "test" element, after the workspace path and the specific element have both
   * passed validation; the path already begins with "/".
   */
  protected abstract void parseSpecific(String workspacePath, Element specificNode) throws IOException;

  /**
   * I/O and both XML parser exceptions are rewrapped as IOException with the location's absolute
   * path, so callers handle a single exception type.
   */
  public void parse(BaseLocation location)
    throws IOException
  {
    InputStream is = null;
    Document doc = null;
    try
    {
      is = location.openInputStream();
      doc = XMLUtil.buildDocument(is);
    }
    catch (IOException e)
    {
      throw new IOException( TestConstants.get("unable.to.open.configuration.compound", location.getAbsolutePath()), e ); //$NON-NLS-1$
    }
    catch (ParserConfigurationException e)
    {
      throw new IOException( TestConstants.get("error.parsing.xml.config", location.getAbsolutePath(), e.getMessage() ), e ); //$NON-NLS-1$
    }
    catch (SAXException e)
    {
      throw new IOException( TestConstants.get("error.parsing.xml.config", location.getAbsolutePath(), e.getMessage() ), e ); //$NON-NLS-1$
    }
    finally
    {
      // Runs on both success and failure, so the stream is released before parsing or rethrowing.
      FileUtil.close( is );
    }

    // Only reached when the build succeeded, because each catch block rethrows.
    parse(doc);
  }

  public void parse(Document doc)
    throws IOException
  {
    // getElementsByTagName searches all descendants, so "test" elements nested at any depth are
    // processed, not just children of the root.
    NodeList list = doc.getElementsByTagName(NL_TEST);
    for (int i = 0; i < list.getLength(); i++)
    {
      Node item = list.item(i);
      if (!(item instanceof Element))
      {
        throw new IOException( TestConstants.get("missing.config.tag", NL_TEST, doc.getDocumentURI())); //$NON-NLS-1$
      }
      Element testNode = (Element) item;

      // Also a descendant search, so exactly one workspacePath anywhere under this test is
      // required; zero or two both fail.
      NodeList wkList = testNode.getElementsByTagName(NL_WORSPACE_PATH);
      // in case that workspace path can not be parsed. throw  exception
      if (wkList.getLength() != 1)
      {
        throw new IOException( TestConstants.get("missing.config.tag", NL_WORSPACE_PATH, doc.getDocumentURI())); //$NON-NLS-1$
      }
      String workspacePath = XMLUtil.getText(wkList.item(0)); 
      // A present but empty tag is treated the same as a missing one.
      if(!StringUtil.hasContent(workspacePath))
      {
        throw new IOException( TestConstants.get("missing.config.tag", NL_WORSPACE_PATH, doc.getDocumentURI())); //$NON-NLS-1$
      }
 
      // The specific tag must also occur exactly once under this test element.
      NodeList nodeList = testNode.getElementsByTagName(_nodename);
      if (nodeList.getLength()!=1)
      {
        throw new IOException( TestConstants.get("missing.config.tag", _nodename, doc.getDocumentURI())); //$NON-NLS-1$
      }
      
      Node subnode = nodeList.item(0);
      if (!(subnode instanceof Element))
      {
        throw new IOException( TestConstants.get("missing.config.tag", _nodename, doc.getDocumentURI())); //$NON-NLS-1$
      }
      
      parseSpecific(getWorkspacePath(workspacePath), (Element)nodeList.item(0));
    }
  }    
  
  // we can not assume that this was a relative path or not.  try to make everything absolute
  private String getWorkspacePath(String workspacePath)
    throws IOException
  {
    // Example: "ws/proj" becomes "/ws/proj", while "/ws/proj" is returned unchanged.
    if (!workspacePath.startsWith("/")) //$NON-NLS-1$
    {
      workspacePath = "/" + workspacePath; //$NON-NLS-1$
    }
    return workspacePath;
  }
}
