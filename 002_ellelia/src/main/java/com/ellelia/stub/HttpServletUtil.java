package com.ellelia.stub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.http.HttpServletResponse;

/**
 * Builds a text dump of response headers by reading private server fields through reflection.
 */
public class HttpServletUtil
{
	/**
	 * Get header fields and status line of the HTTP response.
	 * 
	 * @param response The HTTP response to parse
	 * @param nlStatusLine the status line written before the headers
	 * @return String the headers of the HTTP response.
	 * 
	 */
	public static String getHeaders(HttpServletResponse response, String nlStatusLine)
	{
		// The headers are read from internal fields of the server's response
		// implementation via reflection.
		final String NL_RESPONSE_FIELD = "response"; //$NON-NLS-1$
		final String NL_COYOTE_RESPONSE_FIELD = "coyoteResponse"; //$NON-NLS-1$
		final String NL_HEADERS_FIELD = "headers"; //$NON-NLS-1$
		final String NL_NAMES_METHOD = "names"; //$NON-NLS-1$
		final String NL_GET_HEADER_METHOD = "getHeader"; //$NON-NLS-1$
		// The field path response.response.coyoteResponse.headers is specific to one server's
		// response classes. On any other implementation, a lookup throws, the error is logged, and
		// only the status line is returned.
		final String[] FIELDS = {NL_RESPONSE_FIELD, NL_COYOTE_RESPONSE_FIELD,
				NL_HEADERS_FIELD};
		StringBuilder headers = new StringBuilder();
		
		// The status line always comes first, even when header lookup fails.
		headers.append(nlStatusLine + "\n"); //$NON-NLS-1$
		try
		{
			Object obj = response;
			
			for (String field : FIELDS)
			{
				// getDeclaredField searches only the exact runtime class, not its superclasses.
				Field f = obj.getClass().getDeclaredField(field);
				f.setAccessible(true);
				obj = f.get(obj);
			}
			
			if (obj != null)
			{
				Class mimeHeaderFieldClass = obj.getClass();
				Method namesMethod = mimeHeaderFieldClass.getDeclaredMethod(
						NL_NAMES_METHOD, null);
				Method getHeaderMethod = mimeHeaderFieldClass.getDeclaredMethod(
						NL_GET_HEADER_METHOD, new Class[]
						{ String.class });
				Enumeration<String> names = null;
				
				if (namesMethod != null)
				{
					names = (Enumeration<String>) namesMethod.invoke(obj, null);
					if ((names != null) && (getHeaderMethod != null))
					{
						while (names.hasMoreElements())
						{
							String name = names.nextElement();
							String value = (String) getHeaderMethod.invoke(obj,
									new Object[]{name});
							// Each header becomes one line, e.g. "Content-Type: text/xml\n".
							headers.append(name + ": " + value + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			Logger.getLogger().errorTrace(e);
		}
		catch (IllegalAccessException e)
		{
			Logger.getLogger().errorTrace(e);
		}
		catch (NoSuchMethodException e)
		{
			Logger.getLogger().errorTrace(e);
		}
		catch (InvocationTargetException e)
		{
			Logger.getLogger().errorTrace(e);
		}

		return headers.toString();
	}
}
