package com.ellelia.tool.wizard;

/**
 * Interface to get the suffix icon that will be attached to the name of the icon from a given executable configuration. 
 */
public interface IconIdSuffixProvider {
    
    /**
     * Only the suffix is returned; the caller attaches it to the icon name.
     */
    public String getIconIdSuffix();
    
}
