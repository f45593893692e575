package com.ellelia.tool;

/**
 * Possible settings for output provider key tool visibility.
 */
public enum ToolVisibility
{
    /**
     * Show key tool in context menu in common set with other key tools of the same output provider.
     */
    COMMON("common"), 
    
    /**
     * Show key tool in the context menu always.
     */
    ALL("all"), 
    
    /**
     * Do not show key tool in the context menu.
     */
    NO("no");
    
    /**
     * Lower-case string written to and read from XML. createToolVisibility matches it exactly.
     */
    private final String xmlEquivalent;
    
    private ToolVisibility(String xmlEquivalent)
    {
        this.xmlEquivalent = xmlEquivalent;
    }
    
    public String getXMLEquivalent()
    {
        return xmlEquivalent;
    }
    
    /**
     * Returns a {@link ToolVisibility} instance from a given string representation, 
     * returning defaultValue if one cannot be determined.
     * 
     * @param value the string representation (as returned by {@link ToolVisibility#getXMLEquivalent()}.
     * @param defaultValue the default visibility value.
     * @return the {@link ToolVisibility} instance, or defaultValue if one cannot be determined from the value parameter.
     */
    public static ToolVisibility createToolVisibility(String value, ToolVisibility defaultValue)
    {
        ToolVisibility visibility = defaultValue;
        
        // A null value falls through to defaultValue, and so does any unrecognised string.
        if (value != null)
        {
            // The comparison is case-sensitive: "ALL" yields defaultValue, not ALL.
            if (value.equals(COMMON.getXMLEquivalent()))
            {
                visibility = COMMON;
            }
            else if (value.equals(ALL.getXMLEquivalent()))
            {
                visibility = ALL;
            }
            else if (value.equals(NO.getXMLEquivalent()))
            {
                visibility = NO;
            }
        }
        
        return visibility;
    }
}
