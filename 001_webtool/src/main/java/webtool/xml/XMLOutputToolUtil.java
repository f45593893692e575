package webtool.xml;

import java.util.List;

/**
 * Helpers of the XML output tools.
 */
public class XMLOutputToolUtil
{
  private XMLOutputToolUtil()
  {
  }

  /**
   * A selection can be added when it has an XPath and the list does not already hold an equal
   * selection.
   * @param selected the selection to add
   * @param current the selections of the tool
   * @return true if the selection may be added
   */
  public static boolean canAddSelectedXPath(AbstractXPathConfiguration selected,
                                            List<? extends AbstractXPathConfiguration> current)
  {
    if (selected == null || selected.getXPath() == null || selected.getXPath().trim().length() == 0) {
      return false;
    }
    return current == null || !current.contains(selected);
  }
}
