/*
 * Holds a list of IgnoredXPath entries as a property value; setDataObject can replace or clear it,
 * and the list is written and read in a versioned stream format. Editing goes through the type's
 * control, while createDataControl gives a disabled IgnoreControl over the same list for display.
 */
package webtool.diff;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

/**
 * This is property has a collection of not diff'ed ignoredXPaths, the XPaths 
 * will be ignored from the xml CompareTool.
 *
 */
public class IgnoredXPathsProperty extends Property {
	private final static byte VERSION = 1;
	private final static PropertyType TYPE;
	/**
	 * A raw Vector of IgnoredXPath. getDataObject returns it, and setDataObject stores the given
	 * Vector itself, so callers share this list.
	 */
	private Vector ignoredXPaths;
	static {
		TYPE = new IgnoredXPathsPropertyType();
	}

	public IgnoredXPathsProperty() {
		this("");
	}

	public IgnoredXPathsProperty(String name) {
		super(TYPE,name);
		ignoredXPaths = new Vector();
	}

	/**
	 * Creates this property control.
	 *
	 * @return the new control
	 */
	public Component createControl() {
		return (Component)this.getType().createControl(this);
	}

	public void setDataObject(Object propertyData) {
		boolean valid = false;
		// Null clears the list. A Vector is accepted if it is empty or its first element is an
		// IgnoredXPath; only that element is checked. Anything else is logged, and the list stays
		// as it was.
		if(propertyData == null) {
			ignoredXPaths.clear();
			valid = true;
		} else if((propertyData instanceof Vector) && 
				  ((((Vector)propertyData).size() == 0) || 
				   (((Vector)propertyData).get(0) instanceof IgnoredXPath))) {
			ignoredXPaths = (Vector)propertyData;
			valid = true;
		}
		if(!valid) {
			AppLogger.firewall("Attempted to set "+ Util.debugString(propertyData) + " as data for "+ Util.debugString(this));
		}
	}

	public Object getDataObject() {
		return ignoredXPaths;
	}

	public Component createDataControl() {
		IgnoreControl comp = new IgnoreControl(ignoredXPaths);
		comp.setEnabled(false);
		comp.setKeepDisabled(true);
		return comp;
	}

	protected void readExternal(SerializationInput in) throws IOException,
																													 ClassNotFoundException {
		// The version is checked before super.readExternal, so an unsupported stream fails before
		// anything more is read. Version 1 is a count followed by that many entries.
		int version = in.readByteVersion();
		if(version > VERSION || version < 1) throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch(version) {
			default : throw new UnsupportedVersion(version);
			case 1 : {
				int size = in.readInt("ignoredXPathsSize");
				ignoredXPaths = new Vector(size);
				for(int i=0;i < size;++i) {
					IgnoredXPath ix = (IgnoredXPath) IgnoredXPath.readFrom(in);
					ignoredXPaths.add(ix);
				}
			}
		}
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		// The order must mirror readExternal: version byte, superclass data, count, then each
		// entry.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		int size = ignoredXPaths.size();
		out.writeInt(size,"ignoredXPathsSize");
		for(int i=0;i<size;++i) {
			IgnoredXPath ix = (IgnoredXPath) ignoredXPaths.get(i);
			ix.writeOn(out);
		}
	}

}
