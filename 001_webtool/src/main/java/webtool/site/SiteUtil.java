/*
 * Opens URL connections for the tool by one of several routes: an installed override opener, a
 * loop that follows redirects itself, a direct open with JVM socket timeouts, or a daemon worker
 * thread joined with a timeout. On the routes that reach the network here, checkURL first rejects
 * restricted URLs and logConnection records the request, and most routes finish in
 * RealmPasswordAuthenticator. URL string helpers find where query arguments begin, strip ';' path
 * parameters and cut a URL down to its scheme and authority. A fully qualified local host name is
 * resolved once and cached. The override opener, the redirect depth counter with the saved
 * follow-redirects flag, the cached host name and the logging flags are static and shared by every
 * caller, and only the redirect pair is guarded by a lock.
 */
package webtool.site;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.net.TelnetConnection;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.test.TestURLOpener;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.RestrictedURLException;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xbill.DNS.Address;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.monkey.MonkeyManager;
import webtool.project.WebProject;
import webtool.security.SSLUtil;

/**
 * Has only static members; nothing here reads or writes instance state.
 */
public class SiteUtil {

	/**
	 * Message text for the IOException raised when a POST is attempted on a handle that is not
	 * HTTP.
	 */
	private static final String STR_CANNOT_POST_NON = WebtoolConstants.get("cannot.post.to.a"); 
    /**
     * Name under which urlLoggingHook is registered.
     */
    private static final String URL_LOGGING = "UrlLogging";
    private static final String LOCALHOST = "localhost";

	/**
	 * Windows registry key that getLocalHostName reads for the SearchList value when the NV Domain
	 * value gives no domain.
	 */
	private static final String TCPIP_PARAMETERS_KEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\ControlSet001\\Services\\Tcpip\\Parameters";
    /**
     * JVM-wide system properties that openConnection sets from TelnetConnection.defaultTimeout
     * before a direct open; once set they apply to every later connection that reads them.
     */
    private static final String CONNECT_TIMEOUT_PROPERTY = "sun.net.client.defaultConnectTimeout";
    private static final String READ_TIMEOUT_PROPERTY = "sun.net.client.defaultReadTimeout";
    private static final String HTTPS = "https";
    /**
     * Response header read on 3xx replies; its value is resolved against the current URL.
     */
    private static final String LOCATION_HEADER = "location";
    private static final String POST_LOG_PREFIX = " [POST=";
    private static final String NV_DOMAIN_VALUE = "NV Domain";
    private static final String SEARCH_LIST_VALUE = "SearchList";
    /**
     * Fallback host name used when the local host lookup fails or leaves no content.
     */
    private static final String LOOPBACK_ADDRESS = "127.0.0.1";
    
    /**
     * Only these two schemes are accepted by getURLDomain; any other URL is logged through
     * AppLogger.firewall and returned after only its arguments are cut off.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String UNEXPECTED_PROTOCOL_MESSAGE = "Unexpected protocol!";
    
    /**
     * When logging is enabled and this hook has entries, logConnection invokes it instead of
     * printing to standard output.
     */
    public static DefaultHook urlLoggingHook = new DefaultHook(URL_LOGGING);

    /**
     * Opens on the calling thread without a redirect loop or worker thread: checks the restriction
     * (throwing RestrictedURLException), logs, opens through the override if one is set, then
     * applies props and authenticates with no POST body. Unlike openConnection, an override handle
     * still gets request properties and authentication here.
     */
    public static URLConnectionHandle openConnection2(URLOpener opener, PasswordProvider provider, URL url, Hashtable props) throws InterruptedException, IOException {
        url = checkURL(url, opener);
        logConnection(opener, url, null, props);
        URLConnectionHandle handle;
        if (openerOverride != null) {
            handle = openerOverride.openConnection(url);
        } else {
            handle = URLUtil.openConnection(url);
        }
        opener.setRequestProperties(handle, props);
        handle = RealmPasswordAuthenticator.authenticate(opener, provider, handle, url, null, props);
        return handle;
    }

