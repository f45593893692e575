/*
 * Holds the options and bookkeeping sets for a populate run against an IColumnProvider. The
 * constructor picks defaults from whether the provider has columns; single setters then override
 * options, and configureForDynamicColumnProvider overrides several at once. The five
 * parameter-name sets are HashSets returned as the live objects, so callers fill them in place and
 * duplicate names collapse.
 */
package com.ellelia.soap;

import java.util.Collection;
import java.util.HashSet;

public class PopulateConfig
{ 
	/**
	 * Option values are plain strings and the setters accept any string; these constants are the
	 * values this class itself assigns.
	 */
	public final static String NL_ALWAYS_EXPAND = "Always expand";
	public final static String NL_ALWAYS_INCLUDE = "Always include";
	public final static String NL_LEAVE_UNCHANGED = "Leave unchanged";
	public final static String NL_USE_DATA_SOURCE = "Use data source";
	public final static String NL_DEFAULT_NIL_POSTFIX = "NIL";
	public final static String NL_DEFAULT_EXCLUDE_POSTFIX = "XL";
	
	private final Collection<String> paramsMapped = new HashSet<String>();
	private final Collection<String> paramsLeftFixed = new HashSet<String>();
	private final Collection<String> paramsPopulated = new HashSet<String>();

	private final Collection<String> paramsNilMapped = new HashSet<String>();
	private final Collection<String> paramsXlMapped = new HashSet<String>();

	private final IColumnProvider columnNameProvider;

	/**
	 * Starts at 1, the same value configureForDynamicColumnProvider restores.
	 */
	private int numberSequenceItems = 1;

	//configuration options
	private boolean mapValues = false;

	private String nilOption = NL_ALWAYS_EXPAND;
	private String nilPostfix = NL_DEFAULT_NIL_POSTFIX;
	private String excludeOption = NL_ALWAYS_INCLUDE;
	private String excludePostfix = NL_DEFAULT_EXCLUDE_POSTFIX;
	private String attrOption = NL_ALWAYS_INCLUDE;

	/**
	 * The provider must be non-null because isEmpty is called on it at once. A provider with
	 * columns yields mapValues true and USE_DATA_SOURCE for both the nil and exclude options; an
	 * empty one keeps ALWAYS_EXPAND and ALWAYS_INCLUDE.
	 */
	public PopulateConfig(IColumnProvider columnNameProvider)
	{
		this.columnNameProvider = columnNameProvider;

		mapValues = !columnNameProvider.isEmpty();
		nilOption = mapValues? NL_USE_DATA_SOURCE: NL_ALWAYS_EXPAND;
		excludeOption = mapValues? NL_USE_DATA_SOURCE: NL_ALWAYS_INCLUDE;
	}

	public Collection<String> getParamsMapped()
	{
		return paramsMapped;
	}

	public Collection<String> getParamsLeftUnchanged()
	{
		return paramsLeftFixed;
	}

	public Collection<String> getParamsPopulated()
	{
		return paramsPopulated;
	}

	public boolean isMapValues()
	{
		return mapValues;
	}
	public void setMapValues(boolean mapValues)
	{
		this.mapValues = mapValues;
	}

	public String getNilOption()
	{
		return nilOption;
	}
	public void setNilOption(String nilOption)
	{
		this.nilOption = nilOption;
	}

	public String getNilPostfix()
	{
		return nilPostfix;
	}
	public void setNilPostfix(String nilPostfix)
	{
		this.nilPostfix = nilPostfix;
	}

	public String getExcludeOption()
	{
		return excludeOption;
	}
	public void setExcludeOption(String excludeOption)
	{
		this.excludeOption = excludeOption;
	}

	public String getExcludePostfix()
	{
		return excludePostfix;
	}
	public void setExcludePostfix(String excludePostfix)
	{
		this.excludePostfix = excludePostfix;
	}

	public int getNumberSequenceItems()
	{
		return numberSequenceItems;
	}
	public void setNumberSequenceItems(int numberSequenceItems)
	{
		this.numberSequenceItems = numberSequenceItems;
	}

	public Collection<String> getParamsNilMapped()
	{
		return paramsNilMapped;
	}
	public Collection<String> getParamsXlMapped()
	{
		return paramsXlMapped;
	}

	/**
	 * Asks the provider on every call, so the result can differ from isMapValues once setMapValues
	 * has changed that flag.
	 */
	public boolean hasColumnsAvailable()
	{
		return !columnNameProvider.isEmpty();
	}

    public String getAttributesOption() {
        return attrOption;
    }
    public void setAttributesOption(String attrOption) {
        this.attrOption = attrOption;
    }

    public IColumnProvider getColumnProvider()
    {
    	return columnNameProvider;
    }

    /**
     * Overwrites the constructor defaults and any earlier setter calls for these four options, and
     * setters called afterwards win. The attribute option and both postfixes stay as they are.
     */
    public void configureForDynamicColumnProvider()
    {
        setExcludeOption(NL_ALWAYS_EXPAND);
        // data mapping is implied by a dynamic column provider
        setMapValues(true);
        setNilOption(NL_LEAVE_UNCHANGED);
        // no sequential populating
        setNumberSequenceItems(1);
    }
}
