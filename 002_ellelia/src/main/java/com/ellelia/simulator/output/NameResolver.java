package com.ellelia.simulator.output;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This convenience class allows ids to be mapped to a resource
 * name.
 */
public class NameResolver
{
  /** Mapping for IDs to names */
  private static final Hashtable directMap = new Hashtable();
  /** Mapping for names to ids */
  private static final Hashtable reverseMap = new Hashtable();
  /** Current ID value */
  private static int curId = 0;

  /**
   * Gets the name associated with an ID.
   */
  public synchronized static String getName(Integer id)
  {
    // A null ID and an unknown ID both yield null.
    Object o = (id != null) ? directMap.get(id) : null;
    return (o != null) ? (String)o : null;
  } // getName()

  /**
   * Gets the ID associated with a name.
   */
  public synchronized static Integer getID(String name)
  {
    Object o = (name != null) ? reverseMap.get(name) : null;
    return (o != null) ? (Integer)o : null;
  } // getID()


  /**
   * Adds an entry into the map for unique output within a profile run.
   * It is strongly recommended to use this method to get the associated
   * integer identifier.  In the mean time, it may be that an entry 
   * out there already associates a name to this ID.  If not, then this
   * new name is added to the map.
   */
  public synchronized static Integer add(String name)
  {
    Integer id = null;

    // A null name gets no ID, and null is returned.
    if (name != null) {
      id = getID(name);
      if (id == null) {
        // IDs are handed out from 0 in first-add order and are never removed or reused. The maps
        // are static, so IDs are shared by every caller in the JVM.
        id = new Integer(curId++);
        directMap.put(id,name);
        reverseMap.put(name,id);
      }
    }
    return id;
  } // add()


  /**
   * Dumps the contents of the name resolver map for viewing during
   * debug time.
   */
  public synchronized static void print(String comment)
  {
    String NL_EQ = "=";
    String NL_MAP = "NameResolver Map:";
    String NL_MARGIN = "    ";

    System.out.println(comment);
    System.out.println(NL_MAP);
    Iterator i = directMap.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      System.out.println(NL_MARGIN + 
                                  entry.getKey() + NL_EQ + entry.getValue()
        );
    }
  } // print()
    
}
