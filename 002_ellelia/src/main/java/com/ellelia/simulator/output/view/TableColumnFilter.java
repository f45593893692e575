/*
 * Keeps, for one table name, the ids of the columns currently shown, and stores them through the
 * SerializationOutput and SerializationInput API behind a version number. Identity rests on the
 * table name alone, so two filters for the same table are equal whatever columns they hold.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * Class is being use to store selected columns on presentation tables.
 * Selected columns are those which are being showed to user.
 */
public class TableColumnFilter implements ParasoftExternalizable {
    // NOTE: if you change version, please provide backward compatibility in readExternal()
    // and careful with writeExternal() method.
    private static final int version = 2;

    protected String tableName = "";
    /**
     * Ids stay unique because selectColumn skips ones already present; insertion order is kept.
     */
    protected Vector<Integer> selectedColumns = new Vector<Integer>();
    
    public TableColumnFilter() {
    }
    
    public TableColumnFilter(String tableName) {
	this.tableName = tableName;
    }
    
    public String getTableName() {
	return tableName;
    }
    
    
    public void selectColumn(int columnId) {
	Integer id = new Integer(columnId);
	if (!selectedColumns.contains(id)) {
	    selectedColumns.add(id);
	}
    }
    
    
    public void unselectColumn(int columnId) {
	// Removing an id that is not selected leaves the list unchanged.
	selectedColumns.removeElement(new Integer(columnId));
    }
    
    
    public boolean isColumnSelected(int columnId) {
	return selectedColumns.contains(new Integer(columnId));
    }
    
    
    /**
     * Selected columns take no part in equality; hashCode uses the same name, so the two stay
     * consistent.
     */
    public boolean equals(Object o) {
	if (!(o instanceof TableColumnFilter)) return false;
	
	TableColumnFilter tcf = (TableColumnFilter) o;
	if (tcf.tableName.equals(tableName)) return true;
	return false;
    }
    
    
    public int hashCode() {
	return tableName.hashCode();
    }
    
    
    public void writeExternal(SerializationOutput out) throws IOException {
	// Written as version, column list, then name; readExternal has to read in this same order.
	out.writeIntVersion(version);
	SerializationUtil.writeInt(out, selectedColumns, "selectedColumn");
	out.writeUTF(tableName, "tableName");
    }
    
    public void readExternal(SerializationInput in) throws IOException,ClassNotFoundException {
	int v = in.readIntVersion();
	// Cleared first, so reading into a used object replaces its columns instead of adding to them.
	selectedColumns.removeAllElements();
	switch(v) {
	// Version 2 reads the column list and falls through to read the name; version 1 reads the
	// name, then its count-prefixed column list. Any other version reads nothing, which leaves no
	// columns and keeps the current name.
	case 2:
	    SerializationUtil.readInt(in, "selectedColumn", selectedColumns);
	case 1:
	    tableName = in.readUTF("tableName");
	    // backward compatibility
	    if (v < 2) {
		int size = in.readInt("selectedColumnsSize");
		for(int i=0; i < size; i++) {
		    int colId = in.readInt("colId");
		    selectedColumns.add(new Integer(colId));
		}
	    }
	}
    }
    
    public static TableColumnFilter readFrom(SerializationInput in) throws IOException,ClassNotFoundException {
	in.startClass();
	String className = in.readClassName();
	TableColumnFilter tcf = null;
	try {
	    // The class named in the stream must have a no-argument constructor; a class that is not a
	    // TableColumnFilter fails with ClassCastException, and an unknown name throws
	    // ClassNotFoundException.
	    tcf = (TableColumnFilter) Class.forName(className).newInstance();
	} catch (InstantiationException ie) {
	    throw new IOException(ie);
	} catch (IllegalAccessException iae) {
	    throw new IOException(iae);
	}
	
	tcf.readExternal(in);
	in.endClass();
	return tcf;	
    }

    /**
     * Mirrors readFrom: class marker, class name, payload, then end marker, so readFrom can
     * rebuild the object.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
    	out.writeClassName();
    	writeExternal(out);
    	out.endClass();
    }
    
}
