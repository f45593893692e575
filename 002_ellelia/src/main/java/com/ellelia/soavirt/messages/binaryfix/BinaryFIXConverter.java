/*
 * toXML parses the bytes with BinaryFIXMessage, applies the context's options, then renders the
 * message with FIXXml; toNative parses the XML and writes the binary form back.
 */
package com.ellelia.soavirt.messages.binaryfix;

import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.DefaultNativeMessage;
import com.ellelia.api.message.DefaultXMLMessage;
import com.ellelia.api.message.IConversionContext;
import com.ellelia.api.message.ICustomXMLConverter;
import com.ellelia.api.message.INativeMessage;
import com.ellelia.api.message.IXMLMessage;
import com.ellelia.soavirt.messages.fix.FIXMessage;
import com.ellelia.soavirt.messages.fix.FIXXml;

import java.io.IOException;

/**
 * Converts FIX messages in their binary form (see <code>BinaryFIXMessage</code>) to XML and
 * back.
 */
public class BinaryFIXConverter implements ICustomXMLConverter
{
	@Override
	public IXMLMessage toXML(INativeMessage nativeMessage, IConversionContext context) throws CustomConversionException
	{
		FIXMessage message;
		try
		{
			message = BinaryFIXMessage.parse(nativeMessage.getBytes()).getMessage();
		}
		catch (IOException e)
		{
			// Malformed bytes surface as a conversion failure rather than an IO error.
			throw new CustomConversionException(e);
		}
		// Options are applied before rendering so they shape the XML produced.
		FIXXml.applyOptions(message, context);
		return new DefaultXMLMessage(FIXXml.toXML(message));
	}

	@Override
	public INativeMessage toNative(IXMLMessage xmlMessage, IConversionContext context) throws CustomConversionException
	{
		// The DOM is used when the message has one; otherwise its string form is parsed.
		FIXMessage message = xmlMessage.getDOM() != null ? FIXXml.fromXML(xmlMessage.getDOM())
			: FIXXml.fromXML(xmlMessage.getString());
		return new DefaultNativeMessage(new BinaryFIXMessage(message).toByteArray(), null);
	}
}
