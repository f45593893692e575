package webtool.xml;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XPathUtil;

import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Base of the XPath selections of the XML tools (XPaths to extract, XPaths to alter): holds the
 * XPath text. Each selection is a configuration with its own control, saved on its own.
 */
public abstract class AbstractXPathConfiguration implements ApplyableConfiguration, ParasoftExternalizable
{
  /** The XPath. */
  protected String xPath;

  protected AbstractXPathConfiguration(String xPath)
  {
    this.xPath = xPath;
  }

  public String getXPath()
  {
    return xPath;
  }

  public void setXPath(String xPath)
  {
    this.xPath = xPath;
  }

  /**
   * @return the XPath in its short form, as shown in tables
   */
  public String getShortXPath()
  {
    return XPathUtil.getShortXPath(xPath);
  }

  /**
   * @return true if this selection uses any of the given data source columns
   */
  public abstract boolean isUsingDataSource(Set<String> columnsSet);

  /**
   * A selection is saved as itself.
   */
  public List<ParasoftExternalizable> getExternalizables()
  {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof AbstractXPathConfiguration)) {
      return false;
    }
    return StringUtil.equals(xPath, ((AbstractXPathConfiguration)obj).xPath);
  }

  public int hashCode()
  {
    return xPath == null ? 0 : xPath.hashCode();
  }
}
