/*
 * Models one opening HTML tag by keeping its raw text in body and reading everything from that
 * text on demand: the tag name, attribute values and positions, the list of attribute tokens, and
 * whether the tag closes itself. The editing methods rewrite body in place. The tag ID is cached
 * once in id, and none of these edits reset it. Scans treat body as starting with '<' and ending
 * with a non-whitespace '>', which they rely on to stop. The end link bounds the walks along the
 * getNext chain in hasChildNodes and getElementsByTagName.
 */
package com.ellelia.html;

import com.ellelia.api.html.Attribute;
import com.ellelia.api.html.Element;
import com.ellelia.api.html.Node;
import com.ellelia.api.html.NodeList;
import com.ellelia.util.Position;
import com.ellelia.util.StringUtil;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Represents any opening HTML tag.
 */
public class BeginAnchor
	extends HTMLNode
    implements Element
{
	/**
	 * Matching closing tag, set through setEnd. While it is null, the walks along the getNext
	 * chain run until the chain ends.
	 */
	protected EndAnchor end = null;
	/**
	 * Cached result of getID. Zero means it has not been computed yet.
	 */
	protected int id = 0;
	/**
	 * Link to another BeginAnchor. It is only read and written through the two nextSimilar
	 * methods.
	 */
	protected BeginAnchor nextSimilar = null;
	private static final String NL_CHECKED = "checked";
	private static final String NL_COMPACT = "compact";
	private static final String NL_DECLARE = "declare";
	private static final String NL_DEFER = "defer";
	private static final String NL_DISABLED = "disabled";
	private static final String NL_ISMAP = "ismap";
	private static final String NL_MULTIPLE = "multiple";
	private static final String NL_NOHREF = "nohref";
	private static final String NL_NORESIZE = "noresize";
	private static final String NL_NOSHADE = "noshade";
	private static final String NL_NOWRAP = "nowrap";
	private static final String NL_READONLY = "readonly";
	private static final String NL_SELECTED = "selected";
	private static final String NL_FRAMEBORDER = "frameborder";
	private static final String NL_TRUE = "true";
	private static final String NL_1 = "1";
	/**
	 * Attributes that getTokenValue in IE mode reports as "true" whenever they are present,
	 * whatever value is written.
	 */
	private static final String[] impliedTrue =
	{
		NL_CHECKED,
		NL_COMPACT,
		NL_DECLARE,
		NL_DEFER,
		NL_DISABLED,
		NL_ISMAP,
		NL_MULTIPLE,
		NL_NOHREF,
		NL_NORESIZE,
		NL_NOSHADE,
		NL_NOWRAP,
		NL_READONLY,
		NL_SELECTED
	};


	public BeginAnchor(BeginAnchor parent, String newBody, int newLine, int newColumn)
	{
		super (parent, newBody, newLine, newColumn );
	}


	public final EndAnchor getEnd() { return end; }


	/**
	 * @return basic tag, without attributes
	 */
	public String getTag()
	{
		return findTag(1);
	}


	/**
	 * @param body - the tag body
	 * @return basic tag, without attributes
	 */
	public static String getTag(String body)
	{
		return findTag(body, 1);
	}


	public final void setEnd(EndAnchor newEnd)
	{
		end = newEnd;
	}


	public final BeginAnchor nextSimilar() { return nextSimilar; }


	public final void nextSimilar(BeginAnchor newSimilar)
	{
		nextSimilar = newSimilar;
	}
	
	
	/**
	 * @param token -
	 * @param defaultValue - returned when the token is not found
	 * @return token value, or defaultValue if there is none
	 */
	public final String tokenValue(String token, String defaultValue)
	{
		// Falls back only on null, so an empty quoted value such as a="" is returned as "" rather
		// than defaultValue.
		String answer = tokenValue(token);
		return (answer != null) ? answer : defaultValue;
	}

	
	/**
	 * @param token -
	 * @return token value - implied boolean attributes (checked, selected, ...) return "true"
	 */
	public final String tokenValue(String token)
	{
		// Uses IE mode, so a bare checked gives "true" and a bare frameborder gives "1" instead of
		// null.
		return getTokenValue(body, token, true);
	}
	
	
	public static String getTokenValue(String bodyString, String token)
	{
		// Without IE mode, a bare attribute such as checked yields null because no '=' follows it.
		return getTokenValue(bodyString, token, false);
	}
	
	
	public static String getTokenValue(String bodyString, String token, boolean IE)
	{
		// Callers here treat the returned index as the position just after the attribute name; the
		// search starts at 1 to skip the '<'.
		int index = HTMLUtil.indexOfHTMLTokenIgnoreCase(bodyString, 1, token);
		if (index < 0)
			return null;
			
		while (true)
		{
			// This loop has no length check and stops only because body ends in a non-whitespace
			// character.
			char theChar = bodyString.charAt(index);
			if (!HTMLUtil.isValidWhitespace(theChar))
				break;
			index++;
		}
			
		// The implied check comes before the '=' test, so checked="no" still returns "true" in IE
		// mode.
		if (IE)
		{
			int iImp;
			for (iImp = 0; iImp < impliedTrue.length; iImp++)
				if (token.equalsIgnoreCase(impliedTrue[iImp]))
					return NL_TRUE;
		}
	
		if (bodyString.charAt(index) != '=')
		{
			// a frameborder without a value counts as 1
			if (IE && token.equalsIgnoreCase(NL_FRAMEBORDER))
				return NL_1;
			// A bare attribute outside the implied list has no value, so the result is null.
			return null;
		}
	
		index++;
		while (true)
		{
			char theChar = bodyString.charAt(index);
			if (!HTMLUtil.isValidWhitespace(theChar))
				break;
			index++;
		}
		
		int end;
		// Example: for type = 'text' the scan skips spaces and '=', sees a single quote, and
		// returns "text". If the closing quote is missing, end reaches body.length() and the
		// trailing '>' is included.
		if (bodyString.charAt(index) == '"')
		{
			index++;
			for (end = index; end < bodyString.length() && bodyString.charAt(end) != '"'; end++) ;
		}
		else if (bodyString.charAt(index) == '\'')
		{
			index++;
			for (end = index; end < bodyString.length() && bodyString.charAt(end) != '\''; end++) ;
		}
		else
		{
			// An unquoted value ends at the first whitespace or '>', so a=b> yields "b".
			for (end = index; end < bodyString.length() && bodyString.charAt(end) != '>' && !HTMLUtil.isValidWhitespace(bodyString.charAt(end)); end++) ;
		}
			
		return bodyString.substring(index, end);
	}
	
	
	public Position getAttributePosition(String token)
	{
		// Gives the line and column of the first character of the attribute name, counted from
		// this node's own start position.
		int index = HTMLUtil.indexOfHTMLTokenIgnoreCase(body, 1, token);
		if (index < 0)
			return null;
		
		// Steps back over any whitespace after the name, then back over the name itself, and the
		// increment lands on its first letter.
		while (HTMLUtil.isValidWhitespace(body.charAt(index)))
			index--;
		while (!HTMLUtil.isValidWhitespace(body.charAt(index)))
			index--;
		index++;
		int line = getLine();
		int column = getLineColumn();
		int cha = 0;
		
		for (int i = 0; i < index; i++)
		{
			int lcha = cha;
			cha = body.charAt(i);
			// A '\n', or any character that follows a '\r', starts a new line. For "\r\n" the '\r'
			// only advances the column and the '\n' advances the line, so the pair counts as one
			// break.
			if (cha == '\n' || lcha == '\r')
			{
				line++;
				column = 1;
			}
			else
				column++;
		}
		
		return new Position(line, column);
	}
	
	
	public static int getTokenStart(String bodyString, String token)
	{
		// Returns the index of the first character of the value, just past an opening quote if
		// there is one. Returns -1 when the attribute is missing or has no '='.
		int index = HTMLUtil.indexOfHTMLTokenIgnoreCase(bodyString, 1, token);
		if (index < 0)
			return -1;
			
		while (HTMLUtil.isValidWhitespace(bodyString.charAt(index)))
			index++;
		
		if (bodyString.charAt(index) != '=')
			return -1;
	
		index++;
		while (HTMLUtil.isValidWhitespace(bodyString.charAt(index)))
			index++;
		
		if (bodyString.charAt(index) == '"')
		{
			index++;
		}
		else if (bodyString.charAt(index) == '\'')
		{
			index++;
		}
			
		return index;
	}
	
	
	/**
	 * return true if the token is found in this.
	 */
	public final boolean booleanTokenValue(String token)
	{
		return getBooleanTokenValue(body, token);
	}
	
	
	/**
	 * return true if the token is found in string.
	 */
	public static boolean getBooleanTokenValue(String bodyString, String token)
	{
		// Only presence is tested, so checked="false" still gives true.
		int index = HTMLUtil.indexOfHTMLTokenIgnoreCase(bodyString, 1, token);
		if (index < 0)
			return false;
			
		return true;
	}

	
	public void accept(HTMLVisitor visitor)
	{
		// Double dispatch: the visitor picks its overload for BeginAnchor.
		visitor.visit(this);
	}
	
	
	public int getID()
	{
		// Computed on first call only; a later setAttribute("type", ...) leaves the cached ID
		// unchanged.
		if (id == 0)
		{
			id = getTagID(getTag());
			// 77 is the generic input tag; refine it by its type
			if (id == 77)
				id = getInputID(tokenValue("type"));
		}
		return id;
	}
	
	
	public int getInputID(String type)
	{
		// Matches case-insensitively: type="CheckBox" gives 79. A null or unrecognised type keeps
		// the generic 77.
		int tempID = 77;
		if (type != null)
		{
			if (type.equalsIgnoreCase("button"))
			{
				tempID = 78;
			}
			else if (type.equalsIgnoreCase("checkbox"))
			{
				tempID = 79;
			}
			else if (type.equalsIgnoreCase("file"))
			{
				tempID = 80;
			}
			else if (type.equalsIgnoreCase("hidden"))
			{
				tempID = 81;
			}
			else if (type.equalsIgnoreCase("image"))
			{
				tempID = 82;
			}
			else if (type.equalsIgnoreCase("password"))
			{
				tempID = 83;
			}
			else if (type.equalsIgnoreCase("radio"))
			{
				tempID = 84;
			}
			else if (type.equalsIgnoreCase("reset"))
			{
				tempID = 85;
			}
			else if (type.equalsIgnoreCase("submit"))
			{
				tempID = 86;
			}
			else if (type.equalsIgnoreCase("text"))
			{
				tempID = 87;
			}
		}
		return tempID;
	}


	public final boolean matches(EndAnchor endAnchor)
	{
		String myBody = body;
		String endBody = endAnchor.getBody();
		// The name starts after '<' in this tag and after "</" in the end tag.
		int start = 1;
		int endStart = 2;
			
		char myc;
		char endc;
		while (true)
		{
			myc = myBody.charAt(start++);
			endc = endBody.charAt(endStart++);
			// The loop ends when this tag's name ends. endc then holds the end tag's character at
			// the same offset, which must also be a terminator for a match. Example: <td class=x>
			// against </TD> compares t/T and d/D, then ' ' meets '>' and the result is true. <t>
			// against </td> gives false because 'd' is still pending.
			if (myc == '>' || HTMLUtil.isValidWhitespace(myc))
				break;
				
			if (endc == '>' || HTMLUtil.isValidWhitespace(endc))
				return false;
			if (Character.toLowerCase(myc) != Character.toLowerCase(endc))
				return false;
		}
			
		if (endc == '>' || HTMLUtil.isValidWhitespace(endc))
			return true;
			
		return false;
	}
	
	
	public final Enumeration<String> getTokens()
	{
		// Type 0 turns off the embedded '<...>' handling.
		return getTokens(0);
	}


	/**
	 * Splits this tag into its attribute tokens, each as written in the tag
	 * (the name alone, or the name, '=' and the value).
	 *
	 * With type 2, text between '<' and '>' (e.g. server side includes)
	 * is kept inside the token.
	 *
	 * @param type - 2 to handle embedded '<...>' sequences
	 * @return the tokens of this anchor
	 */
	public final Enumeration<String> getTokens(int type)
	{
		// l is the index of the final '>'. Tokens are cut from the text between the tag name and
		// that character.
		Vector<String> tokens = new Vector<String>();

		int i = 1;
		int l = body.length() - 1;
		char ch = body.charAt(i);
		// Skips the tag name so that only attributes are tokenised.
		while (i < l && !HTMLUtil.isValidWhitespace(ch))
		{
			i++;
			ch = body.charAt(i);
		}
		while (i < l)
		{
			ch = body.charAt(i);
			while (HTMLUtil.isValidWhitespace(ch))
			{
				i++;
				ch = body.charAt(i);
			}
			
			// Stops before a trailing "/>", or before "?>" when the tag began with "<?", so those
			// marks never become tokens.
			if (i == l || (i == l - 1 && (ch == '/' || (body.charAt(1) == '?' && ch == '?'))))
				break;
			
			// i is the start of a token...
			int start = i;
			// eq records that the '=' was already consumed while reading the name.
			boolean eq = false;
			boolean insideSSI = false;
			while (i < l)
			{
				ch = body.charAt(i);
				if (HTMLUtil.isValidWhitespace(ch))
					break;

				if (ch == '=')
				{
					eq = true;
					i++;
					break;
				}
			
				if (ch == '<' && type == 2)
				{
					insideSSI = true;
					i++;
					break;
				}
				
				i++;
			}

			int last = i;
			ch = body.charAt(i);

			// An embedded '<...>' token runs through the next '>'. If none is found before l, the
			// partial token is dropped and scanning ends.
			if (insideSSI)
			{
				while (i < l && ch != '>')
				{
					i++;
					ch = body.charAt(i);
				}
				if (i == l)
					break;

				i++;
				ch = body.charAt(i);
				tokens.addElement(body.substring(start, i));

				continue;
			}
				
			while (HTMLUtil.isValidWhitespace(ch))
			{
				i++;
				ch = body.charAt(i);
			}
			// When no '=' follows, the token is the bare name, as in <option selected value=1>,
			// which yields "selected" and then "value=1". The loop resumes at the next non-space
			// character.
			if (!eq)
			{
				if (ch != '=')
				{
					// attribute without a value
					tokens.addElement(body.substring(start, last));
					continue;
				}
				i++;
				ch = body.charAt(i);

				while (HTMLUtil.isValidWhitespace(ch))
				{
					i++;
					ch = body.charAt(i);
				}
			}

			// i is the start of a value...
			boolean startInQuote = false;
			// Only a value that starts with a quote is read up to its matching quote. Quotes
			// inside an unquoted value are stepped over without pairing.
			if (ch == '"' || ch == '\'')
				startInQuote = true;
			int ln = 0;
			while (i < l)
			{
				ch = body.charAt(i);
				if (ch == '"' || ch == '\'')
				{
					char ech = ch;
					i++;

					if (!startInQuote)
						// '"' in middle of text - keep going...
						continue;

					// Look until end quote...
					while (i < l && body.charAt(i) != ech)
					{
						// In type 2 a '<...>' inside quotes is skipped as a unit, and ln tracks
						// nesting depth so that a quote inside it does not end the value.
						if (body.charAt(i) == '<' && type == 2)
						{
							ln = 0;
							ch = body.charAt(i);
							while (i < l && (ch != '>' || ln > 1))
							{
								if (ch == '<')
									ln++;
								else if (ch == '>')
									ln--;

								if (i >= l - ln)
									break;
								i++;
								ch = body.charAt(i);
							}
						}
						i++;
					}

					// Steps past the closing quote, so the token keeps its quotes. Text directly
					// after it, as in a="x"b, starts a new token.
					i++;
					break;
				}
				if (HTMLUtil.isValidWhitespace(ch))
					break;
				i++;
			}

			// The token keeps any spaces written around '=', such as "a = 'x'". getAttribute trims
			// them later.
			tokens.addElement(body.substring(start, i));
		}
		return tokens.elements();
	}
	
	    
    public final boolean canNest() { return true; }
    
    public BeginAnchor getOverlap() { return null; }


    //===============================================================
    // DOM support
    

    public String getName()
    {
        return getTag();
    }
    

    public String getAttribute(String name)
    {
        // Uses the IE-mode lookup, so implied attributes read as "true" and a missing attribute
        // gives null.
        return tokenValue(name);
    }
    
    
    public boolean hasChildNodes()
    {
        // A self-closing tag, including the two IDs isSelfClosing forces, never reports children,
        // even if nodes follow it.
        if (isSelfClosing())
        {
            return false;
        }
        else
        {
            // Any node between this tag and its end counts as a child, text included.
            if ((next != null) && (next != end))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    

    public NodeList getElementsByTagName(String name)
    {
        Vector<Node> v = new Vector<Node>();
        HTMLNode n;
        BeginAnchor tag;
        
        // Walks the flat getNext chain up to end, so matches at every depth are collected, in
        // document order. This tag itself is never included.
        if (!isSelfClosing())
            for (n = getNext(); (n != null) && (n != end); n = n.getNext())
                if (n instanceof BeginAnchor)
                {
                    tag = (BeginAnchor)n;
                    if (tag.getTag().equalsIgnoreCase(name))
                        v.add(tag);
                }
            
        return new VectorNodeList(v);
    }

    
    /* (non-Javadoc)
     * @see com.ellelia.api.html.Element#getAttributes()
     */
    public List<com.ellelia.api.html.Attribute> getAttributes()
    {
        // White space control is off, so names and values come back trimmed and stripped of
        // quotes.
        return getAttributes(false);
    }
    
    
    /**
     * @param whiteSpaceControl
     *        If true, white space is respected and attributes are not trimmed.
     *        If false, white space control is off; attribute values are trimmed.
     *
     * @return the attributes of this tag
     */
    public List<com.ellelia.api.html.Attribute> getAttributes(boolean whiteSpaceControl)
    {
        // Yields one Attribute per token in written order; repeated names are kept as separate
        // entries.
        Vector<com.ellelia.api.html.Attribute> attributes = new Vector<com.ellelia.api.html.Attribute>();
        Enumeration<String> tokens = getTokens();
        while (tokens.hasMoreElements())
        {
            String nextToken = tokens.nextElement();
            attributes.add(getAttribute(nextToken, this, whiteSpaceControl));
        }
        return attributes; 
    }
    
    
    public List<String> getAttributeValues(String name)
    {
        Vector<String> attributes = new Vector<String>();
        Enumeration<String> tokens = getTokens();
        while (tokens.hasMoreElements())
        {
            String nextToken = tokens.nextElement();
            com.ellelia.api.html.Attribute attr = getAttribute(nextToken, this);
            // A bare attribute contributes a null value to the list.
            if (StringUtil.equalsIgnoreCase(attr.getName(), name))
                attributes.add(attr.getValue());
        }
        return attributes; 
    }
    
    
    public com.ellelia.api.html.Element getNextElement()
    {
        HTMLNode n = getNext();
        // A null node fails instanceof, so the loop body returns null once the chain runs out
        // without an Element.
        while (!(n instanceof com.ellelia.api.html.Element))
        {
            if (n == null)
                return null;
            else
                n = n.getNext();
        }
        return (com.ellelia.api.html.Element) n;
    }
    
    
    protected static com.ellelia.api.html.Attribute getAttribute(String token, BeginAnchor anchor)
    {
        return getAttribute(token, anchor, false);
    }
    
    
    private static com.ellelia.api.html.Attribute getAttribute(String token, BeginAnchor anchor, boolean whiteSpaceControl)
    {
        int i;
        String attName = null;
        String attValue = null;
        // Splits at the first '=', so a value that itself contains '=' stays whole. Without '=',
        // or with nothing after it as in "a=", the value is null.
        i = token.indexOf('=');
        if (i == (-1))
            attName = token;
        else
        {
            attName = token.substring(0, i).trim();
            if (i < token.length() - 1)
            {
                attValue = token.substring(i + 1, token.length());
                if (!whiteSpaceControl)
                {
                    attValue = attValue.trim();
                }
                // A lone quote character is left as is, because stripping needs one matching quote
                // at each end.
                if (attValue.length() > 1)
                {
                    if ((attValue.charAt(0) == '"') && (attValue.charAt(attValue.length() - 1) == '"'))
                        attValue = attValue.substring(1, attValue.length() - 1);
                    else if ((attValue.charAt(0) == '\'') && (attValue.charAt(attValue.length() - 1) == '\''))
                        attValue = attValue.substring(1, attValue.length() - 1);
                    // Example with control off: title = " hi " gives the value " hi " once trimmed
                    // and unquoted, then "hi". With control on, the leading space keeps the first
                    // character from being a quote, so the quotes stay.
                    if (!whiteSpaceControl)
                    {
                        attValue = attValue.trim();
                    }
                }
            }
        }
        return new BeginAnchorAttribute(attName, attValue, anchor);
    }


    public void removeSelfClosingMark()
    {
        int len;
        // Tags self-closing only by ID have no '/' before '>', so they are left unchanged.
        if (isSelfClosing() && body.charAt(body.length() - 2) == '/')
        {
            len = body.length();
            do
            {
                // Drops the character before '>' on each pass, then repeats while that character
                // is whitespace. Example: <br /> becomes <br > and then <br>.
                body = body.substring(0, len - 2) + body.charAt(len - 1);
            }
            while (--len > 2 && HTMLUtil.isValidWhitespace(body.charAt(len - 2)));
        }
    }


    public boolean isSelfClosing()
    {
        int l;

        // these tag ids always count as self-closing
        if (getID() == 49 || getID() == 173)
            return true;

        l = body.length();
        if (l >= 4 && body.charAt(l - 2) == '/')
        {
            // check if the marker, /, is preceded by whitespace or a quote
            int c = body.charAt(l - 3);
            // A slash after whitespace or a closing quote marks the tag as self-closing, as in <br
            // /> or <img src="x"/>.
            if (HTMLUtil.isValidWhitespace((char) c))
                return true;

            if ((c == '"') || (c == '\''))
                return true;

            // Otherwise the slash counts only if the tag has no whitespace at all, as in <br/>. In
            // <a href=x/> a space comes before it, so the slash is read as part of the value.
            for (int x = l - 4; x > 0; x--)
            {
                if (HTMLUtil.isValidWhitespace(body.charAt(x)))
                    return false;
            }

            return true;
        }

        return false;
    }


    public void removeAttribute( String name )
    {
        int i;
        // Repeats until the name is no longer found, so every occurrence is removed.
        while (true)
        {
            int i2,j,k;
            i = HTMLUtil.indexOfHTMLTokenIgnoreCase(body, 1, name );
            if (i < 0) return;

            k = i;
            // k moves back to the first letter of the name. When the found index sits on
            // whitespace, one step back lands inside the name; a one-letter name is already at its
            // start.
            if (!HTMLUtil.isValidWhitespace(body.charAt(k)))
            {
                while (!HTMLUtil.isValidWhitespace(body.charAt(k))) k--;
                k++;
            }
            else
            {
                // skip past first
                k--;
                if(name.length()>1)
                {
                    while (!HTMLUtil.isValidWhitespace(body.charAt(k))) k--;
                    k++;
                }
            }
            while (HTMLUtil.isValidWhitespace(body.charAt(i))) i++;
            // The removed span covers the value, its quotes and the whitespace after it, so the
            // next attribute moves into the freed position: <a x="1" y> becomes <a y>.
            if (body.charAt(i) == '=')
            {
                i++;
                while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                    i++;

                if (body.charAt(i) == '"')
                {
                    i++;
                    for (j = i; j < body.length() && body.charAt(j) != '"'; j++) ;
                    j++;
                }
                else if (body.charAt(i) == '\'')
                {
                    i++;
                    for (j = i; j < body.length() && body.charAt(j) != '\''; j++) ;
                    j++;
                }
                else
                {
                    for (j = i; j < body.length() && body.charAt(j) != '>' && !HTMLUtil.isValidWhitespace(body.charAt(j)); j++) ;
                }

                i = j;
                while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                    i++;
            }
            // When nothing follows but '>', the space before the name goes too: <input disabled>
            // becomes <input>, not <input >.
            if (body.charAt(i) == '>' && HTMLUtil.isValidWhitespace(body.charAt(k - 1)))
                k--;
            i2 = i;
            String pre = body.substring(0, k);
            String post = body.substring(i2);
            body = pre+post;
        }
    }


    public void setAttribute( String name )
    {
        int i;
        i = HTMLUtil.indexOfHTMLTokenIgnoreCase(body, 1, name);
        // Makes the attribute bare. A missing name is appended before "/>" or '>', with a space
        // added when needed: <br/> becomes <br checked />.
        if (i < 0)  // if it is not present we add it
        {
            int l;
            l = body.charAt(body.length()-2);
            if (l == '/')
            {
                l = body.charAt(body.length()-3);
                if (!HTMLUtil.isValidWhitespace((char)l))
                {
                    String pre = body.substring(0,body.length()-2);
                    body = pre +" "+name +" />";
                }
                else
                {
                    String pre = body.substring(0,body.length()-2);
                    body = pre +name +" />";
                }
            }
            else
            {
                if (!HTMLUtil.isValidWhitespace((char)l))
                {
                    String pre = body.substring(0,body.length()-1);
                    body = pre +" "+name +">";
                }
                else
                {
                    String pre = body.substring(0,body.length()-1);
                    body = pre + name +">";
                }
            }
            return;
        }
        while (HTMLUtil.isValidWhitespace(body.charAt(i))) i++;
            
        // A present name with a value loses its "=value" part. k is the '=' position, so <input
        // checked="checked" id=a> becomes <input checked id=a>. A name that is already bare is
        // left alone.
        if (body.charAt(i) == '=')
        {
            int k,j;
            k = i;
            i++;

            while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                i++;
            if (body.charAt(i) == '"')
            {
                for (j = i + 1; j < body.length() && body.charAt(j) != '"'; j++) ;

                j++;
            }
            else if (body.charAt(i) == '\'')
            {
                for (j = i + 1; j < body.length() && body.charAt(j) != '\''; j++) ;

                j++;
            }
            else
            {
                for (j = i; j < body.length() && body.charAt(j) != '>' && !HTMLUtil.isValidWhitespace(body.charAt(j)); j++) ;
            }
            i = j;
            while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                i++;
            String pre = body.substring(0,k);
            String post = body.substring(i);
            // Re-inserts one separating space when the removal would join the name to the next
            // attribute.
            if (!HTMLUtil.isValidWhitespace(post.charAt(0)) && post.charAt(0) != '>')
                post = " "+post;
            body = pre + post;
        }
    }
        
        
    public void setAttribute( String name, String value )
    {
        int i;
        // Wraps the value in double quotes unless it contains one, then in single quotes. With
        // both kinds present it throws before body is touched. An empty value becomes "".
        if (value.indexOf('"') < 0) value = "\""+value+"\"";
        else if (value.indexOf('\'') < 0) value = "'"+value+"'";
        else throw new IllegalArgumentException("Illegal quotes in attribute: " + value);
        i = HTMLUtil.indexOfHTMLTokenIgnoreCase(body, 1, name);
        if (i < 0)  // if it is not present we add it
        {
            int l;
            l = body.charAt(body.length()-2);
            if (l == '/')
            {
                l = body.charAt(body.length()-3);
                if (!HTMLUtil.isValidWhitespace((char)l))
                {
                    String pre = body.substring(0,body.length()-2);
                    body = pre +" "+name +"="+value +" />";
                }
                else
                {
                    String pre = body.substring(0,body.length()-2);
                    body = pre + name +"="+value +" />";
                }
            }
            else
            {
                if (!HTMLUtil.isValidWhitespace((char)l))
                {
                    String pre = body.substring(0,body.length()-1);
                    body = pre +" "+name +"="+value +">";
                }
                else
                {
                    String pre = body.substring(0,body.length()-1);
                    body = pre + name +"="+value +">";
                }
            }
            return;
        }
            
        while (HTMLUtil.isValidWhitespace(body.charAt(i)))
            i++;

        if (body.charAt(i) == '=')
        {
            int k,j;
            i++;
            // k is just past '=', so the written name and '=' are kept and only the value, plus
            // any spaces before it, is replaced.
            k = i;
            while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                i++;

            if (body.charAt(i) == '"')
            {
                for (j = i + 1; j < body.length() && body.charAt(j) != '"'; j++) ;

                j++;
            }
            else if (body.charAt(i) == '\'')
            {
                for (j = i + 1; j < body.length() && body.charAt(j) != '\''; j++) ;

                j++;
            }
            else
            {
                for (j = i; j < body.length() && body.charAt(j) != '>' && !HTMLUtil.isValidWhitespace(body.charAt(j)); j++) ;
            }

            i = j;
            while (HTMLUtil.isValidWhitespace(body.charAt(i)))
                i++;
            String pre = body.substring(0,k);
            String post = body.substring(i);
            if (!HTMLUtil.isValidWhitespace(post.charAt(0)) && post.charAt(0) != '>')
                post = " "+post;
            body = pre +value+ post;
            return;
        }
            
        {
            // For a bare attribute, the loop backs up over whitespace to the end of the name and
            // inserts "=value" there: <option selected value=1> becomes <option selected="yes"
            // value=1>.
            while (HTMLUtil.isValidWhitespace(body.charAt(i - 1)))
                i--;
            String pre = body.substring(0,i);
            String post = body.substring(i);
            body = pre +"="+value+ post;
        }
    }        


    public Enumeration<HTMLNode> getDirectChildren() {
        // Each call returns a new enumerator built from this anchor.
        return new DirectChildrenEnumerator(this);
    }

}
