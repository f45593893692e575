/*
 * Builds a WADL request from the direct element children of its element, keeping doc, param and
 * representation children and ignoring any other names. getParams joins this request's own params
 * with its parent branch's on each call. check hands the handler to each own param and
 * representation.
 */
package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Request element: the params and representations of a method's request.
 */
public class WADLRequest implements WADLBranch {

  private List<WADLDoc> _docs;
  private List<WADLParam> _params;
  private List<WADLRepresentation> _representations;
  private WADLBranch _parentBranch;

  public WADLRequest(Element e, WADLBranch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _params = new ArrayList<WADLParam>();
    _representations = new ArrayList<WADLRepresentation>();

    NodeList list = e.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node n = list.item(i);
      // Text, comment and other non-element children are skipped so that the casts to Element
      // below cannot fail.
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      String name = n.getLocalName();
      if ("doc".equals(name)) { //$NON-NLS-1$
        _docs.add(new WADLDoc((Element) n, this));
      } else if ("param".equals(name)) { //$NON-NLS-1$
        _params.add(new WADLParam((Element) n, this, handler));
      } else if ("representation".equals(name)) { //$NON-NLS-1$
        _representations.add(new WADLRepresentation((Element) n, this, handler));
      }
    }
  }

  public List<WADLDoc> getDocs() {
    return _docs;
  }

  /**
   * @return The params of this request followed by those of its parent.
   */
  public List<WADLParam> getParams() {
    // A new list is built on each call, own params first: with own params a, b and parent params
    // c, the result is [a, b, c]. The parent branch must not be null.
    List<WADLParam> params = new ArrayList<WADLParam>();
    params.addAll(_params);
    params.addAll(_parentBranch.getParams());
    return params;
  }

  public List<WADLRepresentation> getRepresentations() {
    return _representations;
  }

  public Branch getParentBranch() {
    return _parentBranch;
  }

  public void check(WADLErrorHandler handler) {
    for (WADLParam p : _params) {
      p.check(handler);
    }
    for (WADLRepresentation r : _representations) {
      r.check(handler);
    }
  }
}
