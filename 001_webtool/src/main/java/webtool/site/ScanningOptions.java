/*
 * Holds per-site scanning settings: form refresh choice, subdirectory and redirect flags, loading
 * depth, realm passwords and an ordered list of URL restriction patterns. isRestricted checks a
 * URL against every pattern, optionally after caller-supplied extras, and the last matching
 * pattern decides: positive means allowed, otherwise restricted. A URL that matches no pattern, or
 * an empty list, counts as restricted. constructRestriction turns a concrete URL into a wildcard
 * pattern with an "http(s)://" prefix, which matchesWithPrefix lets match either scheme. writeOn
 * and readFrom wrap writeExternal and readExternal in a class envelope with its own version byte,
 * and the inner version decides which fields are read.
 */
package webtool.site;

import com.ellelia.util.ComboIterator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.project.UrlRestriction;
import webtool.project.UrlRestrictionProvider;

public class ScanningOptions implements UrlRestrictionProvider {
    /**
     * Inner format version written by writeExternal; readExternal accepts any value from 1 up to
     * this one.
     */
    private static final int VERSION = 3;
	private static final String HTTP_PREFIX = "http://"; //$NON-NLS-1$
	private static final String HTTPS_PREFIX = "https://"; //$NON-NLS-1$

	//values for option when to refresh forms
	public static final int REFRESH_FORMS_ALWAYS_ASK = 0;
    public static final int REFRESH_FORMS_ASK_IF_NEED = 1;
    public static final int REFRESH_FORMS_NEVER_ASK = 2;
    /**
     * Same value as REFRESH_FORMS_NEVER_ASK; it is also the default handed to writeInt and readInt
     * for version 3 data.
     */
    private static final int DEFAULT_REFRESH_FORMS = 2;
    private int refreshFormsOption = DEFAULT_REFRESH_FORMS;
    private boolean restrictToSubDir = false;
    private boolean followNonrestrictedRedirects = false;
    /**
     * Holds UrlRestriction entries, where order matters because isRestricted lets the last match
     * win. Entries inserted at the front are therefore overridden by any later matching entry.
     * Stays null until getRestrictions or addRestriction creates it.
     */
    private Vector urlRestrictions;
    /**
     * Null until addPassword runs and again after removePasswords; readExternal always replaces it
     * with a Vector.
     */
    private Vector passwords;
    private int loadingDepth;
    
    public void setRefreshFormsOption(final int option)
    {
        refreshFormsOption = option;
    }
    
    public int getRefreshFormOption()
    {
        return refreshFormsOption;
    }
    
    public boolean getRestrictToSubDir()
    {
        return restrictToSubDir;
    }
    
    public void setRestrictToSubDir(final boolean restrict)
    {
        restrictToSubDir = restrict;
    }
    
    public boolean getFollowNonrestrictedRedirects()
    {
        return followNonrestrictedRedirects;
    }
    
    public void setFollowNonrestrictedRedirects(final boolean follow)
    {
        followNonrestrictedRedirects = follow;
    }
    
	/**
	 * @return Vector of RealmPassword instances
	 */
	public Vector getPasswords() {
		return passwords;
	}

	public void setPasswords(Vector passwords) {
		this.passwords = passwords;
	}
	
	/**
	 * Duplicates are detected through RealmPassword.equals via contains, so an equal password is
	 * not added twice.
	 */
	public void addPassword(RealmPassword p)
	{
		if (passwords == null)
		{
			passwords = new Vector();
		}
		if (!passwords.contains(p))
		{
			passwords.addElement(p);
		}
	}
	

	public void removePasswords()
	{
		passwords = null;
    }
    
    /**
     * Requires passwords to exist and index to be in range, because Vector.removeElementAt throws
     * otherwise.
     */
    public final void removePassword(final int index)
	{
		passwords.removeElementAt(index);
	}
	
	@Override
	public Vector getRestrictions()
	{
		// Lazy creation means callers always get a non-null live Vector, so changes they make to
		// it change these options.
		if (urlRestrictions == null)
		{
			urlRestrictions = new Vector();
		}
		return urlRestrictions;
	}

	@Override
	public void setRestrictions(Vector restriction)
	{
		urlRestrictions = restriction;
	}

	public void addRestriction(String url, boolean allowed) {
		addRestriction(new UrlRestriction(url, allowed));
	}

	public void addRestriction(UrlRestriction urlRes)
	{
		if (urlRestrictions == null)
		{
			urlRestrictions = new Vector();
		}
		// Deduplication relies on UrlRestriction.equals.
		if (!urlRestrictions.contains(urlRes))
		{
			urlRestrictions.addElement(urlRes);
		}
	}
    
