/*
 * Declares access to string preferences grouped per repository key, either one at a time or as a
 * whole nested map for bulk copying.
 */
package com.ellelia.preferences;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RepositoryPreferenceProvider
{
	Collection<String> getRepositoryIds();
	
	String getRepositoryPreference(String repositoryKey, String key);
	Map<String, String> getRepositoryPreferences(String repositoryKey, List<String> keys);
	Map<String, Map<String, String>> getPreferences();
	
	void setPreferences(Map<String, Map<String, String>> prefs);
	void setRepositoryPreferences(String repositoryKey, Map<String, String> prefs);
	
	void deleteRepository(String repositoryKey, List<String> keys);
}
