/*
 * Static helpers for realm login passwords. A handler registered through setHandler answers
 * password prompts. Passwords are created or matched against an existing list, and a new one gets
 * a path one segment more specific than the closest stored password.
 */
package webtool.site;

import java.net.URL;
import java.util.List;

import webtool.security.LoginCredentialsUtil;

public class PasswordProviderUtil
{
	/**
	 * Must be set before askForRealmPassword is called, since that method dereferences it without
	 * a check.
	 */
	private static RealmPasswordHandler handler;

	public static void setHandler(RealmPasswordHandler newHandler)
	{
		handler = newHandler;
	}

	public static boolean askForRealmPassword(RealmPassword password, String url, PasswordProvider passport)
	{
		// The url argument is not passed on to the handler.
		return handler.askForPassword(password, passport);
	}

	public static RealmPassword createPassword(String realm, URL url, String username, String password, boolean ntlm, PasswordProvider passport)
	{
		RealmPassword retPass = new RealmPassword(realm, username, password, url, ntlm);
		List<RealmPassword> passwords = null;
		if (passport != null)
		{
			passwords = passport.getPasswords();
		}
		retPass.setPath(createMoreSpecificPath(passwords, url.toString()));
		return retPass;
	}
	public static RealmPassword getMatchingPassword(String realm, URL url, String username, String password, boolean ntlm, boolean caseSensitive, List<RealmPassword> passwords, boolean create)
	{
		// NTLM credentials are matched as type 1, and all others as type 0.
		int type = ntlm ? 1 : 0;

		RealmPassword match = (RealmPassword)LoginCredentialsUtil.getMatchingPassword(realm, url, username, password, type, caseSensitive, passwords);
		if (match == null && create)
		{
			// A null URL gives the new password an empty path.
			String urlPath = "";
			if (url != null)
			{
				urlPath = url.toString();
			}
			match = new RealmPassword(realm, username, password, url, ntlm);
			match.setPath(createMoreSpecificPath(passwords, urlPath));
			return match;
		}
		else
		{
			return match;
		}
	}

	private static String createMoreSpecificPath(List<RealmPassword> passwords, String path)
	{
		String bestPath = SiteUtil.getURLDomain(path);
		RealmPassword bestMatch = getBestMatch(passwords, path);
		if (bestMatch != null)
		{
			bestPath = bestMatch.getPath();
			if (path.length() > bestPath.length())
			{
				String temp = path.substring(bestPath.length());
				int slashIdx = temp.indexOf('/');
				if (slashIdx > 0)
				{
					bestPath += temp.substring(0, slashIdx + 1);
				}
			}
			
			// Adds the trailing slash when the target added no segment and the stored path lacks
			// one.
			if (bestPath.charAt(bestPath.length() - 1) != '/')
			{
				bestPath += "/";
			}
		}
		return bestPath;
	}

	
	private static RealmPassword getBestMatch(List<RealmPassword> passwords, String path)
	{
		RealmPassword match = null;
		// A null list means there is no best match.
		if (passwords != null)
		{
			match = (RealmPassword)LoginCredentialsUtil.getBestMatch(passwords, path);
		}
		return match;
	}
}
