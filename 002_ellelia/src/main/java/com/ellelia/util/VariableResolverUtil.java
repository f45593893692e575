package com.ellelia.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Utilities for resolving variables. Variables are indicated using the
 * syntax ${variableName}.
 */
public class VariableResolverUtil
{
    public static final String NL_EQ = "=";
    public static final String NL_VAR_OPEN = "${";
    public static final String NL_VAR_CLOSE = "}";
    public static final char ESCAPE_CHAR = '\\';

    /**
     * Marks a data source column reference, $[name]; resolveToObjects rewrites it to ${name}
     * before looking up values.
     */
    public static final String NL_DS_COLUMN_BEGIN = "$[";
    public static final String NL_DS_COLUMN_END = "]";
    /**
     * Set to true to print info on what is being resolved
     */
    private static boolean verbose = false;

    /**
     * Default resolver to use if branch has no defined resolver.
     */
    private static VariableResolver defaultResolver = new IdentityVariableResolver(null);
    


    /**
     * When true, every resolution pass prints "original=result" to standard output.
     */
    public static void setVerbose ( boolean value )
    {
        verbose = value;
    }


    public static VariableResolver getDefaultResolver()
    {
        return defaultResolver;
    }

   
    /**
     * Used by getVariableResolver for every branch without its own resolver; setting null makes
     * those calls return null.
     */
    public static void setDefaultResolver(VariableResolver resolver)
    {
        defaultResolver = resolver;
    }

    
    /**
     * Returns the VariableResolver set for the indicated Branch.
     */
    public static VariableResolver getVariableResolver(Branch branch)
    {
        // Falls back to the shared default when the branch yields no resolver.
        VariableResolver resolver = (VariableResolver)BranchUtil.getBranch(branch, VariableResolver.class);
        if (resolver == null)
        {
            resolver = defaultResolver;
        }

        return resolver;
    }
    
    
    /**
     * Resolve all variables in the argString using the resolver
     * @param argString string to resolve variables in
     * @param resolver variable resolver
     * @param branch local branch
     * @return string with all variables resolved
     */
    public static String resolve(String argString, VariableResolver resolver, Branch branch)
    throws ParseException
    {
    	String result = null;
    	// A null input yields null, not an empty string.
    	if (argString != null)
    	{
    		List<Object> objects = resolveToObjects(argString, resolver, branch);
    		result = StringUtil.join("", objects); //$NON-NLS-1$
    	}
    	return result;
    }
    
    /**
     * Break the argstring into a list of objects suitable for concatenation.
     * Variables present in them replaced with their respective values 
     * contained in the resolver
     * 
     * @return list of Objects - the handle to the resolved variable will be the 
     * same between multiple iterations of this method call provided the resolver
     * is the same
     */
    public static List<Object> resolveToObjects(String argString, VariableResolver resolver, Branch branch)
    throws ParseException
    {
    	List<Object> objects = null;
    	// With no resolver the text comes back unresolved as one element; a null string gives an
    	// empty list.
    	if (resolver != null && argString != null)
    	{
			// Order matters. The first pass turns each known $[name] into ${name}, so the second
			// pass resolves both forms alike. An unknown $[name] already throws ParseException in
			// the first pass.
			VariableFormatConvertor formatConvertor = new VariableFormatConvertor(resolver);
			
			//First pass, take $[var] and convert to ${var}; fails if var does not exist
			List<Object> temp = resolveToObjects(argString, formatConvertor, branch, NL_DS_COLUMN_BEGIN, NL_DS_COLUMN_END);
			// The first pass yields only strings, so joining restores plain text for the second
			// pass.
			argString = StringUtil.join("", temp); //$NON-NLS-1$
			//Second pass, take ${var} and retrieve the actual object reference
			objects = resolveToObjects(argString, resolver, branch, NL_VAR_OPEN, NL_VAR_CLOSE);
    	}
    	else
    	{
    		objects = (argString == null) ? Collections.emptyList() : Collections.singletonList((Object)argString);			
    	}
    	return objects;
    }
    
