/*
 * Extends PathElement with an ordered list of child elements, which turns single elements into a
 * tree. The inherited selectPath, selectPathLeaf and clearSelection walk that tree through
 * getChildElements. Children may be plain elements or further providers, and both sort and
 * serialization recurse through the nested providers.
 */
package com.ellelia.simulator.api.path;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class PathElementProvider extends PathElement
{
	//-----------------------------------------------------------------------------
	// Standard Serialization Framework
	//-----------------------------------------------------------------------------

	private static final int VERSION = 1;

	//-----------------------------------------------------------------------------
	// Private Members
	//-----------------------------------------------------------------------------

	private SortableVector<PathElement> _childElements = new SortableVector<PathElement>();

	//-----------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------

	public PathElementProvider()
	{

	}

	public PathElementProvider(String name)
	{
		super(name);
	}

	/**
	 * Takes over only index and name; the selection flag and any children of rootElement are not
	 * copied.
	 */
	public PathElementProvider(PathElement rootElement)
	{
		super();
		this._index = rootElement._index;
		this._name  = rootElement._name;
	}	

	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------

	public void addPathElement(PathElement childElement)
	{
		_childElements.add(childElement);
    }

	/**
	 * Returns the live list, so adding or removing through it alters this tree.
	 */
	public Vector<PathElement> getChildElements() 
	{
		return _childElements; 
	}
	
	/**
	 * This level is sorted before recursing, and plain elements are skipped because they have no
	 * children.
	 */
	public void sort(Sorter<PathElement> sorter)
	{
		_childElements.sort(sorter);
		
		for(PathElement pe : _childElements)
		{
			if(pe instanceof PathElementProvider)
			{
				((PathElementProvider)pe).sort(sorter);
			}
		}
	}

	/**
	 * True for a provider that has no children yet.
	 */
	public boolean isLeaf()
	{
		if(_childElements.size() == 0) return true;
		return false;
	}

	//-----------------------------------------------------------------------------
	// Serialization Methods
	//-----------------------------------------------------------------------------

	public void writeExternal(SerializationOutput out)
	throws IOException
	{
		// Two version numbers are written: this class's first, then the base class's inside
		// super.writeExternal; readExternal reads them in that same order.
		out.writeIntVersion(VERSION);
		super.writeExternal(out);

		out.startList("childElements", _childElements.size());

		for(int i = 0; i < _childElements.size(); i ++)
		{
			out.prepareForListItem();
			_childElements.elementAt(i).writeOn(out);
		}

		out.endList();
	}

	public void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();

		if(version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);

		super.readExternal(in);

		switch(version)
		{
		case 1:
		{
			int childElementsSize = in.startList("childElements");

			for(int i = 0; i < childElementsSize; i ++)
			{
				in.prepareForListItem();
				// readFrom rebuilds each child as its recorded class, so nested providers restore
				// their whole subtree.
				_childElements.add(PathElement.readFrom(in));
			}

			in.endList();

			break;
		}
		default:
			throw new UnsupportedVersion(version);
		}
	}	
}
