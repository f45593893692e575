package com.ellelia.html;

/**
 * A problem in the structure of a document, at one node.
 */
public class HTMLStructureError
{
	protected HTMLNode node;
	protected String message;

	public HTMLStructureError(HTMLNode node, String message)
	{
		this.node = node;
		this.message = message;
	}


	public HTMLNode getNode()
	{
		return node;
	}


	public String getMessage()
	{
		return message;
	}


	public int getLine()
	{
		return (node != null) ? node.getLine() : -1;
	}


	public String toString()
	{
		return getLine() + ": " + message + ((node != null) ? " " + node : "");
	}
}
