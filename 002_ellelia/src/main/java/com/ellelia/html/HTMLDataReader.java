package com.ellelia.html;

import com.ellelia.util.MessageStrategy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads HTML (and ASP, JSP and PHP pages) into an HTMLData: one flat list of begin tags, end
 * tags, text, comments and server side code, linked by HTMLDataRebuilder. The reader is
 * lenient: whatever it is given gives a document, and the structure problems are found later
 * through HTMLData.isWellFormed.
 */
public class HTMLDataReader
{
	/** Document type: static HTML. */
	public static final int TYPE_HTML = 0;
	/** Document type: ASP page. */
	public static final int TYPE_ASP = 1;
	/** Document type: JSP page. */
	public static final int TYPE_JSP = 2;
	/** Document type: PHP page. */
	public static final int TYPE_PHP = 3;

	/**
	 * Whether server side includes are followed: 0 no, otherwise yes. Set from the preferences.
	 */
	public static int processIncludes = 0;

	/**
	 * Whether readers that fetch documents from the network use the socket time-outs of the
	 * preferences.
	 */
	public static boolean useSocketTimeouts = false;

	private static final String NL_COMMENT_START = "<!--";
	private static final String NL_COMMENT_END = "-->";
	private static final String NL_CDATA_START = "<![CDATA[";
	private static final String NL_CDATA_END = "]]>";
	private static final String NL_XML_DECL = "<?xml";
	private static final String NL_TAGLIB = "taglib";
	private static final String NL_PREFIX = "prefix";
	private static final String NL_UTF8 = "UTF-8";

	protected MessageStrategy ms;
	protected int type = TYPE_HTML;
	protected boolean recordOverlaps = true;
	protected boolean resumable = false;
	protected int leftover = -1;
	protected int resumableState = -1;

	// state of one parse
	private String text;
	private int pos;
	private int line;
	private int lineStart;
	private HTMLNode first;
	private HTMLNode last;
	private List<String> taglibPrefixes;
	private int startState = -1;
	private File currentFile;
	private int includeDepth = 0;
	private static final int MAX_INCLUDE_DEPTH = 8;
	private static final String NL_INCLUDE = "<!--#include";
	private static final String NL_FILE = "file";
	private static final String NL_VIRTUAL = "virtual";


	protected HTMLDataReader(MessageStrategy ms)
	{
		this.ms = ms;
	}


	/**
	 * @param ms - where messages about the documents go; may be null
	 * @return a new reader for static HTML
	 */
	public static HTMLDataReader getReader(MessageStrategy ms)
	{
		return new HTMLDataReader(ms);
	}


	/**
	 * Parses a whole page held in a string.
	 *
	 * @param html - the page
	 * @param charset - the page's encoding, kept in the document; may be null
	 * @param recordOverlaps - true to record overlapping tags in their begin tags
	 * @return the document, or null when there is no page
	 */
	public static HTMLData parse(String html, String charset, boolean recordOverlaps)
		throws InterruptedException
	{
		if (html == null)
			return null;
		HTMLDataReader reader = getReader(null);
		reader.recordOverlaps = recordOverlaps;
		try
		{
			return reader.parse(new StringReader(html), null, null, charset);
		}
		catch (IOException e)
		{
			return null;
		}
	}


	/**
	 * @param newType - TYPE_HTML, TYPE_ASP, TYPE_JSP or TYPE_PHP
	 */
	public void setType(int newType)
	{
		type = newType;
	}


	public int getType()
	{
		return type;
	}


	/**
	 * Makes the following parses stop before markup that the text leaves unfinished, so that the
	 * rest can be parsed again once more text came (as with text written by document.write).
	 * getLeftover and getResumableState then tell where the parse stopped.
	 */
	public void setResumable()
	{
		resumable = true;
	}


	/**
	 * @return the index in the last parsed text where unfinished markup starts, or -1 when the
	 *         whole text was parsed
	 */
	public int getLeftover()
	{
		return leftover;
	}


	/**
	 * @return the state to resume the leftover text with: the tag id of the element whose raw
	 *         content (script, style) was cut short, or -1
	 */
	public int getResumableState()
	{
		return resumableState;
	}


	/**
	 * Parses text that continues an earlier resumable parse.
	 *
	 * @param state - a state returned by getResumableState, or -1 to start afresh
	 */
	public HTMLData parse(Reader reader, String name, int state)
		throws IOException, InterruptedException
	{
		startState = state;
		try
		{
			return parse(reader, name, null, null);
		}
		finally
		{
			startState = -1;
		}
	}


	public MessageStrategy getMessageStrategy()
	{
		return ms;
	}


	public HTMLData parse(File file)
		throws IOException, InterruptedException
	{
		return parse(file, true);
	}


