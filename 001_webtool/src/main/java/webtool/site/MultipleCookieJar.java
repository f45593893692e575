/*
 * Presents the cookie jars of every site in a collection as one jar. Lookups by URL go to the jar
 * of the site the container matches, and do nothing or return null when no site matches. Adding,
 * clearing, counting and listing cover every site's jar, and serialization always throws.
 */
package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.net.Cookie;
import com.ellelia.net.CookieListener;
import com.ellelia.net.CookieMuncher;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

public class MultipleCookieJar extends CookieJar
{
	protected WebSiteCollectionManipulator sitesContainer;

	public MultipleCookieJar(WebSiteCollectionManipulator sitesContainer)
	{
		this.sitesContainer = sitesContainer;
	}

	/**
	 * Every other method reaches a site's jar through this call, so a subclass that overrides it
	 * redirects them all.
	 */
	public CookieJar getCookieJar(WebSite site)
	{
		return site.getCookieJar();
	}

	public boolean hasCookies()
	{
		for (Iterator<WebSite> it = sitesContainer.getSites(); it.hasNext();)
		{
			WebSite site = it.next();
			if (getCookieJar(site).hasCookies())
				return true;
		}
		return false;
	}

	public void useCookies(URL url, CookieMuncher monster)
	{
		WebSite site = sitesContainer.lookup(url);
		if (site == null)
			return;

		getCookieJar(site).useCookies(url, monster);
	}

	public void addCookie(Cookie yum, String url, ScriptingContext context)
	{
		CookieJarListener listener = new CookieJarListener(context);
		addCookie(yum, url, listener);
	}
	public void addCookie(Cookie yum, String url, CookieListener listener)
	{
		// The same cookie and listener go to every site's jar, not only to the jar of the site
		// matching the URL.
		for (Iterator<WebSite> it = sitesContainer.getSites(); it.hasNext();)
		{
			WebSite site = it.next();
			getCookieJar(site).addCookie(yum, url, listener);
		}
	}

	public void clearAllCookies()
	{
		for (Iterator<WebSite> it = sitesContainer.getSites(); it.hasNext();)
		{
			WebSite site = it.next();
			getCookieJar(site).clearAllCookies();
		}
	}

	public Vector<Cookie> getCookies()
	{
		// Returns null rather than an empty vector when no jar holds cookies; otherwise it returns
		// a new vector with all cookies in site order.
		Vector<Cookie> ret = null;

		for (Iterator<WebSite> it = sitesContainer.getSites(); it.hasNext();)
		{
			WebSite site = it.next();
			Vector<Cookie> cookies = getCookieJar(site).getCookies();
			if (cookies != null && cookies.size() != 0)
			{
				if (ret == null)
					ret = new Vector<Cookie>();
				for (Cookie cookie : cookies)
				{
					ret.addElement(cookie);
				}
			}
		}
		return ret;
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		// Both serialization hooks throw unconditionally, so this jar cannot be written or read.
		throw new UnreachableCodeException();
	}

	protected void writeExternal(SerializationOutput out) throws IOException
	{
		throw new UnreachableCodeException();
	}

	public int size()
	{
		// Sums the sizes of the per-site jars; jars holding 2 and 3 cookies give 5.
		int n = 0;
		for (Iterator<WebSite> it = sitesContainer.getSites(); it.hasNext();)
		{
			WebSite site = it.next();
			n += getCookieJar(site).size();
		}
		return n;
	}

	public String getApplicableCookies(URL url)
	{
		WebSite site = sitesContainer.lookup(url);
		if (site == null)
			return null;

		return getCookieJar(site).getApplicableCookies(url);
	}
}
