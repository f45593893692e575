/*
 * Stores a redirection as auxiliary data: the web item it went through and the source line.
 * writeExternal writes a version byte, the item's handle and then the line, and readExternal reads
 * them back in that order. getToolUsable wraps a file or URL reference so that the tool sees
 * sourceLine; any other reference hands back its own web item.
 */
package webtool.site;

import com.ellelia.tool.FileUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * Auxiliary data item representing a redirection.
 */
public class RedirectAuxData implements AuxData
{
    /**
     * Written as the version byte; readExternal accepts only 1 and throws UnsupportedVersion for
     * any other value.
     */
    private static final int VERSION = 1;

    public static final String NL_REDIRECT = "REDIRECT";

    WebItemReference itemRef;
    /**
     * Zero or less means no line is known, so toString leaves the line out.
     */
    int sourceLine;

    /**
     * Required for de-serialization.
     */
    public RedirectAuxData()
    {
    }

    /**
     * Create a redirection auxilliary data item.
     */
    public RedirectAuxData(WebItemReference itemRef, int line)
    {
	this.itemRef = itemRef;
	this.sourceLine = line;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
	out.writeByteVersion(VERSION);
	// itemRef must be non-null here, and the handle must come before the line to match
	// readExternal.
	itemRef.writeHandle(out, null);
	out.writeInt(sourceLine, "sourceLine");
    }

    public int readExternal(SerializationInput in, boolean cache)
	throws IOException, ClassNotFoundException
    {
	int version = in.readByteVersion();
	switch (version) {
	case 1:
	    itemRef = WebItemHandle.readFrom(in, null);
	    sourceLine = in.readInt("sourceLine");
	    break;
	default:
	    throw new UnsupportedVersion(version);
	}

	return 0;
    }

    public AuxData load(SerializationInput in, boolean cache)
	throws IOException, ClassNotFoundException
    {
	// Always returns null; no separate data is loaded.
	return null;
    }

    public boolean isTransient()
    {
	return false;
    }

    public String toString()
    {
	if (sourceLine > 0)
	  return WebtoolConstants.get("redirected.through.line.of",
	      new Integer(sourceLine), itemRef.displayString(true));
	else
	    return WebtoolConstants.get("redirected.through", itemRef.displayString(true));
    }

    /**
     * Return the line number.
     */
    public int getSourceLine()
    {
	return sourceLine;
    }

    /**
     * Return the WebItemReference.
     */
    public WebItemReference getItemReference()
    {
	return itemRef;
    }

    public com.ellelia.tool.ToolUsable getToolUsable()
    {
	ToolUsable usable = null;
	if (itemRef instanceof FileReference)
	    usable = new FileUsable(((FileReference) itemRef).getFile())
	{
		public String getKeyValue (char key)
		{
		    switch(key) {
		    // Keys 'L' and 'l' give sourceLine as text; every other key goes to FileUsable.
		    case 'L': case 'l': return String.valueOf(sourceLine);
		    default: return super.getKeyValue(key);
		    }
		}
	    };
	else if (itemRef instanceof URLReference)
	    usable = new URLUsable(((URLReference) itemRef).getURL())
	{
		public String getLineNumber() {
		    return String.valueOf(sourceLine);
		}
	    };
	else
	    usable = itemRef.getWebItem();
	return usable;
    }
}
