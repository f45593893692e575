package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Include element: a schema included in the grammars of a WADL.
 */
public class WADLInclude implements Branch {

  private List<WADLDoc> _docs;
  private String _href;
  private Branch _parentBranch;

  public WADLInclude(Element element, Branch parentBranch) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _href = element.getAttribute("href"); //$NON-NLS-1$

    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && "doc".equals(child.getLocalName())) { //$NON-NLS-1$
        _docs.add(new WADLDoc((Element) child, this));
      }
    }
  }

  /**
   * @return The location of the included schema, possibly relative to the WADL.
   */
  public String getHref() {
    return _href;
  }

  public List<WADLDoc> getDocs() {
    return _docs;
  }

  public Branch getParentBranch() {
    return _parentBranch;
  }
}
