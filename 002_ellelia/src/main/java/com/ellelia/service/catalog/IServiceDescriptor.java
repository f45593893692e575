package com.ellelia.service.catalog;

import com.ellelia.util.ParasoftExternalizable;

/**
 * The document that describes a version of a service (for instance a WSDL), by location.
 * Descriptors of the same document are equal.
 */
public interface IServiceDescriptor extends ParasoftExternalizable
{
	/**
	 * @return the location (URL or file) of the document, or null when there is none
	 */
	public String getLocation();
}
