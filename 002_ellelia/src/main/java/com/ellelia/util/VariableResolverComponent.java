package com.ellelia.util;

/**
 * Adds whole-string resolution on top of the per-name getValue lookup of VariableResolver.
 */
public interface VariableResolverComponent extends VariableResolver
{
	/**
	 * Resolves all variables in a string
	 */
	public String resolve(String str);
	
	/**
	 * Resolves all variables in a string
	 */
	public String resolve(String str, Branch localContext);
	
	/**
	 * Resolves all variables in a string
	 */
	public String resolve(String str, Object[] branches, Branch localContext);
}