    /**
     * While non-null this takes precedence: openConnection hands it the URL directly,
     * openPostConnection does so when the caller's opener is a different object, and
     * openConnectionThroughRedirect delegates to it unless it is a CachingURLOpener.
     */
    private static URLOpener openerOverride = null;

    /**
     * Guards redirectLoopDepth and savedFollowRedirect; savedFollowRedirect holds a meaningful
     * value only while the depth is above zero.
     */
    private static final Object followRedirectLock = new Object();
    private static int redirectLoopDepth = 0;
    private static boolean savedFollowRedirect;
    
    /**
     * Also switches MonkeyManager pinging off when a TestURLOpener is installed and back on for
     * any other opener, null included.
     */
    public static void setURLOpenerOverride(URLOpener opener) {
    	openerOverride = opener;
    	MonkeyManager.setDoPing(!(opener instanceof TestURLOpener));
    }
    
    private static final String nlLocalhost = "localhost";

	/**
	 * When false, getLocalHostName skips the DNS reverse lookup and settles for the short host
	 * name.
	 */
	private static boolean useDns = true;
	/**
	 * Cached result of getLocalHostName; null means not yet computed, so setLocalHostName(null)
	 * forces the next call to resolve again.
	 */
	private static String localHostName = null;

	/**
	 * Follows redirects through the shared defaultLoader, with no password provider and no extra
	 * request properties.
	 */
	public static URLConnectionHandle openConnection(URL url) throws InterruptedException, IOException {
        return openConnectionThroughRedirect(defaultLoader, url, null);
    }

    public static URLConnectionHandle openConnection(URLOpener opener, PasswordProvider provider, URL url)
            throws InterruptedException, IOException {
        return openConnection(opener, provider, url, null);
    }
    /**
     * Tries the routes in this order: the override; the manual redirect loop when the JVM
     * follow-redirects flag is on (the provider is not used there); a direct open on this thread
     * after setting the timeout properties when socket timeouts are enabled; otherwise a worker
     * thread bounded by TelnetConnection.defaultTimeout.
     */
    public static URLConnectionHandle openConnection(URLOpener opener, PasswordProvider provider, URL aURL, Hashtable props) throws InterruptedException, IOException {
        if (openerOverride != null) {
            return openerOverride.openConnection(aURL);
        } else if (HttpURLConnection.getFollowRedirects()) {
            return openConnectionThroughRedirect(opener, aURL, props);
        } else if (HTMLDataReader.useSocketTimeouts) {
            // Both properties get the same millisecond value.
            System.setProperty(CONNECT_TIMEOUT_PROPERTY, String.valueOf(TelnetConnection.defaultTimeout));
            System.setProperty(READ_TIMEOUT_PROPERTY, String.valueOf(TelnetConnection.defaultTimeout));
            return openConnection2(opener, provider, aURL, props);
        }
        // Copied into final locals so the anonymous thread class can capture them.
        final URLOpener opener2 = opener;
        // The restriction check runs on the calling thread, so a RestrictedURLException reaches
        // the caller directly instead of being recorded by the worker.
        final URL url = checkURL(aURL, opener);
        final PasswordProvider provider2 = provider;
        final Hashtable props2 = props;
        URLConnectionThread thread = new URLConnectionThread() {
            public void openConnection() {
                try {
                    logConnection(opener2, url, null, props2);

                    URLConnectionHandle handle = URLUtil.openConnection(url);

                    // Checked between blocking steps so a worker abandoned after a timeout stops
                    // before doing further work; Thread.interrupted also clears the flag.
                    if (Thread.interrupted()) return;

                    opener2.setRequestProperties(handle, props2);

                    if (Thread.interrupted()) return;

                    // Setting connection is what marks success; when any step throws, exception is
                    // set instead and connection stays null.
                    this.connection = RealmPasswordAuthenticator.authenticate(opener2, provider2, handle, url, props2);
                } catch (IOException e) {
                    exception = e;
                } catch (Throwable t) {
                    // Failures that are not IOExceptions are wrapped in an IOException that keeps
                    // only the message.
                    exception = new IOException(t.getMessage());
                }
            }
        };
        return openConnection(url, thread);
    }

