package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import org.w3c.dom.Element;

/**
 * WADL Doc element.
 */
public class WADLDoc implements Branch {
  private String _text;
  private String _title;
  private Branch _parentBranch;
  
  /**
   * @param element The doc element.
   * @param parentBranch This element's parent within a WADL document.
   */
  public WADLDoc(Element element, Branch parentBranch) {
    _parentBranch = parentBranch;
    
    // With a null element, text and title both stay null.
    if (element != null) {
      // getTextContent joins the text of all nested elements too. Only the surrounding whitespace
      // is trimmed.
      _text = element.getTextContent();
      if (_text != null) {
        _text = _text.trim();
      }
      // Per DOM, an absent attribute gives "" rather than null.
      _title = element.getAttribute("title");
    }
  }

  /**
   * @return The content of this Doc element.
   */
  public String getText() {
    return _text;
  }

  /**
   * @return The title of this Doc element as provided by the title attribute.
   */
  public String getTitle() {
    return _title;
  }
  
  /**
   * @see com.ellelia.util.Branch#getParentBranch()
   */
  public Branch getParentBranch() {
    return _parentBranch;
  }
}
