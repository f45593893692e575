/*
 * Contract for creating an IDynamicMessageBuilder with no arguments.
 */
package com.ellelia.stub.message;

public interface IDynamicMessageBuilderFactory
{
	IDynamicMessageBuilder createDynamicMessageBuilder();
}
