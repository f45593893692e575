package webtool.browsercontroller;

/**
 * Flags whether the browser needs to import and install a client certificate.
 */
public interface CertificateVerifier {

	/**
	 * @return - true iff the certificate has been installed.
	 */
	public boolean isCertificateInstalled();
}
