/*
 * Maps the two supported quote characters to numeric ids and one-character strings, and back
 * again. Each constant supplies its own id and string by overriding the abstract getters, and both
 * getQuote lookups fall back to DEFAULT_QUOTE for input that matches neither quote.
 */
package com.ellelia.util.csv;

public enum CSVQuote
{

    DOUBLE_QUOTE
    {

        @Override
        public int getId()
        {
            return DOUBLE_QUOTE_ID;
        }

        @Override
        public String getString()
        {
            return NL_DOUBLE_QUOTE;
        }

    },

    SINGLE_QUOTE
    {

        @Override
        public int getId()
        {
            return SINGLE_QUOTE_ID;
        }

        @Override
        public String getString()
        {
            return NL_SINGLE_QUOTE;
        }

    };

    /**
     * Both getQuote lookups return this when nothing matches; it is not final, so assigning it
     * changes that fallback.
     */
    public static CSVQuote DEFAULT_QUOTE = DOUBLE_QUOTE;

    private static final int DOUBLE_QUOTE_ID = 0;
    private static final int SINGLE_QUOTE_ID = 1;

    private static final String NL_DOUBLE_QUOTE = "\"";
    private static final String NL_SINGLE_QUOTE = "\'";

    public abstract int getId();

    public abstract String getString();

    /**
     * For example, id 1 gives SINGLE_QUOTE and id 7 gives DEFAULT_QUOTE.
     */
    public static CSVQuote getQuote( int quote )
    {
        CSVQuote ret = DEFAULT_QUOTE;

        if ( quote == DOUBLE_QUOTE_ID )
        {
            ret = DOUBLE_QUOTE;
        }
        else if ( quote == SINGLE_QUOTE_ID )
        {
            ret = SINGLE_QUOTE;
        }

        return ret;
    }

    /**
     * The argument must not be null, because trim is called on it; " ' " matches SINGLE_QUOTE
     * after trimming.
     */
    public static CSVQuote getQuote( String quote )
    {
        CSVQuote ret = DEFAULT_QUOTE;

        // Always trim whitespace off of the ends of the quote string
        String q = quote.trim();

        if ( q.equals( NL_DOUBLE_QUOTE ) )
        {
            ret = DOUBLE_QUOTE;
        }
        else if ( q.equals( NL_SINGLE_QUOTE ) )
        {
            ret = SINGLE_QUOTE;
        }

        return ret;
    }

    /**
     * Any argument other than DOUBLE_QUOTE, null included, yields DOUBLE_QUOTE.
     */
    public static CSVQuote getOtherQuote( CSVQuote quote )
    {
        return ( quote == DOUBLE_QUOTE ? SINGLE_QUOTE : DOUBLE_QUOTE );
    }

}
