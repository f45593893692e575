/*
 * Orders run outputs by a string from each one, in String.compareTo order, so "B" comes before
 * "a"; reversed swaps the operands.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.SimRunnableOutput;

public abstract class SimRunnableOutputStringSorter extends SimRunnableOutputSorter
{
    protected int doCompare(SimRunnableOutput output0, 
    						SimRunnableOutput output1)
    {    
    	String s0 = getComparatoryValue(output0);
    	String s1 = getComparatoryValue(output1);
    	return reversed ? s1.compareTo(s0) : s0.compareTo(s1);
    }
    
    protected abstract String getComparatoryValue(SimRunnableOutput output);
}
