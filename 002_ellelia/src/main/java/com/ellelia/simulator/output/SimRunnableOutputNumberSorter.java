/*
 * Orders run outputs by a numeric value that subclasses supply, as doubles through Double.compare;
 * when reversed is set the arguments are swapped, so 5 then sorts before 2.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SimRunnableOutput;

public abstract class SimRunnableOutputNumberSorter extends SimRunnableOutputSorter
{
    protected int doCompare(SimRunnableOutput output0, 
    						SimRunnableOutput output1)
    {    
    	double v0 = getComparatoryValue(output0).doubleValue();
    	double v1 = getComparatoryValue(output1).doubleValue();
    	return reversed ? Double.compare(v1, v0) : Double.compare(v0, v1);
    }
    
    protected abstract Number getComparatoryValue(SimRunnableOutput output);   
}
