/*
 * Holds the UDDI sort type and maximum result count, which default to name-ascending and 50. It
 * saves them in the same format as the endpoint properties: class marker, class name, a version
 * byte, then the sort type and the maximum result count. readFrom recreates the object from the
 * saved class name and sets its parent branch again, because that link is transient.
 */
package webtool.test.wizard;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class UDDIOptionsProperties implements RelocatableBranch, UDDIConstants {

	private static final int VERSION = 1;

	/**
	 * An index into sortTypes, as used by the options panel's combo box.
	 */
	private int sortType;
	/**
	 * The setter does no range check. Only the panel's spinner limits the value to between 1 and
	 * 100.
	 */
	private int maxResults;
	private transient Branch parentBranch;

	public UDDIOptionsProperties() {
		this(null);
	}
	
	public UDDIOptionsProperties(Branch parent) {
		parentBranch = parent;
		
		sortType = SORT_BY_NAME_ASC;
		maxResults = DEFAULT_MAX_RESULTS;
	}

	/**
	 * Get the sort type.
	 * 
	 * @return the sort type
	 */
	public int getSortType() {
		return sortType;
	}
	
	/**
	 * Set the sort type.
	 * 
	 * @param sortType the sort type
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	
	/**
	 * Get the maximum number of results.
	 * 
	 * @return the maximum number of results
	 */
	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * Set the maximum number of results
	 * 
	 * @param maxResults the maximum number of results
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	public void setParentBranch(Branch parent) {
		this.parentBranch = parent;
	}
	
	public static UDDIOptionsProperties readFrom(SerializationInput sis, Branch parent) throws IOException, ClassNotFoundException {
		sis.startClass();
		
		String className = sis.readClassName();
		try {
			// Needs a no-argument constructor; reflection failures become an IOException that
			// keeps only the message.
			UDDIOptionsProperties o = (UDDIOptionsProperties)Class.forName(className).newInstance();
			o.setParentBranch(parent);
			o.readExternal(sis);
			
			sis.endClass();
			return o;
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}		
	}

	public void writeOn(SerializationOutput sos) throws IOException {
		sos.startClass(this);
		
		sos.writeClassName();
		writeExternal(sos);
		
		sos.endClass();
	}
	
	protected void readExternal(SerializationInput sis) throws IOException, ClassNotFoundException {
		int v = sis.readByteVersion();
		// Any version other than 1 raises UnsupportedVersion.
		if (v > VERSION || v < VERSION) {
			throw new UnsupportedVersion(v);
		}
		
		switch (v) {
			case 1:
				this.sortType = sis.readInt("sortType");
				this.maxResults = sis.readInt("maxResults");
				break;
			default:
				throw new UnsupportedVersion(v);
		}
	}

	protected void writeExternal(SerializationOutput sos) throws IOException {
		sos.writeByteVersion(VERSION);

		// The write order must match readExternal: sort type first, then the maximum result count.
		sos.writeInt(sortType, "sortType");
		sos.writeInt(maxResults, "maxResults");
	}
}
