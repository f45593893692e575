package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.ws.WSConstants;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL Param element: a parameter of a resource, request, response or representation.
 */
public class WADLParam implements Branch {

  private List<WADLDoc> _docs;
  private List<WADLOption> _options;
  private WADLLink _link;
  private String _id;
  private String _name;
  private WADLStyle _style;
  private String _type;
  private String _default;
  private String _path;
  private boolean _required;
  private boolean _repeating;
  private String _fixed;
  private String _href;

  private Branch _parentBranch;

  /**
   * @param element A param element.
   * @param parentBranch This element's parent within a WADL document.
   * @param handler Error handler to report an unrecognized style to.
   */
  public WADLParam(Element element, Branch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _options = new ArrayList<WADLOption>();

    // Per DOM, absent attributes give "".
    _id = element.getAttribute("id"); //$NON-NLS-1$
    _name = element.getAttribute("name"); //$NON-NLS-1$
    _style = WADLStyle.fromString(element.getAttribute("style"), handler); //$NON-NLS-1$
    _type = element.getAttribute("type"); //$NON-NLS-1$
    _default = element.getAttribute("default"); //$NON-NLS-1$
    _path = element.getAttribute("path"); //$NON-NLS-1$
    _required = "true".equalsIgnoreCase(element.getAttribute("required")); //$NON-NLS-1$ //$NON-NLS-2$
    _repeating = "true".equalsIgnoreCase(element.getAttribute("repeating")); //$NON-NLS-1$ //$NON-NLS-2$
    _fixed = element.getAttribute("fixed"); //$NON-NLS-1$
    _href = element.getAttribute("href"); //$NON-NLS-1$

    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      String localName = child.getLocalName();
      if ("doc".equals(localName)) { //$NON-NLS-1$
        _docs.add(new WADLDoc((Element) child, this));
      } else if ("option".equals(localName)) { //$NON-NLS-1$
        _options.add(new WADLOption((Element) child, this));
      } else if ("link".equals(localName)) { //$NON-NLS-1$
        _link = new WADLLink((Element) child, this);
      }
    }
  }

  /**
   * Fills what this param (a reference) lacks from the param it refers to.
   */
  public void populateFrom(WADLParam param) {
    if (!StringUtil.hasContent(_name)) {
      _name = param._name;
    }
    if (_style == WADLStyle.NONE) {
      _style = param._style;
    }
    if (!StringUtil.hasContent(_type)) {
      _type = param._type;
    }
    if (!StringUtil.hasContent(_default)) {
      _default = param._default;
    }
    if (!StringUtil.hasContent(_path)) {
      _path = param._path;
    }
    if (!StringUtil.hasContent(_fixed)) {
      _fixed = param._fixed;
    }
    _required = _required || param._required;
    _repeating = _repeating || param._repeating;
    if (_link == null) {
      _link = param._link;
    }
    _docs.addAll(param._docs);
    _options.addAll(param._options);
  }

  public String getId() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public WADLStyle getStyle() {
    return _style;
  }

  /**
   * @return The type attribute, a qualified XML Schema type name such as xsd:string.
   */
  public String getType() {
    return _type;
  }

  public String getDefault() {
    return _default;
  }

  public String getPath() {
    return _path;
  }

  public boolean isRequired() {
    return _required;
  }

  public boolean isRepeating() {
    return _repeating;
  }

  public String getFixed() {
    return _fixed;
  }

  /**
   * @return The href attribute: a reference ("document#id") to a param defined elsewhere.
   */
  public String getHref() {
    return _href;
  }

  public List<WADLDoc> getDocs() {
    return _docs;
  }

  public List<WADLOption> getOptions() {
    return _options;
  }

  public WADLLink getLink() {
    return _link;
  }

  public Branch getParentBranch() {
    return _parentBranch;
  }

  /**
   * Runs checks on this param (a name is required unless it is a reference) and its options,
   * and reports to an error handler.
   */
  public void check(WADLErrorHandler handler) {
    if (!StringUtil.hasContent(_name) && !StringUtil.hasContent(_href)) {
      handler.error(new WADLError(StringUtil.getNotNullString(_id),
          WSConstants.get("wadl.param.missing.name"))); //$NON-NLS-1$
    }
    for (WADLOption option : _options) {
      option.check(handler);
    }
  }
}
