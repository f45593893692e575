// Stand-in: replaces org.apache.axis_mod.transport.http.ChunkedOutputStream (a renamed copy of
// Apache Axis 1.x, which no registry serves); the served org.apache.axis:axis 1.4 class does the
// work.
package org.apache.axis_mod.transport.http;

import java.io.OutputStream;

/**
 * Writes HTTP chunked transfer encoding to the stream; eos() writes the last chunk.
 */
public class ChunkedOutputStream extends org.apache.axis.transport.http.ChunkedOutputStream
{
    public ChunkedOutputStream(OutputStream out)
    {
        super(out);
    }
}
