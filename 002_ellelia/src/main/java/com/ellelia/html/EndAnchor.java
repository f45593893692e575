package com.ellelia.html;

/**
 * Represents any closing HTML tag, such as </td>. Its parent is the begin tag it closes, when
 * one was found.
 */
public class EndAnchor
	extends HTMLNode
{
	public EndAnchor(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super(parent, newBody, newLine, newColumn);
	}


	/**
	 * @return the tag name, without the "</"
	 */
	public String getTag()
	{
		return findTag(2);
	}


	/**
	 * @return the begin tag that this end tag closes, or null
	 */
	public BeginAnchor getBegin()
	{
		return parent;
	}


	public void setBegin(BeginAnchor begin)
	{
		parent = begin;
	}


	public void accept(HTMLVisitor visitor)
	{
		visitor.visit(this);
	}


	public int getID()
	{
		return ID_END;
	}
}
