/*
 * Supplies fixed XML view settings: expand all, an expansion depth of 4, and parameterization
 * shown. The setters discard their arguments, so the getters never change.
 */
package com.ellelia.preferences;

public class DefaultXMLPreferenceProvider implements XMLPreferenceProvider
{

	public boolean shouldExpandAll()
	{
		return true;
	}
	
    public void setExpandAll(boolean expandAll) { }

	public int getExpansionDepth()
	{
		return 4;
	}
	
    public void setExpansionDepth(int expandDepth) { }

	public boolean shouldVisualizeParameterization()
	{
		return true;
	}

    public void setVisualizeParameterization(boolean visualizeParameterization)  { }

}