	public void removeRestriction(String url, boolean positive)
	{
		removeRestriction(new UrlRestriction(url, positive));
	}

	public void removeRestriction(UrlRestriction urlRes)
	{
		// Returns early so that a removal does not create the list.
		if (urlRestrictions == null) {
			return;
		}
		urlRestrictions.removeElement(urlRes);
	}

	/**
	 * Replaces the first non-stable restriction built from url with one built
	 * from replacementUrl, or inserts the replacement at the front.
	 */
	public void replaceFirstRestriction(String url, String replacementUrl) {
		// Does nothing when no list exists yet.
		if (urlRestrictions != null) {
			// The pattern built from url is marked positive so that it can compare equal to the
			// stored entry; the replacement is also created stable.
			UrlRestriction urlRes = new UrlRestriction(
					constructRestriction(url, false), true);
			UrlRestriction newRes = new UrlRestriction(constructRestriction(
					replacementUrl, false), true, true);
			boolean replaced = false;
			for (Iterator it = urlRestrictions.iterator(); it.hasNext();) {
				UrlRestriction res = (UrlRestriction) it.next();
				// Stable entries are skipped. The match is rewritten in place, so it keeps its
				// position and its positive or negative flag.
				if (res != null && res.equals(urlRes) && !res.isStable()) {
					replaced = true;
					res.setUrl(constructRestriction(replacementUrl, false));
					break;
				}
				// Only entries before the first replaceable match are checked, and finding the
				// replacement there ends the call without any change.
				if (res != null && res.equals(newRes)) {
					return;
				}
			}
			// With no replaceable entry the new stable pattern goes to the front, where any later
			// matching entry overrides it.
			if (!replaced) {
				if (urlRestrictions.size() == 0) {
					urlRestrictions.addElement(newRes);
				} else {
					urlRestrictions.insertElementAt(newRes, 0);
				}
			}
		}
    }

	public void insertRestriction(String url, boolean positive,
			boolean domainRestriction, boolean caseSensitive) {
		insertRestriction(url, positive, domainRestriction, false, caseSensitive);

	}

	public void insertRestriction(String url, boolean positive,
			boolean domainRestriction, boolean stable, boolean caseSensitive) {
		Vector urlRestrictions = getRestrictions();
		UrlRestriction urlRes;
		if (!containsRestriction(url, caseSensitive)) {
			String restriction = constructRestriction(url, domainRestriction);
			urlRes = new UrlRestriction(restriction, positive, stable);
			if (urlRestrictions.size() > 0) {
				// Front placement leaves later entries able to override this one in isRestricted.
				urlRestrictions.insertElementAt(urlRes, 0);
			} else {
				urlRestrictions.add(urlRes);
			}
		}

	}
    
    public boolean containsRestriction(String url)
    {
        return containsRestriction(url, false);
    }
    
	public boolean containsRestriction(String url, boolean isCaseSensitive) {
		String match;
		url = stripTrailingSlash(url);

		for (Iterator it = getRestrictions().iterator(); it.hasNext();) {
			UrlRestriction res = (UrlRestriction) it.next();
			String fixedUrl = url;
			match = stripTrailingSlash(res.getUrl());
			if (match.endsWith("/*")) { //$NON-NLS-1$
				fixedUrl += "/"; //$NON-NLS-1$
			}
			if (matchesWithPrefix(fixedUrl, match, !isCaseSensitive)) {
				return true;
			}
		}

		return false;
    }
    
    /**
     * A null item or a null URL is reported as not restricted. A missing site falls back to
     * case-sensitive matching.
     */
    public boolean isRestricted(final WebItem item)
	{
        if (item != null)
		{
            final String url = item.getURL();
            if (url == null)
            {
                return false;
            }
            final WebSite site = item.getSite();
            return isRestricted(url, site == null || site.isCaseSensitive());
        }
        return false;
    }

	public boolean isRestricted(final String url, boolean caseSensitive)
	{
		return isRestricted(url, null, caseSensitive);
    }

