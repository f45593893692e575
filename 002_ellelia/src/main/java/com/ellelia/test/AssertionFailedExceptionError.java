/*
 * Wraps a caught throwable in a JUnit assertion failure whose message is the prefix plus the
 * throwable's string form, and hands the throwable back through getCause.
 */
package com.ellelia.test;

import junit.framework.AssertionFailedError;

/**
 * Identical with <code>junit.framework.AssertionFailedError</code>
 * but allow to save exception information.
 */
@SuppressWarnings("serial")
public class AssertionFailedExceptionError extends AssertionFailedError
{	
	private Throwable t;
    private final static String NL_CAUGHT_EXCEPTION = "Caught exception: ";
	
	public AssertionFailedExceptionError(Throwable t) 
	{
		super(NL_CAUGHT_EXCEPTION + t);
		this.t = t;
	}
	
	public Throwable getCause() {
		return t;
	}
}
