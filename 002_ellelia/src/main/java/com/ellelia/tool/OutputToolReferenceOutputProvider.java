/*
 * Read-only provider whose single output and parent branch are both the ToolReference given at
 * construction, with a fixed name. Both add methods, both remove methods and createOutput do
 * nothing, and createOutput returns null; isValidOutput is always false and getPossibleOutputs is
 * always empty. getOutputs always yields exactly the one reference, so callers walking the outputs
 * see the reference as a child, while getParentBranch reports the same reference as the parent.
 */
package com.ellelia.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SingleIterator;

import java.util.Iterator;
import java.util.Vector;

public class OutputToolReferenceOutputProvider implements NamedOutputProvider
{
	/**
	 * Served both as the single output and as the parent branch.
	 */
	private ToolReference _toolReference;
	/**
	 * Returned as is by getOutputProviderName.
	 */
	private String _name;
	
	public OutputToolReferenceOutputProvider(ToolReference ref, String name)
	{
		_toolReference = ref;
		_name = name;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch)
	 */
	public void addOutput(RelocatableBranch output){}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#addOutput(com.ellelia.util.RelocatableBranch, int)
	 */
	public void addOutput(RelocatableBranch output, int index){}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#createOutput(java.lang.Object)
	 */
	public RelocatableBranch createOutput(Object outputType){return null;}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#getOutputs()
	 */
	public Iterator<ToolReference> getOutputs(){return new SingleIterator<ToolReference>(_toolReference);}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#getPossibleOutputs(java.util.Vector)
	 */
	public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs){return new EmptyIterator<Object>();}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#isValidOutput(java.lang.Object)
	 */
	public boolean isValidOutput(Object outputType){return false;}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#removeOutput(com.ellelia.util.RelocatableBranch)
	 */
	public void removeOutput(RelocatableBranch output){}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.OutputProvider#removeOutputs()
	 */
	public void removeOutputs(){}

	/* (non-Javadoc)
	 * @see com.ellelia.util.RelocatableBranch#getParentBranch()
	 */
	public Branch getParentBranch(){return _toolReference;}

	/* (non-Javadoc)
	 * @see com.ellelia.tool.NamedOutputProvider#getOutputProviderName()
	 */
	public String getOutputProviderName(){return _name;}
}
