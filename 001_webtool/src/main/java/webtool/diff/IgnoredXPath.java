/*
 * Describes one XPath-based ignore rule: an xpath, an optional attribute name, a bitmask of diff
 * kinds in diff, a per-kind bitmask of operations, and a recursive flag. setOperation and
 * setDiffType keep diff and operations linked, since a zero operation drops its kind from diff.
 * match resolves variables in the stored xpath and compares it with another path, and
 * getSearchFields exposes the xpath and attribute name to search and replace. writeOn wraps
 * writeExternal in a class envelope, and readFrom with readExternal reads it back, accepting body
 * versions 1 and 2.
 */
package webtool.diff;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IgnoredXPath implements Cloneable, IgnoredDiff, Searchable {
	
	private final static String NL_ATTEMPTED_GET_OPERATIONS = "attempted to get operations for an "; //$NON-NLS-1$
	private final static String NL_INVALID_NONE_SINGLE = "invalid or a none single ignoredDiffType value"; //$NON-NLS-1$
	private final static String NL_ATTEMPTED_PASS_INVALID = "attempted to pass an invalid or a none "; //$NON-NLS-1$
	private final static String NL_SINGLE_IGNORED_DIFF_TYPE_VALUE = "single ignoredDiffType value"; //$NON-NLS-1$
	private final static String NL_C = "C("; //$NON-NLS-1$
	private final static String NL_E = "E("; //$NON-NLS-1$
	private final static String NL_A = "A("; //$NON-NLS-1$
	private final static String NL_EN = "EN"; //$NON-NLS-1$
	private final static String NL_FAILED_CLONE_SUPER = "Failed to clone super class"; //$NON-NLS-1$
	private final static String NL_M = "M"; //$NON-NLS-1$
	private final static String NL_I = "I"; //$NON-NLS-1$
	private final static String NL_D = "D"; //$NON-NLS-1$
	
	private static final int VERSION = 2;
	
	/**
	 * Bit flags for the diff kinds a rule ignores, combined with OR into the diff field.
	 */
	public static final int DIFF_NONE = 0x00000000;
	public static final int DIFF_CONTENT = 0x00000001;
	public static final int DIFF_ELEMENT = 0x00000002;
	public static final int DIFF_ATTRIBUTE = 0x00000004;
	public static final int DIFF_ELEMENT_NAME = 0x00000008;
	public static final int DIFF_ALL = DIFF_CONTENT | DIFF_ELEMENT | DIFF_ATTRIBUTE | DIFF_ELEMENT_NAME;
	
	/**
	 * Bit flags for ignored operations, combined with OR into each slot of operations.
	 */
	public static final int OPERATION_NONE = 0x00000000;
	public static final int OPERATION_MODIFY = 0x00000001;
	public static final int OPERATION_INSERT = 0x00000002;
	public static final int OPERATION_DELETE = 0x00000004;
	public static final int OPERATION_ALL = OPERATION_MODIFY | OPERATION_INSERT | OPERATION_DELETE;
	
	//Enum size should equal number of constants directly above for proper
	//array size computation
	public static final int NUMBER_OPERATIONS = 3;
	
	//use non-null String constant to avoid NullPointerException as well
	private String xpath = "";
	private String attributeName;
	// diff type
	private int diff;
	// operations
	private int[] operations;
	
	/**
	 * Whether recursively check all child nodes
	 */
	private boolean recursive = true;
	
	public IgnoredXPath() {
	}
	
	/**
	 * Ignores content modifications, element inserts and deletes, and every attribute operation,
	 * yet only DIFF_CONTENT is set in diff, so toString shows just the content part.
	 */
	public IgnoredXPath(String xpath) {
		this(xpath, DIFF_CONTENT, new int[] { OPERATION_MODIFY, OPERATION_INSERT | OPERATION_DELETE,
				OPERATION_ALL });
	}
	
	public IgnoredXPath(String xpath, int ignoredDiffType, int[] ignoredOperations) {
		this.xpath = (xpath == null) ? "" : xpath;
		// One slot per kind that has operations: index 0 content, 1 element, 2 attribute;
		// DIFF_ELEMENT_NAME has no slot.
		operations = new int[NUMBER_OPERATIONS];
		
		// The type is set before the operations because setOperation clears a kind's bit whenever
		// its operation is 0; with DIFF_ALL and ignoredOperations {0, 2, 7}, content drops out and
		// diff becomes 15 & ~1 = 14.
		setDiffType(ignoredDiffType);
		if (ignoredOperations != null) {
			// ignoredOperations needs at least three entries, read in content, element, attribute
			// order.
			setOperation(DIFF_CONTENT, ignoredOperations[0]);
			setOperation(DIFF_ELEMENT, ignoredOperations[1]);
			setOperation(DIFF_ATTRIBUTE, ignoredOperations[2]);
		} else {
			setOperation(DIFF_ALL, OPERATION_ALL);
		}
	}
	
	public String getXPath() {
		return xpath;
	}
	
	public int getDiffType() {
		return diff;
	}
	
	/**
	 * Only a single kind with a slot is accepted; combined flags, DIFF_NONE or DIFF_ELEMENT_NAME
	 * are logged and read as OPERATION_NONE.
	 */
	public int getOperation(int ignoredDiffType) {
		switch (ignoredDiffType) {
			case DIFF_CONTENT:
	        	return operations[0];
	        case DIFF_ELEMENT:
	        	return operations[1];
	        case DIFF_ATTRIBUTE:
	        	return operations[2];
	        default:
				AppLogger.firewall(NL_ATTEMPTED_GET_OPERATIONS +
								   NL_INVALID_NONE_SINGLE);
	        	return OPERATION_NONE;
		}
	}
	
	public String getAttributeName() {
		return this.attributeName;
	}
	
	public void setXPath(String xpathStr) {
		this.xpath = (xpathStr == null) ? "" : xpathStr;
	}
	
	public void setDiffType(int ignoredDiffType) {
		this.diff = ignoredDiffType;
	}
	
	/**
	 * DIFF_ALL writes all three slots, DIFF_NONE changes none, and any other value is logged
	 * without changing a slot.
	 */
	public void setOperation(int ignoredDiffType, int ignoredOperation) {
		switch (ignoredDiffType)
		{
			case DIFF_ALL:
	        	operations[0] = ignoredOperation;
	        	operations[1] = ignoredOperation;
	        	operations[2] = ignoredOperation;
	        	break;
	        case DIFF_CONTENT:
	        	operations[0] = ignoredOperation;
	        	break;
	        case DIFF_ELEMENT:
	        	operations[1] = ignoredOperation;
	        	break;
	        case DIFF_ATTRIBUTE:
	        	operations[2] = ignoredOperation;
	        	break;
	        case DIFF_NONE:
	        	break;
	        default:
	            AppLogger.firewall(NL_ATTEMPTED_PASS_INVALID +
							   NL_SINGLE_IGNORED_DIFF_TYPE_VALUE);
		}

		// A zero operation also removes the kind from diff: diff 5 with
		// setOperation(DIFF_ATTRIBUTE, 0) gives 5 & ~4 = 1, and with DIFF_ALL all four bits clear,
		// DIFF_ELEMENT_NAME included.
		if (ignoredOperation == 0)
	    {
			setDiffType(diff & ~ignoredDiffType);
	    }
	}
	
	/**
	 * Keeps the caller's array itself, so later writes to it change this rule; clone, equals and
	 * writeExternal expect at least NUMBER_OPERATIONS entries.
	 */
	public void setOperations(int[] ops) {
		this.operations = ops;
	}
	
    public void setAttributeName(String name) {
    	attributeName = name;
    }
    
    /**
     * @return whether check all child xpath nodes
     */
	public boolean isRecursive() {
		return recursive;
	}
	
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	
	/**
	 * The envelope version is always 1 and is separate from VERSION, which tags only the body
	 * written by writeExternal.
	 */
	public static IgnoredXPath readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != 1) {
			throw new UnsupportedVersion(tver);
		}
		String name = in.readClassName();
		IgnoredXPath ignoredXPath = null;
		try {
			Class ignoredXPathClass = Class.forName(name);
			ignoredXPath = (IgnoredXPath)ignoredXPathClass.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
		ignoredXPath.readExternal(in);
		in.endClass();
		return ignoredXPath;
	}
	
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		final int version = in.readByteVersion();
		if (version > 2 || version < 1) {
			throw new UnsupportedVersion(version);
		}
		// Version 2 reads recursive and falls through into the version 1 fields; version 1 streams
		// hold no flag, so recursive is reset to true.
		switch (version) {
			case 2:
				recursive = in.readBoolean("recursive", true);
			case 1:
				xpath = FileUtil.readUTF(in, "xpath");
				xpath = xpath == null ? "" : xpath;
				if (version == 1) {
					recursive = true;
				}
				attributeName = FileUtil.readUTF(in, "attributeName");
				diff = in.readInt("diff");
				// The array is rebuilt here because an instance made by the no-argument
				// constructor starts with operations null.
				operations = new int[NUMBER_OPERATIONS];
				operations[0] = in.readInt("operation0");
				operations[1] = in.readInt("operation1");
				operations[2] = in.readInt("operation2");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}
	
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	/**
	 * Field order must match readExternal: recursive, xpath, attributeName, diff, then the three
	 * operation slots.
	 */
	protected void writeExternal(SerializationOutput out)
		throws IOException {
		
		out.writeByteVersion(VERSION);		
		out.writeBoolean(recursive, "recursive", true);
		FileUtil.writeUTF(out, xpath, "xpath");
		FileUtil.writeUTF(out, attributeName, "attributeName");
		out.writeInt(diff, "diff");
		out.writeInt(operations[0], "operation0");
		out.writeInt(operations[1], "operation1");
		out.writeInt(operations[2], "operation2");
	}
	
	/**
	 * Lists R when recursive, then each set kind with its operation letters; recursive with diff 5
	 * and operations {1, 2, 7} gives "R C(M) A(MID) ", and DIFF_ELEMENT_NAME adds EN without
	 * letters.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if (recursive) {
			final String NL_R = "R ";
			buffer.append(NL_R);
		}
		if ((diff & DIFF_CONTENT) == DIFF_CONTENT) {
			buffer.append(NL_C);
			appendOperation(buffer, 0); // 0: CONTENT
			buffer.append(") "); //$NON-NLS-1$
		}
		if ((diff & DIFF_ELEMENT) == DIFF_ELEMENT) {
			buffer.append(NL_E);
			appendOperation(buffer, 1); // 1: ELEMENT
			buffer.append(") "); //$NON-NLS-1$
		}
		if ((diff & DIFF_ATTRIBUTE) == DIFF_ATTRIBUTE) {
			buffer.append(NL_A);
			appendOperation(buffer, 2); // 2: ATTRIBUTE
			buffer.append(") "); //$NON-NLS-1$
		}
		if ((diff & DIFF_ELEMENT_NAME) == DIFF_ELEMENT_NAME) {
			buffer.append(NL_EN);
		}
		return buffer.toString();
	}

	/**
	 * Creates a new object that is a copy of this object.
	 * 
	 * @return object
	 */
	public Object clone()
	{
		IgnoredXPath newObj = null;
		try
		{
			newObj = (IgnoredXPath)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			AppLogger.firewall(NL_FAILED_CLONE_SUPER);
		}

		// A fresh operations array keeps the copy's operations apart from this rule's.
		newObj.xpath = new String(this.xpath);
		if (this.attributeName != null) {
			newObj.attributeName = new String(this.attributeName);
		}
		newObj.diff = this.diff;
		newObj.operations = new int[NUMBER_OPERATIONS];
		for (int i = 0; i < NUMBER_OPERATIONS; i++) {
			newObj.operations[i] = this.operations[i];
		}
		newObj.recursive = this.recursive;

		return newObj;
	}

	/**
	 * Compares this object to the one specified.
	 *
	 * @return true if both objects are equal
	 */
	public boolean equals(Object obj) {
		// Operations are compared first, over this rule's array length, then xpath, attributeName,
		// diff and recursive.
		if (obj == this) return true;
		else if (obj instanceof IgnoredXPath) {
			IgnoredXPath other = (IgnoredXPath)obj;
			for (int i = 0; i < this.operations.length; i++) {
				if (this.operations[i] != other.operations[i]) {
					return false;
				}
			}
			if (!StringUtil.equals(this.xpath, other.xpath) ||
			    !StringUtil.equals(this.attributeName, other.attributeName) ||
			    this.diff != other.diff || this.recursive != other.recursive) {
				return false;
			}
			return true;
		}
		else return false;
	}
	
	/**
	 * Validate if the given string is a valid xpath.
	 * Doesn't allow spaces, new lines, a missing leading slash or a null string.
	 * 
	 * @param xp the xpath string
	 * @return true if the xpath is valid.
	 */
	public static boolean validateXPath(String xp) {
		if (xp == null)
			return false;
		// Whitespace at both ends is trimmed first, so " /a/b " passes while "/a b" and "a/b"
		// fail.
		String x = xp.trim();
		if (x.startsWith("/") && //$NON-NLS-1$
			x.indexOf(" ") == -1 && //$NON-NLS-1$
			x.indexOf("\n") == -1) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}
	
	private void appendOperation(StringBuffer buffer, int i) {
		if ((operations[i] & OPERATION_MODIFY) == OPERATION_MODIFY) {
			buffer.append(NL_M);
		}
		if ((operations[i] & OPERATION_INSERT) == OPERATION_INSERT) {
			buffer.append(NL_I);
		}
		if ((operations[i] & OPERATION_DELETE) == OPERATION_DELETE) {
			buffer.append(NL_D);
		}
	}
	
    public boolean match(String otherXPath, BatchContext bc, Branch branch) {
		String xpath = null;
		try {
			// Variables in the stored xpath are resolved against the batch context and branch; if
			// resolving throws, a warning is logged and the raw xpath is matched instead.
			xpath = VariableResolverUtil.resolve(getXPath(), new BatchVariableResolver(bc), branch);
		} catch (Exception e) {
			Logger.getLogger().warn("Unable to parse variables in xpath!");
			xpath = getXPath();
		}
		// isRecursive decides whether paths below the stored one also match.
		return XPathUtil.matchXPath(otherXPath, xpath, isRecursive());
    }

    public boolean isUsingDataSource(Set<String> columnsSet) {
    	return VariableResolverUtil.isUsingAccessorForColumns(columnsSet, getXPath());
    }

	/**
	 * Each field reads and writes this rule through its getters and setters, so replacing a value
	 * in a search changes the rule directly.
	 */
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		fields.add(new SearchField(IReplaceableConstants.IGNORED_XPATH) {

			public String getValue() {
				return getXPath();
			}

			public void setValue(String s) {
				setXPath(s);
			}
		});
		fields.add(new SearchField(IReplaceableConstants.IGNORED_XPATH_ATTRIBUTE) {

			public String getValue() {
				return getAttributeName();
			}

			public void setValue(String s) {
				setAttributeName(s);
			}
		});
		return fields;
	}
}
