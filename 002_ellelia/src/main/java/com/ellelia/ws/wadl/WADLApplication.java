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
 * Root element of the WADL file.
 */
public class WADLApplication implements WADLBranch {
  
  /**
   * Stays null when the document has no resources element, and getResources then returns null.
   */
  private WADLResourceContainer _resourceContainer;
  private WADLGrammars _grammars;
  private List<WADLDoc> _docs;
  private List<WADLMethod> _methods;
  private List<WADLParam> _params;
  private List<WADLRepresentation> _representations;
  private List<WADLResource> _resourceTypes;
  private String _location; // the location of the WADL itself (and not of resource)

  private Branch _parentBranch;
  private WADLErrorHandler _handler;
  
  /**
   * @param element The application root element of the WADL.
   * @param location The location of the WADL.
   * @param parentBranch The parent to this element. Virtually useless since this is the root element.
   * @param handler The error handler which to report compile errors to.
   */
  public WADLApplication(Element element, String location, Branch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _location = location;
    _handler = handler;
    _docs = new ArrayList<WADLDoc>();
    _methods = new ArrayList<WADLMethod>();
    _params = new ArrayList<WADLParam>();
    _representations = new ArrayList<WADLRepresentation>();
    _resourceTypes = new ArrayList<WADLResource>();
    
    // Only element children are read. Text, comments and elements with any other local name are
    // skipped without a report.
    NodeList children = element.getChildNodes();
    for (int i=0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      
      String localName = child.getLocalName();
      // Matching uses the local name only, so any namespace prefix on the child is not checked.
      if (localName.equals("resources")) {
        // A later resources element replaces an earlier one, and the same holds for grammars.
        _resourceContainer = new WADLResourceContainer((Element) child, this, _handler);
      }
      else if (localName.equals("grammars")) {
        _grammars = new WADLGrammars((Element) child, this);
      }
      else if (localName.equals("doc")) {
        // Children get this application as parent, so their getParams lookups end at the
        // application-level params.
        _docs.add(new WADLDoc((Element) child, this));
      }
      else if (localName.equals("method")) {
        _methods.add(new WADLMethod((Element) child, this, _handler));
      }
      else if (localName.equals("param")) {
        _params.add(new WADLParam((Element) child, this, _handler));
      }
      else if (localName.equals("representation")) {
        _representations.add(new WADLRepresentation((Element) child, this, _handler));
      }
      else if (localName.equals("resource_type")) {
        _resourceTypes.add(new WADLResource((Element) child, this, _handler));
      }
    }
  }

  /**
   * @return The container of WADL resources. In most cases, this is the base resource.
   */
  public WADLResourceContainer getResources() {
    return _resourceContainer;
  }

  /**
   * @return The grammar for this WADL.
   */
  public WADLGrammars getGrammars() {
    return _grammars;
  }

  /**
   * @return A list of the WADL methods defined in this WADL.
   */
  public List<WADLMethod> getMethods() {
    // The getters return the live lists, so changes made by a caller change this application.
    return _methods;
  }

  /**
   * @return A list of the WADL docs defined in this WADL.
   */
  public List<WADLDoc> getDocs() {
    return _docs;
  }
  
  /**
   * @return A list of the WADL resource types defined in this WADL.
   */
  public List<WADLResource> getResourceTypes() {
    return _resourceTypes;
  }

  /**
   * @see com.ellelia.ws.wadl.WADLBranch#getParams()
   */
  public List<WADLParam> getParams() {
    return _params;
  }

  /**
   * @return A list of the WADL representations defined in this WADL.
   */
  public List<WADLRepresentation> getRepresentations() {
    return _representations;
  }
  
  /**
   * @param id The ID of the desired resource type.
   * @return A resource type with the matching ID. If there is no resource 
   * type with the specified id, <code>null</code> is returned.
   */
  public WADLResource getResourceTypeById(String id) {
    // Returns the first resource type in document order whose id matches, or null when none does.
    WADLResource result = null;
    if(_resourceTypes != null && !_resourceTypes.isEmpty()) {
      for (WADLResource resourceType : _resourceTypes) {
        if(StringUtil.equals(id, resourceType.getId())) {
          result = resourceType;
          break;
        }
      }
    }
    return result;
  }

  /**
   * @return The parent branch given to this application.
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }

  /**
   * @param branch A WADL element
   */
  public void setParentBranch(WADLBranch branch) {
    // The field is typed as Branch, but only a WADLBranch can be set here.
    _parentBranch = branch;
  }

  /**
   * @return The location of the WADL.
   */
  public String getDocumentBaseUri() {
    return _location;
  }

  /**
   * Runs checks on this application and reports to an error handler.
   * @param handler
   */
  public void check(WADLErrorHandler handler) {
    // Resources are checked first, then resource types, global methods, representations and
    // params, so errors reach the handler in that order.
    if (_resourceContainer != null) {
      _resourceContainer.check(handler);
    }
    
    for (WADLResource resourceType : _resourceTypes) {
      resourceType.checkResourceType(handler);
    }
    for (WADLMethod method : _methods) {
      // Global methods and representations must have an id, since they can only be used by
      // reference. Null and empty ids both count as missing. The error location is empty because
      // there is no id to show.
      if (StringUtil.getNotNullString(method.getId()).equals("")) {
        handler.error(new WADLError("", WSConstants.get("wadl.global.method.missing.required.id")));
      }

      // The method is still checked after a missing id is reported, so its other errors are
      // reported as well.
      method.check(handler);
    }
    for (WADLRepresentation rep : _representations) {
      if (StringUtil.getNotNullString(rep.getId()).equals("")) {
        handler.error(new WADLError("", WSConstants.get("wadl.global.representation.missing.required.id")));
      }
      rep.check(handler);
    }
    for (WADLParam param : _params) {
      param.check(handler);
    }
  }

  /**
   * Returns the error handler used by this element.
   */
  public WADLErrorHandler getErrorHandler() {
  	return _handler;
  }
}
