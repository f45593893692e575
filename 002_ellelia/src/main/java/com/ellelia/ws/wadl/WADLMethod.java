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
 * WADL Method element.
 */
public class WADLMethod implements WADLBranch {
  
  private WADLRequest _request;
  private List<WADLResponse> _responses;
  private List<WADLDoc> _docs;
  private String _id;
  private String _name;
  private String _href;
  
  private WADLBranch _parentBranch;

  
  /**
   * @param element The method element.
   * @param handler The handler to report parsing errors, if any, to.
   * @param parentBranch The parent of the method element in the WADL tree.
   */
  public WADLMethod(Element element, WADLBranch parentBranch, WADLErrorHandler handler) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    _responses = new ArrayList<WADLResponse>();
    
    // These come from getAttribute, so they are "" rather than null when absent. populateFrom
    // keeps the name non-null as well.
    _href = element.getAttribute("href");
    _id = element.getAttribute("id");
    _name = element.getAttribute("name");

    NodeList children = element.getChildNodes();
    for (int i=0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      
      String localName = child.getLocalName();
      if (localName.equals("request")) {
        // A later request element replaces an earlier one.
        _request = new WADLRequest((Element) child, this, handler);
      }
      else if (localName.equals("response")) {
        _responses.add(new WADLResponse((Element) child, this, handler));
      }
      else if (localName.equals("doc")) {
        _docs.add(new WADLDoc((Element) child, this));
      }
    }
  }

  /**
   * Adds the docs and responses of another method to this method, and
   * takes its name and request where this method has none.
   * @param method
   */
  public void populateFrom(WADLMethod method) {
    // The docs and responses of the other method are appended after this method's own, as the same
    // objects.
    _docs.addAll(method._docs);
    _responses.addAll(method._responses);
    // The name is taken only when this method has none and the other has one.
    if (StringUtil.hasContent(method._name) && !StringUtil.hasContent(_name)) {
    	_name = method._name;
    }
    // This method's own request wins. The other's request is used only when this method has none.
    if (_request == null) {
    	_request = method._request;
    }
  }

  /**
   * @return the ID of this method.
   */
  public String getId() {
    return _id;
  }
  
  /**
   * @return the method name.
   */
  public String getName() {
    return _name;
  }

  /**
   * @return The href attribute of the method. This can be used to apply this method to a different resource than the one this method is nested in.
   */
  public String getHref() {
    return _href;
  }
  
  /**
   * @return A <code>WADLRequest</code> object representing the request of this <code>WADLMethod</code>
   */
  public WADLRequest getRequest() {
    return _request;
  }
  
  /**
   * @return A list of <code>WADLResponse</code> objects representing all the responses for this <code>WADLMethod</code>
   */
  public List<WADLResponse> getResponses() {
    return _responses;
  }
  
  public List<WADLDoc> getDocs() {
    return _docs;
  }

  /**
   * @return The parent of this element.
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }

  /**
   * @see com.ellelia.ws.wadl.WADLBranch#getParams()
   */
  public List<WADLParam> getParams() {
    // A method has no params of its own. It reports its parent's params.
    return _parentBranch.getParams();
  }
  
  /**
   * Runs checks on this method and reports to an error handler.
   * @param handler
   */
  public void check(WADLErrorHandler handler) {
    // A request is optional, and a method without one skips this step.
    if (_request != null) {
      //check the validity of the request
      _request.check(handler);
    }
    // This runs before the responses are checked, so a representation error for the request is
    // reported ahead of any response errors.
    checkForNoRepresentationsWhenHTTPMethod(handler);
    for (WADLResponse response : _responses) {
      response.check(handler);
    }
  }

  /**
   * Check for a constraint violation when the method is neither
   * "post" nor "put" (e.g. "get") and it contains
   * a request/representation.
   */
  private void checkForNoRepresentationsWhenHTTPMethod(WADLErrorHandler handler) {
    // The name is compared ignoring case, so "Post" counts as post. Any other name, including an
    // empty one such as "" or "GET", may not carry request representations.
    if (!(StringUtil.equalsIgnoreCase(_name, "post") || StringUtil.equalsIgnoreCase(_name, "put"))) {
      if (_request != null && !_request.getRepresentations().isEmpty()) {
        // The method name is used both as the error location and as the message argument.
        handler.error(new WADLError(StringUtil.getNotNullString(_name),
            WSConstants.get("wadl.method.representation.defined.when.http.compound", new Object[] {StringUtil.getNotNullString(_name)})));
      }
    }
  }
}
