package com.ellelia.data.repository;

import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.VariableResolver;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * The settings of a data repository connection (server, database, credentials), kept in the
 * preferences under an id and saved with the data sources that use it.
 */
public interface IDataRepositoryConfiguration extends ParasoftExternalizable
{
	public String getId();

	public void setId(String id);

	/**
	 * The name the user gave the repository.
	 */
	public String getName();

	public DataRepositoryType getType();

	/**
	 * The keys of the preferences this configuration is stored under.
	 */
	public List<String> getPreferenceKeys();

	public Map<String, String> getPreferences();

	public void setPreferences(Map<String, String> preferences);

	/**
	 * A copy whose settings have their variables resolved with <code>resolver</code>, for the
	 * context of <code>branch</code>.
	 */
	public IDataRepositoryConfiguration copyWithVariablesResolved(VariableResolver resolver, Branch branch)
		throws ParseException;
}
