package com.ellelia.simulator.output.view;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * This class implements the interface used by the OutputTableViewConfig
 * persistence class to store information about a column of the table.
 * This should be used by any class whose view must have persistence,
 * in order to assure the class can be expanded in the future to be able
 * to read it's saved information, without supporting it's old formats.
 * Thus, this should be implemented in a sub-class in place of using
 * a string array.  If the column needs to support more persisted info
 * in the future, then a new version of the sub-class of this need only 
 * be defined for this table
 */
public class ColumnConfig implements ParasoftExternalizable {
	/** The current class version. */
	private static final int VERSION = 1;

	/** The default column width. */
	public static final int DEFAULT_COL_WIDTH = -1;

	/** The name of the control to which this column's view is based. */
	private String _controlName;

	/** The width of this column. */
	private int _width = DEFAULT_COL_WIDTH;	

	/**
	 * readFrom creates instances reflectively, so this no-arg constructor must stay.
	 */
	public ColumnConfig() {
	}
	
	public ColumnConfig(String controlName) {
		_controlName = controlName;
	}

	public ColumnConfig(ColumnConfig copy) {
		_controlName = copy.getControlName();
		_width = copy.getWidth();
	}

	/**
	 * Sets the control name for this column config.
	 * @param controlName name of the control
	 */
	public void setControlName(String controlName) {
		_controlName = controlName;
	}

	/**
	 * Gets the control name for this column config or null
	 * if none has been set.
	 * @return String name of the control for this column config.
	 */
	public String getControlName() {
		return _controlName;
	}

	/**
	 * Sets the column width
	 * @param width column width
	 */
	public void setWidth(int width) {
		_width = width;
	}

	/**
	 * Gets the column width
	 * @return int width of the column
	 */
	public int getWidth() {
		return _width;
	}

	/**
	 * Tests if this column config matches the given table column configuration
	 * props.  It matches if the control names are equal.
	 * @param props table column configuration properties.
	 * @return boolean true if this matches the column props.
	 */
	public boolean matches(OutputTableViewColumnProps props) {
		// A null props, or a null name on either side, never matches. The comparison is
		// case-sensitive.
		String propsName = props != null ? props.getControlName() : null;
		if (propsName != null && _controlName != null && propsName.equals(
				_controlName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * This method implements ParasoftExternalizable interface.
     * populates c object instance based on data read from stream.
	 * @param in input ParasoftExternalizable wrapper.
     * @throws IOException indicates i/o problems
     * @throws ClassNotFoundException indicates class is not found
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Only VERSION is accepted; any other stored version throws UnsupportedVersion. Changing
		// the format means raising VERSION and adding a case that still reads the old layout.
		int version = in.readIntVersion();
		switch(version) {
			case VERSION:
				// Keys and the width default must match those used in writeExternal.
				_controlName = in.readUTF("controlName");
				_width = in.readInt("width", DEFAULT_COL_WIDTH);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * This method implements ParasoftExternalizable interface.
	 * Serializes this column config to the given stream.
	 * @param out output ParasoftExternalizable wrapper.
	 * @throws IOException if an I/O error occurs
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		// The version must be written first because readExternal switches on it before reading any
		// field.
		out.writeIntVersion(VERSION);
		out.writeUTF(_controlName, "controlName");
        out.writeInt(_width, "width", DEFAULT_COL_WIDTH);
	}

	/**
	 * Notice: static method, not the same as writeExternal.
	 * Reads a column config in from the given input stream.
	 * @param in input stream
	 * @return ColumnConfig read from stream
	 * @exception ClassNotFoundException if class is not found.
	 * @exception IOException otherwise
	 */
	public static ColumnConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		
		// The class name stored by writeOn decides which subclass is created, so a subclass's own
		// readExternal runs. That subclass needs an accessible no-arg constructor.
		in.startClass();
		String className = in.readClassName();
		
		ColumnConfig cc = null;
		
		try {
			cc = (ColumnConfig)Class.forName(className).newInstance();
		} catch (InstantiationException ie) {
			throw new IOException(ie);
		} catch (IllegalAccessException iae) {
			throw new IOException(iae);
		}
		
		cc.readExternal(in);
		in.endClass();

		return cc;	
	}

	/**
	 * This method implements ParasoftExternalizable interface.
	 * @param out output ParasoftExternalizable wrapper
	 * @throws IOException indicates i/o problems
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		// The order here is the order readFrom expects: class name, then fields.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
}
