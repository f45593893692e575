package com.ellelia.file;

/**
 * Implemented by types that can report the TestableType they represent.
 */
public interface ITestableTypeProvider {

	/**
	 * Returns the testable type
	 */
	public TestableType getTestableType();
	
}
