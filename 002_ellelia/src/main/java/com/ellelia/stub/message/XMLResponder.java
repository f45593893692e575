/*
 * Adds nothing to StubResponder; subclasses still supply response files and conditions.
 */
package com.ellelia.stub.message;

import com.ellelia.stub.StubException;

public abstract class XMLResponder extends StubResponder
{
	public XMLResponder() throws StubException
	{
		super();
	}

}
