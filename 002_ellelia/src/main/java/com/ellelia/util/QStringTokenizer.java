package com.ellelia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
* <p>QStringTokenizer recognizes quoted tokens which is something the other modules in the java library
*  do not do.</p>
*
* <p>That is, any substring bordered on either side by quotes (" or ') will be treated as a single token.
* A quote character prefaced with a back slash (\) is not treated as a closing quote.</p>
*
* <p> The constructor raises a BadDelimitersException if a double quote character
* or a backslash is a delimiter. QStringTokenizer is used like the
* java.util.StringTokenizer class, but strips the surrounding quotes from quoted tokens.</p>
**/
public class QStringTokenizer implements Enumeration {
    protected String string;
    protected String delimiters;
    protected int pos;
    /**
     * One token of lookahead: the token the next nextToken call returns, or null when none remain.
     */
    protected String nextToken;

    /**
    * Constructor: raises a QuoteMismatchException if the string has an unterminated quote.
    *  Raises a BadDelimitersExeption if a back slash or quote is passed in as a delimeter.
    **/
    public QStringTokenizer(String aString, String someDelimiters)
        throws BadDelimitersException, QuoteMismatchException {
        init(aString, someDelimiters);
    }

    /**
    * Constructor: raises a QuoteMismatchException if the string has an unterminated quote.
    **/
    public QStringTokenizer(String aString) throws QuoteMismatchException {
        // The default delimiters contain no quote or backslash, so init cannot reject them.
        try {
            init(aString, " \t\n\r");
        } catch (BadDelimitersException e) {
            // shouldn't happen
        }
    }

    private void init(String aString, String someDelimiters)
        throws BadDelimitersException, QuoteMismatchException {
        this.string = aString;
        this.delimiters = someDelimiters;

        // Only double quote and backslash are rejected; a single quote is accepted as a delimiter.
        if (delimiters.indexOf('"') != -1 || delimiters.indexOf('\\') != -1) {
            throw new BadDelimitersException(delimiters);
        }
        pos = 0;
        // Reading ahead here makes an unterminated quote in the first token throw from the
        // constructor.
        nextToken = getNextToken();
    }

    private boolean atEnd() {
        if (pos >= string.length()) {
            return true;
        }
        return false;
    }

    /**
     * A token ends at a delimiter or right after a closing quote: "'a b'c" yields the tokens a b
     * and c.
     */
    private void eatNonWhite() throws QuoteMismatchException {
        while (!atEnd() && !isWhite()) {
            if (isQuote()) {
                eatQuotedString();
                // Steps past the closing quote, where eatQuotedString leaves pos.
                pos++;
                return;
            } else {
                pos++;
            }
        }
    }

    private void eatWhite() {
        while (!atEnd() && isWhite()) {
            pos++;
        }
    }

    private void eatQuotedString() throws QuoteMismatchException {
        char quoteChar = string.charAt(pos);
        pos++;
        // A quote as the last character can never be closed.
        if (atEnd()) {
            throw new QuoteMismatchException(string);
        }

        do {
            // A quote preceded by a backslash does not close, and the backslash stays in the
            // token.
            if (isClosingQuote(quoteChar)) {
                return;
            } else {
                pos++;
            }
        } while (!atEnd());

        throw new QuoteMismatchException(string);
    }

    private String getNextToken() throws QuoteMismatchException {
        eatWhite();
        if (atEnd()) {
            return null;
        } else {
            int begin = pos;
            eatNonWhite();

            // if (previous was white, begin points to start of string.
            //     (pos is pointing to char after the string)
            //   otherwise, pos is pointing to char after the quote)
            String retval = string.substring(begin, pos);
            // Quotes are stripped only when the token starts and ends with the same kind: x'y z'
            // is returned as is, and "" gives an empty token.
            int lastCharIndex = retval.length() - 1;
            if(((retval.charAt(0) == '"')
                        && (retval.charAt(lastCharIndex) == '"'))
                    || ((retval.charAt(0) == '\'')
                        && (retval.charAt(lastCharIndex) == '\''))) {
                retval = retval.substring(1, lastCharIndex);
            }
            return retval;
        }
    }

    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public boolean hasMoreTokens() {
        if (nextToken != null) {
            return true;
        }
        return false;
    }

    private boolean isClosingQuote(char quoteChar) {
        if (string.charAt(pos) == quoteChar && pos > 0
                && string.charAt(pos-1) != '\\') {
            return true;
        }
        return false;
    }

    private boolean isQuote() {
        if (string.charAt(pos) != '"' && string.charAt(pos) != '\'') {
            return false;
        }
        return true;
    }

    private boolean isWhite() {
        if (delimiters.indexOf(string.charAt(pos)) != -1) {
            return true;
        }
        return false;
    }

    public Object nextElement() throws NoSuchElementException {
        try {
            Object object = nextToken();
            return object;
        } catch (QuoteMismatchException e) {
            throw new NoSuchElementException();
        }  
    }

    public String nextToken() throws QuoteMismatchException {
        if (nextToken == null) {
            throw new NoSuchElementException();
        }
        String ret = nextToken;
        // The following token is parsed before this one is returned, so a bad quote later in the
        // string throws here and this token is lost.
        nextToken = getNextToken();
        return ret;
    }
}
