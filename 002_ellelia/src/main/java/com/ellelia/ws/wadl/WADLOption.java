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
 * WADL Option element.
 */
public class WADLOption implements Branch {

  private List<WADLDoc> _docs;
  private String _value;
  private String _mediaType;
  private Branch _parentBranch;
  
  /**
   * @param element The option element.
   * @param parentBranch The parent of this element within the WADL tree.
   */
  public WADLOption(Element element, Branch parentBranch) {
    _parentBranch = parentBranch;
    _docs = new ArrayList<WADLDoc>();
    
    // An absent value attribute gives "", which check reports as missing.
    _value = element.getAttribute("value");
    _mediaType = element.getAttribute("mediaType");
    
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
   * @return The <code>WADLDoc</code> objects describing this <code>WADLOption</code>
   */
  public List<WADLDoc> getDocs() {
    return _docs;
  }
  
  /**
   * @return The value attribute of this <code>WADLOption</code>. The value attribute is a simple value for the representation media type. The specification does not define the content of the values nor does it define any controls for their content.
   */
  public String getValue() {
    return _value;
  }
  
  /**
   * @return The mediaType attribute of the <code>WADLOption</code>.  This media type identifies the specific representation of the value. WADL clients are not required to support this value in any way but this definition allows the WADL author to indicate to a client that they should ignore values of a particular representation or to indicate that a value represents a particular representation.
   */
  public String getMediaType() {
    return _mediaType;
  }

  /**
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }

  /**
   * Runs checks on this option and reports to an error handler.
   * @param handler
   */
  public void check(WADLErrorHandler handler) {
    // A missing value is reported only for options whose parent is a WADLParam. Options under any
    // other parent are never reported.
    if (!StringUtil.hasContent(_value) && _parentBranch instanceof WADLParam) {
      // A param with no name gives an empty location and message argument rather than null.
      String parentParam = StringUtil.getNotNullString(((WADLParam)_parentBranch).getName());
      handler.error(new WADLError(parentParam, 
          WSConstants.get("wadl.option.missing.value.compound", new Object[] {parentParam})));
    }
  }
}
