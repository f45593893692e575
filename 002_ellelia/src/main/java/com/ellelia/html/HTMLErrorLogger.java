package com.ellelia.html;

/**
 * Receives the structure errors found in a document.
 */
public interface HTMLErrorLogger
{
	public void accept(HTMLStructureError error);
}