	/**
	 * Reads a file in the encoding that it declares: a byte order mark, an XML declaration or a
	 * meta tag; otherwise in the platform's default encoding.
	 *
	 * @param recordOverlaps - true to record overlapping tags in their begin tags
	 */
	public HTMLData parse(File file, boolean recordOverlaps)
		throws IOException, InterruptedException
	{
		byte[] bytes = readAll(new FileInputStream(file));
		String encoding = detectEncoding(bytes);
		Reader reader = (encoding != null) ? new InputStreamReader(new ByteArrayInputStream(bytes), encoding)
		                                   : new InputStreamReader(new ByteArrayInputStream(bytes));
		boolean keep = this.recordOverlaps;
		this.recordOverlaps = recordOverlaps;
		try
		{
			return parse(reader, file.getPath(), file, encoding);
		}
		finally
		{
			this.recordOverlaps = keep;
		}
	}


	/**
	 * @param name - the document's name, for messages; may be null
	 */
	public HTMLData parse(Reader reader, String name)
		throws IOException, InterruptedException
	{
		return parse(reader, name, null, null);
	}


	/**
	 * @param file - the file that the reader reads, when it is one; may be null
	 */
	public HTMLData parse(Reader reader, String name, File file)
		throws IOException, InterruptedException
	{
		return parse(reader, name, file, null);
	}


	protected HTMLData parse(Reader reader, String name, File file, String encoding)
		throws IOException, InterruptedException
	{
		try
		{
			text = readAll(reader);
		}
		finally
		{
			reader.close();
		}
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
			text = text.substring(1);
		pos = 0;
		line = 1;
		lineStart = 0;
		first = null;
		last = null;
		taglibPrefixes = new ArrayList<String>();
		currentFile = file;
		leftover = -1;
		resumableState = -1;

		if (startState == 137 || startState == 149)
		{
			readRawText((startState == 137) ? "script" : "style", startState);
			if (leftover >= 0)
				return new HTMLData(first, null, null, null, new java.util.HashMap<String, BeginAnchor>(),
					type, taglibPrefixes, encoding);
		}
		tokenize();

		HTMLDataRebuilder builder = new HTMLDataRebuilder();
		builder.link(first);
		if (!recordOverlaps)
			for (HTMLNode n = first; n != null; n = n.getNext())
				if (n instanceof BeginAnchorOL)
					((BeginAnchorOL) n).setOverlap(null);
		HTMLData data = new HTMLData(first, builder.firstText, builder.firstSpecial,
			builder.firstComment, builder.hash, type, taglibPrefixes, encoding);
		data.setHasOverlaps(recordOverlaps && builder.hasOverlaps);
		text = null;
		return data;
	}


	private void tokenize()
		throws InterruptedException
	{
		int len = text.length();
		int textStart = pos;
		int count = 0;
		while (pos < len)
		{
			if ((++count & 0xfff) == 0 && Thread.interrupted())
				throw new InterruptedException();
			char c = text.charAt(pos);
			if (c != '<' || pos + 1 >= len)
			{
				pos++;
				continue;
			}
			char c1 = text.charAt(pos + 1);
			int end = -1;
			int kind = 0;
			if (text.startsWith(NL_COMMENT_START, pos))
			{
				end = endAfter(NL_COMMENT_END, pos + 4);
				kind = 1;
			}
			else if (text.startsWith(NL_CDATA_START, pos))
			{
				end = endAfter(NL_CDATA_END, pos + 9);
				kind = 2;
			}
			else if (c1 == '%')
			{
				end = endAfter("%>", pos + 2);
				kind = 3;
			}
			else if (c1 == '?')
			{
				if (type != TYPE_PHP && text.regionMatches(true, pos, NL_XML_DECL, 0, 5))
				{
					end = endAfter("?>", pos + 2);
					kind = 4;
				}
				else
				{
					end = endAfter("?>", pos + 2);
					kind = 3;
				}
			}
			else if (c1 == '!' && pos + 2 < len && Character.isLetter(text.charAt(pos + 2)))
			{
				end = tagEnd(pos + 2);
				kind = 4;
			}
			else if (c1 == '/' && pos + 2 < len && isNameStart(text.charAt(pos + 2)))
			{
				end = tagEnd(pos + 2);
				kind = 5;
			}
			else if (isNameStart(c1))
			{
				end = tagEnd(pos + 1);
				kind = 4;
			}
			if (resumable && !isFinished(kind, end))
			{
				addText(textStart, pos);
				leftover = pos;
				pos = len;
				return;
			}
			// a tag that another '<' or the end of the text cuts short is read as text
			if ((kind == 4 || kind == 5) && (end <= pos + 1 || text.charAt(end - 1) != '>'))
				kind = 0;
			if (kind == 0)
			{
				pos++;
				continue;
			}
			addText(textStart, pos);
			String body = text.substring(pos, end);
			int nodeLine = line;
			int nodeColumn = pos - lineStart + 1;
			countLines(pos, end);
			HTMLNode node;
			switch (kind)
			{
			case 1:
				node = new HTMLComment(null, body, nodeLine, nodeColumn);
				if (processIncludes != 0 && currentFile != null && body.startsWith(NL_INCLUDE))
				{
					append(node);
					pos = end;
					textStart = end;
					addInclude(body, nodeLine);
					continue;
				}
				break;
			case 2:
				node = new HTMLSpecial(null, body, nodeLine, nodeColumn);
				break;
			case 3:
				node = new HTMLScriptlet(null, body, nodeLine, nodeColumn);
				addTaglibPrefix(body);
				break;
			case 5:
				node = new EndAnchor(null, body, nodeLine, nodeColumn);
				break;
			default:
				node = new BeginAnchorOL(null, body, nodeLine, nodeColumn);
				break;
			}
			append(node);
			pos = end;
			textStart = end;
			if (kind == 4)
			{
				int id = ((BeginAnchor) node).getID();
				if ((id == 137 || id == 149 || id == 156 || id == 161 || id == 168)
					&& !((BeginAnchor) node).isSelfClosing())
				{
					readRawText(((BeginAnchor) node).getTag(), id);
					if (leftover >= 0)
						return;
				}
				else if (id == 126)
				{
					// plaintext runs to the end of the document
					addRaw(pos, len, id);
					pos = len;
				}
				textStart = pos;
			}
		}
		addText(textStart, len);
	}


