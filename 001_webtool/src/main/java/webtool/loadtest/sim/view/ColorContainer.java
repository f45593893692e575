/*
 * Maps parameter names to colors and serializes them through the SerializationOutput and
 * SerializationInput API. Writing always uses version 2, a named list of title and color items.
 * Reading accepts that format and version 1, a plain count followed by pairs. writeOn and readFrom
 * wrap the data with the class name, so readFrom instantiates whatever class the stream names.
 */
package webtool.loadtest.sim.view;

import com.ellelia.file.FileUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class ColorContainer implements ParasoftExternalizable
{
	/**
	 * The version that writeExternal emits; readExternal also accepts 1.
	 */
	private static final int VERSION = 2;

	/**
	 * Hashtable rejects null keys and values, so setColor with either null throws a
	 * NullPointerException.
	 */
	protected Hashtable<String, Color> colors = new Hashtable<>();	// paramName => color	  

	public ColorContainer()
	{
	}

	public Color getColor(String title)
	{
		return colors.get(title);
	}

	public void setColor(String title, Color color)
	{
		colors.put(title, color);
	}

	public void clear()
	{
		colors.clear();
	}

	//-------------------------------------------------------------
	// ParasoftExternalizable implementation
	//-------------------------------------------------------------

	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(VERSION);

		out.startList("color", colors.size());
		// Hashtable iteration order is unspecified, so the written item order can vary between
		// runs.
		for (Map.Entry<String, Color> entry : colors.entrySet())
		{
			out.prepareForListItem();
			String title = entry.getKey();
			Color color = entry.getValue();
			out.writeUTF(title, "title");
			FileUtil.writeColor(out, color, "color");
		}
		out.endList();
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// Clearing first makes a read replace the contents rather than merge into them.
		colors.clear();
		int v = in.readIntVersion();
		switch (v)
		{
			case 1:	//backward compatibility
			{
				// Version 1 stores a bare "colorsSize" count with no list markers.
				int size = in.readInt("colorsSize");
				for (int i = 0; i < size; ++i)
				{
					String title = in.readUTF("title");
					Color color = FileUtil.readColor(in, "color");
					colors.put(title, color);
				}
				break;
			}
			case VERSION:
			{
				int size = in.startList("color");
				for (int i = 0; i < size; ++i)
				{
					in.prepareForListItem();
					String title = in.readUTF("title");
					Color color = FileUtil.readColor(in, "color");
					colors.put(title, color);
				}
				in.endList();
				break;
			}
			default:
			{
				// Any other version throws, leaving the map empty.
				throw new UnsupportedVersion(v);
			}
		}
	}

	public static ColorContainer readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		ColorContainer cc = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// The named class needs an accessible no-argument constructor; any failure becomes an
			// IOException that carries only the message.
			cc = (ColorContainer) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		cc.readExternal(in);
		in.endClass();
		return cc;
	}

	public void writeOn(SerializationOutput out) throws IOException
	{
		// Class start, class name, data, class end is the order readFrom consumes.
		out.startClass(this);
		out.writeClassName();
		this.writeExternal(out);
		out.endClass();
	}

}
