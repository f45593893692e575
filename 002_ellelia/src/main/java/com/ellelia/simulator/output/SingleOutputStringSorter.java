/*
 * Orders single outputs by a string that a subclass supplies; reversed swaps the compareTo
 * operands instead of negating the result.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SingleOutput;

public abstract class SingleOutputStringSorter extends SingleOutputSorter
{
	protected int doCompare(SingleOutput so0, SingleOutput so1)
	{
		String s0 = getComparatoryValue(so0);
		String s1 = getComparatoryValue(so1);
		return reversed?s1.compareTo(s0):s0.compareTo(s1);
	}
	
	protected abstract String getComparatoryValue(SingleOutput so);
	
}
