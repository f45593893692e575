/*
 * Supplies stub headers as a name-to-value map, together with a type string.
 */
package com.ellelia.stub;

import java.util.Map;

public interface IStubHeaderProvider
{
	Map<String,String> getStubHeaders();
	String getType();
}
