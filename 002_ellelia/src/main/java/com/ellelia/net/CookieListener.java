package com.ellelia.net;

/**
 * Told when a stored cookie is replaced or deleted.
 */
public interface CookieListener
{
	/**
	 * <code>stale</code> was deleted (it expired) while loading <code>url</code>.
	 */
	public void cookieDeleted(Cookie stale, String url);

	/**
	 * A stored cookie was replaced by <code>updated</code>.
	 */
	public void cookieUpdated(Cookie updated);
}