    /**
     * Runs th and waits up to TelnetConnection.defaultTimeout milliseconds; a negative timeout
     * waits without limit, as does zero under Thread.join. Outcomes are checked in order: a
     * recorded exception is rethrown, a still-running thread means a timeout, and a missing
     * connection means failure. For example, with 30000 ms and a worker still connecting after 30
     * s, the worker is interrupted, a message citing 30 seconds is shown and
     * InterruptedIOException is thrown.
     */
    public static URLConnectionHandle openConnection(URL url, URLConnectionThread th) throws IOException, InterruptedException {
        // Daemon, so an abandoned worker stuck in a blocking call cannot keep the JVM running.
        th.setDaemon(true);
        th.start();

        if (TelnetConnection.defaultTimeout < 0) th.join();
        else th.join(TelnetConnection.defaultTimeout);

        // For https URLs SSLUtil.setSSLProperties is called before the recorded exception is
        // rethrown; other schemes skip that call.
        if (th.getException() != null) {
            if (url != null && StringUtil.equalsIgnoreCase(url.getProtocol(), HTTPS)) {
                SSLUtil.setSSLProperties();
            }
            throw th.getException();
        }

        // Interrupting only asks the worker to stop; if it finishes later, its connection is never
        // read.
        if (th.isAlive()) {
            th.interrupt();
            if (url != null && StringUtil.equalsIgnoreCase(url.getProtocol(), HTTPS)) {
                SSLUtil.setSSLProperties();
            }
            // Seconds come from integer division, so a 2500 ms timeout is reported as 2.
            AppLogger.showMessage(WebtoolConstants.get("timeout.seconds.opening.compound",Long.toString(TelnetConnection.defaultTimeout / 1000), url));
            throw new InterruptedIOException(WebtoolConstants.get("timeout.opening.url.compound",url));
        }

        // Reached when the worker ended without setting either field, for example after returning
        // early on an interrupt.
        if (th.connection == null) throw new IOException(WebtoolConstants.get("unable.to.open2.compound",url));
        URLConnectionHandle handle = th.getConnection();
        return handle;
    }

    public static URLConnectionHandle openPostConnection(URLOpener opener, PasswordProvider provider, URL url, byte[] post) throws InterruptedException, IOException {
        return openPostConnection(opener, provider, url, post, null);
    }
    
    /**
     * A POST is allowed only over HTTP; for other schemes the handle is opened and given its
     * properties before the IOException is thrown.
     */
    public static URLConnectionHandle openPostConnection(URLOpener anOpener, PasswordProvider provider, URL aURL, byte[] post, Hashtable props)
            throws InterruptedException, IOException {
        if (openerOverride != null && anOpener != openerOverride) {
            return openerOverride.openPostConnection(aURL, post, props);
        }
        final URLOpener opener = anOpener;
        final URL url = checkURL(aURL, opener);
        logConnection(opener, url, post, props);
        URLConnectionHandle handle = URLUtil.openConnection(url);
        opener.setRequestProperties(handle, props);
        if (handle.isHTTP()) {
            // Switches redirect following off JVM-wide and does not switch it back here, so
            // afterwards getFollowRedirects is false and later openConnection calls no longer take
            // the redirect-loop route.
            HttpURLConnection.setFollowRedirects(false);
            // The POST bytes go to the authenticator along with the handle and props.
            handle = RealmPasswordAuthenticator.authenticate(opener, provider, handle, url, post, props);
     } else {
         throw new IOException(STR_CANNOT_POST_NON);
     }
        return handle;
    }

