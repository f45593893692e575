package com.ellelia.db;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;

/**
 * The Class DbAccountProperty has information about a DB connection.
 *
 * 
 */
public class DbAccountProperty extends Property {
	
	/** The Constant VERSION. */
	private static final int VERSION = 1;
	
	/** The Constant TYPE. */
	private static final PropertyType TYPE = new DbAccountPropertyType();
	
	/** The account. */
	private DbAccount dbAccount = new DbAccount(this);
	
	/**
	 * Instantiates a new default DB account property with default name.
	 *
	 */
	public DbAccountProperty() {
		// A property with an empty name.
		this("");
	}
	
	/**
	 * Instantiates a new db account property.
	 * 
	 * @param name
	 *            the name
	 */
	public DbAccountProperty(String name) {
		super(TYPE, name);
	}
	
	/**
	 * Creates the data control.
	 * 
	 * @return the component
	 */
	public Component createDataControl() {
		// The panel is a read-only view without a name field. setEnabled(false) runs before
		// keepDisabled is set, so the panel ends up disabled.
		DbAccountPanel comp = new DbAccountPanel(dbAccount, false);
		comp.setEnabled(false);
		comp.setKeepDisabled(true);
		return comp;
	}
	
	/**
	 * Creates the control.
	 * 
	 * @return the component
	 */
	public Component createControl() {
		return getType().createControl(this);
	}
	
	/**
	 * Gets the data object.
	 * 
	 * @return the data object
	 */
	public Object getDataObject() {
		return dbAccount;
	}
	
	/**
	 * Sets the data object.
	 * 
	 * @param propertyData
	 *            the property data
	 */
	public void setDataObject(Object propertyData) {
		boolean valid = false;
		if (propertyData == null) {
			// A null value gives a new account with no parent branch, unlike the field
			// initializer, which passes this property as the parent.
			dbAccount = new DbAccount();
			valid = true;
		} else if (propertyData instanceof DbAccount) {
			dbAccount = (DbAccount)propertyData;
			valid = true;
		}
		if (!valid) {
			// Values of any other type are logged, and the current account is kept.
			AppLogger.firewall("Attempted to set " + Util.debugString(propertyData) + " as data for " + Util.debugString(this));
		}
	}
	
	/**
	 * Gets the db account.
	 * 
	 * @return the db account
	 */
	public DbAccount getDbAccount() {
		return dbAccount;
	}
	
	/**
	 * Sets the db account.
	 * 
	 * @param dbAccount
	 *            the new db account
	 */
	public void setDbAccount(DbAccount dbAccount) {
		// The new account's parent branch is not changed here.
		this.dbAccount = dbAccount;
	}
	
	/**
	 * Read from the input stream by reading each field.
	 *
	 * @param in the stream for reading
	 * @throws IOException the I/O error occured
	 * @throws ClassNotFoundException the class specified is not found
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// The version byte is checked before anything else is read. The order is version, then
		// superclass fields, then the account, which mirrors writeExternal.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		// call super as first thing
		super.readExternal(in);
		switch (version) {
		case 1:
			// This property becomes the parent branch of the account that is read.
			dbAccount = DbAccount.readFrom(in, this);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}
	
	/**
	 * Write to the output stream by writing each field.
	 *
	 * @param out the stream to which to write
	 * @throws IOException the I/O error occured
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		// call super as first thing
		super.writeExternal(out);
		dbAccount.writeOn(out);
	}	
	
}
