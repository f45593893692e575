package com.ellelia.soavirt.messages.binaryfix;

import com.ellelia.soavirt.messages.fix.FIXMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A FIX message in a compact binary form: the number of fields, then for each field its tag
 * (a 32-bit integer) and its value (a 32-bit length and the UTF-8 bytes), all big-endian.
 */
public class BinaryFIXMessage
{
	private final FIXMessage message;

	public BinaryFIXMessage(FIXMessage message)
	{
		this.message = message;
	}

	public FIXMessage getMessage()
	{
		return message;
	}

	public byte[] toByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeInt(message.getFields().size());
			for (String[] f : message.getFields())
			{
				out.writeInt(Integer.parseInt(f[0]));
				byte[] value = f[1].getBytes(StandardCharsets.UTF_8);
				out.writeInt(value.length);
				out.write(value);
			}
			out.flush();
		}
		catch (IOException e)
		{
			// cannot happen with a byte array
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads the binary form.
	 * @throws IOException when the bytes are not a binary FIX message
	 */
	public static BinaryFIXMessage parse(byte[] bytes) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes == null ? new byte[0] : bytes));
		FIXMessage message = new FIXMessage();
		if (bytes == null || bytes.length == 0)
		{
			return new BinaryFIXMessage(message);
		}
		int count = in.readInt();
		if (count < 0)
		{
			throw new IOException("count " + count); //$NON-NLS-1$
		}
		for (int i = 0; i < count; i++)
		{
			int tag = in.readInt();
			int length = in.readInt();
			if (length < 0 || length > in.available())
			{
				throw new IOException("length " + length); //$NON-NLS-1$
			}
			byte[] value = new byte[length];
			in.readFully(value);
			message.addField(Integer.toString(tag), new String(value, StandardCharsets.UTF_8));
		}
		return new BinaryFIXMessage(message);
	}

	/**
	 * The message in its text form.
	 */
	@Override
	public String toString()
	{
		return message.toString();
	}
}
