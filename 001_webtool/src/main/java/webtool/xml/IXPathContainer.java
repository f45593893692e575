package webtool.xml;

/**
 * Implemented by tools that hold XPaths to extract and XPaths to alter.
 */
public interface IXPathContainer
{
  /**
   * @return the extraction XPath at the given index
   */
  SelectedXPath getSelectedXPath(int index);

  /**
   * @return the alteration XPath at the given index
   */
  SelectedAlterXPath getSelectedAlterXPath(int index);

  int getExtractPathsSize();

  int getAlterPathsSize();

  /**
   * @return true if XPaths to alter may be added
   */
  boolean getAllowAlteration();
}
