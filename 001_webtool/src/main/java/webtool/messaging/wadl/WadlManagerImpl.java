/*
 * Caches parsed WADL descriptions by endpoint string, so a service description is fetched and
 * parsed once and then reused. The cache is one static map shared by every instance; refreshWadl
 * and getWadlWrapper with refresh set rebuild and replace an entry, and getCachedWadlWrapper only
 * reads it.
 */
package webtool.messaging.wadl;

import com.ellelia.util.StringUtil;
import com.ellelia.ws.wadl.WADLWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WadlManagerImpl implements WadlManager
{
	/**
	 * Static, so every instance reads and writes the same endpoint-to-wrapper cache.
	 */
	private static final Map<String, WADLWrapper> wadlWrappers = new HashMap<String, WADLWrapper>();

	public WadlManagerImpl()
	{
	}

	public void refreshWadl(String endpoint) throws InterruptedException, IOException
	{
		getWadlWrapper(endpoint, true);
	}

	public WADLWrapper getWadlWrapper(String endpoint, boolean refresh) throws InterruptedException, IOException
	{
		WADLWrapper wadl = null;
		// With refresh set, the cache lookup is skipped and wadl stays null, so the wrapper is
		// always rebuilt below.
		if (!refresh)
		{
			wadl = wadlWrappers.get(endpoint);
		}

		// An endpoint with no content returns null and is never cached.
		if (wadl == null && StringUtil.hasContent(endpoint))
		{
			wadl = WADLUtil.generateWadlWrapper(endpoint);
			// Overwrites any earlier wrapper for the same endpoint.
			wadlWrappers.put(endpoint, wadl);
		}
		
		return wadl;
	}

	public WADLWrapper getCachedWadlWrapper(String endpoint)
	{
		return wadlWrappers.get(endpoint);
	}
}
