/*
 * Runs a site scan and keeps everything the scan needs: options, a default starting location, the
 * collection of scanned sites and a map of transient argument names to wildcard URL patterns.
 * doApply builds a default site from the location, picks a loader (a URL-list loader or a
 * single-site WebSiteLoader) and loads it. While loading, the engine calls back through
 * ScanningToolContext into this tool for lookups, restriction checks and passwords, which go to
 * options and sitesContainer. readExternal and writeExternal persist the state in one fixed order:
 * version byte, base tool data, transient arguments, options, sites, default location.
 */
package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableFactory;
import com.ellelia.tool.URLFileLoader;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.messaging.CookiePotUtil;
import webtool.messaging.HTTPTransport;
import webtool.tool.BatchContextUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.ResourceCreationListener;
import webtool.tool.ResourceProducer;
import webtool.tool.WebTool;

/**
 * A tool that scans one or more sites according to the scanning options specified by the user.
 */
public class ScanningTool
    extends WebTool
    implements ScanningEngineUser, ToolUsableFactory, ResourceProducer, ResourceCreationListener, ArgInfoProvider
{
    /**
     * Written as the first byte by writeExternal; readExternal accepts 1 through this value, so
     * raising it needs a matching case in its switch.
     */
    private static final int VERSION = 4;
    private static final String STR_NAME = WebtoolConstants.get("scanning.tool");
    public static final String DEFAULT_ICON = "scanWebResources";

    private ScanningOptions options = new ScanningOptions();
    private WebSiteCollectionManipulator sitesContainer =
        new WebSiteCollectionManipulator(null);
    private Location defaultLocation;
    /**
     * Argument name to set of wildcard URL patterns; stays null until the first addTransientArg or
     * a read of a non-empty list, and is both compared in equals and persisted.
     */
    private HashMap<String, Set<String>> transientArgs;
    /**
     * Not serialized; null until addPasswordProviderListener and set back to null by
     * removeAllPasswordProviderListener.
     */
    private transient Set<PasswordProviderListener> passwordProviderListeners;
    /**
     * Receives resources passed to processResource; while null, processResource reports success.
     */
    private transient ResourceCreationListener resourceListener;

    /**
     * Create the tool.
     */
    public ScanningTool()
    {
        super(STR_NAME, ScanningTool.DEFAULT_ICON);
        // Links the container back to this tool; readExternal repeats this after it replaces the
        // container.
        sitesContainer.setParentBranch(this);
        defaultLocation = new Location();
    }

    public ScanningOptions getScanningOptions() {
        return options;
    }

    public void setScanningOptions(ScanningOptions options)
    {
        this.options = options;
    }

    public WebSiteCollectionManipulator getSitesContainer() {
        return sitesContainer;
    }

    public Location getDefaultLocation()
    {
        return defaultLocation;
    }

    @Override
    protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException
    {
        // The cast holds because createBatchContext always builds a ScanningToolContext.
        ScanningToolContext stc = (ScanningToolContext) batchContext;
        // Sites from an earlier run are dropped, so each apply starts from an empty collection.
        sitesContainer.clear();
        // setFollowRedirects is JVM-wide and static, so the previous value is saved here and
        // restored in finally even when loading throws or is interrupted.
        boolean oldFollowRedirects = HttpURLConnection.getFollowRedirects();
        HttpURLConnection.setFollowRedirects(false);
        try {
            WebSiteLoader loader = null;
            WebSite site = setupDefaultSite();
            int loadingDepth = options.getLoadingDepth();
            // A starting URL that names a URL-list file gets the list loader; only the other
            // branch adds the default site to the container here.
            if (URLFileLoader.isURLsFile(site.getStartingURL())) {
                loader = WebSiteLoader.getLoaderForUrlsList(site, this, loadingDepth, -1, -1);// delay = -1, maxRetrieves = -1
            } else {
                // The site is registered before load runs, so lookup and lookupItem can resolve it
                // during loading.
                sitesContainer.addSite(site);
                WebtoolApp app = WebtoolApp.getWebtoolApp();
                loader = new WebSiteLoader(app, stc, site, loadingDepth);
            }
            loader.load();
        } finally {
            HttpURLConnection.setFollowRedirects(oldFollowRedirects);
        }
        // True only if every processResource call on the context succeeded and the context
        // recorded no errors.
        return stc.isSuccess();
    }

    @Override
    public int hashCode()
    {
        // Hashes by name alone, so tools with the same name share a bucket whatever their options
        // or location.
        return getName().hashCode();
    }

    // A ScanningTool's error output.
    public int hasErrorOutput()
    {
        // We produce no error output.
        return 0;
    }

    /**
     * ScanningTool does not produce any non-error-output resources.
     * 
     * @return false 
     */
    public boolean hasNonErrorOutput()
    {
        return false;
    }

    public boolean equals(Object object)
    {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ScanningTool)) {
            return false;
        }
        ScanningTool other = (ScanningTool)object;
        // The sites container is left out of the comparison; a null transient map equals only
        // another null map, so an empty map and null are unequal.
        if (defaultLocation.equals(other.getDefaultLocation())
            && options.equals(other.getScanningOptions())
            && (transientArgs == null ? other.transientArgs == null : transientArgs.equals(other.transientArgs))
            && toolEquals(other)) {
            /*
             * CAUTION: This method must not perform deep comparisions of sites!
             */
            return true;
        }
        return false;
    }

    // implementation of methods in ScanningEngineUser interface

    public boolean isRestricted(String url, boolean caseSensitive) {
        return options.isRestricted(url, caseSensitive);
    }

    public boolean isRestricted(String url) {
        // The one-argument form always matches case sensitively.
        return options.isRestricted(url, true);
    }

    public boolean isRestricted(WebItem item) {
        return options.isRestricted(item);
    }

    public WebSite lookup(URL url) {
        return sitesContainer.lookup(url);
    }

    public StaticItem lookupItem(String url)
    {
        SiteLookupResult slr = new SiteLookupResult(sitesContainer);
        try {
            // A malformed URL is swallowed and getItem is returned as it stands after the failed
            // lookup.
            slr.lookup(null, null, url);
        } catch (MalformedURLException e) {
            /* ignore */
        }
        return slr.getItem();
    }

    public void abortLoading() {}
    public void doAdditionalAfterHttpLoadActions() {}

    public WebSite createWebSite(String url, boolean createPage)
    {
        WebSite site = null;
        try {
            // The trailing true is passed through to the container; a malformed URL makes this
            // method return null.
            site = sitesContainer.createWebSite(url, createPage, true);
        } catch (MalformedURLException e) {
            /* ignore */
        }
        return site;
    }

    public int size()
    {
        return sitesContainer.getSitesCount();
    }

    public void cleanTemps(EraseListener eraser)
    {
        sitesContainer.cleanTemps(true, eraser);
    }

    public void finished()
    {
    }

    public Iterator<WebSite> getSites()
    {
        return sitesContainer.getSites();
    }

    public void addPassword(RealmPassword password)
    {
        options.addPassword(password);
        // Notification happens only if a listener was ever added; each listener gets its own event
        // carrying a one-element list with the new password.
        if (passwordProviderListeners != null) {
            ArrayList<RealmPassword> passwords = new ArrayList<RealmPassword>();
            passwords.add(password);
            for (PasswordProviderListener listener : passwordProviderListeners) {
                listener.passwordProviderChanged(this, new PasswordProviderEvent(0, passwords));
            }
        }
    }

    public RealmPassword getPassword(String realm, URL url, boolean create, boolean ntlm)
    {
        WebSite site = lookup(url);    // check the original site
        // Case sensitivity comes from the site that owns the URL; a URL with no known site is
        // matched case sensitively.
        boolean caseSensitive = site == null ? true : site.isCaseSensitive();
        return PasswordProviderUtil.getMatchingPassword(realm, url, null, null, ntlm,
                                                        caseSensitive, options.getPasswords(), create);
    }

    public Vector<RealmPassword> getPasswords()
    {
        return options.getPasswords();
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        // The version is checked before anything else is read, so a value outside 1..4 fails
        // without consuming more input.
        int version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        
        // Versions 1 and 2 stored base tool data through readToolExternal; from 3 on it is read by
        // super.readExternal, which matches what writeExternal writes.
        if (version < 3) {
            readToolExternal(in);
        } else {
            super.readExternal(in);
        }

        // Case 4 reads the list format and then falls through into cases 2 and 3, where the
        // version guard skips the old format; version 1 holds no transient arguments. Example: a
        // version 2 stream holds a count, then for each argument its name, a pattern count and the
        // patterns.
        switch (version) {
            case 1:
                // nothing unique to version 1
                break;
            case VERSION:
            {
                // transientArgs as a list
                int size = in.startList("transientArg");
                // With an empty list no map is created, and arguments whose pattern set reads back
                // empty are dropped, so a loaded map never holds an empty set.
                if (size > 0) {
                    transientArgs = new HashMap<String, Set<String>>();
                    for (int i = 0; i < size; i++) {                    
                        in.prepareForListItem();
                        String arg = in.readUTF("arg");
                        Set<String> patterns = new HashSet<String>();
                        in.readUTF("pattern", patterns);
                        if (patterns.size() > 0) {
                            transientArgs.put(arg, patterns);
                        }
                    }
                }
                in.endList();
            }
            case 2:
            case 3:
                // read transientArgs in the old format
                if (version < VERSION) {
                    int transientArgCount = in.readInt("transientArgsSize");
                    if (transientArgCount > 0) {
                        transientArgs = new HashMap<String, Set<String>>();
                        for (int i = 0; i < transientArgCount; i++) {
                            String arg = in.readUTF("arg");
                            int patternsCount = in.readInt("patternsSize");
                            // Arguments stored with zero patterns are skipped here too.
                            if (patternsCount > 0) {
                                Set<String> patterns = new HashSet<String>();
                                for (int j = 0; j < patternsCount; j++) {
                                    patterns.add(in.readUTF("pattern"));
                                }
                                transientArgs.put(arg, patterns);
                            }
                        }
                    }
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }

        // The remaining fields follow in the order writeExternal writes them: options, sites,
        // default location.
        options = ScanningOptions.readFrom(in);

        sitesContainer = WebSiteCollectionManipulator.readFrom(
            null, in);
        // The new container must be relinked to this tool, as the constructor does.
        sitesContainer.setParentBranch(this);

        defaultLocation = Location.readFrom(in);
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Always the current version, so a file read in the old format is saved back in the list
        // format.
        out.writeByteVersion(VERSION);

        super.writeExternal(out);
        
        // write transientArgs
        int transientArgCount = transientArgs == null ? 0 : transientArgs.size();
        out.startList("transientArg", transientArgCount);
        if (transientArgCount > 0) {
            for (Map.Entry<String, Set<String>> entry : transientArgs.entrySet()) {
                out.prepareForListItem();
                out.writeUTF(entry.getKey(), "arg");
                // The whole pattern set is written under one key and read back as a set by
                // in.readUTF("pattern", patterns).
                out.writeUTF(entry.getValue(), "pattern");
                
            }
        }
        out.endList();
        
        options.writeOn(out);
        sitesContainer.writeOn(out);
        defaultLocation.writeOn(out);
    }

    // methods specific to ResourceProducer
    
    public ToolUsable createToolUsable() {
        return null;
    }
    
    public void setListener(ResourceCreationListener listener) {
        resourceListener = listener;
    }
    
    public boolean processResource(ToolUsable usable, Tool tool) throws InterruptedException
    {
        // With no listener every resource counts as processed; the tool argument is not forwarded
        // to the listener.
        boolean success = true;
        if (resourceListener != null) {
            //NOTE: use this not tool
            success = resourceListener.processResource(usable, this);
        }
        
        return success;
    }
    
    public void add(WebSite site)
    {
        sitesContainer.addSite(site);
    }

    // Methods specific to ScanningTool
    
    private WebSite setupDefaultSite() {
        URL url = defaultLocation.getURL();
        // When the default location has a URL, the global cookies that match it are copied into
        // the new site's jar; without a URL the jar starts empty and no starting URL is set.
        CookieJar cookieJar = new CookieJar();
        if (url != null) {
            // To send cookies to the right places when creating a web site with
            // a starting URL
            cookieJar.setCookies(CookiePotUtil.getCookies(url, HTTPTransport.globalCookies));
        }
        WebSite site = new WebSite(null, sitesContainer, cookieJar);
        if (url != null) {
            site.setStartingURLRef(new NamedReference(url.toString()));
        }
        site.getSource().copy(defaultLocation);
        // The site's source starts as a copy of the default location and is then reduced to its
        // domain.
        site.getSource().reduceToDomain();
        site.setLoadingDepth(options.getLoadingDepth());
        return site;
    }

    public String[] getTransientArgs()
    {
        if (transientArgs != null) {
            // Returns the argument names as a new array, or null if no map was ever created; after
            // clearTransientArgs it returns an empty array.
            return transientArgs.keySet().toArray(
                new String[transientArgs.size()]);
        }

        return null;
    }
    
    public Iterator<String> getPatternsForTransientArgument(String arg) {
        Set<String> patterns = transientArgs == null ? null : transientArgs.get(arg);
        // An unknown argument or a missing map yields an empty iterator, never null.
        return patterns == null ? new EmptyIterator() : 
            patterns.iterator();
    }

    // ArgInfoProvider implementation
    
    public boolean isTransientArg(String arg) {
        // Passes a null URL, so the result depends on how StringUtil.equalsWithWildCard handles a
        // null first argument.
        return isTransientArg(arg, null);
    }
    
    public boolean isTransientArg(String arg, String url) {
        if (transientArgs != null) {
            Set<String> patterns = transientArgs.get(arg);
            if (patterns != null) {
                for (String pattern : patterns) {
                    // Returns true at the first pattern that matches; no match, no map or an
                    // unknown argument gives false.
                    if (StringUtil.equalsWithWildCard(url, pattern, true)) {
                        return true;
                    }
                }
            }
        }        
        return false;       
    }

    public boolean addTransientArg(String arg)
    {
        String pattern = "*"; //$NON-NLS-1$
        // Registers the argument with the single pattern "*".
        return addTransientArg(arg, pattern);
    }
    
    public boolean addTransientArg(String arg, String pattern) {
        if (transientArgs == null) {
            transientArgs = new HashMap<String, Set<String>>();
        }
        Set<String> patterns = transientArgs.get(arg);
        if (patterns == null) {
            patterns = new HashSet<String>();
            transientArgs.put(arg, patterns);
        }
        // The map and set are created lazily; true only when the pattern is new, while a duplicate
        // leaves the set unchanged and returns false.
        if (!patterns.contains(pattern)) {
            patterns.add(pattern);
            return true;
        }
        return false;
    }

    public void removeTransientArg(String arg)
    {
        if (transientArgs != null) {
            // Removes the argument with all its patterns; nothing happens when no map exists.
            transientArgs.remove(arg);
        }
    }

    public void clearTransientArgs()
    {
        if (transientArgs != null) {
            // Keeps an empty map rather than null, so equals against a tool whose map is null now
            // fails.
            transientArgs.clear();
        }
    }
    
    /**
     * Add a listener that is notified when passwords used by this
     * <code>ScanningTool</code> change.
     * 
     * @param listener wants to be notified <code>PasswordProviderListener</code>
     */
    public void addPasswordProviderListener(PasswordProviderListener listener)
    {
        if (passwordProviderListeners == null) {
            // A HashSet, so a listener added twice is stored and notified once.
            passwordProviderListeners = new HashSet<PasswordProviderListener>();
        }
        passwordProviderListeners.add(listener);
    }

    /**
     * Remove all password provider listeners added through addPasswordProviderListener.
     */
    public void removeAllPasswordProviderListener() {
        if (passwordProviderListeners != null) {
            passwordProviderListeners.clear();
            // Reset to null so addPassword skips notification entirely.
            passwordProviderListeners = null;
        }
    }
    
    @Override
    protected boolean acceptsNull()
    {
        // doApply never reads its input, so a null input is accepted.
        return true;
    }

    protected BatchContext createBatchContext(
        BatchUsable batch,
        boolean isRecursive,
        int setupFlags,
        Context context,
        Test test,
        BatchContext parent) throws InterruptedException
    {
        // The context gets this tool, so its forwarding methods and isSuccess act on this
        // instance.
        return new ScanningToolContext(isRecursive, context, test, parent, this);
    }

    public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException
    {
        // The cast holds for contexts from createBatchContext, since ScanningToolContext extends
        // ErrorOutputBatchContext.
        return BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext)b, context, toolResult);
    }

    public boolean isSuccessIndicator()
    {
        return true;
    }
}