    /**
     * Starts the redirect count at zero.
     */
    public static URLConnectionHandle openConnectionThroughRedirect(URLOpener opener, URL url, Hashtable props) throws IOException,
            InterruptedException {
        return openConnectionThroughRedirect(opener, url, props, 0);
    }

    /**
     * Each pass checks the restriction, opens and reads the response code; a 3xx reply is
     * disconnected, its cookies stored, and Location resolved against the current URL for the next
     * pass. Replies of 400 or more come back already disconnected, and replies below 300 come back
     * as they are. Counting from 0, the sixth redirect makes count 6, above 5, and throws, so at
     * most five redirects are followed; with a CachingURLOpener an incoming count above 4 throws
     * at once.
     */
    public static URLConnectionHandle openConnectionThroughRedirect(URLOpener opener, URL url, Hashtable props, int count)
            throws IOException, InterruptedException {
        // A CachingURLOpener override does not short-circuit; the loop then runs with the caller's
        // opener, not the override.
        if (openerOverride != null && !(openerOverride instanceof CachingURLOpener)) {
            return openerOverride.openConnection(url);
        }

        boolean done;
        // The first pass opens the network directly and logs it; later passes, which are redirect
        // targets, go through the cache's openConnection with the current count.
        boolean justEntered = true;
        URLConnectionHandle handle;

        // Redirects are switched off JVM-wide so that each 3xx response reaches this loop. The
        // setting saved by the first loop to enter is restored when the last one leaves, but other
        // threads see the change while any loop runs.
        synchronized (followRedirectLock) {
            if (redirectLoopDepth++ == 0) savedFollowRedirect = HttpURLConnection.getFollowRedirects();
            HttpURLConnection.setFollowRedirects(false);
        }
        try {
            do {
                url = checkURL(url, opener);
                done = true;
                // With no opener the URL is opened plainly, with logging but no request properties
                // and no cookies.
                if (opener == null) {
                    logConnection(opener, url, null, props);
                    handle = URLUtil.openConnection(url);
                } else if (opener instanceof CachingURLOpener) {
                    if (count > 4) throw new IOException(WebtoolConstants.get("redirects.nested.too.compound",url));
                    if (!justEntered) {
                        handle = ((CachingURLOpener) opener).openConnection(url, count);
                    } else {
                        logConnection(opener, url, null, props);
                        handle = URLUtil.openConnection(url);
                    }
                    // The cache route applies only the opener's own request properties; props is
                    // logged but not applied here.
                    opener.setRequestProperties(handle);
                } else {
                    // Any other opener opens and configures the connection itself, and nothing is
                    // logged here.
                    handle = opener.openConnection(url, props);
                }
                int code = handle.getResponseCode();
                if (code >= 300) {
                    handle.disconnect();
                    if (code >= 400) return handle; // Let the caller sort out the failure
                    if (++count > 5) throw new IOException(WebtoolConstants.get("redirects.nested.too.compound",url));
                    if (opener != null) opener.addCookies(handle);
                    String newLocation = handle.getHeaderField(LOCATION_HEADER);
                    if (newLocation == null) throw new IOException(WebtoolConstants.get("ambiguous.redirect.for.compound",url));
                    try {
                        url = new URL(url, newLocation);
                    } catch (MalformedURLException e) {
                        throw new IOException(WebtoolConstants.get("redirect.to.bogus.compound",newLocation));
                    }
                    done = false;
                }
                justEntered = false; // Did connection to the initial address, so need to check cache in future
            } while (!done);

            if (handle == null) throw new IOException(WebtoolConstants.get("unable.to.open.compound3",url));
        } finally {
            synchronized (followRedirectLock) {
                // Runs in finally so an exception still unwinds the depth; the saved flag is
                // restored only when the outermost loop leaves.
                if (--redirectLoopDepth == 0) HttpURLConnection.setFollowRedirects(savedFollowRedirect);
            }
        }
        return handle;
    }