	/**
	 * Appends the nodes of a file that a server side include names, <!--#include file="x"--> or
	 * virtual="x", read relative to the including file. The included nodes carry an
	 * IncludeFileInfo; a file that cannot be read is left out.
	 */
	private void addInclude(String comment, int includeLine)
		throws InterruptedException
	{
		String tag = "<" + comment.substring(4, comment.length() - (comment.endsWith("-->") ? 3 : 0)) + ">";
		boolean virtual = false;
		String name = BeginAnchor.getTokenValue(tag, NL_FILE);
		if (name == null)
		{
			name = BeginAnchor.getTokenValue(tag, NL_VIRTUAL);
			virtual = true;
		}
		if (name == null || includeDepth >= MAX_INCLUDE_DEPTH)
			return;
		File dir = currentFile.getAbsoluteFile().getParentFile();
		File included = (virtual && name.startsWith("/")) ? new File(dir, name.substring(1)) : new File(dir, name);
		if (!included.isFile())
			return;
		HTMLDataReader reader = new HTMLDataReader(ms);
		reader.type = type;
		reader.includeDepth = includeDepth + 1;
		HTMLData data;
		try
		{
			data = reader.parse(included, recordOverlaps);
		}
		catch (IOException e)
		{
			return;
		}
		InsertInfo info = new IncludeFileInfo(name, includeLine, virtual);
		HTMLNode n = data.top();
		while (n != null)
		{
			HTMLNode following = n.getNext();
			if (n.getInsertInfo() == null)
				n.setInsertInfo(info);
			n.setNext(null);
			append(n);
			n = following;
		}
	}


	/**
	 * @return true when the markup of the given kind that ends at end was closed in the text
	 */
	private boolean isFinished(int kind, int end)
	{
		if (end < text.length())
			return true;
		switch (kind)
		{
		case 1:
			return text.endsWith(NL_COMMENT_END);
		case 2:
			return text.endsWith(NL_CDATA_END);
		case 3:
			return text.endsWith("%>") || text.endsWith("?>");
		default:
			return text.endsWith(">");
		}
	}


	/**
	 * Reads the content of an element whose content is not markup, up to its end tag.
	 */
	private void readRawText(String tag, int id)
	{
		int len = text.length();
		int i = pos;
		int end = len;
		while ((i = text.indexOf("</", i)) >= 0)
		{
			if (text.regionMatches(true, i + 2, tag, 0, tag.length()))
			{
				int after = i + 2 + tag.length();
				if (after >= len || text.charAt(after) == '>' || HTMLUtil.isValidWhitespace(text.charAt(after)))
				{
					end = i;
					break;
				}
			}
			i += 2;
		}
		if (resumable && end == len)
		{
			// the end tag has not come yet: the content is parsed when the rest comes
			leftover = pos;
			resumableState = id;
			return;
		}
		addRaw(pos, end, id);
		pos = end;
	}


