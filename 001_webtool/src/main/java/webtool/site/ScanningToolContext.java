package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.ResourceCreationListener;

/**
 * Batch context of a ScanningTool that forwards scanning engine calls to the tool
 * and keeps track of resource processing failures.
 */
public class ScanningToolContext extends ErrorOutputBatchContext
    implements ScanningEngineUser, ResourceCreationListener
{
    /**
     * Starts true and can only turn false. Once a resource fails, isSuccess stays false for the
     * rest of this context.
     */
    private boolean successProcessingResources = true;

    /**
     * Creates a new <code>ScanningToolContext</code> object.
     *
     * @param isRecursive true if incremental processing mode.
     * @param parentContext parentSetup
     * @param test test
     * @param parent parent
     * @param tool tool
     * @exception InterruptedException interruptedException
     */
    public ScanningToolContext(boolean isRecursive,
                               Context parentContext,
                               Test test,
                               BatchContext parent,
                               ScanningTool tool) throws InterruptedException
    {
        // The tool passed to super is what getTool returns. getScanningTool relies on that to cast
        // it back.
        super(isRecursive, parentContext, test, parent, null, tool);
    }

    /*
     * methods to redirect to scanning engine.
     */

    /**
     * {@inheritDoc}
     */
    public void abortLoading()
    {
        // Every ScanningEngineUser call is forwarded, so the loader works on the tool's own sites,
        // options and passwords.
        getScanningTool().abortLoading();
    }

    /**
     * {@inheritDoc}
     */
    public void add(WebSite site)
    {
        getScanningTool().add(site);
    }

    /**
     * {@inheritDoc}
     */
    public void cleanTemps(EraseListener listener)
    {
        getScanningTool().cleanTemps(listener);
    }

    /**
     * {@inheritDoc}
     */
    public WebSite createWebSite(String url, boolean createPage) throws MalformedURLException
    {
        // The tool swallows malformed URLs and returns null, so this declared exception is never
        // thrown.
        return getScanningTool().createWebSite(url, createPage);
    }

    /**
     * {@inheritDoc}
     */
    public void doAdditionalAfterHttpLoadActions()
    {
        getScanningTool().doAdditionalAfterHttpLoadActions();
    }

    /**
     * {@inheritDoc}
     */
    public void finished()
    {
        getScanningTool().finished();
    }

    public ScanningOptions getScanningOptions() {
        return getScanningTool().getScanningOptions();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<WebSite> getSites()
    {
        return getScanningTool().getSites();
    }

    /**
     * {@inheritDoc}
     */
    public WebSiteCollectionManipulator getSitesContainer()
    {
        return getScanningTool().getSitesContainer();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRestricted(String url, boolean caseSensitive)
    {
        return getScanningTool().isRestricted(url, caseSensitive);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRestricted(String url)
    {
        return getScanningTool().isRestricted(url);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRestricted(WebItem item)
    {
        return getScanningTool().isRestricted(item);
    }

    /**
     * {@inheritDoc}
     */
    public WebSite lookup(URL url)
    {
        return getScanningTool().lookup(url);
    }

    /**
     * {@inheritDoc}
     */
    public StaticItem lookupItem(String url)
    {
        return getScanningTool().lookupItem(url);
    }

    /**
     * {@inheritDoc}
     */
    public int size()
    {
        return getScanningTool().size();
    }

    /**
     * {@inheritDoc}
     */
    public void addPassword(RealmPassword password)
    {
        getScanningTool().addPassword(password);
    }

    /**
     * {@inheritDoc}
     */
    public RealmPassword getPassword(String realm, URL url, boolean create, boolean ntlm)
    {
        return getScanningTool().getPassword(realm, url, create, ntlm);
    }

    /**
     * {@inheritDoc}
     */
    public Vector<RealmPassword> getPasswords()
    {
        return getScanningTool().getPasswords();
    }

    /**
     * Keep track of failure for {@link #isSuccess()}.  
     *
     * @param usable a ToolUsable.
     * @param tool a Tool.
     * @return the result of processing the resource by the tool.
     * @exception InterruptedException a InterruptedException
     */
    public boolean processResource(ToolUsable usable, Tool tool)
        throws InterruptedException
    {
        // The tool hands itself, not this tool argument, to its listener.
        boolean success = getScanningTool().processResource(usable, tool);
        // Later successes never clear an earlier failure. For example, the results true, false,
        // true leave this flag false.
        successProcessingResources &= success;
        return success;
    }

    private ScanningTool getScanningTool()
    {
        // The cast holds because the constructor accepts only a ScanningTool.
        return (ScanningTool)getTool();
    }

    /**
     * @return true if all resources were processed successfully and no errors were reported.
     */
    protected boolean isSuccess()
    {
        // Both resource failures and reported errors count. ScanningTool.doApply returns this
        // value as its result.
        if (successProcessingResources
            && getErrors() == 0) {
            return true;
        }
        return false;
    }
}