    /**
     * Returns the index in s where its arguments begin, or -1. Null input and links that
     * LinkFinder counts as a known protocol give -1. When the base item came from an HTTP source,
     * s, with backslashes turned into slashes, is resolved against the item's URL so converted
     * prefixes are matched on the absolute form; items from other sources use only the '?'
     * position.
     */
    public static int findURLArguments(WebItemReference base, String s) {
        if (s == null || LinkFinder.isKnownProtocol(s)) return -1;
        String url = null;
        try {
            if (base != null) {
                WebItem item = base.getWebItem();
                if (item != null) {
                    if (item.getSource() != null && item.getSource().hasHTTPConnection()) {
                        url = new URL(new URL(item.getURL()), s.replace('\\', '/')).toString();
                    } else {
                        return s.indexOf('?');
                    }
                }
            }
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
        }

        // With no resolved URL, an absolute s is checked on its own; otherwise url stays null and
        // only s itself is scanned, since a null url matches no converted prefix.
        if (url == null) {
            try {
                new URL(s);
                return findURLArguments(s);
            } catch (MalformedURLException e) {
            }
        }

        return findURLArguments(url, s);
    }

    public static int findURLArguments(String url) {
        return findURLArguments(url, url);
    }

    /**
     * A converted-directory match takes priority over scanning s for '?' and script extensions.
     */
    public static int findURLArguments(String url, String s) {
        int query = checkConvertedDirectories(url, s);
        if (query >= 0) return query;

        return findURLArgumentsStartIndex(s);
    }

