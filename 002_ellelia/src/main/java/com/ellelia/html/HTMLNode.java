package com.ellelia.html;

import com.ellelia.api.html.Node;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One node of a parsed document. The nodes of a document form one flat list through next; the
 * nesting is known through each node's parent (the enclosing begin tag) and each begin tag's end.
 * Begin tags are numbered by tag name with the ids listed in the tag table below (see getString
 * and getTagID); the other node kinds have fixed ids of their own.
 */
public abstract class HTMLNode
	implements Node
{
	protected BeginAnchor parent;
	protected String body;
	protected int line;
	protected int column;
	protected HTMLNode next = null;
	protected InsertInfo insertInfo = null;
	protected int orderIndex = 0;

	/** id of a text node */
	static final int ID_TEXT = 0;
	/** id of an end tag */
	static final int ID_END = 1;
	/** id of a tag whose name is not in the table */
	static final int ID_UNKNOWN = 2;
	/** id of the text of a script element */
	static final int ID_SCRIPT_TEXT = 169;
	/** id of the text of a style element */
	static final int ID_STYLE_TEXT = 170;
	/** id of a comment */
	static final int ID_COMMENT = 171;
	/** id of a scriptlet or other special markup */
	static final int ID_SCRIPTLET = 172;

	private static final String NL_INPUT_TYPE = "input type=";

	/**
	 * Tag names by id. 0, 1 and 169 to 172 are node kinds, not tags, and have no name here; 78 to
	 * 87 are the input tag refined by its type attribute.
	 */
	private static final String[] TAGS =
	{
		null, null, "unknown", "a", "abbr", "above", "acronym", "address", "align", "animation",
		"app", "applet", "arc", "area", "article", "aside", "audio", "b", "banner", "base",
		"basefont", "bdo", "bgsound", "big", "blink", "block", "blockquote", "body", "box", "bq",
		"br", "button", "canvas", "caption", "center", "changed", "cite", "cmd", "code", "col",
		"colgroup", "comment", "credit", "dd", "del", "dfn", "dir", "div", "dl", "!doctype",
		"dt", "em", "embed", "fieldset", "fig", "figure", "font", "footer", "form", "frame",
		"frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "header", "hr",
		"html", "hype", "i", "iframe", "ilayer", "image", "img", "input", NL_INPUT_TYPE + "button", NL_INPUT_TYPE + "checkbox",
		NL_INPUT_TYPE + "file", NL_INPUT_TYPE + "hidden", NL_INPUT_TYPE + "image", NL_INPUT_TYPE + "password", NL_INPUT_TYPE + "radio", NL_INPUT_TYPE + "reset", NL_INPUT_TYPE + "submit", NL_INPUT_TYPE + "text", "ins", "isindex",
		"jsp", "kbd", "keygen", "label", "lang", "layer", "legend", "lh", "li", "limittext",
		"link", "listing", "main", "map", "mark", "marquee", "math", "menu", "meta", "multicol",
		"nav", "nextid", "nobr", "noembed", "noframes", "noscript", "nosmartquotes", "note", "object", "ol",
		"onevent", "optgroup", "option", "output", "p", "param", "plaintext", "popup", "pre", "progress",
		"q", "rb", "rt", "ruby", "s", "samp", "sandbox", "script", "select", "server",
		"shadow", "sidebar", "small", "sound", "spacer", "span", "spell", "strike", "strong", "style",
		"sub", "sup", "svg", "table", "tbody", "td", "textarea", "textflow", "tfoot", "th",
		"thead", "title", "tr", "tt", "u", "ul", "var", "wbr", "xmp", null,
		null, "!--", null, "?xml", "xml"
	};

	private static final Map<String, Integer> IDS = new HashMap<String, Integer>();
	static
	{
		for (int i = 0; i < TAGS.length; i++)
			if (TAGS[i] != null && !TAGS[i].startsWith(NL_INPUT_TYPE))
				IDS.put(TAGS[i], Integer.valueOf(i));
		IDS.remove("unknown");
		IDS.remove("!--");
	}


	public HTMLNode(BeginAnchor parent, String body, int line, int column)
	{
		this.parent = parent;
		this.body = body;
		this.line = line;
		this.column = column;
	}


	/**
	 * @param i - a tag id
	 * @return the tag name of that id, lower case, or null for the ids that are no tag
	 */
	public static String getString(int i)
	{
		if (i < 0 || i >= TAGS.length)
			return null;
		if (i == ID_UNKNOWN || i == ID_COMMENT)
			return null;
		return TAGS[i];
	}


	/**
	 * @param tag - a tag name, any case, with or without a leading '/'
	 * @return its id, or 2 when the name is not a known tag
	 */
	public static int getTagID(String tag)
	{
		if (tag == null)
			return ID_UNKNOWN;
		String name = tag.trim().toLowerCase(Locale.ENGLISH);
		if (name.startsWith("/"))
			name = name.substring(1);
		Integer id = IDS.get(name);
		return (id != null) ? id.intValue() : ID_UNKNOWN;
	}


	/**
	 * The tag name in a tag body: it starts at index start and ends at whitespace, '>' or the
	 * end of the body; a '/' that closes a tag such as <br/> is not part of it.
	 */
	public static String findTag(String body, int start)
	{
		if (body == null)
			return "";
		int len = body.length();
		int i = start;
		while (i < len)
		{
			char c = body.charAt(i);
			if (c == '>' || HTMLUtil.isValidWhitespace(c))
				break;
			if (c == '/' && i > start && i + 1 < len && body.charAt(i + 1) == '>')
				break;
			i++;
		}
		if (i > len)
			i = len;
		if (start > i)
			return "";
		return body.substring(start, i);
	}


	public String findTag(int start)
	{
		return findTag(body, start);
	}


	public abstract void accept(HTMLVisitor visitor);


	/**
	 * @return this node's id: a tag id for begin tags, otherwise the id of the node kind
	 */
	public abstract int getID();


	public final BeginAnchor getParent()
	{
		return parent;
	}


	public final void setParent(BeginAnchor newParent)
	{
		parent = newParent;
	}


	public final HTMLNode getNext()
	{
		return next;
	}


	public final void setNext(HTMLNode newNext)
	{
		next = newNext;
	}


	/**
	 * @return the last node of the list that runs from this node through next
	 */
	public final HTMLNode getLast()
	{
		HTMLNode n = this;
		while (n.next != null)
			n = n.next;
		return n;
	}


	/**
	 * @return the tag name for begin and end tags, null for the other nodes
	 */
	public String getTag()
	{
		return null;
	}


	/**
	 * @return the enclosing begin tags, nearest first
	 */
	public Enumeration<HTMLNode> getContext()
	{
		return new ContextEnumerator(this);
	}


	/**
	 * @return the position that setOrderIndex gave this node, for comparing the order of nodes
	 */
	public final int getOrderIndex()
	{
		return orderIndex;
	}


	public final void setOrderIndex(int index)
	{
		orderIndex = index;
	}


	public String getBody()
	{
		return body;
	}


	public void setBody(String newBody)
	{
		body = newBody;
	}


	public final int getLine()
	{
		return line;
	}


	public final void setLine(int newLine)
	{
		line = newLine;
	}


	/**
	 * @return the column of the node's first character on its line, counted from 1
	 */
	public final int getLineColumn()
	{
		return column;
	}


	public final void setLineColumn(int newColumn)
	{
		column = newColumn;
	}


	/**
	 * @return the number of characters of this node's source text
	 */
	public int getSize()
	{
		return (body != null) ? body.length() : 0;
	}


	public InsertInfo getInsertInfo()
	{
		return insertInfo;
	}


	public void setInsertInfo(InsertInfo info)
	{
		insertInfo = info;
	}


	/**
	 * @return true when one of this node's ancestors has the given tag id
	 */
	public boolean isChildOfTag(int tagID)
	{
		for (BeginAnchor p = parent; p != null; p = p.getParent())
			if (p.getID() == tagID)
				return true;
		return false;
	}


	/**
	 * @return true when this node lies inside a tag with the given name
	 */
	public boolean isChildOfTag(String tag)
	{
		for (BeginAnchor p = parent; p != null; p = p.getParent())
			if (p.getTag().equalsIgnoreCase(tag))
				return true;
		return false;
	}


	/**
	 * The source text of the node, as it was read.
	 */
	public String toString()
	{
		return body;
	}
}
