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
 * Concrete class supports the 2001-04 Triple-DES algorithm.
 */
public class TripleDESEncryption extends SymmetricEncryption
{
  private static final int VERSION = 1;

  // local static properties (DON'T TOUCH THESE)
  private static final String NL_TRIPLE_DES = "Triple DES";
  private static final String NL_HTTP_WWW_W3 =
    "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
  private static final String NL_JCE_IDENTIFIER = "DESede";
  private static final int TRIPLE_DES = 21;

  /** Constructor.  */
  public TripleDESEncryption(){ }

  public TripleDESEncryption( final KeyStoreDataProvider keyStoreDataProvider )
  {
    super(keyStoreDataProvider);
  }

  /**
   * @return String, name of the encryption algorithm
   */
  @Override
  public String getAlgorithmName()
  {
    return NL_TRIPLE_DES;
  }

  /**
   * @return String, the URI for the encrytion algorithm
   * as defined by the W3 schema
   */
  @Override
  public String getAlgorithmIdentifier()
  {
    return NL_HTTP_WWW_W3;
  }

  /**
   * @return String, the name of the encryption algorithm as
   * defined by the JCE (Java Cryptography Extension)
   */
  @Override
  public String getJCEAlgorithmIdentifier()
  {
    return NL_JCE_IDENTIFIER;
  }

  /**
   * Get the key generator for creating a new key.
   */
  @Override
  protected KeyGenerator getKeyGenerator()
    throws NoSuchAlgorithmException
  {
    final String NL_3DES_ID = "DESede";
    KeyGenerator keyGen = KeyGenerator.getInstance(NL_3DES_ID);

    return keyGen;
  }

  /**
   * Reads this rule from serialized stream.
   * New fields should be consider optional.
   */
  @Override
  protected void readExternal( final SerializationInput in )
    throws IOException, ClassNotFoundException
    {
      final int version = in.readIntVersion();

      switch (version)
      {
        case 1:
          break;
        default:
          throw new UnsupportedVersion(version);
      }

      super.readExternal(in);

      switch (version)
      {
        case 1:
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    }

  /**
   * Writes this rule out to a serialized stream.
   */
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);

    super.writeExternal(out);

  }

  @Override
  protected boolean userKeyIsValid() {
    return ((StringUtil.hasContent(userKey) &&
             (userKey.length() >= TRIPLE_DES)) ? true : false);
  }
}
