package webtool.gui;

import com.ellelia.gui.ToolSetMultiSort;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The contents of the tool bar, in order: the names of the classes whose buttons it shows
 * (tools, tool bar actions, the location entry, or javax.swing.JSeparator for a gap). For a kind
 * of tool with several configured tools, one button stands for the group; multiButtons keeps the
 * order of the tool names in each group, keyed by the tools' descriptor.
 */
public class ToolBarConfiguration implements ToolSetMultiSort
{
  private static final int VERSION = 1;

  private Vector<String> keys = new Vector<String>();
  /** descriptor name -> Vector of tool names, in the order the group shows them */
  Hashtable<String, Vector<String>> multiButtons = new Hashtable<String, Vector<String>>();

  public ToolBarConfiguration()
  {
  }

  /**
   * @return the class names, in order
   */
  public Iterator<String> iterator()
  {
    return keys.iterator();
  }

  public int size()
  {
    return keys.size();
  }

  public boolean isEmpty()
  {
    return keys.isEmpty();
  }

  public void add(Class keyClass)
  {
    add(keyClass.getName());
  }

  public void add(String className)
  {
    keys.add(className);
  }

  public void clear()
  {
    keys.clear();
  }

  /**
   * Sets the order of the tools of a group.
   *
   * @param tools the tools, in the order to show them
   */
  public void setGroup(ToolDescriptor descriptor, Vector tools)
  {
    Vector<String> names = new Vector<String>();
    for (int i = 0; i < tools.size(); i++)
      names.add(((Tool) tools.elementAt(i)).getName());
    multiButtons.put(descriptor.toString(), names);
  }

  /**
   * Orders two tools: tools of one group by their place in the group (tools not in it last),
   * other tools by the place of their class in the tool bar, then by name.
   */
  public int compareTools(Tool a, Tool b)
  {
    ToolDescriptor da = a.getDescriptor();
    ToolDescriptor db = b.getDescriptor();
    if (da != null && db != null && da.toString().equals(db.toString())) {
      Vector<String> group = multiButtons.get(da.toString());
      if (group != null) {
        int ia = group.indexOf(a.getName());
        int ib = group.indexOf(b.getName());
        if (ia != ib) {
          if (ia < 0)
            return 1;
          if (ib < 0)
            return -1;
          return ia - ib;
        }
      }
    } else {
      int ia = keys.indexOf(a.getClass().getName());
      int ib = keys.indexOf(b.getClass().getName());
      if (ia != ib) {
        if (ia < 0)
          return 1;
        if (ib < 0)
          return -1;
        return ia - ib;
      }
    }
    return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
  }

  public static ToolBarConfiguration readFrom(SerializationInput in) throws IOException
  {
    ToolBarConfiguration config = new ToolBarConfiguration();
    int version = in.readIntVersion();
    switch (version) {
    case VERSION:
      int size = in.readInt("size"); //$NON-NLS-1$
      for (int i = 0; i < size; i++)
        config.keys.add(in.readUTF("key")); //$NON-NLS-1$
      int groups = in.readInt("groups"); //$NON-NLS-1$
      for (int i = 0; i < groups; i++) {
        String descriptor = in.readUTF("descriptor"); //$NON-NLS-1$
        int count = in.readInt("tools"); //$NON-NLS-1$
        Vector<String> names = new Vector<String>();
        for (int j = 0; j < count; j++)
          names.add(in.readUTF("tool")); //$NON-NLS-1$
        config.multiButtons.put(descriptor, names);
      }
      break;
    default:
      throw new UnsupportedVersion(version);
    }
    return config;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(VERSION);
    out.writeInt(keys.size(), "size"); //$NON-NLS-1$
    for (String key : keys)
      out.writeUTF(key, "key"); //$NON-NLS-1$
    out.writeInt(multiButtons.size(), "groups"); //$NON-NLS-1$
    for (String descriptor : multiButtons.keySet()) {
      Vector<String> names = multiButtons.get(descriptor);
      out.writeUTF(descriptor, "descriptor"); //$NON-NLS-1$
      out.writeInt(names.size(), "tools"); //$NON-NLS-1$
      for (String name : names)
        out.writeUTF(name, "tool"); //$NON-NLS-1$
    }
  }
}