	/**
	 * One pass over a single marker pair. The result alternates literal text and values: "a${x}b"
	 * with x resolving to 5 gives ["a", 5, "b"]. Empty prefixes are kept as "" entries.
	 */
	private static List<Object> resolveToObjects(String argString, VariableResolver resolver, Branch branch, 
    		String open, String close)
    throws ParseException
    {
		java.util.List<Object> objects = new ArrayList<Object>();
		
		String originalArg = argString;
		final int PREFIX = 0;
		final int VAR = 1;
		final int SUFFIX = 2;
		
		while (true)
		{
			Vector<String> split = split(argString, open, close);
			if (split == null)
			{
				break;
			}
			objects.add(split.elementAt(PREFIX));
			if (split.elementAt(VAR) != null) 
			{
				String varName = cleanVarName(split.elementAt(VAR));
				Object varValue = resolver.getValue(varName, branch);
				// Null from the resolver means the name is unknown; the error offset is always 0.
				if (varValue == null)
				{
					throw new ParseException(
						UtilConstants.get("var.not.found.compound", varName),0); //$NON-NLS-1$
				}
				objects.add(varValue);
			}
			// Scanning continues in the suffix only, so text produced by a value is never resolved
			// again.
			argString = split.elementAt(SUFFIX);
		}
		objects.add(argString);
		
		if (verbose)
		{
			String stringConversion = StringUtil.join("", objects); //$NON-NLS-1$
			System.out.println(originalArg + NL_EQ + stringConversion);
		}
		
		return objects;
	}


    /**
     * Splits at the first complete reference into prefix, name and suffix, and returns null when
     * no opener is followed by a closer. The name ends at the first closer, so "${a${b}}" yields
     * the name "a${b".
     */
    private static Vector<String> split(String argString, String open, String close)
    {
        Vector<String> split = null;
        int varOpen = argString.indexOf(open);
        if (varOpen >= 0)
        {
            int varClose = argString.indexOf(close, varOpen);
            if (varClose > varOpen)
            {
                split = new Vector<String>();
                // An escaped reference stays literal, loses its backslash and gets null as its
                // name. "\${x}b" splits into "${x", null and "}b", which joins back to "${x}b".
                if (isEscaped(argString, varOpen))
                {
                    split.add(argString.substring(0,varOpen-1)+
                              argString.substring(varOpen, varClose));
                    split.add(null);
                    varClose--;
                }
                else
                {
                    split.add(argString.substring(0, varOpen));
                    split.add(argString.substring(varOpen + open.length(), varClose));
                }
                split.add(argString.substring(varClose + close.length()));
            }
        }

        return split;
    }


    /**
     * Given a variable reference string in the form of "${xyz}", extracts and returns
     * the actual variable name with the surrounding syntax characters removed.
     * Also supports the column accessor reference in the form "$[columnName]"
     * <p>
     * If the inputed variable reference string contain no references or contains references that don't
     * fill the string exactly, the null is returned.
     * 
     * @param query
     * @return singe variable name or null (string contains no variables)
     */
    public static String getSingleVariableName(String query)
    {
        String argString = StringUtil.getNotNullString(query).trim();
        int varOpen = argString.indexOf(NL_VAR_OPEN);
        int varClose = argString.indexOf(NL_VAR_CLOSE, varOpen);
        // A single reference must fill the trimmed string: it starts with "${", its first "}" is
        // the last character, and no other "${" appears.
        if (varOpen == 0 && varClose == argString.length() - NL_VAR_CLOSE.length()
            && varOpen == argString.lastIndexOf(NL_VAR_OPEN))
        {
            // Stripping uses the lengths of "$[" and "]", which equal those of "${" and "}", so
            // both forms work; "  ${ id }" gives "id".
            return getColumnNameFromAccessor(argString);
        }
        else
        {
            return getSingleDataSourceColumnName(query);
        }
    }

    
    /**
     * Given a data source column reference string in the form of "$[xyz]", extracts and returns
     * the actual data source column name with the surrounding syntax characters removed.
     * <p>
     * If the inputed data source column reference string contain no reference, then returns null.
     * <p>
     * If contains reference, then returns the reference name.
     * @param query test property string to verify
     * @return the column name if the column reference covers the entire string, otherwise null
     */
    private static String getSingleDataSourceColumnName(String query)
    {
        String argString = StringUtil.getNotNullString(query).trim();

        int varOpen = argString.indexOf(NL_DS_COLUMN_BEGIN);
        int varClose = argString.indexOf(NL_DS_COLUMN_END, varOpen);
        if (varOpen == 0 && varClose == argString.length() - NL_DS_COLUMN_END.length()
            && varOpen == argString.lastIndexOf(NL_DS_COLUMN_BEGIN))
        {
            return getColumnNameFromAccessor(argString);
        }

        return null;
    }

    
    /**
     * Returns true if argString contains any variable references.
     * @param argString test property string to verify
     * @return true if the string contains any references
     */
    public static boolean containsVariable(String argString)
    {
        int varOpen = argString.indexOf(NL_VAR_OPEN);
        int varClose = argString.indexOf(NL_VAR_CLOSE, varOpen);
        // The varOpen test is needed because with no opener, indexOf(close, -1) searches from the
        // start and can find a stray closer. Escaped references count too.
        if (varOpen != -1 && varClose > varOpen)
        {
            return true;
        }
        else
        {
            return containsDataSourceColumn(argString);
        }
    }


