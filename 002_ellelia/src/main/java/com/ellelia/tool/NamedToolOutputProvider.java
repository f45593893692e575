/*
 * Extends the tool output provider with a name and an optional menu name, both persisted after the
 * superclass data. writeExternal writes an int version, the superclass state, the menu name and
 * then the name, and readExternal consumes them in that order, so the two methods must change
 * together.
 */
package com.ellelia.tool;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class NamedToolOutputProvider extends ToolOutputProvider implements DualNameOutputProvider
{
	private static final int VERSION = 2;
	private String name, menuName = null;

	public NamedToolOutputProvider()
	{
		this("");
	}

	public NamedToolOutputProvider(String name)
	{
		this(name, null);
	}

	public NamedToolOutputProvider(String name, Branch parent)
	{
		this(name, null, parent);
	}

	public NamedToolOutputProvider(String name, String menuName, Branch parent) {
		super(parent);
		setOutputProviderName(name);
		setOutputProviderMenuName(menuName);
	}
	
	public void setOutputProviderName(String name) {
		this.name = name;
	}

	public void setOutputProviderMenuName(final String menuName) {
		this.menuName = menuName;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NamedToolOutputProvider))
			return false;
		NamedToolOutputProvider other = (NamedToolOutputProvider) obj;

		if (!StringUtil.equals(name, other.name)
						|| !StringUtil.equals(menuName, other.menuName)
						|| !super.equals(obj))
			return false;
		return true;
	}

	public int hashCode()
	{
		// Hashes only the name, which equal instances always share, so the hash stays consistent
		// with equals.
		int ret = 0;
		if (name != null)
			ret += name.hashCode();
		return ret;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = readNamedToolOutputProviderVersion(in);
		// Versions newer than 2 are refused before any superclass data is read; versions below 1
		// reach the default branch only after the superclass read.
		if (version > VERSION)
			throw new UnsupportedVersion(version);
		super.readExternal(in);

		switch (version) {
			case 1:
				break;
			// Version 1 streams carry no menu name, so menuName keeps whatever value it already
			// had.
			case 2:
				menuName = FileUtil.readUTF(in, "menuName");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
		name = FileUtil.readUTF(in, "name");
	}

	protected int readNamedToolOutputProviderVersion(SerializationInput in) throws IOException
	{
		return in.readIntVersion();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
		FileUtil.writeUTF(out, menuName, "menuName");
		FileUtil.writeUTF(out, name, "name");
	}

	public String getOutputProviderName() {
		return name;
	}

	@Override
	public String getOutputProviderMenuName() {
		// Falls back to the plain name when no menu name is set; for example, menuName "" with
		// name "Report" yields "Report".
		return menuName == null || menuName.length() == 0 ? name : menuName;
	}
}
