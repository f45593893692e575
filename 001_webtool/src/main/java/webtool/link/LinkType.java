package webtool.link;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The kind of a link found in a page: the subclass tells what the link loads
 * (a page the user follows, an image, a frame...), the tag and attribute tell
 * where in the page it was found. The shared instance <code>type</code> of each
 * subclass stands for links of that kind found anywhere.
 */
public abstract class LinkType
{
    private static final int VERSION = 1;

    private String tag;
    private String attribute;

    protected LinkType()
    {
    }

    protected LinkType(String tag, String attribute)
    {
        this.tag = tag;
        this.attribute = attribute;
    }

    /** @return the tag holding the link, or null for a link of unknown place */
    public String getTag()
    {
        return tag;
    }

    /** @return the attribute holding the link, or null for a link of unknown place */
    public String getAttribute()
    {
        return attribute;
    }

    /** @return the window the link targets, or null for the current window */
    public String getTarget()
    {
        return null;
    }

    /**
     * Writes the kind, tag and attribute; readFrom reads them back.
     */
    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        out.writeByteVersion(VERSION);
        out.writeBoolean(tag != null, "hasTag");
        if (tag != null) {
            out.writeUTF(tag, "tag");
        }
        out.writeBoolean(attribute != null, "hasAttribute");
        if (attribute != null) {
            out.writeUTF(attribute, "attribute");
        }
        out.endClass();
    }

    /**
     * Reads a link type written by writeOn.
     */
    public static LinkType readFrom(SerializationInput in) throws IOException
    {
        in.startClass();
        String className = in.readClassName();
        LinkType type;
        try {
            type = (LinkType) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException(e);
        }
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        if (in.readBoolean("hasTag")) {
            type.tag = in.readUTF("tag");
        }
        if (in.readBoolean("hasAttribute")) {
            type.attribute = in.readUTF("attribute");
        }
        in.endClass();
        return type;
    }

    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LinkType other = (LinkType) o;
        return same(tag, other.tag) && same(attribute, other.attribute);
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? b == null : a.equalsIgnoreCase(b);
    }

    public int hashCode()
    {
        return getClass().hashCode() + ((tag == null) ? 0 : tag.toLowerCase().hashCode())
            + ((attribute == null) ? 0 : attribute.toLowerCase().hashCode());
    }

    /** @return "TAG ATTRIBUTE", or the kind's name for a link of unknown place */
    public String toString()
    {
        if (tag == null) {
            String name = getClass().getName();
            return name.substring(name.lastIndexOf('.') + 1);
        }
        return tag.toUpperCase() + " " + ((attribute == null) ? "" : attribute.toUpperCase());
    }
}
