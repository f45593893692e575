package com.ellelia.util.csv;

import com.ellelia.util.UtilConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class offers a SAX-style parsing interface to the user.  An entire
 * CSV file can be read using the <code>parse</code> method with the parsed
 * values returned through a <code>CSVContentHandler</code> implementation
 * provided by the caller.
 *
 * @see CSVContentHandler
 */
public class CSVParser
{

    private CSVContentHandler handler;
    private boolean firstRowIsColumn;
    private String delimiter;
    private CSVQuote quote;
    private boolean trimFields;
    private boolean discardExtra;

    /**
     * This constructor will create a parser that will use the passed in
     * delimiter.
     *
     * @param handler The CSVContentHandler to be used to provide the parser
     *                a connection to the client.
     * @param firstRowIsColumn If <code>true</code> is passed the first row
     *                will be interpretted as the column names.
     * @param delimiter This will indicate the string to use to delimit
     *                  the columns in the text.
     * @param quote This is the quote type used around quoted fields.
     * @param trimFields If <code>true</code> will trim whitespace from
     *                each field value.
     * @param discardExtra If <code>true</code> will discard fields not
     *                corresponding to a header column
     */
    public CSVParser( CSVContentHandler handler,
                      boolean firstRowIsColumn,
                      String delimiter,
                      CSVQuote quote,
                      boolean trimFields,
                      boolean discardExtra )
    {
        this.handler = handler;
        this.firstRowIsColumn = firstRowIsColumn;
        this.delimiter = delimiter;
        this.quote = quote;
        this.trimFields = trimFields;
        this.discardExtra = discardExtra;
    }

