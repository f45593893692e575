package com.ellelia.html;

/**
 * A begin tag that also records an overlapping tag: a tag begun inside this one and ended after
 * it, as in <b><i></b></i>.
 */
public class BeginAnchorOL
	extends BeginAnchor
{
	protected BeginAnchor overlap = null;

	public BeginAnchorOL(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	public BeginAnchor getOverlap()
	{
		return overlap;
	}


	public void setOverlap(BeginAnchor newOverlap)
	{
		overlap = newOverlap;
	}
}
