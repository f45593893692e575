package webtool.messaging;

import java.io.IOException;
import java.io.InputStream;

import webtool.app.WebtoolConstants;

/**
 *  InputStream for reading HTTP POST data.
 *  Handles both chunked and non-chunk HTTP data.
 *  For no-chunk data a content-length must be given, otherwise the
 *  underlying InputStream is read as chunked data.
 *
 */
public class HTTPInputStream extends java.io.InputStream
{
	/**
	 *  Constant value
	 */
	private final static String STR_CONTENT_LENGTH_CANNOT = WebtoolConstants.get("content.length.cannot.be");
	/**
	 *  Constant value
	 */
	private final static String STR_STREAM_CANNOT_BE_NULL = WebtoolConstants.get("stream.cannot.be.null");
	
  /**
   *  Is this stream closed?
   */
  private boolean m_closed;
  
  /**
   *  Byte buffer for HTTP chunks.
   */
  private byte[] m_buffer;

  /**
   *  Current offset into the buffer.
   */
  private int m_bufferOffset;

  /**
   *  Current chunk size for the data.
   */
  private int m_chunkSize;

  /**
   *  Number of bytes of the current HTTP chunk not yet read into the buffer.
   */
  private int m_chunkRemaining;

  /**
   *  The underlying Stream which will give us the data
   */
  private InputStream m_stream;

  /**
   *  Content length expected from the underlying data.
   */
  private int m_contentLength;

  /**
   *  Number of bytes being extracted from the given content length.
   */
  private int m_contentOffset;

  /**
   *  Construct a new HTTPInputStream.
   *  @param  stream  The new stream
   */
  public HTTPInputStream(InputStream stream)
  {
    // The two-arg constructor rejects negative lengths, so -1 is set afterwards; a content length
    // of -1 makes fill() read chunked data.
    this(stream, 0);
    m_contentLength = m_contentOffset = -1;
  }

  /**
   *  Create a new HTTP input stream.
   *  @param stream the stream
   *  @param contentLength the content length to determine if
   *  this is a chunked or non-chunked stream.
   */
  public HTTPInputStream(InputStream stream, int contentLength)
  {
    if (stream == null)
      throw new IllegalArgumentException(STR_STREAM_CANNOT_BE_NULL);
    if (contentLength < 0)
      throw new IllegalArgumentException(STR_CONTENT_LENGTH_CANNOT + ' ' + contentLength);

    m_closed = false;
    m_bufferOffset = 0;
    m_chunkSize = 0;
    m_chunkRemaining = 0;
    m_buffer = null;
    m_contentLength = contentLength;
    m_contentOffset = 0;
    m_stream = stream;
  }

  /**
   *  Take this HTTPInputStream and reset it for use with a new
   *  stream.
   *  @param contentLength the content length for the new stream.
   */
  public void reset(int contentLength) throws java.io.IOException
  {
    // close the last stream
    close();

    // The underlying stream and buffer are kept; only positions and the length change, and a
    // length of -1 selects chunked reading.
    m_closed = false;
    m_bufferOffset = 0;
    m_chunkSize = 0;
    m_chunkRemaining = 0;
    m_contentLength = contentLength;
    m_contentOffset = 0;
  }

  /**
   *  Close the stream.
   */
  public void close() throws java.io.IOException
  {
    // Do nothing if we are already closed!
    if (m_closed)
      return;

    IOException e = null;
    int i = 0;
    try
    {
      // Drain the rest of the body; a read failure is held until the stream is marked closed and
      // the logging stream flushed, then rethrown.
      while (!m_closed && i >= 0)
        i = read();
    }
    catch (IOException ie)
    {
      e = ie;
    }
    finally
    {
      m_closed = true;
      flushLoggingStream();

      // rethrow any saved exception once the stream is marked closed
      if (e != null)
        throw e;
    }
  }

  /**
   *  Read data from the stream
   */
  public int read(byte[] b, int off, int len) throws java.io.IOException
  {
    // Each call returns bytes from the current buffer only, never across two fills: with 100 bytes
    // left and len 500 it returns 100.
    int av = m_chunkSize - m_bufferOffset;
    if (av <= 0 && !fill())
      return -1;
    av = m_chunkSize - m_bufferOffset;
    if (av <= 0)
      return -1;

    int read = Math.min(av, len);
    System.arraycopy(m_buffer, m_bufferOffset, b, off, read);
    m_bufferOffset += read;
    return read;
  }

  /**
   *  Read data from the stream.
   */
  public int read() throws java.io.IOException
  {
    // Both fields start at 0, so the first call fills; this equality test needs m_bufferOffset
    // never to pass m_chunkSize.
    if (m_bufferOffset == m_chunkSize && !fill())
      return -1;

    // Masking keeps bytes 0x80-0xFF as 128-255, so only end of data returns -1.
    return ((int) m_buffer[m_bufferOffset++]) & 0xFF;
  }