    /**
     * This method will parse the text contained in the passed in Reader,
     * sending all column and row data to the CSVContent handler specified in
     * this instance's defining constructor.
     *
     * @param r The reader used to provide all of the CSV text to be parsed.
     */
    public void parse( Reader r )
        throws IOException
    {
        // Counts only named columns. Every row is padded to this size, and with discardExtra also
        // cut to it.
        int columnCount = 0;

        // Raw positions of header tokens with empty names. Stays null until one is seen; values at
        // these positions are dropped from every row.
        HashSet<Integer> emptyColumns = null;
        
        final String quoteString = quote.getString();

        BufferedReader reader = new BufferedReader( r );

        // Read the header
        String line = reader.readLine();
        // Empty input yields no columns, no rows and no handler call at all.
        if ( line != null )
        {
            while ( hasUnpairedQuotes( line, quoteString ) )
            {
                final String nextLine = reader.readLine();
                if ( nextLine == null )
                {
                    throw new IOException( UtilConstants.get( "unpaired.double.quotes" ) );
                }
                line = line + "\n" + nextLine;
            }

            final CSVTokenizer col_tk = new CSVTokenizer( line, delimiter, quoteString );
            int columnIndex = 0;
            while ( col_tk.hasMoreTokens() )
            {
                String name = col_tk.nextToken();
                // Without a header the first line is still tokenized, only to count columns; the
                // names come from its positions.
                if ( ! firstRowIsColumn )
                {
                    name = UtilConstants.get( "csv.default.column.name", String.valueOf( columnIndex ) );
                }

                if ( name.length() == 0 )
                {
                    if ( emptyColumns == null )
                    {
                        emptyColumns = new HashSet<Integer>();
                    }

                    final Integer integer = new Integer( columnIndex );
                    emptyColumns.add(integer);
                }
                else
                {
                    handler.onColumn( name );
                    ++columnCount;
                }
                ++columnIndex;
            }
        }

        // Skip the header only when it is one; otherwise the same first line is parsed again below
        // as the first data row.
        if ( firstRowIsColumn )
        {
            line = reader.readLine();
        }
        // Read the rows one line at a time and parse them.
        int row = 0;
        // row is the zero-based count of data rows; warnings report it one-based.
        while ( line != null )
        {
            // First we need to check for strings which start with one, and
            // don't end with one, indicating that the delimiter is inside
            // a string, which should break it up between lines
            while ( hasUnpairedQuotes( line, quoteString ) )
            {
                final StringBuilder sb = new StringBuilder( line );

                String nextLine = reader.readLine();
                if ( nextLine == null )
                {
                    // We may have run out of lines, throw exception instead of warning
                    throw new IOException( UtilConstants.get( "unpaired.double.quotes" ) );
                }
                // readLine strips the line end, so a single newline is put back; a CRLF inside a
                // quoted value comes out as a bare newline.
                sb.append( "\n" ).append( nextLine );
                line = sb.toString();
            }

            final CSVTokenizer col_tk = new CSVTokenizer( line, delimiter, quoteString );
            final List<String> rowValues = new ArrayList<String>();

            if ( ! col_tk.hasMoreTokens() )
            {
                // The row is empty
                rowValues.add( "" );
            }

            // col is the raw token position, matched against emptyColumns; rowValues.size() counts
            // only kept values.
            int col = 0;
            while ( col_tk.hasMoreTokens() )
            {
                String nextToken = col_tk.nextToken();
                if ( trimFields )
                {
                    nextToken = nextToken.trim();
                }

                boolean addColumn = true;
                boolean shouldBeEmpty = false;
                if ( emptyColumns != null && emptyColumns.contains( new Integer( col ) ) )
                {
                    shouldBeEmpty = true;
                }

                if ( shouldBeEmpty )
                {
                    // This is column the parser has determined
                    // should be empty since the column is unnamed.
                    // It is discarded unless it contains data.

                    if ( nextToken.length() != 0 )
                    {
                        // Only non-empty dropped values warn, so an unnamed column left blank
                        // passes silently.
                        handler.onParserWarning( UtilConstants.get( "csv.input.contains.unnamed.columns",
                                                                    String.valueOf( row + 1 ) ) );
                    }

                    addColumn = false;
                }
                else if ( rowValues.size() >= columnCount && discardExtra )
                {

                    // Reached once the kept values hit the named-column count with discardExtra
                    // set. Without it, extras are kept and the row can be longer than the column
                    // list. Blank extras, as from trailing delimiters, drop without a warning.
                    if ( nextToken.length() != 0 )
                    {
                        handler.onParserWarning( UtilConstants.get( "csv.input.contains.unnamed.columns",
                                                                    String.valueOf( row + 1 ) ) );
                    }

                    addColumn = false;
                }

                if ( addColumn )
                {
                    rowValues.add( nextToken );
                }

                ++col;
            }

            // check for fewer tokens than columns
            while ( rowValues.size() < columnCount )
            {
                // Example: three named columns and the line a,b give [a, b, ""].
                rowValues.add( "" );
            }

            // An IOException from the handler ends parsing at this row.
            handler.onRow( rowValues );
            line = reader.readLine();
            ++row;
        }
    }

    // Any string that begins with a double quote, and ends with one, is
    // contained all in the one string.  In order to preserve all of the
    // strings that contain commas, line breaks, etc. we need to go through
    // the results looking for these unpaired quotes and stitch the results
    // back together.  a return of true means that at least one string has a
    // quote that is not paired
    private static boolean hasUnpairedQuotes(String input, String quote)
    {
        boolean unPairedQuotes = false;
        // A null quote falls back to the double quote; only its first character counts.
        String thisQuote = quote != null ? quote : CSVQuote.DOUBLE_QUOTE.getString();

        // Parity count: a doubled quote inside a field adds two and cancels out, so "a""b" is
        // paired while "a is not.
        for (int i = 0; i < input.length(); i++)
        {
            if (input.charAt(i) == thisQuote.charAt(0))
            {
                unPairedQuotes = !unPairedQuotes;
            }
        }

        return unPairedQuotes;
    }
}
