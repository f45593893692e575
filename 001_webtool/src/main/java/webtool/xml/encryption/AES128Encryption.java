/*
 * Describes AES with 128-bit keys for the XML encryption layer. It supplies a display name, the
 * XML Encryption algorithm URI and the JCE name, and builds a key generator. It checks a user
 * key's length and wraps the superclass's serialized state in its own version number.
 */
package webtool.xml.encryption;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

import webtool.security.KeyStoreDataProvider;

/**
 * Implements an AES/128 bit block encryption algorithm.
 */
public class AES128Encryption extends SymmetricEncryption
{

  private static final String NL_AES_128 = "AES 128";

  private static final String NL_HTTP_WWW_W3 = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";

  private static final String NL_JCE_IDENTIFIER = "AES";

  private static final int VERSION = 1;

  /**
   * Key length that userKeyIsValid requires: 128 / 8 = 16.
   */
  private static final int AES_128_BIT = 128 / 8;

  //
  // Ctors
  //

  public AES128Encryption()
  {
  }

  public AES128Encryption(KeyStoreDataProvider provider)
  {
    super(provider);
  }

  //
  // Algorithm description
  //

  @Override
  public String getAlgorithmName()
  {
    return NL_AES_128;
  }

  @Override
  public String getAlgorithmIdentifier()
  {
    return NL_HTTP_WWW_W3;
  }

  @Override
  public String getJCEAlgorithmIdentifier()
  {
    return NL_JCE_IDENTIFIER;
  }

  @Override
  protected KeyGenerator getKeyGenerator() throws NoSuchAlgorithmException
  {
    // The key generator is looked up by the AES OID.
    final String NL_AES128_ID = "2.16.840.1.101.3.4.1.2";
    // Throws NoSuchAlgorithmException if no installed provider knows the identifier. The generator
    // is returned uninitialised, so key size follows the caller's later init or the provider
    // default.
    KeyGenerator keyGen = KeyGenerator.getInstance(NL_AES128_ID);

    return keyGen;
  }

  //
  // Serialization
  //

  @Override
  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    // Only version 1 is accepted. The version is read before super.readExternal because
    // writeExternal writes it before the superclass data.
    if ((version < VERSION) || (version > VERSION)) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    // Version 1 adds no fields after the superclass data.
    switch (version) {
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
  }

  @Override
  protected boolean userKeyIsValid()
  {
    // True only when userKey has content and its length() is exactly 16. For example, a
    // 16-character key passes, while a 15- or 24-character key fails.
    if (StringUtil.hasContent(userKey) && (userKey.length() == AES_128_BIT)) {
      return true;
    }
    return false;
  }

}