	public boolean isRestricted(final String url,
			Vector additionalRestrictions, boolean caseSensitive)
	{
        Iterator it;
        // Caller-supplied restrictions are walked first, so any matching entry of this object's
        // own list overrides them.
        if (additionalRestrictions != null)
		{
            it = new ComboIterator(new Iterator[] {additionalRestrictions.iterator(),
                    getRestrictions().iterator()});
        } else
		{
            it = getRestrictions().iterator();
		}
		// Stays true, meaning restricted, when the list is empty or nothing matches.
		boolean result = true;

		if (it.hasNext())
		{
			UrlRestriction lastMatchingUrl = null;
			String match, strippedUrl = url;

            //If url contains a query it is left untouched,
            //otherwise its trailing slash is stripped.
            int idx = url.indexOf('?');
            if (idx == -1) {
                strippedUrl = stripTrailingSlash(url);
            }

			while (it.hasNext()) {
                String fixedUrl = strippedUrl;
				UrlRestriction urlRez = (UrlRestriction) it.next();
				match = stripTrailingSlash(urlRez.getUrl());
				// makes testing easier if every directory ends with slash
				if (match.endsWith("/*")) { //$NON-NLS-1$
                    fixedUrl += "/"; //$NON-NLS-1$
                }
                //urls without a protocol match either http or https
				fixedUrl = addProtocol(fixedUrl);
                if (matchesWithPrefix(fixedUrl, match, !caseSensitive)) {
					lastMatchingUrl = urlRez;
				}
			}
			if (lastMatchingUrl != null) {
				result = !lastMatchingUrl.isPositive();
			}
		}
		return result;
    }

	/**
	 * Marks every entry stable, which keeps replaceFirstRestriction from rewriting any of them.
	 */
	public void stablizeRestrictions() {
		if (urlRestrictions != null) {
			for (Iterator it = urlRestrictions.iterator(); it.hasNext();) {
				UrlRestriction res = (UrlRestriction) it.next();
				res.setStable(true);
			}
		}
	}

	public void addStableRestriction(String url, boolean positve) {
		UrlRestriction res = new UrlRestriction(url, positve, true);
		addRestriction(res);
	}

	private String addProtocol(String url)
	{
		// Any "//" anywhere counts as a protocol. For example, "host/dir" becomes
		// "http(s)://host/dir".
		if (url.indexOf("//") == -1) { //$NON-NLS-1$
			return "http(s)://" + url; //$NON-NLS-1$
		}
        return url;
    }

	private String stripTrailingSlash(String url) {
		// Removes at most one slash and leaves a lone "/" unchanged, so "a//" becomes "a/".
		if (url != null && url.length() > 1 && url.endsWith("/")) { //$NON-NLS-1$
			return url.substring(0, url.length() - 1);
        }
        return url;
    }

	private boolean matchesWithPrefix(String url, String match,
			boolean isCaseInSensitive) {
		String HTTPS_PREFIX = "https://"; //$NON-NLS-1$
		String HTTP_PREFIX = "http://"; //$NON-NLS-1$
		String HTTP_PREFIX_SSL = "http(s)://"; //$NON-NLS-1$

		if (match.startsWith(HTTP_PREFIX_SSL)) {
			match = match.substring(HTTP_PREFIX_SSL.length());

			if (url.startsWith(HTTP_PREFIX)) {
				url = url.substring(HTTP_PREFIX.length());
			} else if (url.startsWith(HTTPS_PREFIX)) {
				url = url.substring(HTTPS_PREFIX.length());
			} else if (url.startsWith(HTTP_PREFIX_SSL)) {
				url = url.substring(HTTP_PREFIX_SSL.length());
			}
		}

		return StringUtil.equalsWithWildCard(url, match, isCaseInSensitive);
	}

	/**
	 * Builds a wildcard restriction pattern covering the directory (or the
	 * domain, if domainRestriction is set) of the given url.
	 */
	public static String constructRestriction(String url,
			boolean domainRestriction) {
		int idx;
		if (url != null) {

			// The url is cut at the index that SiteUtil.findURLArguments reports, before any slash
			// search.
			idx = SiteUtil.findURLArguments(url);
			if (idx != -1) {
				// strip arguments
				url = url.substring(0, idx);
			}

			int httpIndex = 0;
			if (url.startsWith(HTTPS_PREFIX)) {
				httpIndex = HTTPS_PREFIX.length();
			} else if (url.startsWith(HTTP_PREFIX)) {
				httpIndex = HTTP_PREFIX.length();
			}
			if (httpIndex > 0) {
				url = url.substring(httpIndex);
				idx = url.lastIndexOf("/"); //$NON-NLS-1$
				if (idx == -1) {
					url += "/"; //$NON-NLS-1$
				}
				url = "http(s)://" + url;
			}

			if (domainRestriction) {
				int offset = httpIndex;
				if (httpIndex > 0) {
					// Skips the ten characters of "http(s)://". The search starts one past that,
					// so the first slash found ends the host.
					offset = "http(s)://".length();
				}
				idx = url.indexOf("/", offset + 1); //$NON-NLS-1$
			} else {
				idx = url.lastIndexOf("/"); //$NON-NLS-1$
			}
			// A slash that is already the last character is kept as it is. With no slash at all,
			// only "*" is appended.
			if (idx != -1 && idx != url.length() - 1) {
				url = url.substring(0, idx + 1);
			}
			url += "*"; //$NON-NLS-1$
		}
		return url;
	}

