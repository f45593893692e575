package webtool.proxy;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Makes the proxy's side of an SSL connection with a client: the client's socket is wrapped in a
 * server-mode SSL socket that presents a certificate made by the proxy for the host the client
 * asked for, so that the proxy can read the traffic it passes on. One key pair serves all hosts;
 * the certificate and SSL context of each host are made once and kept.
 */
public class SpoofedSSLSocketFactory
{
  private static final String NL_RSA = "RSA"; //$NON-NLS-1$
  private static final String NL_SIGNATURE = "SHA256withRSA"; //$NON-NLS-1$
  private static final String NL_TLS = "TLS"; //$NON-NLS-1$
  private static final String NL_ALIAS = "proxy"; //$NON-NLS-1$
  private static final long VALIDITY = 365L * 24 * 60 * 60 * 1000;

  private static final char[] KEY_PASSWORD = new char[0];

  private KeyPair keyPair;

  private final Map<String, SSLContext> contexts = new HashMap<String, SSLContext>();

  /**
   * Wraps the connected client socket in SSL as the server named host.
   * @param client the socket connected to the client
   * @param host the host the client connects to
   * @return the SSL socket, handshake done
   */
  public Socket getSocket(Socket client, String host) throws IOException
  {
    try {
      SSLContext context = getContext(host);
      SSLSocket socket = (SSLSocket)context.getSocketFactory()
        .createSocket(client, client.getInetAddress().getHostAddress(), client.getPort(), true);
      socket.setUseClientMode(false);
      socket.startHandshake();
      return socket;
    } catch (GeneralSecurityException e) {
      IOException ioe = new IOException(e.getMessage());
      ioe.initCause(e);
      throw ioe;
    }
  }

  private synchronized SSLContext getContext(String host) throws GeneralSecurityException, IOException
  {
    String key = host == null ? "" : host.toLowerCase(); //$NON-NLS-1$
    SSLContext context = contexts.get(key);
    if (context == null) {
      if (keyPair == null) {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(NL_RSA);
        generator.initialize(2048, new SecureRandom());
        keyPair = generator.generateKeyPair();
      }
      X509Certificate cert = createCertificate(key.length() > 0 ? key : "localhost"); //$NON-NLS-1$
      KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
      store.load(null, null);
      store.setKeyEntry(NL_ALIAS, keyPair.getPrivate(), KEY_PASSWORD, new X509Certificate[] { cert });
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(store, KEY_PASSWORD);
      context = SSLContext.getInstance(NL_TLS);
      context.init(kmf.getKeyManagers(), null, new SecureRandom());
      contexts.put(key, context);
    }
    return context;
  }

  private X509Certificate createCertificate(String host) throws GeneralSecurityException
  {
    long now = System.currentTimeMillis();
    X500Principal subject = new X500Principal("CN=" + host); //$NON-NLS-1$
    X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
    generator.setSerialNumber(BigInteger.valueOf(now));
    generator.setIssuerDN(subject);
    generator.setSubjectDN(subject);
    generator.setNotBefore(new Date(now - 24L * 60 * 60 * 1000));
    generator.setNotAfter(new Date(now + VALIDITY));
    generator.setPublicKey(keyPair.getPublic());
    generator.setSignatureAlgorithm(NL_SIGNATURE);
    return generator.generate(keyPair.getPrivate());
  }
}
