package com.ellelia.simulator.api;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * <code>ProfileRunnableMap</code> contains a collection of identifiers that describe where all <code>SimRunnable</code> 
 * instances in a Profile are located. These identifiers are the paths of
 * <code>ProfileRunnable<code> objects in the Profile. 
 *
 */
public class ProfileRunnableMap implements ParasoftExternalizable
{
	/**
	 * The version writeExternal writes. readExternal still reads versions 1 through 4.
	 */
	private static final int VERSION = 4;

	/**
	 * Paths of all <code>ProfileRunnables<code> in a <code>Profile</code>.
	 */
	protected Vector<MapEntry> profileRunnablePaths;

	/**
	 * readFrom needs this public no-argument constructor to build the map reflectively.
	 */
	public ProfileRunnableMap()
	{
		profileRunnablePaths = new Vector<MapEntry>();
	}

	/**
	 * Test if the map is empty.
	 * @return <tt>true</tt> if this map contains no paths.
	 */
	public boolean isEmpty()
	{
		if (profileRunnablePaths.size() == 0)
			return true;
		return false;
	}

	/**
	 * Return true if the <code>ProfileRunnable</code> passed belongs to the <code>Profile</code> associated 
	 * with this map.
	 * @param pr The <code>ProfileRunnable</code> to test, which may not belong to the <code>Profile</code> 
	 * associated with this map.
	 * @return true if the <code>ProfileRunnable</code> belongs to the <code>Profile</code> associated with 
	 * this map. False if it does not.
	 */
	public boolean belongsToProfile(ProfileRunnable pr)
	{
		// Membership uses MapEntry.equals, so an entry stored with index -1 matches this
		// runnable's path at any index.
		return contains(pr);
	}

	/**
	 * Add a path that describes the location within the enclosing <code>Profile</code> of a
	 * ProfileRunnable object.
	 * <p>
	 * @param pr The <code>ProfileRunnable</code> object to be described.
	 */
	public void addProfileRunnablePath(ProfileRunnable pr)
	{
		// Skips duplicates. A path already stored with index -1 also blocks adding the same path
		// with a real index.
		if (!contains(pr))
		{
			String path = pr.getPathString();
			int index = pr.getTopIndex();

			profileRunnablePaths.add(new MapEntry(path, index));
		}
	}

	/**
	 * Remove the path that describes the location within the enclosing <code>Profile</code> of the 
	 * specified <code>PrifileRunnable</code>.
	 * @param pr The <code>ProfileRunnable</code> to remove from the collection.
	 */
	public void removeProfileRunnablePath(ProfileRunnable pr)
	{
		String path = pr.getPathString();
		int index = pr.getTopIndex();
		// Vector.remove drops only the first equal entry, and that entry may be an index -1 entry
		// for the same path.
		profileRunnablePaths.remove(new MapEntry(path, index));
	}

	/**
	 * Remove all ProfileRunnable paths from the collection.
	 */
	public void clearProfileRunnablePaths()
	{
		profileRunnablePaths.clear();
	}

	/**
	 * Print the paths to standard output.
	 */
	public void dump()
	{
		// Prints paths only, not their indexes.
		final String NL_MAP = "ProfileRunnableMap";
		System.out.println(NL_MAP);
		for (MapEntry entry : profileRunnablePaths)
		{
			String path = entry.getPath();
			System.out.println("    " + path);
		}
	}

	/**
	 * Vector.contains calls equals on this probe against each stored entry.
	 */
	private boolean contains(ProfileRunnable pr)
	{
		String path = pr.getPathString();
		int index = pr.getTopIndex();
		MapEntry entry = new MapEntry(path, index);
		
		return profileRunnablePaths.contains(entry);
	}
	