    /**
     * The field order here must mirror readExternal exactly. A null list is written as a count of
     * 0.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeInt(loadingDepth, "loadingDepth"); //$NON-NLS-1$
        out.writeInt(refreshFormsOption, "refreshFormsOption", DEFAULT_REFRESH_FORMS); //$NON-NLS-1$
        out.writeBoolean(restrictToSubDir, "restrictToSubDir"); //$NON-NLS-1$
        out.writeBoolean(followNonrestrictedRedirects, "followNonrestrictedRedirects"); //$NON-NLS-1$
        int size;
        size = urlRestrictions != null ? urlRestrictions.size() : 0;
        out.writeInt(size, "urlRestrictionsSize"); //$NON-NLS-1$
        if (urlRestrictions != null) {
            for (Iterator it = urlRestrictions.iterator(); it.hasNext();) {
                UrlRestriction restriction = (UrlRestriction)it.next();
                restriction.writeOn(out);
            }
        }
        size = passwords != null ? passwords.size() : 0;
        out.writeInt(size, "passwordsSize"); //$NON-NLS-1$
        if (passwords != null) {
            for (Iterator it = passwords.iterator(); it.hasNext();) {
                RealmPassword p = (RealmPassword)it.next();
                p.writeOn(out);
            }
        }
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Both bounds are checked, so data from a newer format fails before any field is read.
        if (version < 1 || version > VERSION ) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 3:
        case 2:
            // Only versions 2 and 3 carry loadingDepth; version 1 data leaves it at 0.
            loadingDepth = in.readInt("loadingDepth"); //$NON-NLS-1$
            // fall through
        case 1:
            // The second argument is the default passed to readInt: data older than version 3 gets
            // REFRESH_FORMS_ALWAYS_ASK, while version 3 gets the default that writeExternal used.
            refreshFormsOption = in.readInt("refreshFormsOption", version < 3 ? REFRESH_FORMS_ALWAYS_ASK : DEFAULT_REFRESH_FORMS); //$NON-NLS-1$
            restrictToSubDir = in.readBoolean("restrictToSubDir"); //$NON-NLS-1$
            followNonrestrictedRedirects = in.readBoolean("followNonrestrictedRedirects"); //$NON-NLS-1$
            // Both lists come back as Vectors, possibly empty, never null, even when they were
            // null when written.
            urlRestrictions = new Vector();
            for (int size = in.readInt("urlRestrictionsSize"); size-- > 0;) { //$NON-NLS-1$
                urlRestrictions.add(UrlRestriction.readFrom(in));
            }
            passwords = new Vector();
            for (int size = in.readInt("passwordsSize"); size-- > 0;) { //$NON-NLS-1$
                passwords.addElement(RealmPassword.readFrom(in));
            }
        }
    }

    /**
     * Only outer version 1 is accepted. The class named in the stream is created with its
     * no-argument constructor, so a subclass is restored as its own type before its readExternal
     * runs.
     */
    public static ScanningOptions readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        int v = in.readByteVersion();
        if (v != 1) {
            throw new UnsupportedVersion(v);
        }
        String className = in.readClassName();
        ScanningOptions options;
        try {
            options = (ScanningOptions)Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        options.readExternal(in);
        in.endClass();
        return options;
    }

    /**
     * Final, so that the envelope always matches readFrom, and subclasses change the format only
     * through writeExternal and readExternal.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public int getLoadingDepth() {
        return loadingDepth;
    }

    public void setLoadingDepth(int loadingDepth) {
        this.loadingDepth = loadingDepth;
    }
    
    
    @Override
    public boolean equals(Object obj) {
        // Compares all six stored fields, with the two lists compared through Util.equals.
        if (obj instanceof ScanningOptions) {
            ScanningOptions other = (ScanningOptions)obj;
            if (refreshFormsOption != other.refreshFormsOption
                    || restrictToSubDir != other.restrictToSubDir
                    || followNonrestrictedRedirects != other.followNonrestrictedRedirects
                    || !Util.equals(urlRestrictions, other.urlRestrictions)
                    || !Util.equals(passwords, other.passwords)
                    || loadingDepth != other.loadingDepth) {
                return false;
            }
            return true;
        }
        return false;
    }
}
