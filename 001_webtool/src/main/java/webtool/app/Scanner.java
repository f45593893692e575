package webtool.app;

import java.io.File;
import java.io.IOException;

import webtool.util.WebtoolCommonUtil;

/**
 * Splits a Java source file into a chain of one-character tokens, marking for each whether it
 * lies in a comment (1 for a line comment, 2 for a block comment) or inside a string or character
 * literal, and its nesting of parentheses and braces. For internal use in this package.
 */
class Scanner
{
    static final int NO_COMMENT = 0;
    static final int LINE_COMMENT = 1;
    static final int BLOCK_COMMENT = 2;

    /**
     * A token of one character of the source.
     */
    static class CharToken extends Token
    {
        private final char value;

        CharToken(char value)
        {
            this.value = value;
        }

        public boolean hasValue(int c)
        {
            return value == c;
        }

        public String toString()
        {
            return String.valueOf(value);
        }
    }

    /**
     * @return true if the token is preceded by an odd number of backslashes
     */
    static boolean isEscaped(Token t)
    {
        int n = 0;
        for (Token p = t.previous(); p != null && p.hasValue('\\'); p = p.previous())
            n++;
        return n % 2 == 1;
    }

    /**
     * @return the first token of the file, or null for an empty or unreadable file
     */
    Token scan(File javaFile)
    {
        String text;
        try {
            text = WebtoolCommonUtil.getContents(javaFile);
        } catch (IOException e) {
            return null;
        }
        return scan(text);
    }

    /**
     * @return the first token of the text, or null for empty text
     */
    Token scan(String text)
    {
        Token head = null;
        Token last = null;
        int comment = NO_COMMENT;
        int blockStart = -1;
        char quote = 0;
        int paren = 0;
        int curly = 0;
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            char next = i + 1 < length ? text.charAt(i + 1) : 0;
            CharToken t = new CharToken(c);
            if (last == null) {
                head = t;
            } else {
                last.setNext(t);
                t.setPrevious(last);
            }
            last = t;

            if (comment == LINE_COMMENT) {
                if (c == '\n' || c == '\r') {
                    comment = NO_COMMENT;
                } else {
                    t.setCommentType(LINE_COMMENT);
                }
            } else if (comment == BLOCK_COMMENT) {
                t.setCommentType(BLOCK_COMMENT);
                // "*/" ends the comment, but not the '*' of the "/*" that opened it
                if (c == '/' && i - blockStart >= 3 && text.charAt(i - 1) == '*')
                    comment = NO_COMMENT;
            } else if (quote != 0) {
                t.setInsideQuotations(true);
                if (c == quote && !isEscaped(t))
                    quote = 0;
            } else if (c == '/' && next == '/') {
                comment = LINE_COMMENT;
                t.setCommentType(LINE_COMMENT);
            } else if (c == '/' && next == '*') {
                comment = BLOCK_COMMENT;
                blockStart = i;
                t.setCommentType(BLOCK_COMMENT);
            } else if (c == '"' || c == '\'') {
                quote = c;
                t.setInsideQuotations(true);
            } else {
                if (c == '(')
                    paren++;
                else if (c == ')')
                    paren--;
                else if (c == '{')
                    curly++;
                else if (c == '}')
                    curly--;
            }
            t.setParenLevel(paren);
            t.setCurlyLevel(curly);
        }
        return head;
    }
}