	/**
	 * Implementation of ParasoftExternalizable.
	 * @param in The input source.
	 * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		String path;
		int index;
		int size;
		int version = in.readIntVersion();
		// Cleared first, so reading replaces the entries rather than appending to them.
		profileRunnablePaths.removeAllElements();

		switch (version)
		{
		// Versions 1 and 2 stored paths only. Index -1 marks the index as unknown, so these
		// entries match any index.
		case 1:
			size = in.readInt("profileRunnablePathsSize");
			for (int i = 0; i < size; i++)
			{
				path = in.readUTF("profileRunnablePath");
				profileRunnablePaths.add(new MapEntry(path, -1));
			}
			break;
		case 2:
			Vector<String> vecPath = new Vector<String>();
			// Version 2 reads every path in one call into vecPath.
			in.readUTF("profileRunnablePath", vecPath);
			for (String vPath : vecPath)
			{
				profileRunnablePaths.add(new MapEntry(vPath, -1));
			}
			break;
		case 3:
			size = in.readInt("profileRunnablePathsSize");
			for (int i = 0; i < size; i++)
			{
				path = in.readUTF("profileRunnablePath");
				index = in.readInt("profileRunnableIndex");
				profileRunnablePaths.add(new MapEntry(path, index));
			}
			break;
		case 4:
			// Version 4 wraps the entries in a named list with a marker before each item,
			// mirroring writeExternal.
			size = in.startList("profileRunnablePaths");
			for (int i = 0; i < size; i++)
			{
				in.prepareForListItem();
				path = in.readUTF("profileRunnablePath");
				index = in.readInt("profileRunnableIndex");
				profileRunnablePaths.add(new MapEntry(path, index));
			}
			in.endList();
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Implementation of ParasoftExternalizable.
	 * @param out The output destination.
	 * @see com.ellelia.util.ParasoftExternalizable#writeExternal(com.ellelia.util.SerializationOutput)
	 */
	public void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeIntVersion(VERSION);
		
		String path;
		int index;
		// Always writes the version 4 layout. Index -1 values read from older data are written as
		// they are.
		out.startList("profileRunnablePaths", profileRunnablePaths.size());
		for (MapEntry entry : profileRunnablePaths)
		{
			out.prepareForListItem();
			path = entry.getPath();
			out.writeUTF(path, "profileRunnablePath");
			index = entry.getIndex();
			out.writeInt(index, "profileRunnableIndex");
		}
		out.endList();
	}

	/**
	 * Deserializes the XML contents of the object.
	 * 
	 * @param in The serialized representation of the object
	 * @return the deserialized <tt>ProfileRunnableMap</tt> object
	 * @throws IOException An I/O error occurred while reading or if readExternal or assert threw an IOException.
	 * @throws ClassNotFoundException No found class encountered while reading in.
	 */
	public static ProfileRunnableMap readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		ProfileRunnableMap map = null;
		in.startClass();
		String className = in.readClassName();
		try
		{
			// Any failure, including an unknown class name or a class of the wrong type, becomes
			// an IOException carrying only the message.
			map = (ProfileRunnableMap) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new IOException(e.getMessage());
		}
		map.readExternal(in);
		in.endClass();
		return map;
	}

	/**
	 * Serializes the XML contents of the object.
	 * 
	 * @param out the XML representation of the object
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException
	{
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	/**
	 * This class represents a profile runnable path and its index in the collection of its parents
	 * subprofile runnables.
	 *
	 *
	 */
	private static class MapEntry
	{
		/**
		 * The index that defines that index as unknown and consequently
		 * any index will match.
		 */
		private static final int OLD_INDEX = -1;
		
		/**
		 * Path to profile runnable.
		 */
		private String path;
		
		/**
		 * Index of this profile runnable in the collection of its parent profile runnables subprofile collection.
		 */
		private int index;
		
		private MapEntry(String path, int index)
		{
			this.path = path;
			this.index = index;
		}
		
		private String getPath()
		{
			return path;
		}
		
		private int getIndex()
		{
			return index;
		}
		
		/**
		 * Two mapEntries are equal if the paths the represent are equal 
		 * and one of the following conditions is met.
		 * <ul>
		 * <li>Either of the indexes is equal to OLD_INDEX(-1)</li>
		 * <li>The indexes are equal</li>
		 * <ul>
		 */
		@Override
		public boolean equals(Object obj)
		{
			// With the -1 wildcard, (p,1) equals (p,-1) and (p,-1) equals (p,2), yet (p,1) does
			// not equal (p,2).
			boolean ret = false;
			if (obj instanceof MapEntry)
			{
				MapEntry other = (MapEntry) obj;
				if (StringUtil.equals(other.getPath(), path))
				{
					if (other.getIndex() == OLD_INDEX || index == OLD_INDEX)
					{
						ret = true;
					}
					else
					{
						ret = other.getIndex() == index;
					}
				}
			}
			return ret;
		}
		
		/**
		 * The hash uses only the path, so entries matched through the -1 wildcard hash alike. A
		 * null path throws here.
		 */
		@Override
		public int hashCode()
		{
			return path.hashCode();
		}
	}
}
