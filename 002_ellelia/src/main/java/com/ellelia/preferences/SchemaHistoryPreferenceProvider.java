/*
 * Declares a SortableVector history of schema file names plus a save-schemas-used-in-projects flag
 * whose default is true.
 */
package com.ellelia.preferences;

import com.ellelia.util.SortableVector;

import java.util.Vector;

public interface SchemaHistoryPreferenceProvider {

	public static final boolean DEFAULT_SAVE_SCHEMAS_USED_IN_PROJECTS = true;
	
	boolean getSaveSchemasUsedInProjects();
	void setSaveSchemasUsedInProjects(final boolean pSaveSchemasUsedInProjects);
	SortableVector<String> getSchemaVector();
	void setSchemaVector(final Vector<String> history);
	void insertUniqueSchema(final String schemaFileName);
}
