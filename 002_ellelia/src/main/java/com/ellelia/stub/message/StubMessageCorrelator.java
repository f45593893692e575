/*
 * Supplies XML paths, plus header names and values paired by index, for building correlation
 * conditions.
 */
package com.ellelia.stub.message;

import com.ellelia.stub.StubException;

public interface StubMessageCorrelator
{
	String[] getXMLPaths() throws StubException;
	String[] getHeaderNames() throws StubException;
	String[] getHeaderValues() throws StubException;
}
