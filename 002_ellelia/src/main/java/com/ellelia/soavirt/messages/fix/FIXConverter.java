package com.ellelia.soavirt.messages.fix;

import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.DefaultNativeMessage;
import com.ellelia.api.message.DefaultXMLMessage;
import com.ellelia.api.message.IConversionContext;
import com.ellelia.api.message.ICustomXMLConverter;
import com.ellelia.api.message.INativeMessage;
import com.ellelia.api.message.IXMLMessage;

import java.io.UnsupportedEncodingException;

/**
 * Converts FIX messages (as bytes in the message's character encoding, ISO-8859-1 by
 * default) to XML and back; see <code>FIXXml</code> for the XML form.
 */
public class FIXConverter implements ICustomXMLConverter
{
	protected static final String NL_DEFAULT_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

	protected static String encoding(String encoding)
	{
		return encoding == null ? NL_DEFAULT_ENCODING : encoding;
	}

	/**
	 * The FIX text of a native message.
	 */
	protected String readNative(INativeMessage nativeMessage) throws CustomConversionException
	{
		try
		{
			return new String(nativeMessage.getBytes(), encoding(nativeMessage.getCharacterEncoding()));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CustomConversionException(e);
		}
	}

	/**
	 * The native form of a FIX message.
	 */
	protected INativeMessage writeNative(FIXMessage message, String encoding) throws CustomConversionException
	{
		try
		{
			return new DefaultNativeMessage(message.toString().getBytes(encoding(encoding)), encoding(encoding));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CustomConversionException(e);
		}
	}

	protected FIXMessage parse(INativeMessage nativeMessage) throws CustomConversionException
	{
		try
		{
			return FIXMessage.parse(readNative(nativeMessage));
		}
		catch (IllegalArgumentException e)
		{
			throw new CustomConversionException(e);
		}
	}

	@Override
	public IXMLMessage toXML(INativeMessage nativeMessage, IConversionContext context) throws CustomConversionException
	{
		FIXMessage message = parse(nativeMessage);
		FIXXml.applyOptions(message, context);
		return new DefaultXMLMessage(FIXXml.toXML(message));
	}

	@Override
	public INativeMessage toNative(IXMLMessage xmlMessage, IConversionContext context) throws CustomConversionException
	{
		FIXMessage message = xmlMessage.getDOM() != null ? FIXXml.fromXML(xmlMessage.getDOM())
			: FIXXml.fromXML(xmlMessage.getString());
		return writeNative(message, xmlMessage.getCharacterEncoding());
	}
}
