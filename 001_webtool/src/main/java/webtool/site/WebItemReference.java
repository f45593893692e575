package webtool.site;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.mime.MIMEType;
import webtool.project.WebProject;

/**
 * A reference to an item of a web site tree: either the item itself or a
 * handle that resolves to it on demand (so that the item may be unloaded),
 * or a reference to something outside the tree (a file, a URL, a name).
 */
public interface WebItemReference
{
    /** @return the referenced item, or null if it cannot be resolved */
    WebItem getWebItem();

    /** @return the referenced item resolved against a project's sites, or null */
    WebItem getWebItem(WebProject project);

    /** @return the referenced item if it is loaded, else null */
    WebItem getCachedItem();

    /** @return the name of the referenced item */
    String getName();

    /** @return the number of segments between the site root and the item */
    int depth();

    /** @return a reference to the parent of the item, or null */
    WebItemReference getReferenceParent();

    boolean isDirectory();

    /** @return true if both references point to the same item */
    boolean matches(WebItemReference ref);

    boolean isReferenceParentOf(WebItemReference ref);

    boolean isReferenceAncestorOf(WebItemReference ref);

    String displayString();

    String displayString(boolean fullURL);

    /** @return the name of the site holding the item, or null */
    String getSiteName();

    MIMEType getMIMEType();

    /** @return the reference that errors in the item should point to */
    WebItemReference getSourceReference();

    /**
     * Writes the reference so that WebItemHandle.readFrom reads it back.
     */
    void writeHandle(SerializationOutput out, StrCacheWriter scw) throws IOException;
}
