/*
 * Holds a WSDL string that can either be set locally or inherited from the parent default object
 * in the branch, and serializes it after the superclass state behind a one-byte version. When
 * defaults are in use, getWsdl asks the parent recursively and yields null if the parent is not
 * the same kind of object.
 */
package webtool.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class DefaultCustomWsdl extends DefaultCustomObject
{
	private static final int VERSION = 1;

	private String wsdl;

	public DefaultCustomWsdl()
	{
	}

	public DefaultCustomWsdl(Branch branch)
	{
		// Objects built with a branch start in default mode, so getWsdl reads from the parent
		// until the flag is cleared.
		super(true, branch);
	}

	public String getWsdl()
	{
		String ret = null;

		if (useDefault)
		{
			DefaultCustomObject obj = getParentDefaultCustomObject();

			if (obj instanceof DefaultCustomWsdl)
			{
				ret = ((DefaultCustomWsdl)obj).getWsdl();
			}

		}
		else
		{
			ret = wsdl;
		}

		return ret;
	}

	public void setWsdl(String aWsdl)
	{
		wsdl = aWsdl;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();

		// Only version 1 is accepted, and the check runs before the superclass reads anything.
		if (version > VERSION || version < VERSION)
		{
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);

		switch (version)
		{
		case VERSION:
			wsdl = FileUtil.readUTF(in, "wsdl");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// Write order is version, superclass state, then wsdl, and readExternal reads in that same
		// order.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		FileUtil.writeUTF(out, wsdl, "wsdl");
	}
}