    static int checkConvertedDirectories(String url, String link) {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app != null) {
            WebProject proj = app.getProject();
            if (url != null && link != null && proj != null) {
                for (Iterator sites = proj.getSites(); sites.hasNext();) {
                    WebSite site = (WebSite) (sites.next());
                    AuxDataVector conv = (AuxDataVector) (site.getSiteData("converted"));
                    if (conv != null) {
                        for (Iterator it = conv.iterator(); it.hasNext();) {
                            String prefix = it.next().toString();
                            if (site.startsWith(url, prefix) && !site.equals(url, prefix)) {
                                return link.length() + prefix.length() - url.length();
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns url unchanged unless the opener restricts it; a null opener restricts nothing.
     */
    static URL checkURL(URL url, URLOpener opener) throws RestrictedURLException {
        if (opener != null && opener.isRestricted(url)) throw new RestrictedURLException(url.toString());
        return url;
    }

    /**
     * Running number printed before each console log line; it is incremented only on the console
     * path.
     */
    static int logCt = 0;
    public static boolean enableLogging = false;

    public static void logConnection(URLOpener opener, URL url, byte[] post, Hashtable props) {
    	String postString = getPostString(post);
        if (enableLogging) {
            if (!urlLoggingHook.isEmpty()) {
                try {
                	ScriptingContext context = null;
                	if(opener instanceof ScriptingContext) {
                		context = (ScriptingContext) opener;
                	} else {
                		context = App.getAppContext();
                	}
                	
                	urlLoggingHook.invoke(new Object[]{url.toString(), postString, props}, context);
                } catch (UserMethodException e) {
                    e.showMessage();
                }
            } else {
                logCt++;
                if (postString != null) {
                    System.out.println(logCt + ". " + url.toString() + POST_LOG_PREFIX + postString + "]");
                } else {
                    System.out.println(logCt + ". " + url.toString());
                }

            }
        }
    }

    /**
     * Decodes POST bytes with the preferences encoding, the same encoding getPostBytes uses to
     * encode, so the two round-trip; null gives null.
     */
    public static String getPostString(byte[] post) {
    	if(post != null) {
    		return EncodingUtil.getEncodedString(post, PreferencesDependentUtil.getPreferencesEncoding());
    	}
    	return null;
    }

    public static byte[] getPostBytes(String post) {
    	if(post != null) {
    		return EncodingUtil.getEncodedBytes(post, PreferencesDependentUtil.getPreferencesEncoding());
    	}
    	return null;
    }

    
    /**
     * When false, stripParms returns its input unchanged, so equalsIgnoreParms becomes a plain
     * string comparison.
     */
    public static boolean allowStripParams = true; 

	public static String stripParms(String url) {
        if(allowStripParams) {
        	// Remove ';' path parameters, keeping the query part intact.

        	String query = null;
        	int queryIndex = findURLArguments(url);
        	if (queryIndex >= 0) {
        		query = url.substring(queryIndex);
        		url  = url.substring(0, queryIndex);
        	}

        	int x = url.indexOf(';');
        	while (x >= 0) {
        		int slashIndex = url.indexOf('/', x);
        		if(slashIndex < 0) {
                    url = url.substring(0, x);
                    break;
                }
                String pre = url.substring(0, x);
                String post = url.substring(slashIndex);
                url = pre + post;
        		x = url.indexOf(';');
        	}

        	if(query != null) {
        		url += query;
        	}

        	return url;
        } else {
        	return url;
        }
    }

    /**
     * URLs that differ only in ';' path parameters compare as equal.
     */
    public static boolean equalsIgnoreParms(String url1, String url2) {
        return stripParms(url1).equals(stripParms(url2));
    }

    private static final String PARAMETERS_KEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\ControlSet001\\Services\\Tcpip\\Parameters";


	/**
	 * Takes effect only while no host name is cached.
	 */
	public static void setUseDns(boolean aBool) {
		useDns = aBool;
	}

	public static boolean getUseDns() {
		return useDns;
	}

	public static void setLocalHostName(String name) {
		localHostName = name;
	}

    /**
     * Resolves once and caches the result, stopping at the first step that gives a name: the
     * lowercased local host name when it already has a dot past its first character; on Windows,
     * the registry NV Domain appended, or else the first SearchList domain whose full name
     * resolves; then a DNS reverse lookup when useDns is set; otherwise the short name. A failed
     * getLocalHost gives 127.0.0.1.
     */
    public static String getLocalHostName() {
        if (localHostName == null) {
            try {
                InetAddress localHost = InetAddress.getLocalHost();
                if (localHost != null) {
                    String name = localHost.getHostName().toLowerCase();
                    // The dot must be at index 2 or later, so "pc1.corp" is accepted but "a.b"
                    // goes on to the domain lookups.
                    if (name.indexOf(".") > 1) {
                        // It contains a dot past the start,
                        // so it's probably a fully qualified hostname
                        localHostName = name;
                        return localHostName;
                    }

                    if (FileUtil.usingWindows()) {
                    	Logger.getLogger().debug("Windows");
                        try {
                            // try the registry first
                            String nvDomain = NativeRegistry.getRegistryKey(PARAMETERS_KEY, NV_DOMAIN_VALUE);
                            Logger.getLogger().debug("nvDomain obtained from registry: " + nvDomain);
                            if (nvDomain != null && nvDomain.length() > 0) {
                                // For example, name "pc1" with NV Domain "Corp.Example" gives
                                // "pc1.corp.example".
                                localHostName = name + "." + nvDomain.toLowerCase();
                            }
                            Logger.getLogger().debug("localHostName: " + localHostName);
                            if (localHostName == null) {
                                String list = NativeRegistry.getRegistryKey(TCPIP_PARAMETERS_KEY, SEARCH_LIST_VALUE);
                                Logger.getLogger().debug("list: " + list);
                                if (list != null && list.trim().length() > 0) {
                                    list = list.toLowerCase();
                                    // The search list is lowercased and split on commas, and each
                                    // domain is tried in order.
                                    for (StringTokenizer tokenizer = new StringTokenizer(list, ","); tokenizer.hasMoreTokens();) {
                                        String fullName = name + "." + tokenizer.nextToken();
                                        // Use the first search domain that resolves
                                        try {
                                            // Only whether the lookup succeeds matters; its
                                            // address is not used.
                                            InetAddress.getByName(fullName);
                                            localHostName = fullName;
                                            break;
                                        } catch (UnknownHostException e) {
                                            // Keep looping
                                        }
                                    }
                                }
                            }
                        } catch (NativeCodeException e) {
                            // Registry errors are logged and resolution falls through to the DNS
                            // step.
                            AppLogger.logException(e);
                        }
                    }
                    if (localHostName == null) {
                    	if (useDns) {
                    		Logger.getLogger().debug("using DNS");
                    		try {
                                String fullName = Address.getHostName(localHost);
                                // Names from the reverse lookup may end in the root dot, which is
                                // removed so "pc1.corp." becomes "pc1.corp".
                                if (fullName.endsWith(".")) {
                                	fullName = fullName.substring(0, fullName.length() -1);
                                }
                                localHostName = fullName;
                    		} catch (UnknownHostException e) {
                    			// Try to use the unqualified host name
                    			Logger.getLogger().debug("Failed to obtain a fully qualified hostname", e);
                    			Logger.getLogger().debug("using " + name);
                    			localHostName = name;
                        	}
                    	} else {
                    		Logger.getLogger().debug("Not using DNS");
                    		localHostName = name;
                    	}
                   	}
                }
            } catch (UnknownHostException e) {
                AppLogger.logException(e);
                // The fallback is cached as well, so a failed lookup is not retried until
                // setLocalHostName(null) is called.
                localHostName = LOOPBACK_ADDRESS;
            }
        }

        // Covers an empty or blank name from any step, so the method never returns one.
        if (!StringUtil.hasContent(localHostName)) {
            localHostName = LOOPBACK_ADDRESS;
        }

        Logger.getLogger().debug("Returning " + localHostName);
        return localHostName;
    }

    
    /**
     * If there is "localhost" in url, replace it with the 
     * proper localHostName.
     */
    public static String convertLocalHostIfPossible(String url) {
        // One occurrence is replaced, found by searching from index 0 anywhere in the string,
        // including the path or query.
        String ret = url;
        int idx = StringUtil.indexOf(LOCALHOST, url, 0, false);
        
        if (idx > -1) {
            ret = url.substring(0, idx) + getLocalHostName() + url.substring(idx + LOCALHOST.length());
        }
        
        return ret;
    }

	/**
	 * True only when url contains '#' and the text before it equals the URL of the WebItem stored
	 * under "BWITEM" in the container; with no '#' or no stored item it is false.
	 */
	public static boolean isAnchorInLoadedPage(BrowserContainer container, String url) {
		WebItem item;
		int idx = url.indexOf('#');
		if (idx > -1) {
			String base = url.substring(0, idx);
			item = (WebItem) container.getData("BWITEM");
			if (item != null) {
				return StringUtil.equals(base, item.getURL());
			}
		}

		return false;
	}

    
    /**
     * Prefers the reference's web item URL, then by kind: a file becomes a file URL, a URL
     * reference gives its URL, a name is parsed (a malformed name leaves null), and a handle's
     * absolute path is parsed (a malformed one throws). Any other kind is reported through
     * AppLogger.firewall and yields null, as does a null reference.
     */
    public static URL getURL(WebItemReference ref) throws MalformedURLException {
        URL url = null;
        if (ref != null) {
            WebItem item = ref.getWebItem();
            if (item != null) {
                url = new URL(item.getURL());
            } else if (ref instanceof FileReference) {
                File file = ((FileReference) ref).getFile();
                if (file != null) {
                    url = FileUtil.toURL(file);
                }
            } else if (ref instanceof URLReference) {
                url = ((URLReference) ref).getURL();
            } else if (ref instanceof NamedReference) {
            
                try {
                	url = new URL(((NamedReference) ref).getName());
                } catch(MalformedURLException ex1) {
                	// leave url as null
                }
            } else if (ref instanceof WebItemHandle) {
            	final String absolutePath = ((WebItemHandle) (ref)).getAbsolutePath();
            	 url = new URL(absolutePath);
            } else {
            	String unexpectedMessage = "Unexpected: ";
            	AppLogger.firewall(unexpectedMessage + Util.debugString(ref));
            }
        }
        return url;
    }

	/**
	 * A URL yields only its path, not the full address, while a WebItem yields its full URL
	 * string; any other type gives null.
	 */
	public static String getURLString(Object obj) {
    	String url = null;
    	if (obj instanceof WebItem) {
			url = ((WebItem)obj).getURL();
		} else if (obj instanceof URL) {
			url = ((URL)obj).getPath();
		} else if (obj instanceof File) {
			url = ((File)obj).getPath();
		} 
    	
    	return url;
    }

    
    /**
     * Shared loader with no scanning user, used by openConnection(URL) and by
     * storePasswordIfNecessary.
     */
    private static final DefaultHttpLoader defaultLoader = new DefaultHttpLoader((ScanningEngineUser) null); 

    
	/**
	 * Acts only on a URLUsable that has both a username and a password; the matching RealmPassword
	 * is looked up against the loader's temporary passwords and then added to the loader.
	 */
	public static void storePasswordIfNecessary(ToolUsable input) {
        if (input instanceof URLUsable) {
            URLUsable usable = (URLUsable) input;
            String username = usable.getUsername();
            String password = usable.getPassword();
            if (username != null && password != null) {
                RealmPassword pass =
                    PasswordProviderUtil.getMatchingPassword(
                        null, usable.getTheURL(), username, password, false, false,
                        defaultLoader.getTempPasswords(), true);
                
                defaultLoader.addPassword(pass);
            }
        }
    }

    public static String getURLDomain(String url) {
        if(url == null) {
            return "";
        }
        String ret = new String(url); 
        int idx = findURLArguments(ret);
        if (idx != -1) {
            ret = ret.substring(0, idx);
        }

        int authorityStart;
        if(ret.startsWith(HTTP_PREFIX)) {
            authorityStart = HTTP_PREFIX.length();
        } else if(ret.startsWith(HTTPS_PREFIX)) {
            authorityStart = HTTPS_PREFIX.length();
        } else {
            AppLogger.firewall(UNEXPECTED_PROTOCOL_MESSAGE);
            return ret;
        }
        
        idx = ret.indexOf('/', authorityStart);
        if (idx >= authorityStart) {
            ret = ret.substring(0, idx + 1);
        }
        return ret;
    }

    public static int findURLArgumentsStartIndex(String url) {
        int query = url.indexOf('?');
        String[] scriptExtensions =
        	AppPreferenceProvider.getScanningPreferenceProvider().getScriptExtensions();
        if (scriptExtensions == null || scriptExtensions.length <= 0) return query;
        int j;
        // A path segment with a script extension followed by more path starts the arguments
        for (int i = 0; (j = url.indexOf('.', i)) > 0; i = j) {
            j++;
            int len = url.length();
            // Scanning stops at '?', so dots inside the query are ignored.
            if (query > 0) {
                len = query;
            }
            for (int k = j; k < len; k++) {
                switch (url.charAt(k)) {
                    // With several dots in a segment the extension is the text after the last one,
                    // so "a.tar.cgi/" tests "cgi".
                    case '.' :
                        j = k + 1;
                        break;
                    case '/' :
                    case '\\' :
                        String ext = url.substring(j, k);
                        if (extMatches(ext, scriptExtensions)) {
                            return k;
                        }
                        // A segment whose extension does not match ends this inner scan; the outer
                        // loop resumes from the next dot.
                        k = len;
                        break;
                    default :
                        break;
                }
            }
        }
        return query;
    }

    /**
     * Extensions match whole and ignoring case; a null extension never matches.
     */
    private static boolean extMatches(String ext, String[] list) {
        if(ext == null) {
        	return false;
        }
		for (int i = 0; i < list.length; i++) {
            if(ext.equalsIgnoreCase(list[i])) {
                return true;
            }
        }
        return false;
    }
}
