/*
 * Orders single outputs by the VUID that a subclass supplies, swapping the VUID.compareTo operands
 * when reversed is set.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SingleOutput;

public abstract class SingleOutputVUSorter extends SingleOutputSorter
{
	protected int doCompare(SingleOutput so0, SingleOutput so1)
	{
		VUID s0 = getComparatoryValue(so0);
		VUID s1 = getComparatoryValue(so1);
		return reversed?s1.compareTo(s0):s0.compareTo(s1);
	}
	
	protected abstract VUID getComparatoryValue(SingleOutput so);
	
}
