/*
 * Node exposing a parameterized flag, a column name, and its parent.
 */
package com.ellelia.soap;

public interface IParameterizableNode
{
    public boolean isParameterized();

    public String getColumnName();
    
    public IParameterizableNode getParentNode();
}
