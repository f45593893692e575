/*
 * Orders single outputs by a number that a subclass supplies, taken as a double, and negates the
 * result when reversed is set.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SingleOutput;

public abstract class SingleOutputNumberSorter
		extends SingleOutputSorter
{
	protected int doCompare(SingleOutput so0, SingleOutput so1)
	{
		double v0 = getComparatoryValue(so0).doubleValue();
		double v1 = getComparatoryValue(so1).doubleValue();
		int comp = 0;
		// A difference of zero or NaN leaves comp at 0, so those pairs count as equal.
		if (v0-v1 > 0.0d)
		{
			comp = 1;
		}
		else if (v0-v1 < 0.0d)
		{
			comp = -1;
		}
		return reversed?-comp:comp;
	}
	
	protected abstract Number getComparatoryValue(SingleOutput so);
	
}
