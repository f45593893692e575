/*
 * Wraps a CharPacket as a tool usable and data provider. Reader, stream and type requests are
 * forwarded to the held packet, while this object keeps its own identifier string. setPacket must
 * run before the forwarding methods, because they dereference packet; it also seeds the
 * identifier. The 'f' and 'F' keys write the packet's text to a temp file and return its name or
 * path. getToolInput picks a text wrapper or a generic data wrapper according to the packet's
 * class.
 */
package webtool.packet;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import webtool.app.WebtoolApp;
import webtool.mime.MIMEType;
import webtool.site.NamedReference;
import webtool.site.WebItemReference;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;
import webtool.tool.DataInputWrapper;
import webtool.tool.DataProvider;

/**
 * forward everything to this object's packet.
 */
public class CharPacketUsable implements ToolUsable, DataProvider
{
	private CharPacket packet;
	private String name;
	
public CharPacketUsable()
{
	super();
	
	packet = null;
	name = null;
}
public CharPacketUsable(CharPacket packet)
{
	super();
	
	setPacket(packet);
}

/**
 * thePacket must be non-null, because the fallback identifier is its toString(). Any name given
 * earlier through setIdentifier is replaced.
 */
public final void setPacket(CharPacket thePacket)
{
	packet = thePacket;
	
	if (packet instanceof NamedObject)
	{
		name = ((NamedObject)packet).getName();
	}
	else
	{
		name = packet.toString();
	}
}

/**
 * Only 'f' and 'F' are recognized, and every other key yields null.
 */
public String getKeyValue(char key)
{
    switch (key)
    {
    case 'F':
	case 'f':
		return (getFileName(key));
    default:
        return (null);
    }
}
public Object getSpecific()
{
    return (this);
}
public Object getSpecific(Class<?> theClass)
{
    Object ret = null;

    // Returns the packet only if it is an instance of the requested class, otherwise null.
    if (theClass.isInstance(packet))
    {
        ret = packet;
    }
    return (ret);
}
public boolean setFileAliasing(boolean arg)
{
    return (false);
}
public Reader getReader(IBatchContext batchContext) throws IOException
{
	return (packet.getReader());
}
public InputStream getInputStream(IBatchContext batchContext) throws IOException
{
	return (packet.getInputStream());
}
public MIMEType getType()
{
	return (packet.getType());
}
public String getIdentifier()
{
	return (name);
}
public void setIdentifier(String newName)
{
	name = newName;
}
public String toString()
{
	return (name);
}
/**
 * The temp name is the identifier, a dot and the type's default extension, e.g. "page.txt" for
 * identifier "page" and extension "txt". A key other than 'f' or 'F' still writes the file but
 * returns null. An IOException is logged, and whatever name ret already holds is still returned.
 */
private String getFileName(char key)
{
	String ret = null;
	
	try
	{
		TempFileManager tempManager = WebtoolApp.getWebtoolApp().getTempFileManager();
		TempFile temp = tempManager.createTemp(getIdentifier()+"."+getType().getDefaultExtension());
		temp.setAlwaysDelete(true);

		if (temp.getFile() != null)
		{
			if (key == 'f')
			{
				ret = temp.getFile().getName();
			}
			else if (key == 'F')
			{
				ret = temp.getFile().getCanonicalPath();
			}

			FileWriter writer = null;

			try
			{
				writer = new FileWriter(temp.getFile());
				writer.write(FileUtil.getContents(getReader(null)));
			}
			finally
			{
				if (writer != null)
				{
					writer.close();
				}
			}
		}
	}
	catch (IOException e)
	{
		AppLogger.logException(e);
	}
	return(ret);
}

public WebItemReference getReference()
{
	return (new NamedReference(this));
}

public IToolInput getToolInput()
{
	// A TextUsable sets itself as its own packet, so it always takes this branch.
	if (packet instanceof TextUsable) {
		return new TextInputWrapper((TextUsable)packet);
	}
	
	return new DataInputWrapper(this);
}
}
