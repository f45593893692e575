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
}
