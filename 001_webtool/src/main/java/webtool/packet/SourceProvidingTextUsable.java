/*
 * A text usable that also keeps the web item it came from and takes its identifier from that
 * source's name. File, URL and aliasing requests are delegated to the source when it implements
 * the matching interface. Its serialized form wraps TextUsable's with its own version byte and an
 * optional source handle.
 */
package webtool.packet;

import com.ellelia.file.FileProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import webtool.mime.MIMEType;
import webtool.site.SourceProvider;
import webtool.site.URLReference;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;

public class SourceProvidingTextUsable extends TextUsable implements FileProvider, SourceProvider {
	private static final int VERSION=1;
	
	WebItemReference source;
/**
 * TextUsable.readFrom instantiates this no-arg form reflectively before reading state.
 */
public SourceProvidingTextUsable()
{
	this(null,"");
}
/**
 * @param theText java.lang.String
 */
public SourceProvidingTextUsable(WebItemReference source, String theText) {
	super(theText);
	
	this.source = source;
	
	// With a null source, the identifier stays whatever the superclass constructor produced.
	if (source != null)
	{
		setIdentifier(source.getName());
	}
}
/**
 * @param theText java.lang.String
 * @param theType webtool.mime.MIMEType
 */
public SourceProvidingTextUsable(WebItemReference source, String theText, MIMEType theType) {
	super(theText, theType);
	
	this.source = source;
	
	if (source != null)
	{
		setIdentifier(source.getName());
	}
}
public File getFile()
{
    File ret = null;

    if (source instanceof FileProvider)
    {
        ret = ((FileProvider)source).getFile();
    }
    return (ret);
}
public boolean setFileAliasing(boolean arg)
{
    boolean ret = false;

    if (source instanceof ToolUsable)
    {
        ret = ((ToolUsable)source).setFileAliasing(arg);
    }
    return (ret);
}
public Object getSpecific(Class<?> theClass)
{
    Object obj = null;

    // isAssignableFrom also matches broader requests: getSpecific(Object.class) with a URL source
    // returns the URL, not the usable. Only when neither branch fits does the superclass lookup
    // run.
    if (theClass.isAssignableFrom(URL.class) && (source instanceof URLReference))
    {
        obj = ((URLReference)source).getURL();
    }
    else if (theClass.isAssignableFrom(File.class) && (source instanceof FileProvider))
    {
        obj = ((FileProvider)source).getFile();
    }
    else
    {
        obj = super.getSpecific(theClass);
    }
    return (obj);
}
public WebItemReference getSourceReference()
{
	if (source!=null)
		return source.getSourceReference();
	return null;
}
/**
 * Accepts exactly version 1. The order matches writeExternal: version, TextUsable data, source
 * flag, then the source handle if the flag is true.
 */
protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
{
	int version = in.readByteVersion();

	if ((version < VERSION) || (version > VERSION))
	{
		throw new UnsupportedVersion(version);
	}
	super.readExternal(in,externalName);

	switch (version)
	{
		case 1:
			if (in.readBoolean("source"))
				source = WebItemHandle.readFrom(in,null);
			else
				source = null;
			break;
		default:
		    throw new UnsupportedVersion(version);
	}
}
protected void writeExternal(SerializationOutput out, String externalName) throws IOException
{
	out.writeByteVersion(VERSION);
	super.writeExternal(out,externalName);
	if (source==null)
	{
		out.writeBoolean(false,"source");
	}
	else
	{
		out.writeBoolean(true,"source");
		source.writeHandle(out,null);
	}
}
public String toString()
{
	return getIdentifier();
}
}
