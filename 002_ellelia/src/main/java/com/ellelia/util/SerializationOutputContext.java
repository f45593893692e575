package com.ellelia.util;

/**
 * Contains information needed to create SerializationOutput.
 */
public class SerializationOutputContext
{
	private String xmlRootElementName;
	private String productVersion;
	private String servicePackVersion;
	private SerializationOutputCreator creator;

	/**
	 * This root name is used only by the no-argument constructor.
	 */
	private static final String NL_ROOT = "root";

	public SerializationOutputContext()
	{
		// The product and service-pack versions and the creator are all left null, so their
		// getters return null for this context.
		this(null, null, null, NL_ROOT);
	}

	/**
	 * Creates a new SerializationOutputContext.
	 *
	 * @param productVersion The version of the product that the
	 * data serialized in this context came from.
	 *
	 * @param servicePackVersion The service-pack version of the product
	 * that the data serialized came from.
	 *
	 * @param creator The creator that can create a SerializationOutput
	 * to use to write the data.
	 *
	 * @param xmlRootElementName The name of the root element for the xml
	 * stream.
	 */
	public SerializationOutputContext(String productVersion, String servicePackVersion, SerializationOutputCreator creator, String xmlRootElementName)
	{
		// Every argument is stored as given, and nulls are accepted. Nothing is checked until a
		// caller uses the values.
		this.xmlRootElementName = xmlRootElementName;
		this.productVersion = productVersion;
		this.servicePackVersion = servicePackVersion;
		this.creator = creator;
	}

	/**
	 * @return The SerializationOutput creator to use to write the
	 * data with.
	 */
	public SerializationOutputCreator getOutputCreator()
	{
		return this.creator;
	}

	/**
	 * @return The xml root element name.
	 */
	public String getXmlRootElementName()
	{
		return this.xmlRootElementName;
	}

	/**
	 * @return the productVersion.
	 */
	public String getProductVersion()
	{
		return this.productVersion;
	}

	/**
	 * @return the servicePackVersion.
	 */
	public String getServicePackVersion()
	{
		return this.servicePackVersion;
	}
}
