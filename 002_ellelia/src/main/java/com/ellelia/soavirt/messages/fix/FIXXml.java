package com.ellelia.soavirt.messages.fix;

import com.ellelia.api.message.CustomConversionException;
import com.ellelia.api.message.IConversionContext;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XML form of FIX messages, shared by the FIX converters:
 * <code>&lt;FIXMessage&gt;&lt;Field tag="8"&gt;FIX.4.4&lt;/Field&gt;...&lt;/FIXMessage&gt;</code>.
 * The options ApplVerIDType and ApplVerIDValue, when set, add a field (the tag and its value)
 * to messages converted to XML.
 */
public final class FIXXml
{
	public static final String NL_ROOT = "FIXMessage"; //$NON-NLS-1$
	public static final String NL_FIELD = "Field"; //$NON-NLS-1$
	public static final String NL_TAG = "tag"; //$NON-NLS-1$
	public static final String NL_OPTION_TYPE = "ApplVerIDType"; //$NON-NLS-1$
	public static final String NL_OPTION_VALUE = "ApplVerIDValue"; //$NON-NLS-1$

	private FIXXml()
	{
	}

	/**
	 * Adds the field of the ApplVerID options, if they are set.
	 * @throws CustomConversionException when the type is not a tag number
	 */
	public static void applyOptions(FIXMessage message, IConversionContext context) throws CustomConversionException
	{
		if (context == null)
		{
			return;
		}
		String type = context.getValue(NL_OPTION_TYPE);
		String value = context.getValue(NL_OPTION_VALUE);
		if (type == null || type.trim().length() == 0)
		{
			return;
		}
		if (!type.trim().matches("\\d+")) //$NON-NLS-1$
		{
			throw new CustomConversionException(NL_OPTION_TYPE + ": " + type); //$NON-NLS-1$
		}
		if (message.getField(type.trim()) == null)
		{
			message.addField(type.trim(), value == null ? "" : value); //$NON-NLS-1$
		}
	}

	public static String toXML(FIXMessage message)
	{
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(NL_ROOT).append('>');
		for (String[] f : message.getFields())
		{
			sb.append('<').append(NL_FIELD).append(' ').append(NL_TAG).append("=\"").append(f[0]).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(escape(f[1]));
			sb.append("</").append(NL_FIELD).append('>'); //$NON-NLS-1$
		}
		sb.append("</").append(NL_ROOT).append('>'); //$NON-NLS-1$
		return sb.toString();
	}

	public static FIXMessage fromXML(String xml) throws CustomConversionException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return fromXML(doc);
		}
		catch (Exception e)
		{
			throw new CustomConversionException(e);
		}
	}

	public static FIXMessage fromXML(Document doc) throws CustomConversionException
	{
		Element root = doc.getDocumentElement();
		if (root == null || !NL_ROOT.equals(root.getNodeName()))
		{
			throw new CustomConversionException(String.valueOf(root == null ? null : root.getNodeName()));
		}
		FIXMessage message = new FIXMessage();
		NodeList list = root.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && NL_FIELD.equals(n.getNodeName()))
			{
				message.addField(((Element)n).getAttribute(NL_TAG), n.getTextContent());
			}
		}
		return message;
	}

	private static String escape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				default:
					if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
					{
						sb.append("&#x").append(Integer.toHexString(c)).append(';'); //$NON-NLS-1$
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
