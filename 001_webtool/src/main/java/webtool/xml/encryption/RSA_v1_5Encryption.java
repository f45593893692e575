package webtool.xml.encryption;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.security.KeyStoreDataProvider;

/**
 * RSA-1_5 encryption.
 *
 */
public class RSA_v1_5Encryption extends AsymmetricEncryption
{
   // Constants.
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * RSA-1_5 algorithm name constant.
    */
   public static final String NL_RSA_V1_5 = "RSA-v1.5";

   /**
    * RSA-1_5 algorithm identifier constant.
    */
   private static final String NL_HTTP_WWW_W3 =
      "http://www.w3.org/2001/04/xmlenc#rsa-1_5";

   /**
    * Serialized data stream version.
    */
   private static final int VERSION = 1;

   // Constructors.
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Constructor for use in serialization only.
    */
   public RSA_v1_5Encryption() {}
   
   /**
    * Constructor.
    * @param dataProvider the key store data provider for the encryption.
    */
   public RSA_v1_5Encryption(KeyStoreDataProvider dataProvider)
   {
      super(dataProvider);
   }

   // Override methods.
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Get the algorithm name.
    * @return the name of the encryption algorithm.
    */
   public String getAlgorithmName()
   {
      return NL_RSA_V1_5;
   }

   /**
    * Get the algorithm identifier.
    * @return the algorithm identifier.
    */
   public String getAlgorithmIdentifier()
   {
      return NL_HTTP_WWW_W3;
   }

   /**
    * Get the JCE algorithm identifier.
    * @return the JCE algorithm identifier.
    */
   public String getJCEAlgorithmIdentifier()
   {
      // The JCE identifier is the same W3C URI as getAlgorithmIdentifier, unlike the short form
      // used for OAEP.
      return getAlgorithmIdentifier();
   }

   /** 
    * Read in the object.  This does version checking and calls the super.
    * @param in the input stream.
    */
   protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
   {
      // The version is read before the base class data, mirroring writeExternal, which writes it
      // first.
      int version = in.readIntVersion();
      // Only version 1 is accepted; any other value is rejected before the base class reads from
      // the stream.
      if (version < 1 || version > 1)
      {
         throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      // Per-version fields of this class would be read here, after the base class data; version 1
      // adds none.
      switch (version)
      {
         case 1:
            break;
         default:
            throw new UnsupportedVersion(version);
      }
   }

   /** 
    * Write out the object.  This calls the super.
    * @param out the output stream.
    */
   protected void writeExternal(SerializationOutput out)
      throws IOException
   {
      // The version must precede the base class data; readExternal reads them in that order.
      out.writeIntVersion(VERSION);
      super.writeExternal(out);
   }
}
