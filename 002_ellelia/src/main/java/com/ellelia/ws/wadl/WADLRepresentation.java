package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Representation element: one form (media type, root element) of a request or response
 * body, with its parameters.
 */
public class WADLRepresentation implements WADLBranch {

  private List<WADLDoc> _docs;
  private List<WADLParam> _params;
  private String _id;
  private String _mediaType;
  private String _element;
  private String _elementNS;
  private String _profile;
  private String _href;
  private String _status;

  private WADLBranch _parentBranch;

  public WADLRepresentation(Element element, WADLBranch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _params = new ArrayList<WADLParam>();

    _id = element.getAttribute("id"); //$NON-NLS-1$
    _mediaType = element.getAttribute("mediaType"); //$NON-NLS-1$
    _element = element.getAttribute("element"); //$NON-NLS-1$
    if (StringUtil.hasContent(_element)) {
      // The prefix of the qualified name is resolved where the attribute stands.
      int colon = _element.indexOf(':');
      _elementNS = element.lookupNamespaceURI(colon > 0 ? _element.substring(0, colon) : null);
    }
    _profile = element.getAttribute("profile"); //$NON-NLS-1$
    _href = element.getAttribute("href"); //$NON-NLS-1$
    _status = element.getAttribute("status"); //$NON-NLS-1$

    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      String localName = child.getLocalName();
      if ("doc".equals(localName)) { //$NON-NLS-1$
        _docs.add(new WADLDoc((Element) child, this));
      } else if ("param".equals(localName)) { //$NON-NLS-1$
        _params.add(new WADLParam((Element) child, this, handler));
      }
    }
  }

  /**
   * Fills what this representation (a reference) lacks from the representation it refers to.
   */
  public void populateFrom(WADLRepresentation rep) {
    if (!StringUtil.hasContent(_mediaType)) {
      _mediaType = rep._mediaType;
    }
    if (!StringUtil.hasContent(_element)) {
      _element = rep._element;
      _elementNS = rep._elementNS;
    }
    if (!StringUtil.hasContent(_profile)) {
      _profile = rep._profile;
    }
    if (!StringUtil.hasContent(_status)) {
      _status = rep._status;
    }
    _docs.addAll(rep._docs);
    _params.addAll(rep._params);
  }

  public String getId() {
    return _id;
  }

  public String getMediaType() {
    return _mediaType;
  }

  /**
   * @return The qualified name (prefix:name) of the root element of the representation.
   */
  public String getRootElement() {
    return _element;
  }

  /**
   * @return The namespace of the root element, or null when its prefix is not declared.
   */
  public String getRootElementNS() {
    return _elementNS;
  }

  /**
   * @return The local name of the root element.
   */
  public String getRootElementName() {
    if (_element == null) {
      return null;
    }
    int colon = _element.indexOf(':');
    return colon >= 0 ? _element.substring(colon + 1) : _element;
  }

  public String getProfile() {
    return _profile;
  }

  public String getHref() {
    return _href;
  }

  public String getStatus() {
    return _status;
  }

  public List<WADLDoc> getDocs() {
    return _docs;
  }

  /**
   * @return The params of this representation only.
   */
  public List<WADLParam> getParameters() {
    return _params;
  }

  /**
   * @return The params of this representation followed by those of its parent.
   */
  public List<WADLParam> getParams() {
    List<WADLParam> params = new ArrayList<WADLParam>();
    params.addAll(_params);
    if (_parentBranch != null) {
      params.addAll(_parentBranch.getParams());
    }
    return params;
  }

  public Branch getParentBranch() {
    return _parentBranch;
  }

  public void check(WADLErrorHandler handler) {
    for (WADLParam p : _params) {
      p.check(handler);
    }
  }
}