	private void addRaw(int start, int end, int id)
	{
		if (end <= start)
			return;
		String body = text.substring(start, end);
		int nodeLine = line;
		int nodeColumn = start - lineStart + 1;
		countLines(start, end);
		HTMLNode node;
		if (id == 137)
			node = new HTMLScript(null, body, nodeLine, nodeColumn);
		else if (id == 149)
			node = new HTMLStyle(null, body, nodeLine, nodeColumn);
		else
			node = new HTMLText(null, body, nodeLine, nodeColumn);
		append(node);
	}


	private void addText(int start, int end)
	{
		if (end <= start)
			return;
		String body = text.substring(start, end);
		int nodeLine = line;
		int nodeColumn = start - lineStart + 1;
		countLines(start, end);
		append(new HTMLText(null, body, nodeLine, nodeColumn));
	}


	private void append(HTMLNode node)
	{
		if (last == null)
			first = node;
		else
			last.setNext(node);
		last = node;
	}


	private void countLines(int start, int end)
	{
		for (int i = start; i < end; i++)
		{
			char c = text.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')))
			{
				line++;
				lineStart = i + 1;
			}
		}
	}


	/**
	 * @return the index just after the given closing text, or the end of the document
	 */
	private int endAfter(String close, int from)
	{
		int i = text.indexOf(close, from);
		return (i < 0) ? text.length() : i + close.length();
	}


	/**
	 * @return the index just after the '>' that ends a tag, skipping quoted values and
	 *         server side code in it; a tag cut short by a '<' ends before that '<'
	 */
	private int tagEnd(int from)
	{
		int len = text.length();
		char quote = 0;
		int i = from;
		while (i < len)
		{
			char c = text.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
				else if (c == '<' && i + 1 < len && text.charAt(i + 1) == '%')
				{
					i = endAfter("%>", i + 2);
					continue;
				}
				i++;
				continue;
			}
			if (c == '>')
				return i + 1;
			if (c == '<')
			{
				if (i + 1 < len && (text.charAt(i + 1) == '%' || text.charAt(i + 1) == '?'))
				{
					i = endAfter(text.charAt(i + 1) == '%' ? "%>" : "?>", i + 2);
					continue;
				}
				if (type == TYPE_JSP && i + 1 < len && isNameStart(text.charAt(i + 1)))
				{
					// a JSP tag inside an attribute
					int inner = text.indexOf('>', i);
					if (inner > 0)
					{
						i = inner + 1;
						continue;
					}
				}
				return i;
			}
			if (c == '"' || c == '\'')
			{
				int p = i - 1;
				while (p > from && HTMLUtil.isValidWhitespace(text.charAt(p)))
					p--;
				if (text.charAt(p) == '=')
				{
					int close = text.indexOf(c, i + 1);
					// an unclosed quote does not swallow the rest of the document
					if (close < 0 || text.indexOf('>', i + 1) < 0)
						quote = 0;
					else
						quote = c;
				}
			}
			i++;
		}
		return len;
	}


	private static boolean isNameStart(char c)
	{
		return Character.isLetter(c) || c == '_' || c == ':';
	}


	/**
	 * Records the prefix of a JSP taglib directive, <%@ taglib prefix="x" ... %>.
	 */
	private void addTaglibPrefix(String body)
	{
		if (!body.startsWith("<%@"))
			return;
		String directive = body.substring(3).trim();
		if (!directive.toLowerCase(Locale.ENGLISH).startsWith(NL_TAGLIB))
			return;
		String prefix = BeginAnchor.getTokenValue("<" + directive.substring(0, directive.length() - 2) + ">", NL_PREFIX);
		if (prefix != null && !taglibPrefixes.contains(prefix))
			taglibPrefixes.add(prefix);
	}


	private static String readAll(Reader reader)
		throws IOException
	{
		StringBuilder buf = new StringBuilder(8192);
		char[] chars = new char[8192];
		int n;
		while ((n = reader.read(chars)) > 0)
			buf.append(chars, 0, n);
		return buf.toString();
	}


	private static byte[] readAll(InputStream in)
		throws IOException
	{
		try
		{
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}


	/**
	 * @return the encoding that the bytes declare through a byte order mark, an XML declaration
	 *         or a meta tag, or null
	 */
	static String detectEncoding(byte[] bytes)
		throws IOException, InterruptedException
	{
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf)
			return NL_UTF8;
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff)
			return "UTF-16BE";
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)
			return "UTF-16LE";
		String declared = new MetaCharsetReader().parseCharset(
			new InputStreamReader(new ByteArrayInputStream(bytes), "ISO-8859-1"));
		try
		{
			if (declared != null && java.nio.charset.Charset.isSupported(declared))
				return declared;
		}
		catch (IllegalArgumentException e)
		{
			// an illegal name is no declaration
		}
		return null;
	}
}
