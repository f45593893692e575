/*
 * Holds a string with a text MIME type and an optional charset, and acts as its own CharPacket, so
 * the inherited forwarding methods route back to this object. The text can be read as characters,
 * or as bytes encoded with the charset, or with the preferences encoding when no charset is set.
 * Instances use a versioned format that carries a class name, so readFrom can recreate subclasses
 * reflectively. A type name that is unknown on reading is registered as a new text type.
 */
package webtool.packet;

import com.ellelia.app.App;
import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SessionIDProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

public class TextUsable extends CharPacketUsable 
	implements ITextUsable, CharPacket, ControlFactory, SessionIDProvider
{
	private static final String NL_TEXT_USABLE_HAS_NON = "TextUsable has non-text type: ";
	public static final String  NL_TEXT_USABLE_PSEUDO_NAME = "text";
	private static final String NL_DEFAULT_TEXT_EXTERNAL_NAME = "text";
	
	private static final int VERSION = 4;
	
	private String	 charset = null;
	private String	text;
	private MIMEType type;

	/**
	 * Transient session ID, drawn fresh in each constructor and replaceable through setSessionID.
	 */
	private transient int suid;
	private transient long lastModified;
public TextUsable()
{
	this("");
}
/**
 * @param theText java.lang.String
 */
public TextUsable(String theText)
{
	this(theText,MIMEType.TEXT_PLAIN);
}
/**
 * @param theText java.lang.String
 * @param theType webtool.mime.MIMEType
 */
public TextUsable(String theText, MIMEType theType)
{
	this(theText,theType,null);
}
/**
 * @param theText java.lang.String
 * @param theType webtool.mime.MIMEType
 * @param charset java.lang.String
 */
public TextUsable(String theText, MIMEType theType, String charset)
{
	suid = App.createSessionID();
	
	setText(theText);
	setType(theType);
	setCharset(charset);
	// Makes the forwarding methods route to this object. Unless this object is a NamedObject, it
	// also sets the identifier from toString(), which is "text" for this class.
	setPacket(this);

	// A non-text type was already ignored by setType, leaving text/plain; this call only reports
	// it.
	if ((theType != null) && !theType.isText())
	{
		AppLogger.firewall(NL_TEXT_USABLE_HAS_NON+theType);
	}
}
public Component createControl()
{
	return (new TextUsableControl(this));
}
public Reader getReader()
{
	return (new StringReader(text));
}
public InputStream getInputStream()
{
	return (new ByteArrayInputStream(EncodingUtil.getEncodedBytes(text,((charset != null)? charset : PreferencesDependentUtil.getPreferencesEncoding()))));
}
public MIMEType getType()
{
	return(type);
}
public String toString()
{
	return NL_TEXT_USABLE_PSEUDO_NAME;
}
public String getText()
{
	return(text);
}
	public String getCharset(){
		return charset;
	}
protected void setTypeReadExternal(String typeName)
{
	MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
	
	if (mimeManager == null)
	{
		mimeManager = new MIMEManager();
		mimeManager.setDefaults();
	}
	type = mimeManager.getType(typeName);
	// A name the manager does not know comes back as CONTENT_UNKNOWN. A default type is then
	// created under that name, flagged as text and registered, so later lookups find it.
	if (type == MIMEType.CONTENT_UNKNOWN)
	{
		type = mimeManager.createDefaultType(typeName);
		type.setIsText(true);
		AppLogger.showMessage(WebtoolConstants.get("adding.mime.type.compound",typeName));
		mimeManager.add(type);
	}
}
/**
 * Versions 3 and 4 read the charset and fall through to the version 2 path. Only version 4 honors
 * externalName; older data always uses the field name "text". Version 1 reads the type with
 * in.readUTF rather than FileUtil.readUTF. Any version outside 1 to 4 is rejected.
 */
protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
{
	int version = in.readByteVersion();

	switch (version)
	{
		case 1:
			text = in.readString("text");
			String typeName = in.readUTF("type");
			setTypeReadExternal(typeName);
			break;
		case 3:
		case 4:
			charset = FileUtil.readUTF(in,"charset");
		case 2:
			if (externalName == null || version<4)
			{
				externalName = NL_DEFAULT_TEXT_EXTERNAL_NAME;
			}
			text = in.readLongString(externalName);
			typeName = FileUtil.readUTF(in,"type");
			setTypeReadExternal(typeName);
			break;
		default:
		    throw new UnsupportedVersion(version);
	}
	
	if (version < 3)
	{
		charset = null;
	}
}
public static TextUsable readFrom(SerializationInput in) throws IOException, ClassNotFoundException
{
	return readFrom(in,null);
}
/**
 * The named class needs a no-arg constructor. ClassNotFoundException propagates, while
 * instantiation and access failures are wrapped in an IOException.
 */
public static TextUsable readFrom(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
{
	in.startClass();
	String className = in.readClassName();
	try
	{
		TextUsable ret = (TextUsable)Class.forName(className).newInstance();
		ret.readExternal(in,externalName);
		in.endClass();
		return (ret);
	}
	catch (InstantiationException e)
	{
		throw new IOException(e);
	}
	catch (IllegalAccessException e)
	{
		throw new IOException(e);
	}
}
/**
 * A null or non-text type is ignored; if no type was ever set, text/plain is used.
 */
public final void setType(MIMEType theType)
{
	if (theType != null && theType.isText())
	{
		type = theType;
	}
	
	//safety net
	if (type == null)
	{
		type = MIMEType.TEXT_PLAIN;
	}
}
/**
 * Null becomes the empty string, and every call stamps lastModified, even when the text is
 * unchanged.
 */
public final void setText(String theText)
{
	if (theText != null)
	{
		this.text = theText;
	}
	else
	{
		text = "";
	}

	lastModified = System.currentTimeMillis();
}
	public final void setCharset(String charset){
		this.charset = charset;
	}
/**
 * Always writes the version 4 layout: charset, then text under externalName or "text", then the
 * type name.
 */
protected void writeExternal(SerializationOutput out, String externalName) throws IOException
{
	out.writeByteVersion(VERSION);
	FileUtil.writeUTF(out,charset,"charset");
	out.writeLongString(text,(externalName!=null?externalName:NL_DEFAULT_TEXT_EXTERNAL_NAME));
	FileUtil.writeUTF(out,type.toString(),"type");
}
public void writeOn(SerializationOutput out) throws IOException
{
	writeOn(out,null);
}
public void writeOn(SerializationOutput out, String externalName) throws IOException
{
	out.startClass(this);
	out.writeClassName();
	writeExternal(out,externalName);
	out.endClass();
}

/**
 * Charset, identifier and session ID are not compared, so two usables with the same text and type
 * are equal. hashCode uses the text alone, which keeps equal objects hashing alike.
 */
public boolean equals(Object o)
{
	if ((o instanceof TextUsable) == false)
	{
		return (false);
	}

	TextUsable usable = (TextUsable)o;

	if (!(text.equals(usable.text)) || !(Util.equals(type,usable.type)))
	{
		return (false);
	}
	return (true);
}
public int hashCode()
{
	return(text.hashCode());
}
public int getSessionID()
{
	return (suid);
}
public void setSessionID(int id)
{
	suid = id;
}

	public static TextUsable createXMLTextUsable(String text, String encoding){
		return new TextUsable(text, MIMEType.TEXT_XML, encoding);
	}

	public long getLastModified(){
		return lastModified;
	}
}
