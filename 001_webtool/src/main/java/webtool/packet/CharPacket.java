package webtool.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import webtool.mime.MIMEType;

/**
 * A packet of characters (e.g. one MIME part cut out of a stream) with its MIME type. Its
 * toString() is the packet's name.
 */
public interface CharPacket
{
  /**
   * @return a new reader over the characters of the packet
   */
  Reader getReader() throws IOException;

  /**
   * @return a new stream over the encoded characters of the packet
   */
  InputStream getInputStream() throws IOException;

  /**
   * @return the MIME type of the packet
   */
  MIMEType getType();
}
