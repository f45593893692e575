package com.ellelia.util.csv;

import com.ellelia.util.UtilConstants;

import java.io.IOException;

/**
 * Splits one logical line into field values, dropping the quote characters and turning a doubled
 * quote inside a quoted field into one.
 */
public class CSVTokenizer
{
    private static final String STR_UNPAIRED_DOUBLE_QUOTE = UtilConstants.get( "unpaired.double.quotes" );
    private static final String NL_DOUBLE_QUOTE = "\"";
    private static final String NL_SINGLE_QUOTE = "\'";
    private static final String NL_DEFAULT_QUOTE = NL_DOUBLE_QUOTE;

    private String input;
    /**
     * Start of the next token. After the last token it passes length, which ends the sequence.
     */
    private int currentPosition = 0;
    private int length = 0;
    private String delimiter;
    private String quote;

    public CSVTokenizer( String input, String delimiter )
    {
        this( input, delimiter, NL_DEFAULT_QUOTE );
    }

    /**
     * delimiter must be non-null and non-empty: its first character and length are read for every
     * token.
     */
    public CSVTokenizer( String input, String delimiter, String quote )
    {
        this.input = input;
        this.delimiter = delimiter;
        if ( input != null )
        {
            length = input.length();
        }
        // Any quote other than the two one-character strings falls back to the double quote.
        this.quote = quoteIsValid( quote ) ? quote : NL_DEFAULT_QUOTE;
    }

    public String nextToken() throws IOException
    {
        if ( currentPosition > length )
        {
            return null;
        }
        
        int curPos = currentPosition;
        int nextPos = getNextPosition( currentPosition );

        final StringBuilder sb = new StringBuilder();

        boolean unPairedQuotes = false;

        // getNextPosition returns the delimiter's last character; stepping back length-1 ends the
        // field before its first. With delimiter || and input a||b it returns 2, the field is a,
        // and the next token starts at 3.
        if ( delimiter != null )
        {
            // if this isn't the last token
            if ( nextPos != length )
            {
                // we need to gobble up the rest of the delimiter
                nextPos -= ( delimiter.length() - 1 );
            }
        }

        while ( curPos < nextPos )
        {
            final char ch = input.charAt( curPos++ );
            if ( ch == quote.charAt(0) )
            {
                // If we find a quote, swap the unpaired quote flag
                unPairedQuotes = !unPairedQuotes;

                if ( curPos > nextPos )
                {
                    // Our next position is already past here so we're missing our quote.
                    throw new IOException( STR_UNPAIRED_DOUBLE_QUOTE );
                }

                // If we found a quote inside the actual field, then we should have two quotes in a row
                if ( !unPairedQuotes && curPos < length && input.charAt( curPos ) == quote.charAt(0) )
                {
                    // A quote got added to the field value, but if we had three quotes in a row, only two were added
                    sb.append( quote );

                    // If we're still in the field value, keep it unpaired
                    unPairedQuotes = !unPairedQuotes;

                    // Skip the second quote of the pair so it does not reopen the field: "a""b"
                    // yields a"b.
                    curPos++;
                }
            }
            else
            {
                sb.append( ch );
            }
        }

        currentPosition = nextPos + delimiter.length();

        if (unPairedQuotes)
        {
            throw new IOException( STR_UNPAIRED_DOUBLE_QUOTE );
        }

        return sb.toString();
    }

    /**
     * Returns the index of the last character of the next delimiter, or length if there is none.
     * Delimiters and newlines inside quotes are ignored.
     */
    private int getNextPosition( int position ) throws IOException
    {
        boolean unpairedQuote = false;

        while ( position < length )
        {
            final char ch = input.charAt( position );
            if ( ch == quote.charAt(0) )
            {
                // If we find a quote, swap the unpaired quote flag
                unpairedQuote = !unpairedQuote;
            }
            else if (!unpairedQuote && (ch == '\n' || (ch == delimiter.charAt(0) && delimiterFound(position))))
            {
                    if ( delimiter != null )
                    {
                        // our position is on the first character of the delimiter
                        // so we must move forward to the position of the last
                        // character
                        position += ( delimiter.length() - 1 );
                    }
                    break;
            }
            position++;
        }

        if (position >= length && unpairedQuote)
        {
            throw new IOException( STR_UNPAIRED_DOUBLE_QUOTE );
        }

        return position;
    }


    private boolean delimiterFound( int position )
    {
        if( position + delimiter.length() <= length &&
            delimiter.equals( input.substring( position, position + delimiter.length() ) ) )
        {
            return true;
        }
        return false;
    }

    private boolean quoteIsValid( String quote )
    {
        if ( NL_DOUBLE_QUOTE.equals(quote) || NL_SINGLE_QUOTE.equals(quote) )
        {
            return true;
        }
        return false;
    }

    /**
     * True until the position passes length, so empty input gives one empty token and a, gives a
     * and an empty value.
     */
    public boolean hasMoreTokens() throws IOException
    {
        return getNextPosition(currentPosition) <= length;
    }

}
