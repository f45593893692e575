package com.ellelia.util.csv;

import java.io.IOException;
import java.util.List;

/**
 * This interface acts as the interface between a SAX-style CSV parser
 * and it's client.  The parser will call the <code>onColumn</code>
 * and <code>onRow</code> methods as columns and rows are encountered
 * in the text being parsed.
 *
 * @see CSVParser#parse
 */
public interface CSVContentHandler
{
    /**
     * This method will get called by the parser whenever a column is
     * encountered.
     *
     * @param name The name of the column.
     */
    void onColumn( String name );

    /**
     * This method will get called by the parser whenever a row is
     * encountered.
     *
     * @param values The values stored in the row, in order.  If there were
     *        no values in a particular column of the row, the value for that
     *        column will be an empty String.  The order and size of the rows
     *        is guarenteed to match that of the columns reported to this
     *        handler's <code>onColumn</code> method, in order.
     */
    void onRow( List<String> values ) throws IOException;

    /**
     * This method will get called by the parser if a recoverable error is
     * encountered while parsing some CSV text.
     *
     * @param message A message describing the error.
     */
    void onParserWarning( String message );
}
