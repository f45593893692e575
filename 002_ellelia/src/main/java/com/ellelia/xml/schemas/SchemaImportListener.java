package com.ellelia.xml.schemas;

/**
 * A control that can import an element from a schema into the document it edits; editors offer
 * an "Import Schema Element" menu item for it.
 */
public interface SchemaImportListener {
	/**
	 * Asks the user for a schema element and imports it.
	 */
	void importSchema();
}
