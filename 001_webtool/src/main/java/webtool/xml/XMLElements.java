package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of XML elements, each named by namespace URI and local name, whose text content is of
 * interest (e.g. the text the spelling tool checks).
 */
public class XMLElements
{
  private static final int VERSION = 1;

  private final List<String[]> elements = new ArrayList<String[]>();

  /**
   * Adds an element, unless it is already listed.
   */
  public void add(String namespace, String localName)
  {
    String ns = namespace == null ? "" : namespace; //$NON-NLS-1$
    if (!contains(ns, localName)) {
      elements.add(new String[] { ns, localName });
    }
  }

  public boolean contains(String namespace, String localName)
  {
    String ns = namespace == null ? "" : namespace; //$NON-NLS-1$
    for (String[] e : elements) {
      if (e[0].equals(ns) && e[1].equals(localName)) {
        return true;
      }
    }
    return false;
  }

  public void clear()
  {
    elements.clear();
  }

  public boolean isEmpty()
  {
    return elements.isEmpty();
  }

  /**
   * @return copies of the entries, each {namespace, local name}
   */
  public List<String[]> getElements()
  {
    List<String[]> copy = new ArrayList<String[]>();
    for (String[] e : elements) {
      copy.add(new String[] { e[0], e[1] });
    }
    return copy;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeInt(elements.size(), "elementsSize");
    for (String[] e : elements) {
      FileUtil.writeUTF(out, e[0], "namespace");
      FileUtil.writeUTF(out, e[1], "element");
    }
  }

  public static XMLElements readFrom(SerializationInput in) throws IOException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    XMLElements result = new XMLElements();
    int size = in.readInt("elementsSize");
    for (int i = 0; i < size; i++) {
      String ns = FileUtil.readUTF(in, "namespace");
      String element = FileUtil.readUTF(in, "element");
      result.add(ns, element);
    }
    return result;
  }
}
