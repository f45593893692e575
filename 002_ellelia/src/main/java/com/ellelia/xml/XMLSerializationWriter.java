package com.ellelia.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the elements of XMLSerializationOutput in UTF-8. An element is kept until it ends, so
 * that the versions recorded while its content is written (addVersion) go into its "version"
 * attribute, dot separated, and so that an element without content can be left out. After
 * incrementListIndexAttributeForNextXMLElement, the elements written directly in the parent get an
 * "index" attribute: 0 for the first item of its parent, 1 for the next, and so on.
 */
class XMLSerializationWriter
{
	private static final String NL_VERSION = "version";
	private static final String NL_INDEX = "index";
	private static final String NL_INDENT = "  ";

	/**
	 * An element that has not ended yet.
	 */
	private static class OpenElement
	{
		final String name;
		final List<XMLAttribute> attributes;
		final boolean writeIfEmpty;
		final List<String> versions = new ArrayList<String>();
		final StringBuilder content = new StringBuilder();
		int listIndex = -1;
		/** True once the start tag and content so far went to the stream (see flush). */
		boolean streamed = false;

		OpenElement(String name, List<XMLAttribute> attributes, boolean writeIfEmpty)
		{
			this.name = name;
			this.attributes = (attributes != null) ? new ArrayList<XMLAttribute>(attributes) : new ArrayList<XMLAttribute>();
			this.writeIfEmpty = writeIfEmpty;
		}
	}

	private final Writer out;
	private final List<OpenElement> open = new ArrayList<OpenElement>();
	private int buffering = 0;

	XMLSerializationWriter(OutputStream stream)
	{
		out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
	}


	/**
	 * Writes a line as is, before the root element.
	 */
	void writeLine(String line) throws IOException
	{
		out.write(line);
		out.write('\n');
	}


	void writeXMLStartTag(String name, List<XMLAttribute> attributes)
	{
		writeXMLStartTag(name, attributes, true);
	}


	/**
	 * @param writeIfEmpty - false to leave the element out when it gets no content and no version
	 */
	void writeXMLStartTag(String name, List<XMLAttribute> attributes, boolean writeIfEmpty)
	{
		OpenElement element = new OpenElement(name, attributes, writeIfEmpty);
		addIndex(element.attributes);
		open.add(element);
	}


	void addVersion(String version)
	{
		if (!open.isEmpty())
			current().versions.add(version);
	}


	void incrementListIndexAttributeForNextXMLElement()
	{
		if (open.isEmpty())
			return;
		OpenElement element = current();
		element.listIndex++;
	}


	void writeXMLTag(String name, String value)
		throws IOException
	{
		writeXMLTag(name, null, value);
	}


	/**
	 * Writes a whole element with text content.
	 */
	void writeXMLTag(String name, List<XMLAttribute> attributes, String value)
		throws IOException
	{
		List<XMLAttribute> all = (attributes != null) ? new ArrayList<XMLAttribute>(attributes) : new ArrayList<XMLAttribute>();
		addIndex(all);
		StringBuilder buf = new StringBuilder();
		indent(buf, open.size());
		startTag(buf, name, all);
		buf.append('>');
		escape(buf, (value != null) ? value : "", false);
		buf.append("</").append(name).append(">\n");
		append(buf);
	}


	/**
	 * Ends the element started last.
	 */
	void writeCurrentXMLEndTag()
		throws IOException
	{
		if (open.isEmpty())
			return;
		OpenElement element = open.remove(open.size() - 1);
		if (element.streamed)
		{
			out.write("</" + element.name + ">\n");
			return;
		}
		boolean empty = element.content.length() == 0;
		if (empty && !element.writeIfEmpty && element.versions.isEmpty())
			return;
		List<XMLAttribute> attributes = element.attributes;
		if (!element.versions.isEmpty())
		{
			StringBuilder version = new StringBuilder();
			for (String v : element.versions)
			{
				if (version.length() > 0)
					version.append('.');
				version.append(v);
			}
			attributes.add(new XMLAttribute(NL_VERSION, version.toString()));
		}
		StringBuilder buf = new StringBuilder();
		indent(buf, open.size());
		startTag(buf, element.name, attributes);
		if (empty)
		{
			buf.append("/>\n");
		}
		else
		{
			buf.append(">\n").append(element.content);
			indent(buf, open.size());
			buf.append("</").append(element.name).append(">\n");
		}
		append(buf);
	}


	/**
	 * While buffering, nothing reaches the stream before the last stopBufferingWrites; elements
	 * are kept in memory until their end anyway.
	 */
	void startBufferingWrites()
	{
		buffering++;
	}


	void stopBufferingWrites()
	{
		if (buffering > 0)
			buffering--;
	}


	/**
	 * Also sends the root element's start tag and finished content to the stream, so callers that
	 * flush and then append the root end tag themselves get a whole document.
	 */
	void flush() throws IOException
	{
		if (!open.isEmpty() && !open.get(0).streamed)
		{
			OpenElement root = open.get(0);
			if (!root.versions.isEmpty())
				root.attributes.add(new XMLAttribute(NL_VERSION, String.join(".", root.versions)));
			StringBuilder buf = new StringBuilder();
			startTag(buf, root.name, root.attributes);
			out.write(buf.append(">\n").append(root.content).toString());
			root.content.setLength(0);
			root.streamed = true;
		}
		out.flush();
	}


	/**
	 * Ends the elements still open, then closes the stream.
	 */
	void close() throws IOException
	{
		try
		{
			while (!open.isEmpty())
				writeCurrentXMLEndTag();
			out.flush();
		}
		finally
		{
			out.close();
		}
	}


	private OpenElement current()
	{
		return open.get(open.size() - 1);
	}


	private void addIndex(List<XMLAttribute> attributes)
	{
		if (open.isEmpty())
			return;
		OpenElement parent = current();
		// Every element of a list item carries the index: the reader matches each value it reads
		// inside an item against the item's index, not only the first one.
		if (parent.listIndex >= 0)
		{
			attributes.add(new XMLAttribute(NL_INDEX, String.valueOf(parent.listIndex)));
		}
	}


	private void append(CharSequence text) throws IOException
	{
		if (open.isEmpty() || current().streamed)
			out.write(text.toString());
		else
			current().content.append(text);
	}


	private static void indent(StringBuilder buf, int depth)
	{
		for (int i = 0; i < depth; i++)
			buf.append(NL_INDENT);
	}


	private static void startTag(StringBuilder buf, String name, List<XMLAttribute> attributes)
	{
		buf.append('<').append(name);
		for (XMLAttribute attribute : attributes)
		{
			if (attribute.getValue() == null)
				continue;
			buf.append(' ').append(attribute.getName()).append("=\"");
			escape(buf, attribute.getValue(), true);
			buf.append('"');
		}
	}


	private static void escape(StringBuilder buf, String text, boolean attribute)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				buf.append("&#13;");
				break;
			case '\n':
				buf.append(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				buf.append(attribute ? "&#9;" : "\t");
				break;
			default:
				buf.append(c);
			}
		}
	}
}
