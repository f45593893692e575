/*
 * Base sorter for run outputs: compare casts both arguments to SimRunnableOutput and hands them to
 * doCompare in subclasses. Shared reversed flag lets subclasses flip the order; other argument
 * types throw ClassCastException.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.util.Sorter;

public abstract class SimRunnableOutputSorter implements Sorter
{

	protected boolean reversed = false;
	
	public SimRunnableOutputSorter()
	{
		super();	

	}
	
	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}
	
	public boolean getReversed()
	{
		return reversed;
	}
	
	public int compare(Object o1, Object o2) 
	{
	    SimRunnableOutput output0 = (SimRunnableOutput)o1;
	    SimRunnableOutput output1 = (SimRunnableOutput)o2; 
		
		return doCompare(output0, output1);
	}
	
	protected abstract int doCompare(SimRunnableOutput output0, 
			  						 SimRunnableOutput output1);

}
