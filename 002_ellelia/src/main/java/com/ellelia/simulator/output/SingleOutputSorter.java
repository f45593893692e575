package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.util.Sorter;

public abstract class SingleOutputSorter implements Sorter
{
	/**
	 * Whether or not the natural traversal is reversed.
	 */
	protected boolean reversed;
	
	public SingleOutputSorter()
	{
		this.reversed = false;
	}
	
	/**
	 * Sets whether or not to complement the natural comparison order.
	 * @param reversed the complementary order.
	 */
	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}
	
	/**
	 * Both arguments must be SingleOutput; anything else throws ClassCastException.
	 */
	public int compare(Object o1, Object o2)
	{
		SingleOutput output0 = (SingleOutput)o1;
		SingleOutput output1 = (SingleOutput)o2;
		return doCompare(output0, output1);
	}
	
	protected abstract int doCompare(SingleOutput so0, SingleOutput so1);
}
