package com.ellelia.html;

/**
 * A tag that overlaps another one: it begins inside the other and ends after it.
 */
public class HTMLOverlapError
	extends HTMLStructureError
{
	protected BeginAnchor overlap;

	public HTMLOverlapError(HTMLNode node, BeginAnchor overlap)
	{
		super(node, HTMLLocalizationConstants.get("overlapping.tags", node, overlap));
		this.overlap = overlap;
	}


	public BeginAnchor getOverlap()
	{
		return overlap;
	}
}
