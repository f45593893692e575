package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Link element, where defined.
 */
public class WADLLink implements Branch {

  private List<WADLDoc> _docs;
  private String _resourceType;
  private String _rel;
  private String _rev;
  private Branch _parentBranch;
  
  /**
   * @param element A WADL link element
   * @param parentBranch The parent of this element within the WADL tree.
   */
  public WADLLink(Element element, Branch parentBranch) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    
    // The attribute name uses an underscore, as in WADL. An absent attribute gives "".
    _resourceType = element.getAttribute("resource_type");
    _rel = element.getAttribute("rel");
    // rel and rev are stored as written. Nothing here checks them.
    _rev = element.getAttribute("rev");
    
    // Only doc children are read. Any other child element is ignored.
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
    }
  }

  /**
   * @return The resource type attribute of the link. This is used as a matching criteria when resolving the link to a resource.
   */
  public String getResourceType() {
    return _resourceType;
  }
  
  /**
   * @return The rel attribute of the link.  This can be used by clients to identify the collaboration link.
   */
  public String getRel() {
    return _rel;
  }

  /**
   * @return The rev attribute of the link.  This can be used to indicate that the collaboration is in the reverse direction.
   */
  public String getRev() {
    return _rev;
  }

  /**
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }
}
