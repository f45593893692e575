/*
 * Contract for building or merging messages from untyped form data.
 */
package com.ellelia.stub.message;

public interface IDynamicMessageBuilder
{
	void buildMessages(Object formData);
	void mergeMessages(Object formData);
}
