package webtool.messaging;

import webtool.data.NameValueProperties;

/**
 * Settings made through these setters apply to later transport calls made by the implementer,
 * until they are set again.
 */
public interface IHttpTransporter {

	/**
	 * setUseChunking sets the flag to send the HTTP request using chunked
	 * encoding to be used with calls to transport
	 * 
	 * @param useChunking
	 */
	void setUseChunking ( boolean useChunking );
	
	
	/**
	 * setHTTPHeaders sets the HTTP headers to be used with calls to transport
	 */
	void setHTTPHeaders( NameValueProperties httpHeaders );
	
	/**
	 * setHTTPMethod sets the HTTP method for the transport calls
	 */
	void setHTTPMethod ( String httpMethod );
	
	/**
	 * setTransport sets the protocol for this IHttpTransporter.
	 * 
	 * @param transport
	 */
	void setTransport ( Protocol transport );
	
	/**
	 * setFixedEndpoint sets a fixed endpoint to use.
	 * 
	 * @param endpoint
	 */
	void setFixedEndpoint ( String endpoint );
	
	
	/**
	 * getEndpointFromURL determines the endpoint to use from the given input.
	 * 
	 * @param rawInputForEndpointDetermination
	 * @return the endpoint to use.
	 */
	String getEndpointFromURL(String rawInputForEndpointDetermination);
	
	/**
	 * getTransportProperties provides access to the TransportProperties of
	 * this IHttpTransporter.
	 * 
	 * @return the transport properties
	 */
	TransportProperties getTransportProperties ();
}
