package com.ellelia.soavirt.messages.fix;

import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.DefaultNativeMessage;
import com.ellelia.api.message.INativeMessage;

import java.io.UnsupportedEncodingException;

/**
 * A FIX converter for messages kept as text: the native form is UTF-8 unless the message
 * names another encoding.
 */
public class FIXStringConverter extends FIXConverter
{
	private static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$

	@Override
	protected String readNative(INativeMessage nativeMessage) throws CustomConversionException
	{
		String enc = nativeMessage.getCharacterEncoding() == null ? NL_UTF8 : nativeMessage.getCharacterEncoding();
		try
		{
			return new String(nativeMessage.getBytes(), enc);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CustomConversionException(e);
		}
	}

	@Override
	protected INativeMessage writeNative(FIXMessage message, String encoding) throws CustomConversionException
	{
		String enc = encoding == null ? NL_UTF8 : encoding;
		try
		{
			return new DefaultNativeMessage(message.toString().getBytes(enc), enc);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CustomConversionException(e);
		}
	}
}
