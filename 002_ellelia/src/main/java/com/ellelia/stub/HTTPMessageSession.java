/*
 * Adapts one servlet HTTP request to the message session model. It reads the stub name, headers
 * and body from the request and stores each after first use. It builds the transport message and
 * correlation payload from those values. Response status, length and type come from the inherited
 * message context, and fall back to -1 or null when that context is absent.
 * getRequestTransportMessage ties the pieces together, joining the header text, the body with its
 * encoding, and the origin URL with its query.
 */
package com.ellelia.stub;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.net.HttpProxyTransportMessage;
import com.ellelia.net.TransportMessage;
import com.ellelia.net.servlet.ServletUtil;
import com.ellelia.stub.deployment.StubDeploymentManagerUtil;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HTTPMessageSession extends MessageSession
{
	private static final String NL_WWW_FORM = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	private static final String NL_XML_REQUEST = "xmlRequest";                     //$NON-NLS-1$
	
	private HttpServletRequest request;
	/**
	 * Built on the first call to getHeaders and reused by every later call, including
	 * getHeadersAsString.
	 */
	private Map<String,String> headers;
	
	/**
	 * Holds the body once it has been read from the stream; the form-parameter path in getRequest
	 * never fills it.
	 */
	private byte[] requestCache;
	
	private String stubName;
	
	public HTTPMessageSession(HttpServletRequest request, MessageErrorHandler messageErrorHandler)
	{
		super(messageErrorHandler);
		this.request = request;
	}
	
	@Override
	public String getStubName() throws StubException
	{
		// The lookup runs only while no name is stored; a query or form parameter named stub wins
		// over a request attribute of that name.
		if (this.stubName == null)
		{
			String name = this.request.getParameter("stub"); //$NON-NLS-1$
			if (name == null)
			{
				Object obj = this.request.getAttribute("stub"); //$NON-NLS-1$
				if (obj instanceof String)
				{
					name = (String) obj;
				}
			}
			this.stubName = StringUtil.getNotNullString(name);
		}
		return this.stubName;
	}
	
	@Override
	public Map<String,String> getHeaders()
	{
		if (this.headers == null)
		{
			this.headers = ServletUtil.getHeaders(this.request);
		}
		return this.headers;
	}
	
	@Override
	public String getHeadersAsString()
	{
		return ServletUtil.getHeadersAsString(getHeaders(), this.request);
	}
	
	@Override
	public byte[] getRequest() throws StubException
	{
		// The request body is read once and cached
		if (requestCache == null)
		{
			// form-posted requests may carry the body in the xmlRequest parameter
			if (NL_WWW_FORM.equals(this.request.getContentType()))
			{
				String value = this.request.getParameter(NL_XML_REQUEST);
				if (StringUtil.hasContent(value))
				{
					try
					{
						// Returned without caching, so each call encodes the parameter again; a
						// parameter without content falls through to reading the stream.
						return value.getBytes("UTF-8"); //$NON-NLS-1$
					}
					catch (UnsupportedEncodingException e)
					{
						throw new StubException(e);
					}
				}
			}
			try
			{
				requestCache = ServletUtil.getByteStream(this.request).toByteArray();
			}
			catch (IOException e)
			{
				throw new StubException(e);
			}
		}
		
		return requestCache;
	}
	
	@Override
	public String getCharacterEncoding()
	{
		return this.request.getCharacterEncoding();
	}

	@Override
	public String getNullStubMessage()
	{
		ServerAssetTypeNameProvider provider = StubDeploymentManagerUtil.getServerAssetTypeNameProvider();
		// Without a provider, the message uses the generic virtual asset label in place of the
		// provider's type name.
		if (provider == null)
		{
			Logger.getLogger().warn("null ServerAssetTypeNameProvider"); //$NON-NLS-1$
			return StubConstants.get("make.sure.include.compound", "virtual asset", "stub"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			return StubConstants.get("make.sure.include.compound", provider.getTypeName(), "stub"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	public String getContentType()
	{
		return this.request.getContentType();
	}
	
	public int getStatus()
	{
		// -1 means no message context is set yet; the other response getters follow the same rule
		// and return null for strings.
		int ret = -1;
		if (this.stubMessageContext != null)
		{
			ret = this.stubMessageContext.getStatus();
		}
		return ret;
	}
	
	public String getStatusMessage()
	{
		String ret = null;
		if (this.stubMessageContext != null)
		{
			ret = this.stubMessageContext.getStatusMessage();
		}
		return ret;
	}
	
	public int getResponseContentLength()
	{
		int ret = -1;
		if (this.stubMessageContext != null)
		{
			ret = this.stubMessageContext.getContentLength();
		}
		return ret;
	}
	
	public String getResponseContentType()
	{
		String ret = null;
		if (this.stubMessageContext != null)
		{
			ret = this.stubMessageContext.getContentType();
		}
		return ret;
	}
	
	public Map<String, String[]> getParameterMap()
	{
		return this.request.getParameterMap();
	}
	
	@Override
	public MessageSessionCorrelationPayload getMessageCorrelationPayload()
	{
		// Each call wraps this session in a new payload, which reads URL parameters, URI and
		// method from the live request.
		return new HTTPMessageSessionCorrelationPayload(this);
	}

	public String getRequestURL()
	{
		return this.request.getRequestURL().toString();
	}
	
	public String getRequestURI()
	{
		return this.request.getRequestURI();
	}
	
	public String getRequestQuery()
	{
		return this.request.getQueryString();
	}
	
	@Override
	public Object getRequestMessageObj()
	{
		return request;
	}
	
	public String getRequestMethod()
	{
		return request.getMethod();
	}
	
	/**
	 * Get virtual service request in byte stream form.
	 */
	@Override
	public TransportMessage getRequestTransportMessage() throws StubException
	{
		String origin = getRequestOrigin();
		String ce = getCharacterEncoding();
		
		// A request that declares no charset is treated as UTF-8 when its body is wrapped.
		if (ce == null)
		{
			ce = "UTF-8"; //$NON-NLS-1$
		}
		
		byte[] request = getRequest();
		// A missing body becomes an empty array, so the wrapper always receives bytes.
		if (request == null)
		{
			request = new byte[0];
		}
		
		return new HttpProxyTransportMessage(getHeadersAsString(),
			new ByteStringWrapper(request, ce), origin);
	}

	/**
	 * Return request origin
	 */
	@Override
	public String getRequestOrigin()
	{
		String origin = getRequestURL();
		String query = getRequestQuery();
		
		if (StringUtil.hasContent(query))
		{
			origin = origin + "?" + query; //$NON-NLS-1$
		}
		return origin;
	}
	
	public String getRemoteAddress()
	{
		return this.request.getRemoteAddr();
	}
	
	public String getRemoteHost()
	{
		return this.request.getRemoteHost();
	}
}
