package com.ellelia.db;

import com.ellelia.gui.GuiConstants;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;

/**
 * The type of properties that hold a database account (driver, URL and credentials), so that
 * several database data sources can share one account.
 */
public class DbAccountPropertyType extends PropertyType {

	private static final String STR_DATABASE = GuiConstants.get("database"); //$NON-NLS-1$
	private static final String STR_DATABASE_CONFIGURATION = GuiConstants.get("database.configuration"); //$NON-NLS-1$

	public DbAccountPropertyType() {
		super(STR_DATABASE, STR_DATABASE_CONFIGURATION);
	}

	/**
	 * A new account property, named after the type.
	 */
	@Override
	public Property createNewProperty() {
		return new DbAccountProperty(STR_DATABASE);
	}
}
