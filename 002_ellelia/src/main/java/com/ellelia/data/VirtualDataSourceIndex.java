package com.ellelia.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The position of a <code>VirtualDataSourceCreator</code> within its owner: a type and a path
 * of indexes, outermost first. A creator's columns are visible at every position that
 * {@link #comesAfter(VirtualDataSourceIndex) comes after} the creator's own.
 */
public class VirtualDataSourceIndex
{
	/** An index that comes after every other index. */
	public static final VirtualDataSourceIndex lastIndex = new VirtualDataSourceIndex(-1, Integer.MAX_VALUE, true);

	private final int type;
	/* outermost first */
	private final List<Integer> path = new ArrayList<Integer>();
	private final boolean last;

	public VirtualDataSourceIndex(int type, int index)
	{
		this(type, index, false);
	}

	private VirtualDataSourceIndex(int type, int index, boolean last)
	{
		this.type = type;
		this.last = last;
		path.add(Integer.valueOf(index));
	}

	/**
	 * Adds the index of the enclosing level, outside of all indexes added so far.
	 */
	public void addIndex(int index)
	{
		path.add(0, Integer.valueOf(index));
	}

	public int getType()
	{
		return type;
	}

	/**
	 * The innermost index.
	 */
	public int getIndex()
	{
		return path.get(path.size() - 1).intValue();
	}

	/**
	 * True when this position lies after <code>other</code>: the first differing level of
	 * the paths is greater here, or <code>other</code>'s path is a shorter prefix of this
	 * one (this lies inside <code>other</code>).
	 */
	public boolean comesAfter(VirtualDataSourceIndex other)
	{
		if (other == null)
		{
			return true;
		}
		if (last || other.last)
		{
			return last && !other.last;
		}
		int n = Math.min(path.size(), other.path.size());
		for (int i = 0; i < n; i++)
		{
			int cmp = path.get(i).compareTo(other.path.get(i));
			if (cmp != 0)
			{
				return cmp > 0;
			}
		}
		return path.size() > other.path.size();
	}

	/**
	 * True when both indexes have the same path, whatever their types.
	 */
	public boolean compareIndexIgnoreType(VirtualDataSourceIndex other)
	{
		return other != null && last == other.last && path.equals(other.path);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof VirtualDataSourceIndex))
		{
			return false;
		}
		VirtualDataSourceIndex other = (VirtualDataSourceIndex)obj;
		return type == other.type && compareIndexIgnoreType(other);
	}

	@Override
	public int hashCode()
	{
		return 31 * path.hashCode() + type;
	}

	@Override
	public String toString()
	{
		return type + ":" + path; // NORES
	}
}
