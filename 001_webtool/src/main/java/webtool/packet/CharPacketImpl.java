package webtool.packet;

import com.ellelia.file.EncodingUtil;
import com.ellelia.preferences.PreferencesDependentUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import webtool.mime.MIMEType;

/**
 * A packet held as a string, with its MIME type and name.
 */
public class CharPacketImpl implements CharPacket
{
  private final String text;

  private final MIMEType type;

  private final String name;

  public CharPacketImpl(String text, MIMEType type, String name)
  {
    this.text = text;
    this.type = type;
    this.name = name;
  }

  public Reader getReader()
  {
    return new StringReader(text);
  }

  /**
   * The text is encoded with the encoding of the preferences.
   */
  public InputStream getInputStream()
  {
    return new ByteArrayInputStream(EncodingUtil.getEncodedBytes(text, PreferencesDependentUtil.getPreferencesEncoding()));
  }

  public MIMEType getType()
  {
    return type;
  }

  public String getText()
  {
    return text;
  }

  public String toString()
  {
    return name;
  }
}
