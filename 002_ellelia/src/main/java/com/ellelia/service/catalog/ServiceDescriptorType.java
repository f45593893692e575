package com.ellelia.service.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The kind of document that describes a service: a WSDL, a WADL, an XML schema, or a custom
 * message format registered by an extension.
 */
public final class ServiceDescriptorType
{
	private static final List<ServiceDescriptorType> TYPES = new ArrayList<ServiceDescriptorType>();

	public static final ServiceDescriptorType WSDL = register("WSDL", "wsdl", false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ServiceDescriptorType WADL = register("WADL", "wadl", false); //$NON-NLS-1$ //$NON-NLS-2$
	public static final ServiceDescriptorType SCHEMA = register("XML Schema", "xsd", false); //$NON-NLS-1$ //$NON-NLS-2$

	private final String name;
	private final String id;
	private final boolean custom;

	private ServiceDescriptorType(String name, String id, boolean custom)
	{
		this.name = name;
		this.id = id;
		this.custom = custom;
	}

	private static ServiceDescriptorType register(String name, String id, boolean custom)
	{
		ServiceDescriptorType type = new ServiceDescriptorType(name, id, custom);
		TYPES.add(type);
		return type;
	}

	/**
	 * Registers the type of a custom message format; a type already registered under
	 * <code>id</code> is returned instead of a new one.
	 */
	public static synchronized ServiceDescriptorType addCustomType(String name, String id)
	{
		ServiceDescriptorType existing = getType(id);
		if (existing != null)
		{
			return existing;
		}
		return register(name, id, true);
	}

	/**
	 * @return the type registered under <code>id</code>, or null
	 */
	public static synchronized ServiceDescriptorType getType(String id)
	{
		for (ServiceDescriptorType type : TYPES)
		{
			if (type.id.equals(id))
			{
				return type;
			}
		}
		return null;
	}

	public static synchronized List<ServiceDescriptorType> getTypes()
	{
		return Collections.unmodifiableList(new ArrayList<ServiceDescriptorType>(TYPES));
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public boolean isCustom()
	{
		return custom;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
