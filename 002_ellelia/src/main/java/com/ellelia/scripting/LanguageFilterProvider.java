package com.ellelia.scripting;

/**
 * A branch that limits the scripting languages offered for the user methods below it.
 */
public interface LanguageFilterProvider
{
	/**
	 * @return the filter, or null to offer all languages
	 */
	public LanguageFilter getLanguageFilter();
}
