package webtool.security;

import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PasswordFinder;

/**
 * A PEM file KeyStore service provider. PEM's are stored in a JKS keystore under the
 * hood, with numbered aliases ending in .key or .cert.
 *
 */
public class PEMKeyStoreSpi extends KeyStoreSpi
{
  /**
   * Aliases are the entry count plus one, followed by a suffix. For example, the first key is
   * "1.key" and a certificate added next is "2.cert".
   */
  private static final String NL_DOT_KEY = ".key";
  private static final String NL_DOT_CERT = ".cert";

  private KeyStore _jks;
  /**
   * Constructor.
   * @throws KeyStoreException
   */
  public PEMKeyStoreSpi() throws KeyStoreException
  {
    // _jks starts unloaded. engineLoad must load it before entries can be read or set.
    _jks = KeyStore.getInstance("JKS");
  }

  /**
   * Get the JKS provider.
   * @return Provider provider
   */
  public Provider getProvider() {
    return _jks.getProvider();
  }

  /**
   * Get an Enumeration of aliases for this KeyStore.
   * @return Enumeration aliases
   */
  public Enumeration<String> engineAliases()
  {
    try
    {
      return _jks.aliases();
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return new EmptyEnumeration();
    }
  }

  /**
   * @param alias
   * @return <code>true</code> if key store contains alias.
   */
  public boolean engineContainsAlias(String alias)
  {
    try
    {
      return _jks.containsAlias(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return false;
    }
  }

  /**
   * @param alias
   */
  public void engineDeleteEntry(String alias) throws KeyStoreException
  {
    _jks.deleteEntry(alias);
  }

  /**
   * @param cert
   * @return alias corresponding to supplied certificate, if exist.
   */
  public String engineGetCertificateAlias(Certificate cert)
  {
    try
    {
      return _jks.getCertificateAlias(cert);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return null;
    }
  }

  /**
   * @param alias
   * @return supplied alias certificate.
   */
  public Certificate engineGetCertificate(String alias)
  {
    try
    {
      return _jks.getCertificate(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return null;
    }
  }

  /**
   * @param alias
   * @return certificate chain for alias.
   */
  public Certificate[] engineGetCertificateChain(String alias)
  {
    try
    {
      return _jks.getCertificateChain(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return new Certificate[0];
    }
  }

  /**
   * @param alias
   * @return creation date for alias.
   */
  public Date engineGetCreationDate(String alias)
  {
    try
    {
      return _jks.getCreationDate(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return null;
    }
  }

  /**
   * @param alias
   * @param password
   * @return key corresponding to this alias.
   * @exception UnrecoverableKeyException if it is not possible to recover alias
   * @exception NoSuchAlgorithmException if no such algorithm exist.
   */
  public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException,
      UnrecoverableKeyException
  {
    try
    {
      return _jks.getKey(alias, password);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return null;
    }
  }

  /**
   * @param alias
   * @return <code>true</code> if this alias corresponds to a certificate entry (trusted).
   */
  public boolean engineIsCertificateEntry(String alias)
  {
    try
    {
      return _jks.isCertificateEntry(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return false;
    }
  }

  /**
   * @param alias
   * @return <code>true</code> if this alias corresponds to a key entry.
   */
  public boolean engineIsKeyEntry(String alias)
  {
    try
    {
      return _jks.isKeyEntry(alias);
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return false;
    }
  }

  /**
   * Load KeyStoreSpi from InputStream stream, password password.
   * @param stream InputStream
   * @param password password
   */
  public void engineLoad(InputStream stream, final char[] password) throws IOException,
      NoSuchAlgorithmException, CertificateException
  {
    // Loading with a null stream resets the backing store, so each load replaces all earlier
    // entries. A null PEM stream leaves it empty.
    _jks.load(null, password);

    if (stream == null)
    {
      return;
    }

    final char[] pass = password;
    // PEM is ASCII text. Encrypted objects are decrypted with the keystore password.
    PEMReader reader = new PEMReader(
        new InputStreamReader(stream, "US-ASCII"),
        new PasswordFinder()
        {
          public char[] getPassword()
          {
            return pass;
          }
        },
        BouncyCastleProvider.PROVIDER_NAME);

    List<Certificate> chain = new Vector<Certificate>();
    KeyPair kp = null;
    // Certificates collected before a key pair join that key's chain. For example, cert A, key K1,
    // cert B, key K2, cert C stores K1 with [A, B] and K2 with [C].
    for (Object obj = reader.readObject(); obj != null; obj = reader.readObject())
    {
      if (obj instanceof KeyPair)
      {
        if (kp != null)
        {
          storeKey(kp, chain);
          chain.clear();
        }
        kp = (KeyPair)obj;
      }
      else if (obj instanceof Certificate)
      {
        chain.add((Certificate)obj);
      }
      else
      {
        // Other PEM objects are logged and dropped.
        Logger.getLogger().warn("unexpected " + Util.debug(obj));
      }
    }

    // Certificates become trusted entries only when the stream holds no key pair at all. Otherwise
    // trailing certificates go into the last key's chain.
    if (kp != null)
    {
      storeKey(kp, chain);
    }
    else
    {
      storeCerts(chain);
    }
  }
  private void storeKey(KeyPair kp, List<Certificate> chain) throws IOException
  {
    try
    {
      Logger.getLogger().debug("setting key entry");
      // The key is protected with an empty password, so getKey must be given an empty char array
      // to recover it.
      _jks.setKeyEntry((engineSize() + 1) + NL_DOT_KEY, kp.getPrivate(), new char[0], chain.toArray(new Certificate[chain.size()]));
    }
    catch (KeyStoreException e)
    {
      // The KeyStoreException is wrapped in an IOException to fit engineLoad's throws clause.
      throw new IOException(e);
    }
  }
  private void storeCerts(List<Certificate> certs) throws IOException
  {
    for (Certificate cert : certs)
    {
      Logger.getLogger().debug("setting certificate entry");
      try
      {
        // The size grows after each entry is set, so three certificates in a fresh store get
        // 1.cert, 2.cert and 3.cert.
        _jks.setCertificateEntry((engineSize() + 1) + NL_DOT_CERT, cert);
      }
      catch (KeyStoreException e)
      {
        throw new IOException(e);
      }
    }
  }

  /**
   * @param alias
   * @param cert
   */
  public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
  {
    _jks.setCertificateEntry(alias, cert);
  }

  /**
   * @param alias
   * @param key
   * @param chain
   */
  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
      throws KeyStoreException
  {
    _jks.setKeyEntry(alias, key, chain);
  }

  /**
   * @param alias
   * @param key
   * @param password
   * @param chain
   */
  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
      throws KeyStoreException
  {
    _jks.setKeyEntry(alias, key, password, chain);
  }

  /**
   * @return number of keystore entries.
   */
  public int engineSize()
  {
    try
    {
      return _jks.size();
    }
    catch (KeyStoreException e)
    {
      //Will never happen since the KeyStore is initialized on load.
      return 0;
    }
  }

  /**
   * Store this keystore to stream.
   * @param stream
   * @param password
   * @exception IOException
   * @exception NoSuchAlgorithmException
   * @exception CertificateException
   */
  public void engineStore(OutputStream stream, char[] password)
      throws IOException, NoSuchAlgorithmException, CertificateException
  {
    try
    {
      // The output is written in JKS format, not as PEM text.
      _jks.store(stream, password);
    }
    catch (KeyStoreException e)
    {
      throw new IOException(e);
    }
  }

}