    /**
     * Returns true if argString starts with any variable references.
     * @param argString test property string to verify
     * @return true if the string starts with a reference
     */
    public static boolean startsWithVariable(String argString)
    {
        int varOpen = argString.indexOf(NL_VAR_OPEN);
        int dataSourceOpen = argString.indexOf(NL_DS_COLUMN_BEGIN);
    	// Only a reference at index 0 counts; leading whitespace is not skipped.
    	if (varOpen == 0 && containsVariable(argString))
        {
            return true;
        }
        else if (dataSourceOpen == 0 && containsDataSourceColumn(argString))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Returns true if argString contains any data source column references.
     * @param argString test property string to verify
     * @return true if the string contains any references
     */
    private static boolean containsDataSourceColumn(String argString)
    {
        int varOpen = argString.indexOf(NL_DS_COLUMN_BEGIN);
        int varClose = argString.indexOf(NL_DS_COLUMN_END, varOpen);
        if (varOpen != -1 && varClose > varOpen)
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    private static boolean isEscaped(String argString, int start)
    {
        // One preceding backslash always escapes, even when that backslash is itself preceded by
        // another.
        if (start > 0 && argString.charAt(start - 1) == ESCAPE_CHAR)
            return true;
        return false;
    }
    
    
    /**
     * Recursively finds all of the column names being accessed within the query
     * property string and adds the column names to the given set.
     * @param query the query from which to find accessing "$[columnName]" entries
     * @param allColumns the set of all column names being found (and accumulated)
     * @return the parsed, modified query
     */
    public static String getColumnsAccessed(String query, Set<String> allColumns)
    {
        String updatedQuery = query;

        String columnAccessor = getFirstAccessor(updatedQuery);
        // Recurses once per reference found. Each exact $[name] and ${name} becomes a single
        // space, so "x=$[a] and ${b}" adds a and b and returns "x=  and  ".
        if (columnAccessor != null)
        {
            String columnName = getColumnNameFromAccessor(columnAccessor);
            allColumns.add(columnName);

            // Replace the substring with an empty space, keeping the updated
            // query still valid if originally valid, but have columns that are "exhausted"
   	        updatedQuery = replaceColumnAccessorWithValue(updatedQuery, columnName, " ");
   	        updatedQuery = StringUtil.replace(updatedQuery, columnAccessor, " ");

            // recurse to find and remove next column access entry
            updatedQuery = getColumnsAccessed(updatedQuery, allColumns);
        }

        return updatedQuery;
    }

    
    public static String resolve(String parameterizedValue, Map<String, String> subs)
    {
    	if (subs == null)
    		return parameterizedValue;
    	
        // Each entry replaces both $[key] and ${key}. Substitution follows the map's iteration
        // order, so a value containing another reference may be replaced by a later entry.
        Iterator<Map.Entry<String, String>> itr = subs.entrySet().iterator();
        String ret = parameterizedValue;
        while (itr.hasNext())
        {
        	Map.Entry<String, String> entry = itr.next();
            String columnName = entry.getKey();
            String value = entry.getValue();

            // Replace both reference forms with the value
            ret = StringUtil.replace(ret,  NL_DS_COLUMN_BEGIN + columnName + NL_DS_COLUMN_END, value);
            ret = StringUtil.replace(ret,  NL_VAR_OPEN+ columnName + NL_VAR_CLOSE, value);
        }
    	return ret;
    }

    
    /**
     * Replaces all occurrences of the given substring with the given value.
     * 
     * @param query
     * @param varOrColumnName
     * @param value
     * @return updated query
     */
    public static String replaceColumnAccessorWithValue(String query, String varOrColumnName, String value)
    {
        // Matching is exact, so "$[ a ]" is not replaced for the name "a".
        String ret = StringUtil.replace(query, NL_DS_COLUMN_BEGIN + varOrColumnName + NL_DS_COLUMN_END, value);
        return replaceVariableWithValue(ret, varOrColumnName, value);
    }


    public static String replaceVariableWithValue(String query, String variableName, String value)
    {
        return StringUtil.replace(query, NL_VAR_OPEN + variableName + NL_VAR_CLOSE, value);
    }

    
    /**
     * Assumes a valid column accessor string in the form of {@link #getFirstAccessor(String)}
     * 
     * @param columnNameStr
     * @return the column name
     */
    private static String getColumnNameFromAccessor(String columnNameStr)
    {
        // strip the prefix/postfix from the column accessor
        return columnNameStr.substring(NL_DS_COLUMN_BEGIN.length(),
            columnNameStr.length() - NL_DS_COLUMN_END.length()).trim();
    }


    /**
     * @param query
     * @return first occurrence of accessor in query
     */
    private static String getFirstAccessor(String query)
    {
        if (query != null)
        {
        	// A "$[" reference is returned before any "${" one, wherever each sits, and the result
        	// keeps its markers. Escaped references are not skipped.
        	int accessorStart = query.indexOf(NL_DS_COLUMN_BEGIN);
        	if (accessorStart != -1)
        	{
        		int accessorEnd = query.indexOf(NL_DS_COLUMN_END, accessorStart);
        		if (accessorStart < accessorEnd)
        		{
        			return query.substring(accessorStart, accessorEnd + NL_DS_COLUMN_END.length());
        		}
        	}
        	accessorStart = query.indexOf(NL_VAR_OPEN);
        	if (accessorStart != -1)
        	{
        		int accessorEnd = query.indexOf(NL_VAR_CLOSE, accessorStart);
        		if (accessorStart < accessorEnd)
        		{
        			return query.substring(accessorStart, accessorEnd + NL_VAR_CLOSE.length());
        		}
        	}
        }
        
        return null;
    }

    
    public static Set<String> getAllColumnsAccessed(String sArg)
    {
        Set<String> allAccessors = new HashSet<String>();
        String tempString = sArg; 
        // Only the collected names are kept; the rewritten query is dropped. A null string gives
        // an empty set.
        VariableResolverUtil.getColumnsAccessed(tempString, allAccessors);
        return allAccessors;
    }


    public static boolean isUsingAccessorForColumns( Set<String> availableColumns, String query)
    {
        return isUsingAccessorForColumns(availableColumns, getAllColumnsAccessed(query));
    }

    
    /**
     * Returns true if any of the availableColumns for the data source are used (accessed)
     * in the query.
     * @param availableColumns all possible columns of the data source
     * @param accessedColumns columns accessed in the property string
     * @return true if any of the availableColumns for the data source are used (accessed)
     * in the query
     */
    public static boolean isUsingAccessorForColumns(Set<String> availableColumns,
                                                    Set<String> accessedColumns)
    {
        // Null or empty sets on either side give false; matching uses accessedColumns.contains.
        if (accessedColumns != null && !accessedColumns.isEmpty())
        {
            if (availableColumns != null && !availableColumns.isEmpty())
            {
                for (String column : availableColumns)
                {
                    if (accessedColumns.contains(column))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Given a columnName, returns the syntax for referencing a variable with that name.
     * @param columnName
     * @return given a columnName, returns the syntax for referencing a variable with that name
     */
    public static String toVariableReference(String columnName)
    {
    	// The name is not escaped; a null name gives "${null}".
    	return VariableResolverUtil.NL_VAR_OPEN + columnName + VariableResolverUtil.NL_VAR_CLOSE;
    }
    
    /**
     * Returns a copy of the variable name, or an empty string for null
     * @param name
     * @return cleaned variable name
     */
    private static String cleanVarName(String name)
    {
    	return StringUtil.getNotNullString(name != null ? new String(name.toCharArray()) : null);
     }
          
    /**
     * Decorates another VariableResolver to convert variable names that can be
     * found into the ${some_var} form; names that cannot be found resolve to null.
     */
    private static class VariableFormatConvertor implements VariableResolver
    {
    	private VariableResolver resolver; 
    	public VariableFormatConvertor(VariableResolver resolver)
    	{
    		this.resolver = resolver;
    	}
    	
    	public Object getValue(String name, Branch branch)
    	{
    		String formattedName = null;
			// The found value is discarded because only its existence matters here; the second
			// pass looks the name up again.
			Object value = resolver.getValue(name, branch);
			if (value != null)
			{
				formattedName = VariableResolverUtil.NL_VAR_OPEN + name + VariableResolverUtil.NL_VAR_CLOSE;
			}
    		return formattedName;
    	}
    }

}
