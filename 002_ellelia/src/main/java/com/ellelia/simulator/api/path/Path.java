/*
 * Holds an ordered list of path elements and converts it to and from text and the serialization
 * stream. The text form puts the separator before every element name, and parse splits on the
 * default separator, so parse recovers the names of toString's output while every index becomes
 * the default. equals and hashCode both go through that default text form, so indexes and
 * selection flags play no part in equality. writeOn and readFrom wrap the version-tagged element
 * list in class markers, and readFrom rebuilds each element through PathElement.readFrom.
 */
package com.ellelia.simulator.api.path;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Path implements ParasoftExternalizable
{
	//-----------------------------------------------------------------------------
	// Defaults and Constants
	//-----------------------------------------------------------------------------

	public static final String NL_DEFAULT_PATH_SEPARATOR = "/";

	//-----------------------------------------------------------------------------
	// Standard Serialization Framework
	//-----------------------------------------------------------------------------

	private static final int VERSION = 2;

	//-----------------------------------------------------------------------------
	// Private Data
	//-----------------------------------------------------------------------------

	private Vector<PathElement> _pathElements = new Vector<PathElement>();

	//-----------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------

	public Path()
	{

	}

	/**
	 * Each element is rebuilt with the PathElement copy constructor, so the new path owns separate
	 * elements that carry only index and name, with selection flags starting false.
	 */
	public Path(Path other)
	{
		for(PathElement elem : other._pathElements)
		{
			_pathElements.add(new PathElement(elem));
		}
	}

	public void addPathElement(PathElement pathElement)
	{
		_pathElements.add(pathElement);
	}

	public int getElementCount()
	{
		return _pathElements.size();
	}

	public PathElement getElementAt(int pos)
	{
		PathElement pe = null;

		// Out-of-range positions, negative ones included, give null rather than throwing.
		if(pos >= 0 && pos < _pathElements.size())
			pe = _pathElements.elementAt(pos);

		return pe;
	}

	public Vector<PathElement> getPathElementsCopy()
	{
		// The vector is new but its entries are the same objects held by this path, so selectPath
		// can consume it without shortening this path, while changes made to an entry still show
		// here.
		Vector<PathElement> copy = new Vector<PathElement>();
		for(PathElement elem : _pathElements)
		{
			copy.add(elem);
		}

		return copy;
	}

	public String toString(String separator)
	{
		StringBuilder buf = new StringBuilder();
		for(PathElement elem : _pathElements)
		{
			// Every name is preceded by the separator, so elements a and b joined with "/" give
			// "/a/b", and an empty path gives an empty string.
			buf.append(separator + elem);
		}

		return buf.toString();
	}

	public void useRoot(boolean useRoot)
	{
		// Adds or removes a single leading root element so that the path has one exactly when
		// useRoot is true; a repeated call with the same value changes nothing.
		if(useRoot && ! hasRoot())
			_pathElements.insertElementAt(new PathElement(0, PathElementTree.STR_ROOT), 0);
		else if(! useRoot && hasRoot())
			_pathElements.removeElementAt(0);
	}

	private boolean hasRoot()
	{
		boolean hasRoot = false;

		if(_pathElements.size() > 0)
		{
			String name = _pathElements.firstElement().getName();

			// Only the name is checked, so an element parsed from text that carries the root name
			// also counts as the root.
			if(name != null && name.equals(PathElementTree.STR_ROOT))
				hasRoot = true;
		}

		return hasRoot;
	}

	@Override
	public boolean equals(Object other)
	{
		boolean equals = false;

		// Compares the default text forms, so two paths with equal names in the same order are
		// equal whatever their indexes.
		if(other instanceof Path) equals = StringUtil.equals(toString(), other.toString());

		return equals;
	}

	@Override
	public int hashCode()
	{
		String pathString = toString();
		return pathString != null ? pathString.hashCode() : 0;
	}

	@Override
	public String toString()
	{
		return toString(NL_DEFAULT_PATH_SEPARATOR);
	}

	public String toHtmlString(String separator)
	{
		StringBuilder buf = new StringBuilder();

		buf.append("<HTML>");
		for(PathElement elem : _pathElements)
		{
			buf.append("<B>" + separator + "</B>" + elem);
		}
		buf.append("</HTML>");

		return buf.toString();
	}

	public void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeIntVersion(VERSION);

		out.startList("pathElements", _pathElements.size());

		for(int i = 0; i < _pathElements.size(); i ++)
		{
			out.prepareForListItem();
			// Each element goes through its own writeOn, which records its class name, so readFrom
			// can recreate the same element class.
			_pathElements.elementAt(i).writeOn(out);
		}

		out.endList();
	}

	public void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		// Elements are appended to any already held; readFrom calls this on a freshly built
		// instance.
		int version = in.readIntVersion();

		if(version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);

		switch(version)
		{
		case 1:
		{
			// Version 1 stored only the element names
			int pathElementsSize = in.startList("pathElements");

			for(int i = 0; i < pathElementsSize; i ++)
			{
				in.prepareForListItem();
				// Names-only data gives every element the default index.
				_pathElements.add(new PathElement(in.readUTF("pathElement")) );
			}

			in.endList();

			break;
		}
		case 2:
		{
			int pathElementsSize = in.startList("pathElements");

			for(int i = 0; i < pathElementsSize; i ++)
			{
				in.prepareForListItem();
				_pathElements.add(PathElement.readFrom(in));
			}

			in.endList();

			break;
		}
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public static Path readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		Path path = null;
		in.startClass();

		String className = in.readClassName();

		// The class named in the stream must have a public no-argument constructor, and any
		// reflection failure becomes an IOException carrying only the original message.
		try {path = (Path)Class.forName(className).newInstance();}
		catch(Exception e){throw new IOException(e.getMessage());}

		path.readExternal(in);

		in.endClass();

		return path;
	}

	public void writeOn(SerializationOutput out)
	throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	public static Path parse(String pathStr)
	{
		Path path = new Path();

		if(pathStr != null)
		{
			// StringTokenizer skips empty tokens, so "/a//b/" gives two elements a and b, each
			// with the default index, while a null string gives an empty path.
			StringTokenizer stok = new StringTokenizer(pathStr, NL_DEFAULT_PATH_SEPARATOR);
			while(stok.hasMoreTokens())
			{
				path.addPathElement(new PathElement(stok.nextToken()));
			}
		}

		return path;
	}
}
