/*
 * Holds the arguments of a form post and turns them into a request body. getValue joins the
 * arguments either as name=value pairs separated by "&" or as multipart parts closed by a fixed
 * boundary line. When an argument has a parameterized test value, its value comes from a data row.
 * writeOn and readFrom store and restore the object with a version byte and its class name, and
 * readFrom recreates the class by reflection before readExternal reads the fields. As a data
 * source user it reports its data source name and the columns its arguments read, and it follows
 * renames.
 */
package webtool.site;

import com.ellelia.data.DataRow;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Set;

import webtool.data.ArgumentVariable;
import webtool.data.ParameterizedTestValue;
import webtool.form.FormBuffer;
import webtool.form.Input;
import webtool.form.InputFile;
import webtool.project.WebProject;

public class PostData implements Branch, DataSourceUser
{
	private static final int VERSION = 1;

	/**
	 * Selects the multipart body format in getValue.
	 */
	private boolean isMultiPart;
	private ArgumentVariable[] args;
	/**
	 * Name of the project data source that supplies row values; it may be null.
	 */
	private String dataSourceName;
	/**
	 * Parent in the branch tree; readFrom sets it before any argument is read.
	 */
	private Branch parent;

	public PostData()
	{
	}

	public PostData(String post)
	{
		this(post, null);
	}

	public PostData(String post, Branch parent)
	{
		// The raw post string is parsed into arguments and checked for multipart form; no data
		// source is attached.
		this(DynamicItem.parsePostData(post, false), DynamicItem.isMultiPart(post), null, parent);
	}

	public PostData(ArgumentVariable[] args, boolean isMultiPart, String dataSourceName, Branch parent)
	{
		this.setPostArgs(args);
		this.isMultiPart = isMultiPart;
		this.dataSourceName = dataSourceName;
		this.parent = parent;
	}

	public ArgumentVariable[] getPostArgs()
	{
		return args;
	}

	public void setPostArgs(ArgumentVariable[] args)
	{
		// Null becomes an empty array, so the loops over args never meet null.
		if (args == null)
			args = new ArgumentVariable[0];
		this.args = args;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}
	public void setDataSourceName(String name)
	{
		dataSourceName = name;
	}

	public boolean isMultiPart()
	{
		return isMultiPart;
	}

	public byte[] getValue()
	{
		try
		{
			// Without a row the stored values are used, and a DataSourceException gives null
			// instead of propagating.
			return getValue(null);
		}
		catch (DataSourceException e)
		{
			return null;
		}
	}

	public byte[] getValue(DataRow row) throws DataSourceException
	{
		FormBuffer ret = new FormBuffer();
		for (int i = 0; i < args.length; i++)
		{
			String value = getValue(args[i], row);
			// Plain form: argument "a" with value "1" and argument "b" with a null value give
			// "a=1&b", with no "&" after the last argument.
			if (!isMultiPart)
			{
				ret.append(args[i].getName());
				if (value != null)
					ret.append("=" + value);//$NON-NLS-1$
				if (i + 1 != args.length)
					ret.append("&");//$NON-NLS-1$
			}
			else
			{
				// File inputs and ordinary inputs each write their own multipart part.
				if (args[i].isInputFile())
					InputFile.postActualFormData(ret, args[i].getName(), value);
				else
					Input.postActualFormData(ret, args[i].getName(), value);
			}
		}
		// The closing boundary ends the multipart body after the last part.
		if (isMultiPart)
		{
			ret.append("-----------------------------7d1167f40270--\r\n");//$NON-NLS-1$
		}
		return ret.getBytes();
	}

	private String getValue(ArgumentVariable av, DataRow row) throws DataSourceException
	{
		ParameterizedTestValue value = av.getTestValue();
		// A row value overwrites the argument's stored value, so later calls without a row still
		// see it.
		if (value != null && row != null)
			av.setValue(value.getValue(row));
		return av.getValue();
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeBoolean(isMultiPart, "isMultiPart");
		FileUtil.writeUTF(out, dataSourceName, "dataSourceName");
		int size = args.length;
		out.writeInt(size, "argsSize");
		for (int i = 0; i < size; i++)
			args[i].writeOn(out);
	}

	/**
	 * Writes an outer version and the class name, then writeExternal writes its own version and
	 * the fields; readFrom and readExternal read them back in the same order.
	 */
	public final void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeByteVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Versions outside 1..VERSION are rejected before any field is read.
		if (version < 1 || version > VERSION)
		{
			throw new UnsupportedVersion(version);
		}

		switch (version)
		{
		case 1:
			isMultiPart = in.readBoolean("isMultiPart");
			dataSourceName = FileUtil.readUTF(in, "dataSourceName");
			// Reads as many arguments as writeExternal wrote, each with this object as its parent.
			int size = in.readInt("argsSize");
			args = new ArgumentVariable[size];
			for (int i = 0; i < size; i++)
				args[i] = ArgumentVariable.readFrom(in, this);
			break;
		}
	}

	public static PostData readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException
	{
		in.startClass();

		int v = in.readByteVersion();
		if (v != VERSION)
			throw new UnsupportedVersion(v);

		String className = in.readClassName();
		PostData postData;
		try
		{
			// Creating the instance by name needs a public no-argument constructor in the class
			// that was written, subclasses included; a ClassNotFoundException propagates.
			postData = (PostData)Class.forName(className).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e);
		}
		// The parent is set first so it is already in place while readExternal reads the
		// arguments.
		postData.parent = parent;
		postData.readExternal(in);

		in.endClass();
		return postData;
	}

	// --- DataSourceUser interface ---

	public void dataSourceNameChanged(String oldName, String newName)
	{
		// Only a reference to the renamed source is updated; other names are left alone.
		if (StringUtil.equals(dataSourceName, oldName))
		{
			dataSourceName = newName;
		}
	}

	public void addDataSources(TopBatchContext context)
	{
		// The data source is added to the batch only when the project is found and holds a source
		// of that name.
		WebProject project = WebProject.getWebProject(this);
		if (project != null)
		{
			DataSource source = project.getDataSource(dataSourceName);
			if (source != null)
				context.addDataSource(source);
		}
	}

	public boolean directlyUsesDataSource(String name)
	{
		return StringUtil.equals(dataSourceName, name);
	}

	public void addReferencedColumnNames(Set<String> columnNames)
	{
		// Collects the column of each parameterized argument, skipping arguments without a test
		// value or a column.
		for (int i = 0; i < args.length; i++)
		{
			ParameterizedTestValue testValue = args[i].getTestValue();
			if (testValue != null)
			{
				String column = testValue.getColumn();
				if (column != null)
					columnNames.add(column);
			}
		}
	}

	public void acceptVisitor(DataSourceUserVisitor visitor)
	{
		visitor.visit(this);
	}

	public Branch getParentBranch()
	{
		return parent;
	}
}
