package webtool.html;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Identifies a link on a page independently of its URL: by a text of the link (its id or name
 * attribute, its text, an image's alt text) of a given type, and by an index that tells which of
 * the links with the same identifier on the page is meant (0 for the first).
 */
public class LinkIdentifier
{
  /** The link is identified by its text. */
  public static final int TEXT = 0;

  /** The link is identified by its id attribute. */
  public static final int ID = 1;

  /** The link is identified by its name attribute. */
  public static final int NAME = 2;

  /** The link is identified by the alt text of its image. */
  public static final int IMAGE_ALT = 3;

  /** The link is identified by the source of its image. */
  public static final int IMAGE_SRC = 4;

  private static final int VERSION = 1;

  private String id;

  private int type;

  private int index;

  public LinkIdentifier(String id, int type)
  {
    this(id, type, 0);
  }

  public LinkIdentifier(String id, int type, int index)
  {
    this.id = id;
    this.type = type;
    this.index = index;
  }

  public String getId()
  {
    return id;
  }

  public int getType()
  {
    return type;
  }

  /**
   * @return which of the links with this identifier is meant, 0 for the first
   */
  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * @return true if the identifier has a non-blank text, so that it can pick out a link
   */
  public boolean isValidLink()
  {
    return id != null && id.trim().length() > 0;
  }

  /**
   * Two identifiers match when they have the same type and text; the index is not compared.
   */
  public static boolean matches(LinkIdentifier a, LinkIdentifier b)
  {
    if (a == null || b == null) {
      return false;
    }
    return a.type == b.type && StringUtil.equals(a.id, b.id);
  }

  /**
   * Orders identifiers by index, then type, then text. Null comes first.
   */
  public static int compare(LinkIdentifier a, LinkIdentifier b)
  {
    if (a == b) {
      return 0;
    }
    if (a == null) {
      return -1;
    }
    if (b == null) {
      return 1;
    }
    if (a.index != b.index) {
      return a.index < b.index ? -1 : 1;
    }
    if (a.type != b.type) {
      return a.type < b.type ? -1 : 1;
    }
    return String.valueOf(a.id).compareTo(String.valueOf(b.id));
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof LinkIdentifier)) {
      return false;
    }
    LinkIdentifier other = (LinkIdentifier)o;
    return matches(this, other) && index == other.index;
  }

  @Override
  public int hashCode()
  {
    return (id == null ? 0 : id.hashCode()) * 31 + type * 7 + index;
  }

  @Override
  public String toString()
  {
    if (index > 0) {
      return id + " [" + (index + 1) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    return id;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    FileUtil.writeUTF(out, id, "id");
    out.writeInt(type, "type");
    out.writeInt(index, "index");
  }

  public static LinkIdentifier readFrom(SerializationInput in) throws IOException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    String id = FileUtil.readUTF(in, "id");
    int type = in.readInt("type");
    int index = in.readInt("index");
    return new LinkIdentifier(id, type, index);
  }
}
