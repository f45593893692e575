package webtool.security;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * A KeyStore for PEM files.
 *
 */
public class PEMKeyStore extends KeyStore
{

  /**
   * Constructor.
   * @throws KeyStoreException
   */
  public PEMKeyStore() throws KeyStoreException
  {
    this(new PEMKeyStoreSpi());
  }

  /**
   * Constructor.
   * @param spi
   */
  private PEMKeyStore(PEMKeyStoreSpi spi)
  {
    // The backing JKS store's provider is reported as this store's provider, under the type name
    // PEM.
    super(spi, spi.getProvider(), "PEM");
  }

}
