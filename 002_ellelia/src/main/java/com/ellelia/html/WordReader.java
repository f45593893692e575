package com.ellelia.html;

import com.ellelia.util.MessageStrategy;

import java.io.IOException;
import java.io.Reader;

/**
 * Divides the text of an HTML page into words, for spell checking. Markup is skipped: tags,
 * comments, server side code and the content of script and style elements; character entities
 * are read as their characters. With processAltAttribute set, the alt text of tags is read too.
 * While a word is passed to doWord, line is its line (from 1), currLineOffset the offset of that
 * line's start, and wordStart and wordEnd the offsets of the word's first character and of the
 * character after it.
 */
public abstract class WordReader
{
	private static final String NL_ALT = "alt";
	private static final String NL_ANONYMOUS = "anonymous";

	protected MessageStrategy errors;
	protected boolean processAltAttribute = false;
	protected String allowableChars;
	protected String docName;

	protected int line;
	protected int currLineOffset;
	protected int wordStart;
	protected int wordEnd;

	private String text;


	public WordReader(MessageStrategy ms)
	{
		this(ms, null);
	}


	/**
	 * @param allowableChars - characters besides letters and digits that may be part of a word
	 */
	public WordReader(MessageStrategy ms, String allowableChars)
	{
		this.errors = ms;
		this.allowableChars = (allowableChars != null) ? allowableChars : "'";
	}


	public void processAltAttribute(boolean process)
	{
		processAltAttribute = process;
	}


	/**
	 * Called with each word; the buffer is reused for the next word.
	 */
	protected abstract void doWord(StringBuffer word);


	/**
	 * Reads the whole page and passes each word to doWord.
	 */
	public void processWords(Reader reader, String name)
		throws IOException, InterruptedException
	{
		docName = (name != null) ? name : NL_ANONYMOUS;
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[8192];
		int n;
		try
		{
			while ((n = reader.read(chars)) > 0)
				buf.append(chars, 0, n);
		}
		finally
		{
			reader.close();
		}
		text = buf.toString();
		line = 1;
		currLineOffset = 0;
		int len = text.length();
		int i = 0;
		int count = 0;
		while (i < len)
		{
			if ((++count & 0x3ff) == 0 && Thread.interrupted())
				throw new InterruptedException();
			char c = text.charAt(i);
			if (c == '<')
			{
				i = skipMarkup(i);
			}
			else
			{
				int end = i;
				while (end < len && text.charAt(end) != '<')
					end++;
				readWords(i, end, text.substring(i, end));
				i = end;
			}
		}
		text = null;
	}


	/**
	 * @return the index after the markup that starts at index start; alt text is read on the way
	 */
	private int skipMarkup(int start)
	{
		int end = findMarkupEnd(start);
		advanceLines(counted, end);
		return end;
	}


	private int counted;


	private int findMarkupEnd(int start)
	{
		counted = start;
		int len = text.length();
		if (text.startsWith("<!--", start))
			return indexAfter("-->", start + 4);
		if (text.startsWith("<%", start))
			return indexAfter("%>", start + 2);
		if (text.startsWith("<?", start))
			return indexAfter("?>", start + 2);
		int end = start + 1;
		char quote = 0;
		while (end < len)
		{
			char c = text.charAt(end);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				break;
			end++;
		}
		end = Math.min(end + 1, len);
		String tag = text.substring(start, end);
		String name = HTMLNode.findTag(tag, 1);
		if (processAltAttribute && BeginAnchor.getBooleanTokenValue(tag, NL_ALT))
		{
			int valueStart = BeginAnchor.getTokenStart(tag, NL_ALT);
			String alt = BeginAnchor.getTokenValue(tag, NL_ALT);
			if (valueStart > 0 && alt != null)
			{
				advanceLines(start, start + valueStart);
				readWords(start + valueStart, start + valueStart + alt.length(), alt);
				counted = start + valueStart + alt.length();
			}
		}
		if (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style"))
		{
			int close = indexOfIgnoreCase("</" + name, end);
			return (close < 0) ? len : close;
		}
		return end;
	}


	/**
	 * Reads the words of a run of text that starts at offset base of the page.
	 */
	private void readWords(int base, int limit, String run)
	{
		StringBuffer word = new StringBuffer();
		int start = -1;
		int i = base;
		while (i < limit)
		{
			char c = text.charAt(i);
			int used = 1;
			if (c == '&')
			{
				String entity = HTMLUtil.stripEntityValue(text, i + 1);
				int code = (entity != null) ? HTMLUtil.getCodePoint(entity) : -1;
				if (code >= 0)
				{
					c = (char) code;
					used = 1 + entity.length();
					if (i + used < limit && text.charAt(i + used) == ';')
						used++;
				}
			}
			boolean inWord = Character.isLetterOrDigit(c)
				|| (start >= 0 && allowableChars.indexOf(c) >= 0);
			if (inWord)
			{
				if (start < 0)
					start = i;
				word.append(c);
			}
			else
			{
				if (start >= 0)
					emit(word, start, i);
				start = -1;
				if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')))
				{
					line++;
					currLineOffset = i + 1;
				}
			}
			i += used;
		}
		if (start >= 0)
			emit(word, start, limit);
	}


	private void emit(StringBuffer word, int start, int end)
	{
		// trailing characters allowed inside words, such as the quote in "users'", are dropped
		while (word.length() > 0 && !Character.isLetterOrDigit(word.charAt(word.length() - 1)))
		{
			word.setLength(word.length() - 1);
			end--;
		}
		if (word.length() > 0)
		{
			wordStart = start;
			wordEnd = end;
			doWord(word);
		}
		word.setLength(0);
	}


	private void advanceLines(int start, int end)
	{
		for (int i = start; i < end && i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n')))
			{
				line++;
				currLineOffset = i + 1;
			}
		}
	}


	private int indexAfter(String close, int from)
	{
		int i = text.indexOf(close, from);
		return (i < 0) ? text.length() : i + close.length();
	}


	private int indexOfIgnoreCase(String s, int from)
	{
		for (int i = from; i + s.length() <= text.length(); i++)
			if (text.regionMatches(true, i, s, 0, s.length()))
				return i;
		return -1;
	}
}
