package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL grammars element, which encapsulates all the information in
 * the grammars of a WADL file.
 */
public class WADLGrammars implements Branch {
  
  private List<WADLInclude> _includes;
  private List<Element> _inlinedSchemas;
  private List<WADLDoc> _docs;
  
  private Branch _parentBranch;
  
  /**
   * @param element The grammar element.
   * @param parentBranch This element's parent within a WADL document.
   */
  public WADLGrammars(Element element, Branch parentBranch) {
    _parentBranch = parentBranch;
    _includes = new ArrayList<WADLInclude>();
    _docs = new ArrayList<WADLDoc>();
    _inlinedSchemas = new ArrayList<Element>();
    
    // All three lists start empty and are never null. Children with other local names are skipped.
    NodeList children = element.getChildNodes();
    for (int i=0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      
      String localName = child.getLocalName();
      // Include elements are read in document order.
      if (localName.equals("include")) {
        _includes.add(new WADLInclude((Element) child, this));
      }
      else if (localName.equals("doc")) {
        _docs.add(new WADLDoc((Element) child, this));
      }
      else if (localName.equals("schema")) {
        // Any child named schema is kept as the raw DOM element, whatever its namespace. It is
        // neither parsed nor copied here.
        _inlinedSchemas.add((Element) child);
      }
    }
    
  }

  /** 
   * @return A list of <code>WADLInclude</code> objects representing this WADLs include elements.
   */
  public List<WADLInclude> getIncludes() {
    return _includes;
  }
  
  /** 
   * @return A list of <code>Element</code> objects representing inline XMLSchemas within this WADL.
   */
  public List<Element> getInlinedSchemas() {
    return _inlinedSchemas;
  }

  /** 
   * @return A list of <code>WADLDoc</code> objects for this grammar.
   */
  public List<WADLDoc> getDocs() {
    return _docs;
  }

  /**
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }
  

}
