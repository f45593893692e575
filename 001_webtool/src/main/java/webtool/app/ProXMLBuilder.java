package webtool.app;

import com.ellelia.util.AppLogger;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a build tool that will strip all enterprise features out of an XML file.
 */
public class ProXMLBuilder{

  /**
   * Private constructor to prevent creating an instance of this class.
   */
  private ProXMLBuilder() {
    super();
  }

  /**
   * Main method for ProXMLBuilder.
   *
   * @param args  The program arguments; expecting source and destination file name.
   */
  public static void main(String[] args) {
    if(args.length == 2)
      buildProFile(args[0], args[1]);
    else {
      final String NL_USAGE = "Usage:";
      final String NL_USAGE_DESC = "\tProXMLBuilder <source file> <destination file>";
      System.out.println(NL_USAGE);
      System.out.println(NL_USAGE_DESC);
    }
  }

  /**
   * Reads in the source XML file and prints it to the destination file after removing
   * enterprise features via the <code>removeEnterpriseFeatures</code> method.
   *
   * @param src   The source XML file.
   * @param dest The destination XML file.
   */
  private static void buildProFile(String src,  String dest) {
    File source = new File(src), destination = new File(dest);
    // A missing source prints a message and writes nothing. A parse error leaves doc null, so the
    // destination is not written.
    if(source.exists()) {
      Document doc = null;
      try {
        doc = XMLUtil.buildDocument(source);
      }catch(Exception e) {
        final String NL_ERROR_PARSING = "Error parsing ";
        System.out.println(NL_ERROR_PARSING + src);
        System.out.println(e.getMessage());
      }
      if(doc != null) {
        // The root gets a null parent, so a flagged root is never removed, though its children are
        // still processed.
        removeEnterpriseFeatures(null, doc.getDocumentElement());
        writeProXML(doc, destination);
      }
    }else {
      final String NL_SOURCE_NOT_EXIST = "Source file does not exist";
      System.out.println(NL_SOURCE_NOT_EXIST);
    }
  }

  /**
   * Recursively walks the DOM tree and removes (i.e., has its parent remove) any element
   * which is flagged as the enterprise feature.
   *
   * @param parent  The parent of the element, or null for the root.
   * @param element The DOM element being acted upon.
   */
  private static void removeEnterpriseFeatures(Element parent, Element element) {
    // An element can only be detached through its parent.
    if( isEnterpriseElement(element) ) {
      if(parent != null) {
        parent.removeChild(element);
      }
    }
    NodeList list = element.getChildNodes();
    // Walk backwards so that removing a child does not skip its next sibling
    for(int ix = list.getLength() - 1; ix >= 0; ix--) {
      Node node = list.item(ix);
      if(node instanceof Element) {
        removeEnterpriseFeatures(element, (Element)node);
      }
    }
  }

  /**
   * Determines whether an element is a enterprise element based in its <code>feature</code> attribute.
   *
   * @param element The DOM element being acted upon.
   * @return Returns whether an element is a enterprise element.
   */
  private static boolean isEnterpriseElement(Element element) {
    final String NL_FEATURE = "feature", NL_SECURITY = "security";
    // An element without the attribute never matches. The comparison ignores case, so "SECURITY"
    // matches too.
    return ( element.getAttribute( NL_FEATURE) ).equalsIgnoreCase(NL_SECURITY);

  }

  /**
   * Writes the DOM Document to the destination file.
   *
   * @param doc  The XML document used to represent the tree structure of the XML file.
   * @param dest The destination XML file.
   */
  private static void writeProXML(Document doc, File dest) {
    // The writer is closed in finally even if serializing fails. Write errors are printed; close
    // errors are logged.
    FileWriter out = null;
    try {
      out = new FileWriter(dest);
      XMLUtil.serialize(out, doc);
    }catch(IOException ioe) {
      final String NL_ERROR_ACCESSING = "Error accessing ";
      System.out.println(NL_ERROR_ACCESSING + dest.getPath());
    }finally {
      if(out != null){
        try {
          out.close();
        }catch(IOException ex) {
          AppLogger.logException(ex);
        }
      }
    }
  }

}
