package com.ellelia.net;

/**
 * Takes the cookies that apply to a URL, see
 * {@link CookieContainer#useCookies(java.net.URL, CookieMuncher)}.
 */
public interface CookieMuncher
{
	public void useCookie(Cookie cookie);
}
