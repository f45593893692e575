/*
 * Describes one extraction: an ExtractedTestValue that pulls a value from source text, a
 * TextExtractionOption that post-processes it, a display name and a target column name.
 * getExtractedValue chains the first two, and getKey exposes the name. Serialization has two
 * layers: writeOn and readFrom wrap the object in a class marker, a wrapper version of 1 and the
 * class name, while writeExternal and readExternal carry the body under its own version, currently
 * 2.
 */
package webtool.tool;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.ExtractedTestValue;
import webtool.data.TestValue;

public class TextExtraction implements ApplyableConfiguration, ParasoftExternalizable
{
	private final static byte VERSION = 2;
	
	/**
	 * readFrom creates instances through Class.newInstance, which needs this public no-argument
	 * constructor.
	 */
	public TextExtraction()
	{ }
	
	public TextExtraction(ExtractedTestValue extractedTestValue)
	{
		_extractedTestValue = extractedTestValue;
	}
	
	public ExtractedTestValue getExtractedTestValue()
	{
		return _extractedTestValue;
	}

	public void setExtractedTestValue(ExtractedTestValue extraction)
	{
		_extractedTestValue = extraction;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getColumnName()
	{
		return _columnName;
	}

	public void setColumnName(String columnName)
	{
		_columnName = columnName;
	}
	
	public void setNameToDefault()
	{
		// Builds the name from the current column name, so the column name should be set first.
		_name = WebtoolConstants.get("text.extraction.name.default",_columnName);
	}
	
	public Vector<ApplyableConfiguration> getApplyableConfigurations()
	{
		return null;
	}
	
	public Object getKey()
	{
		return getName();
	}
	
	public Component createControl(Branch parent)
	{
		return null;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TextExtraction))
		{
			return false;
		}
		TextExtraction other = (TextExtraction)obj;
		
		if (Util.equals(_extractedTestValue,other._extractedTestValue) &&
			StringUtil.equals(_name,other._name) &&
			StringUtil.equals(_columnName,other._columnName))
		{
			if (Util.equals(_extractionOption, other._extractionOption))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses only the name and column name; objects that equals treats as equal share both, so their
	 * hashes match.
	 */
	public int hashCode()
	{
		int hash = _name == null ? 0 : _name.hashCode();
		return 31 * hash + (_columnName == null ? 0 : _columnName.hashCode());
	}

	public String getExtractedValue(String source)
	{
		// The option is applied to the raw value; with the default option NONE the raw value is
		// returned unchanged.
		return _extractionOption.extract(_extractedTestValue.getValue(source));
	}

	public TextExtractionOption getTextExtractionOption()
	{
		return _extractionOption;
	}

	public void readExternal(SerializationInput in)
			throws IOException,ClassNotFoundException
	{
		byte version = in.readByteVersion();
		if (version < 1 || version > 2)
		{
			throw new UnsupportedVersion(version);
		}
		
		// Case 2 falls through to case 1 on purpose: version 2 data starts with the option, while
		// version 1 data has none and keeps the default NONE.
		switch(version)
		{
		case 2:
			_extractionOption = TextExtractionOption.readFrom(in);
		case 1:
		}

		// The flag written by writeExternal tells whether a test value follows; when it is false
		// the field keeps its current value.
		boolean extraction = in.readBoolean("extraction");
		if (extraction)
		{
			_extractedTestValue = (ExtractedTestValue)TestValue.readFrom(in,null);
		}

		_name = in.readString("name");
		_columnName = in.readString("columnName");
	}

	public void writeExternal(SerializationOutput out)
			throws IOException
	{
		out.writeByteVersion(VERSION);
		_extractionOption.writeOn(out);

		out.writeBoolean(_extractedTestValue != null,"extraction");

		if (_extractedTestValue != null)
		{
			_extractedTestValue.writeOn(out);
		}

		out.writeString(_name,"name");
		out.writeString(_columnName,"columnName");
	}


	public static TextExtraction readFrom(SerializationInput in)
			throws IOException,ClassNotFoundException
	{
		in.startClass();
		int version = in.readByteVersion();

		// This checks the wrapper version written by writeOn, not the body version checked in
		// readExternal.
		if (version != 1)
		{
			throw new UnsupportedVersion(version);
		}

		String className = in.readClassName();

		TextExtraction textExtraction;

		try
		{
			// The class is looked up by its stored name; a missing class surfaces as
			// ClassNotFoundException, and instantiation failures are rethrown as IOException.
			textExtraction = (TextExtraction)Class.forName(className).newInstance();
		}
		catch(InstantiationException e)
		{
			throw new IOException(e);
		}
		catch(IllegalAccessException e)
		{
			throw new IOException(e);
		}
		textExtraction.readExternal(in);
		in.endClass();
		return textExtraction;
	}

	public final void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeByteVersion((byte)1);
		out.writeClassName();
		writeExternal(out);				
		out.endClass();
	}

	public List<ParasoftExternalizable> getExternalizables()
	{
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(this);
		return list;
	}

	private ExtractedTestValue _extractedTestValue;
	private String _name = "";
	private String _columnName = "";
	private TextExtractionOption _extractionOption = new TextExtractionOption();
}
