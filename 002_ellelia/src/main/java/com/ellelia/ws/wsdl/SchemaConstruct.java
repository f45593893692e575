/*
 * Builds the text of an XML Schema schema element for one target namespace by collecting prefix
 * bindings, include locations and element constructs, then rendering them in toString.
 * addNamespace records a binding, and when the namespace equals the target namespace it queues an
 * include instead of an import and remembers that mapping. toString writes the start tag with
 * every xmlns attribute, one import per non-target namespace, the includes, each element's own
 * text, and the closing tag.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SchemaConstruct
{
	private static final String NL_SCHEMA = "schema";
	private static final String NL_END_SCHEMA = "</schema>\n";
	private static final String NL_TARGET_NAMESPACE = "targetNamespace";
	private static final String NL_ELEMENT_FORM_DEFAULT = "elementFormDefault=\"unqualified\"";
	private static final String NL_XMLNS_TNS = "xmlns:tns";
	private static final String NL_TNS = "tns";
	private static final String NL_XMLNS_SCHEMA = "xmlns=\"http://www.w3.org/2001/XMLSchema\"";
	private static final String NL_XMLNS = "xmlns:";
	private static final String NL_IMPORT_NS = "<import namespace=\"";
	private static final String NL_INCLUDE = "<include schemaLocation=\"";

	private Map<String, String> namespaces;
	private String tns;
	private List<ElementConstruct> elements;
	private List<String> includes;
	private Map<String, String> includeInsteadOfImportMap;
	
	public SchemaConstruct(String tns)
	{
		this.tns = tns;
		namespaces = new HashMap<String, String>();
		elements = new Vector<ElementConstruct>();
		includes = new Vector<String>();
		includeInsteadOfImportMap = new HashMap<String, String>();
	}
	
	public void addNamespace(String prefix, String ns)
	{
		// The tns prefix is skipped because toString always writes xmlns:tns from the target
		// namespace itself, so storing it would emit that attribute twice.
		if(!NL_TNS.equals(prefix))
		{
			namespaces.put(prefix, ns);
			if(StringUtil.equals(tns, ns))
			{
				// For a prefix bound to the target namespace urn:a, the include location becomes
				// urn:a1. The contains check keeps a second prefix for the same namespace from
				// adding the include again.
				String include = ns + "1";
				if(!includes.contains(include))
				{
					includes.add(include);
					includeInsteadOfImportMap.put(ns, include);
				}
			}
		}
	}
	
	public void addElement(ElementConstruct ec)
	{
		// Uniqueness is decided by hasSameName, so the first element added under a name is kept
		// and later ones are silently dropped.
		if(!alreadyHave(ec))
			elements.add(ec);
	}
	
	private boolean alreadyHave(ElementConstruct ec)
	{
		boolean ret = false;
		
		for(ElementConstruct construct:elements)
		{
			if(construct.hasSameName(ec))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		String targetNamespaceAtt = getAttribute(NL_TARGET_NAMESPACE, tns);
		String tnsAtt = getAttribute(NL_XMLNS_TNS, tns);
		String atts = targetNamespaceAtt + 
			" " + 
			NL_ELEMENT_FORM_DEFAULT +
			" " +
			tnsAtt +
			" " +
			NL_XMLNS_SCHEMA;
		
		StringBuilder imports = new StringBuilder();
		
		// HashMap iteration order is unspecified, so xmlns attributes and imports may appear in
		// any order.
		for (Map.Entry<String, String> entry : namespaces.entrySet())
		{
			String key = entry.getKey();
			String ns = entry.getValue();
			atts += " " + getXMLNSAttribute(key, ns);
			// The target namespace gets an xmlns attribute but no import.
			if(!StringUtil.equals(tns, ns))
				imports.append(getImport(ns));
		}
		
		String schema = getElement(NL_SCHEMA, atts);
		sb.append(schema);
		sb.append(imports.toString());
		for(String location : includes)
		{
			sb.append(getInclude(location));
		}
		for(ElementConstruct ec:elements)
		{
			sb.append(ec.toString());
		}
		sb.append(NL_END_SCHEMA);

		return sb.toString();
	}
	
	private String getImport(String ns)
	{
		return NL_IMPORT_NS + ns + "\"/>\n";
	}
	
	private String getInclude(String location)
	{
		return NL_INCLUDE + location + "\"/>\n";
	}
	
	private String getElement(String tagName, String value)
	{
		String end = "/>\n";
		// A null or blank value yields a self-closing tag. toString always passes attributes, so
		// the schema start tag stays open for its children.
		if(value != null && value.trim().length() > 0)
			end = " " + value + ">\n";
			
		return "<" + tagName + end;
	}
	
	private String getAttribute(String prefix, String uri)
	{
		return prefix + "=\"" + uri + "\"";
	}
	
	private String getXMLNSAttribute(String prefix, String uri)
	{
		return NL_XMLNS + prefix + "=\"" + uri + "\"";
	}

	protected void addInclude(String location)
	{
		// Unlike addNamespace, this neither checks for duplicates nor records anything in
		// includeInsteadOfImportMap.
		includes.add(location);
	}

	protected Map<String, String> getIncludeInsteadOfImportMap()
	{
		return includeInsteadOfImportMap;
	}

}// end of SchemaConstruct
