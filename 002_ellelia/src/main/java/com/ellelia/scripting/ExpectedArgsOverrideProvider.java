package com.ellelia.scripting;

/**
 * An output provider whose expected arities replace those of the tool that it feeds.
 */
public interface ExpectedArgsOverrideProvider
{
	public ExpectedArgs getExpectedArgs();
}
