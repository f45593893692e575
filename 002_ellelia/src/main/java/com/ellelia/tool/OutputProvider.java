/*
 * Defines a branch that holds outputs, adds them at the end or at an index, checks and creates
 * candidate outputs from a type, and offers possible outputs given the current ones.
 */
package com.ellelia.tool;

import com.ellelia.util.RelocatableBranch;

import java.util.Iterator;
import java.util.Vector;

public interface OutputProvider extends com.ellelia.util.Branch
{
	void addOutput(RelocatableBranch output);
	void addOutput(RelocatableBranch output, int index);
	boolean isValidOutput(Object output);
	RelocatableBranch createOutput(Object outputType);
	Iterator<?> getOutputs();

	Iterator<?> getPossibleOutputs(Vector<?> currentOutputs);
	void removeOutput(RelocatableBranch output);
	void removeOutputs();
}
