package webtool.xml;

import webtool.xml.encryption.ElementSelectionData;

/**
 * Implemented by the XML security tools: they act on the elements of a message selected by
 * XPath, which they keep as ElementSelectionData.
 */
public interface ElementSelectionProvider
{
  /**
   * @return the selected elements of the tool
   */
  ElementSelectionData getElementData();

  /**
   * @return true if the tool acts on the whole message rather than on the selected elements
   */
  boolean getSelectAll();

  void setSelectAll(boolean selectAll);
}
