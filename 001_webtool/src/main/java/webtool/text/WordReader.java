/*
 * Splits the reader's text into tokens and passes each to an abstract callback: a token that
 * starts with a letter or digit goes to doWord, and any other run of non-space characters goes to
 * doSymbol. processWords calls parseWord once per token until the input ends or the thread is
 * interrupted. A character that ends a token early is pushed back, so the next call starts with
 * it.
 */
package webtool.text;

import com.ellelia.util.MessageStrategy;
import com.ellelia.util.SimpleReader;

import java.io.IOException;
import java.io.Reader;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;

/**
 * Helper class for dividing text into words.
 */
public abstract class WordReader extends SimpleReader
{
	private final static String STR_ANONYMOUS =
		WebtoolConstants.get("anonymous2");
	private final static String STR_MR =
		WebtoolConstants.get("mr");
	private final static String STR_MRS =
		WebtoolConstants.get("mrs");
	private final static String STR_MS =
		WebtoolConstants.get("ms2");

	public WordReader(MessageStrategy ms)
	{
		super(ms);
	}

	/**
	 * Process the contents of the reader. If the docName is not provided,
	 * "anonymous" is used.
	 */
	public void processWords(Reader aReader, WebItemReference docName)
	    throws IOException, InterruptedException
	{
		setup(aReader, (docName==null)? STR_ANONYMOUS : docName.displayString());

		// parseWord returns false only at end of input; Thread.interrupted also clears the flag it
		// checks.
		do
			if (!parseWord())
				return;
		while (!Thread.interrupted());

		throw new InterruptedException();
	}

	boolean parseWord()
	    throws IOException
	{
		// sb is shared across calls, so it must be emptied before each token.
		sb.setLength(0);
		boolean started=false,
			inWord=false;

		int c;
		while (true) {
			c=nextChar();
			if (c==-1) {
				if (started) {
					if (inWord)
						doWord(sb);
					else
						doSymbol(sb);
				}
				return false;
			}
			else if (Character.isWhitespace((char)c)) {
				if (started) {
					if (inWord)
						doWord(sb);
					else
						doSymbol(sb);
					return true;
				}
			}
			else if (Character.isLetterOrDigit((char)c)) {
				if (!started) {
					started=true;
					inWord=true;
					sb.append((char)c);
				}
				else if (inWord) {
					sb.append((char)c);
				}
				else {
					// A letter after a symbol ends the symbol and is re-read, so "--abc" gives
					// symbol "--" then word "abc".
					pushChar(c);
					doSymbol(sb);
					return true;
				}
			}
			else if (c=='\'') {
				if (!started) {
					started=true;
					sb.append((char)c);
				}
				else if (!inWord) {
					sb.append((char)c);
				}
				else {
					// An apostrophe keeps a word going, so "don't" stays one word.
					sb.append((char)c);
				}
			}
			else if (c=='.') {
				if (!started) {
					started=true;
					sb.append((char)c);
				}
				else if (!inWord) {
					sb.append((char)c);
				}
				else {
                    // The period is kept in the word only when it matches STR_MR, STR_MRS or
                    // STR_MS; otherwise "end." gives word "end" and then symbol ".".
                    if (!(sb.toString().equals(STR_MR) ||
                          sb.toString().equals(STR_MRS) ||
                          sb.toString().equals(STR_MS))) // words that end in a period
                        pushChar(c);
					doWord(sb);
					return true;
				}
			}
			else {
				if (!started) {
					started=true;
					sb.append((char)c);
				}
				else if (inWord) {
					pushChar(c);
					doWord(sb);
					return true;
				}
				else {
					sb.append((char)c);
				}
			}
		}
	}

	/**
	 * Callback for a word.
	 */
	abstract protected void doWord(StringBuffer word);

	/**
	 * Callback for a symbol.
	 */
	abstract protected void doSymbol(StringBuffer word);
}
