package com.ellelia.ws.wsdl;

import java.io.IOException;

/**
 * Looks up WSDL resources by URL string and exposes them as WsdlContainer instances. Lookup and
 * refresh may both block on I/O and declare InterruptedException, so callers must handle
 * interruption as well as I/O failure.
 */
public interface WsdlManager {

	/**
	 * Forces the {@link WsdlManager} to download and parse the WSDL again.
	 * 
	 * @param urlString the URL that locates the WSDL resource.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	void refreshWsdl(String urlString) throws IOException, InterruptedException;

	
	/**
	 * Returns a {@link WsdlContainer} that stores information about the WSDL.
	 * 
	 * @param urlString
	 *            the URL that locates the WSDL resource.
	 * @return an instance of {@link WsdlContainer}.
	 * @throws IOException 
	 * @throws InterruptedException
	 */
	WsdlContainer getWsdlContainer(String urlString)
			throws IOException, InterruptedException;

	
	/**
	 * Returns a {@link WsdlContainer} that stores information about the WSDL.
	 * 
	 * @param urlString
	 *            the URL that locates the WSDL resource.
	 * @param resolveReferences
	 *            whether references in the WSDL should be resolved.
	 * @return an instance of {@link WsdlContainer}.
	 * @throws IOException 
	 * @throws InterruptedException
	 */
	WsdlContainer getWsdlContainer(String urlString, boolean resolveReferences)
			throws IOException, InterruptedException;
	
}