  /**
   *  Flush the logging stream
   */
  protected void flushLoggingStream() throws IOException
  {
    if (m_stream instanceof com.ellelia.net.LoggingInputStream)
    {
      com.ellelia.net.LoggingInputStream lis =
        (com.ellelia.net.LoggingInputStream) m_stream;
      lis.finish();
    }
  }

  /**
   *  Fill the buffer from the underlying data.
   *  @return true if more data in the stream
   */
  protected boolean fill() throws IOException
  {
    // You're closed, go way!
    if (m_closed)
      return false;

    m_chunkSize = 0;

    if (m_contentLength >= 0)
    {
      // If we have a content length then base the chunk size off that
      // if there is any content left.
      if (m_contentLength <= m_contentOffset || m_contentLength == 0)
      {
        m_closed = true;
        flushLoggingStream();
        return false;
      }

      // Read at most 8192 bytes of the remaining content.
      m_chunkSize = Math.min(8192,
                             m_contentLength - m_contentOffset);
      // Fixed-length data is handed out in pieces of at most 8192: a length of 20000 gives 8192,
      // 8192 and 3616. The offset counts bytes requested, not bytes read.
      m_contentOffset += m_chunkSize;
    }
    else
    {
      // If no content length this better be a chunked stream.
      if (m_chunkRemaining == 0)
      {
        // A size line is read only when the previous chunk is used up; a chunk over 8192 bytes,
        // such as hex 3000 = 12288, comes in two fills of 8192 and 4096.
        try
        {
          String chunkSizeStr = readLine();
          if (chunkSizeStr == null)
          {
            throw new NumberFormatException();
          }
          chunkSizeStr = chunkSizeStr.trim();
          // A missing or empty line, non-hex text, a value beyond int range or a negative size all
          // end the stream without an exception.
          int size = Integer.parseInt(chunkSizeStr, 16);
          if (size < 0)
          {
            throw new NumberFormatException();
          }
          m_chunkRemaining = size;
        }
        catch (NumberFormatException nfe)
        {
          m_chunkSize = 0;
          m_chunkRemaining = 0;
          m_closed = true;
          flushLoggingStream();
          return false;
        }
      }

      // Read at most 8192 bytes of the current chunk.
      m_chunkSize = Math.min(8192, m_chunkRemaining);
      m_chunkRemaining -= m_chunkSize;
    }

    // Only a chunked stream reaches here with size 0, meaning the last chunk. Trailer lines are
    // skipped up to the first blank line, which readLine() returns as null.
    if (m_chunkSize == 0)
    {
      // read the tailers (if any) to complete the chunking stream.
      for (String s = readLine(); s != null && !s.equals(""); s = readLine()) ;
      m_closed = true;
      flushLoggingStream();
      return false;
    }

    // Make sure that we have a buffer big enough for this chunk.
    if (m_buffer == null || m_chunkSize > m_buffer.length)
      m_buffer = new byte[m_chunkSize];

    // Read directly into the buffer
    int offset = 0;
    int read = 0;
    m_bufferOffset = 0;

    // A read of 0 bytes loops again; the loop stops when the chunk is full or the stream ends.
    while (offset < m_chunkSize && read >= 0)
    {
      read = m_stream.read(m_buffer, offset, m_chunkSize - offset);
      if (read > 0)
        offset += read;
    }

    if (read < 0)
    {
      m_chunkRemaining = 0;
      m_chunkSize = offset;
      if (m_contentLength >= 0)
        m_contentOffset = m_contentLength;
      if (offset == 0)
        return fill();
    }

    // After the last piece of a chunk, the line ending that follows its data is consumed before
    // the next size line.
    if (m_contentLength == -1 && m_chunkRemaining == 0)
      readLine();	// dump the CRLF

    return true;
  }

  /**
   *  Read a line from the <tt>m_stream</tt> InputStream. A line is defined as
   *  text terminated with a '\n' char, or end of the stream.  Note the '\r'
   *  is ignored, which means input like abcd\r\n will be interpreted as
   *  abcd\n.
   */
  protected String readLine() throws IOException
  {
    StringBuilder strbuffer = null;
    // Every '\r' is dropped, not only one before '\n', and each byte becomes one char. An empty
    // line and end of stream both give null.
    for (int i = m_stream.read(); i >= 0 && i != '\n'; i = m_stream.read())
    {
      if (i != '\r')
      {
        if (strbuffer == null)
          strbuffer = new StringBuilder();
        strbuffer.append((char) i);
      }
    }
    return (strbuffer != null && strbuffer.length() > 0) ? strbuffer.toString()
                                                         : null;
  }

  // Make these package protected for testing reasons only.
  int getContentLength()
  {
    return m_contentLength;
  }

  int getContentOffset()
  {
    return m_contentOffset;
  }

  boolean isInitialized()
  {
    // True only before the first fill, since fill() allocates the buffer.
    if (!m_closed && m_bufferOffset == 0 && m_chunkSize == 0 && m_buffer == null)
      return true;

    return false;
  }
}
