/*
 * Provides a test value that produces a new "uuid:"-prefixed identifier on each getValue call. It
 * stores no data of its own, and any two instances match.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UUIDUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class UniqueValue extends TestValue
{
	
	private static final int VERSION = 1;
	
	private static final String UUID_PREFIX = "uuid:";
	
	public UniqueValue()
	{
		defaultOption = new UniqueOption();
	}
	
	@Override
	public boolean matches(TestValue value)
	{
		return value instanceof UniqueValue;
	}
	
	@Override
	public String getValue(IBatchContext context)
	{
		// The batch context is ignored and no value is cached, so two calls give two different
		// strings.
		return UUID_PREFIX + UUIDUtil.generateUUID();
	}
	
	@Override
	protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
	{
		// Only version 1 is accepted; the superclass data follows this byte, as writeExternal
		// writes it.
		int v = in.readByteVersion();
		if(v < 1 || v > 1) throw new UnsupportedVersion(v);
		super.readExternal(in, externalName);
	}
	
	@Override
	protected void writeExternal(SerializationOutput out, String externalName) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
	}

}
