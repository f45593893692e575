/*
 * Holds one attribute parsed from a start tag: its name, its value (null when written bare) and
 * the BeginAnchor it came from. That tag serves as its parent node and supplies its line.
 */
package com.ellelia.html;

import com.ellelia.api.html.Attribute;
import com.ellelia.api.html.Node;

public class BeginAnchorAttribute implements Attribute
{
    String name;
    String value;
    BeginAnchor anchor;
    
    
    public BeginAnchorAttribute(String name, String value, BeginAnchor anchor)
    {
        this.name = name;
        this.value = value;
        this.anchor = anchor;
    }
    
    
    public String getName()
    {
        return name;
    }
    
    
    public String getValue()
    {
        return value;
    }
    
    
    public Node getParentNode()
    {
        return anchor;
    }
    
    
    /**
     * This is the line where the owning tag starts, which can differ from the attribute's own
     * line; BeginAnchor.getAttributePosition gives the attribute's place.
     */
    public int getLine()
    {
        return anchor.getLine();
    }

}
