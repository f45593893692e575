package com.ellelia.scripting;

/**
 * A branch that knows which arities the user methods below it may have.
 */
public interface ExpectedArgsProvider
{
	public ExpectedArgs getExpectedArgs();
}
