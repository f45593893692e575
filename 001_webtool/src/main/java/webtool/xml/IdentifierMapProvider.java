package webtool.xml;

import com.ellelia.util.GroupMap;

/**
 * Implemented by the objects that hold the identifier map: the identifiers (e.g. element names
 * that identify records) known to the XML tools, grouped.
 */
public interface IdentifierMapProvider
{
  /**
   * @return the complete identifier map
   */
  GroupMap<Object> getIdentifierMap();
}
