/*
 * Pairs a base location with its parent branch, and toString prints "Trunk: " followed by the
 * location's text, throwing NullPointerException if the location is null.
 */
package com.ellelia.util;

public class Trunk
implements ITrunk
{
	private static final String NL_TRUNK = "Trunk: ";
	private BaseLocation baseFile;
	private Branch parentBranch;

	public Trunk(BaseLocation baseFile, Branch parent) {
		this.baseFile = baseFile;
		this.parentBranch = parent;
	}

	public Branch getParentBranch() {
		return parentBranch;
	}

	public BaseLocation getBaseLocation() {
		return baseFile;
	}

	public String toString() {
		StringBuilder b = new StringBuilder(NL_TRUNK).append(baseFile.toString());
		return b.toString();
	}
}
