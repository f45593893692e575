package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Fault element.
 */
public class WADLFault implements Branch {
  
  private List<WADLDoc> _docs;
  private List<WADLParam> _params;
  private String _id;
  private String _element;
  private String _status;
  private String _mediaType;
  private String _href;
  private String _profile;
  
  private WADLBranch _parentBranch;
  
  /**
   * @param element A fault element.
   * @param parentBranch This element's parent within a WADL document.
   * @param handler Error handler to use to report problems with a WADL fault.
   */
  public WADLFault(Element element, WADLBranch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _params = new ArrayList<WADLParam>();
    
    // Per DOM, absent attributes give "", so none of these fields is ever null.
    _id = element.getAttribute("id");
    _element = element.getAttribute("element");
    _status = element.getAttribute("status");
    _mediaType = element.getAttribute("mediaType");
    _href = element.getAttribute("href");
    _profile = element.getAttribute("profile");

    // Only doc and param children are read. Any other child element is ignored.
    NodeList children = element.getChildNodes();
    for (int i=0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      
      String localName = child.getLocalName();
      if (localName.equals("doc")) {
        _docs.add(new WADLDoc((Element) child, this));
      }
      else if (localName.equals("param")) {
        // Params get this fault as their parent, so their own lookups start at the fault.
        _params.add(new WADLParam((Element) child, this, handler));
      }
    }
  }
  
  /**
   * @return The id of this fault.
   */
  public String getId() {
    return _id;
  }

  /**
   * @return The element attribute of the fault.
   */
  public String getElement() {
    return _element;
  }

  /**
   * @return The HTTP status code of the fault, i.e. 404.
   */
  public String getStatus() {
    return _status;
  }
  
  /**
   * @return The mediaType attribute of the fault.
   */
  public String getMediaType() {
    return _mediaType;
  }

  /**
   * @return The href attribute of the fault.
   */
  public String getHref() {
    return _href;
  }

  /**
   * @return The profile attribute of the fault.
   */
  public String getProfile() {
    return _profile;
  }

  /**
   * @return A list of <code>WADLDoc</code> objects for this fault.
   */
  public List<WADLDoc> getDocs() {
    return _docs;
  }

  /**
   * @return The params of this fault followed by those of its parent.
   */
  public List<WADLParam> getParams() {
    // A new list is built on every call, so changing the returned list never changes the fault.
    // Own params come first, then everything the parent returns, which may in turn include its
    // ancestors. No duplicates are removed, so a param with the same name here comes before the
    // inherited one.
    List<WADLParam> paramList = new ArrayList<WADLParam>();
    paramList.addAll(_params);
    // The parent must be non-null, since it is always asked for its params.
    paramList.addAll(_parentBranch.getParams());
    return paramList;
  }

  /**
   * @return The parent of this element.
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }

  
}
