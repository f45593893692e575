/*
 * A named path step with an index and a selection flag. Elements that are also a
 * PathElementProvider have children, and clearSelection, selectPath and selectPathLeaf walk down
 * through them recursively. The two select methods take a vector of elements, match its first
 * entry by name, remove it and offer the rest to the children, so a Path's element list marks one
 * matching branch of a tree. equals and hashCode use the name alone. writeOn and readFrom put
 * class markers around the versioned index and name.
 */
package com.ellelia.simulator.api.path;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class PathElement implements ParasoftExternalizable
{
	//-----------------------------------------------------------------------------
	// Defaults
	//-----------------------------------------------------------------------------
	
	public static final int    DEFAULT_INDEX = 1;
	public static final String DEFAULT_NAME  = "";

	//-----------------------------------------------------------------------------
	// Standard Serialization Framework
	//-----------------------------------------------------------------------------

	private static final int VERSION = 1;

	//-----------------------------------------------------------------------------
	// Protected Data
	//-----------------------------------------------------------------------------

	protected int     _index;
	protected String  _name;
	/**
	 * Not written by writeExternal and not copied by the copy constructor, so it starts false
	 * after reading or copying.
	 */
	protected boolean _selected = false;

	//-----------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------	

	public PathElement()
	{
		this(DEFAULT_INDEX, DEFAULT_NAME);
	}

	public PathElement(String name)
	{
		this(DEFAULT_INDEX, name);
	}	

	public PathElement(int index, String name)
	{
		_index = index;
		_name  = name;

	}

	//-----------------------------------------------------------------------------
	// Copy Constructor
	//-----------------------------------------------------------------------------

	public PathElement(PathElement other)
	{
		// The copy is a plain PathElement even when other is a provider subclass, so it has no
		// children of its own.
		this._index = other._index;
		this._name  = other._name;
	}

	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------	

	public int getIndex()			
	{ 
		return _index; 
	}

	public void setIndex(int index) 
	{
		_index = index; 
	}

	public String getName() 
	{
		return _name; 
	}

	public void setName(String name) 
	{
		_name = name; 
	}

	public boolean getSelected()
	{
		return _selected;
	}

	public void setSelected(boolean selected)
	{
		_selected = selected; 
	}

	/**
	 * Clears the selection flag on this element and all descendant elements.
	 */
	public void clearSelection()
	{
		// This element is cleared first, then every child is visited whatever its state, so the
		// whole subtree ends unselected.
		setSelected(false);

		//------------------------------
		// Only provider elements have children.

		if(this instanceof PathElementProvider)
		{
			PathElementProvider ep = (PathElementProvider)this;

			for(PathElement pe : ep.getChildElements())
			{
				pe.clearSelection();
			}
		}
	}

	/**
	 * This consumes the given vector. When the first entry matches this name, it is removed and
	 * the rest is offered to each child in turn until one takes it. Pass a copy, for example
	 * from getPathElementsCopy.
	 */
	public void selectPath(Vector<PathElement> elements)
	{
		if(elements.size() > 0)
		{
			// Matching is by name alone and the entry's index is ignored; an entry with a null
			// name never matches.
			if(elements.firstElement().getName() != null &&
					elements.firstElement().getName().equals(_name))
			{
				setSelected(true);
				// Removing the matched entry before recursing is what lets the children test the
				// next step of the path.
				elements.removeElementAt(0);

				//------------------------------
				// Only provider elements have children.

				if(this instanceof PathElementProvider)
				{
					PathElementProvider ep = (PathElementProvider)this;

					for(PathElement pe : ep.getChildElements())
					{
						int remaining = elements.size();
						pe.selectPath(elements);
						// A child consumed an entry when the size dropped, and the loop then
						// stops, so only the first matching child's branch is followed. Example:
						// for entries [root, a, b], root takes root, its children are offered [a,
						// b], child a takes a and its own children are offered [b], and later
						// siblings of a are never tried.
						if(elements.size() < remaining)
							break;
					}
				}
			}
		}
	}

	/**
	 * Works like selectPath, except that only the element consuming the last entry gets selected;
	 * elements along the way keep whatever flag they already had.
	 */
	public void selectPathLeaf(Vector<PathElement> elements)
	{
		if(elements.size() > 0)
		{
			if(elements.firstElement().getName() != null &&
					elements.firstElement().getName().equals(_name))
			{
				elements.removeElementAt(0);

				//------------------------------
				// Only set the selected flag on the leaf element.

				if(elements.size() == 0)
				{
					// Zero entries left means this element matched the final step of the path.
					setSelected(true);
				}

				//------------------------------
				// Only provider elements have children.

				if(this instanceof PathElementProvider)
				{
					PathElementProvider ep = (PathElementProvider)this;

					for(PathElement pe : ep.getChildElements())
					{
						int remaining = elements.size();
						pe.selectPathLeaf(elements);
						if(elements.size() < remaining)
							break;
					}
				}
			}
		}
	}	

	//-----------------------------------------------------------------------------
	// Object Overrides
	//-----------------------------------------------------------------------------

	public int hashCode()
	{
		// Uses the name alone, matching equals, so elements with the same name but different
		// indexes hash alike.
		return getName().hashCode();
	}

	public boolean equals(Object other)
	{
		boolean equals = false;

		if(other instanceof PathElement)
		{
			// Index and selection flag are ignored; two elements are equal when their names are
			// equal.
			equals = ((PathElement)other).getName().equals(getName());
		}

		return equals;
	}

	public String toString()
	{
		return _name;
	}

	//-----------------------------------------------------------------------------
	// Public Serialization Methods
	//-----------------------------------------------------------------------------

	public void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeIntVersion(VERSION);
		out.writeInt(_index, "index");
		out.writeUTF(_name, "name");
	}

	public void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();

		if(version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);

		switch(version)
		{
		case 1:
		{
			_index = in.readInt("index");
			_name  = in.readUTF("name");

			break;
		}
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public static PathElement readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		PathElement pe = null;
		in.startClass();

		String className = in.readClassName();

		// Reflection rebuilds the class named in the stream, which needs a public no-argument
		// constructor, and any failure surfaces as an IOException with only the original message.
		try {pe = (PathElement)Class.forName(className).newInstance();}
		catch(Exception e){throw new IOException(e.getMessage());}

		pe.readExternal(in);

		in.endClass();

		return pe;
	}

	public void writeOn(SerializationOutput out)
	throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
}
