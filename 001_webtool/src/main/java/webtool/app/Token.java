/*
 * A node in a doubly linked token list that also records where in the source the token lies:
 * inside quotations, comment type, and parenthesis and curly brace nesting levels. The getters and
 * has methods read these links and fields directly.
 */
package webtool.app;

class Token
{
	protected Token next;
	protected Token previous;

	protected boolean insideQuotations = false;
	/**
	 * Zero means not in a comment; isInsideComment treats any other value as inside one.
	 */
	protected int commentType = 0;
	protected int parenLevel;
	protected int curlyLevel;

	public Token() {}

	public boolean equals(Token t) {
		if (this.toString().equals(t.toString()))
			return true;

		return false;
	}

	// Same as next()
	public Token getNext() {
		return next();
	}

	public Token next() {
		if (this == next) {
			String NL_PROBLEM = "We have a problem Scotty.";
			System.out.println("We have a problem Scotty.");
		}
		return next;
	}

	public boolean hasNext() {
		if (next != null){
		    return true;
		}
		else
			return false;
	}

	public void setNext(Token s) { next = s; }

	// Same as previous()
	public Token getPrevious() { return previous(); }

	public boolean hasPrevious()
	{
		if (previous != null)
			return true;
		else
			return false;
	}

	public Token previous() { return previous; }
	public void setPrevious(Token s) { previous = s; }


	//Warning!!!  Only String Tokens should use this function!!!
	public boolean hasValue(int value)
	{
		// The base token matches no value, so setInsideQuotations keeps the flag it is given
		// unless an overriding token reports a quote character.
		return false;
	}

	public void setInsideQuotations(boolean b)
	{
	    insideQuotations = b;
		//Only escaped quotations don't cause the following text to be
		// inside a quote.
		if (hasValue('"') && !Scanner.isEscaped(this)) {
			insideQuotations = false;
	    }
	}

	public boolean isInsideQuotations() { return insideQuotations; }

	public boolean isInsideComment()
	{
		if (commentType != 0)
			return true;
		else
			return false;
	}

	public void setCommentType(int type) { commentType = type; }
	public int getCommentType() { return commentType; }

	public void setParenLevel(int level) { parenLevel = level; }
	public int getParenLevel() { return parenLevel; }
	public void setCurlyLevel(int level) { curlyLevel = level; }
	public int getCurlyLevel() { return curlyLevel; }

	public String toString()
	{
		String NL_TOKEN = "[Token]";
		return NL_TOKEN;
	}
}
