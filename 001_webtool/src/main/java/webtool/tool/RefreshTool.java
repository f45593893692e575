/*
 * Refreshes web items, sites and projects through the scanning-engine loaders when its refresh
 * flag is on. wrapBatchUsable and prepare both use doRefresh(Usable) to decide whether an item
 * qualifies. prepare runs the refresh at once with no batch context and returns false, so the item
 * skips normal processing. applyTool refreshes a wrapped batch with the batch context attached and
 * reports success only when the ComboContext collected no error messages. The refresh flag is
 * serialized after the superclass state, behind its own version number.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.ToolMonitor;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;
import webtool.site.ScanningEngineUser;
import webtool.site.WebItem;
import webtool.site.WebItemLoader;
import webtool.site.WebRoot;
import webtool.site.WebSite;
import webtool.site.WebSiteLoader;
import webtool.tool.gui.RefreshToolControl;

public class RefreshTool extends ComboTool
{
  private static final String NL_REFRESH_TOOL = "RefreshTool";
  
  private static final String NL_AGGREGATE_TOOL = "Aggregate Tool";

  private static final int VERSION = 2;

  public static final String DEFAULT_ICON = "RefreshTool";

  public static final String NAME = NL_AGGREGATE_TOOL; 
  
  /**
   * When false, doRefresh(Usable) rejects every item, so no batch is wrapped and prepare passes
   * every item on to normal processing.
   */
  boolean refresh = true;
  
  public RefreshTool()
  {
    this(NAME, DEFAULT_ICON);
  }
  
  public RefreshTool(String name, String icon)
  {
    super(name, icon);
  }

  /*
   * Determine whether or not to wrap the batch.  A mixed batch is
   * only wrapped if every entry in it is a refreshable Usable.
   */
  private boolean doRefresh(Usable group)
  {
    // WebItem, WebProject and WebSite qualify directly. An AssortedBatch qualifies only if every
    // element is itself a qualifying Usable, checked recursively. A batch holding a WebItem and
    // any non-Usable object gives false, and an empty batch gives true.
    boolean ret = false;
    if (refresh)
    {
      if (group instanceof WebItem || group instanceof WebProject || group instanceof WebSite)
      {
        ret = true;
      }
      else if (group instanceof AssortedBatch)
      {
        ret = true;
        Iterator it = ((AssortedBatch) group).iterator();
        while (it.hasNext())
        {
          Object item = it.next();
          if (!(item instanceof Usable)
              || !doRefresh((Usable) item))
          {
            ret = false;
            break;
          }
        }
      }
    }
    return ret;
  }

  public boolean isSilent()
  {
    return false;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof RefreshTool))
    {
      return false;
    }
    RefreshTool other = (RefreshTool) obj;
    // Equality also requires the same refresh flag, while hashCode uses only the superclass value,
    // which stays consistent because equal objects must also be equal to the superclass.
    if (!(refresh == other.refresh
        && super.equals(obj)))
    {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
  
  public ToolControl getNewControl()
  {
    return new RefreshToolControl(this, "agg.htm");
  }

  public void readExternal(SerializationInput in) throws ClassNotFoundException, IOException
  {
    int version = in.readIntVersion();

    // Rejects streams written with a version outside 1..VERSION before any field is read.
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);
    
    switch (version)
    {
      case 1:
      case 2:
        // Missing values default to true, the same default used when writing.
        refresh = in.readBoolean("refresh", true);
        // Version 1 streams get their icon reset to the default after loading.
        if (version < 2)
        {
          setIconName(getDefaultIcon());
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // Write order must mirror readExternal: version, superclass state, then the refresh flag.
    out.writeIntVersion(VERSION);

    super.writeExternal(out);
    
    out.writeBoolean(refresh, "refresh", true);
  }

  public boolean getRefresh()
  {
    return refresh;
  }
  
  public void setRefresh(boolean b)
  {
    refresh = b;
  }

  protected String getDefaultIcon()
  {
    return DEFAULT_ICON;
  }

  protected final Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context)
      throws InterruptedException
  {
    // For a wrapped batch the whole group is refreshed here with the batch context attached. This
    // path assumes batchContext is a ComboContext.
    if (toolUsable instanceof BatchWrapper) 
    {
      BatchUsable batch = ((BatchWrapper) toolUsable).getBatch();
      doRefresh(batch, batchContext, context);
      // Success if no error messages were collected in the batch context.
      boolean success = ((ComboContext)batchContext).getErrorMessages().size() == 0;
      return new Boolean(success);
    }
    return super.applyTool(toolUsable, batchContext, context);
  }

    
  public boolean endBatch(BatchContext b, Context context, boolean success)
      throws InterruptedException
  {
    return super.endBatch(b, context, success);
  }

  public boolean wrapBatchUsable(BatchUsable group)
  {
    return doRefresh(group);
  }

  public boolean prepare(PrepareContext context) throws InterruptedException
  {
    // If the superclass rejects preparation, nothing is refreshed.
    boolean ret = super.prepare(context);
    if (!ret)
    {
      return false;
    }
    
    Usable usable = context.getItem();
    boolean useRefresh = doRefresh(usable);
    if (useRefresh)
    {
      // Null contexts make the loader report through a ToolMonitor instead of the batch. Returning
      // false for refreshed items stops further processing, while items that do not qualify return
      // true.
      doRefresh(usable, null, null);
    }
    return !useRefresh;
  }

  private void doRefresh(Usable usable, BatchContext batchContext, Context context) throws InterruptedException
  {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    ScanningEngineUser user = null;
    // The ScanningEngineUser is looked up from the item's branch; without one the method does
    // nothing.
    if (usable instanceof Branch)
    {
      user = (ScanningEngineUser)BranchUtil.getBranch((Branch)usable, ScanningEngineUser.class);
    }
    
    if (user != null)
    {
      // A WebRoot is refreshed as its whole site.
      if (usable instanceof WebRoot)
      {
        usable = ((WebRoot)usable).getSite();
      }
      BatchUsable batch = null;
      // Only a BatchUsable is handed to the ToolMonitor; otherwise it receives null.
      if (usable instanceof BatchUsable)
      {
        batch = (BatchUsable)usable;
      }
      if (usable instanceof WebItem
          || usable instanceof AssortedBatch)
      {
        WebItemLoader loader = new WebItemLoader(user);
        loader.setLockName(getName());
        // Inside a batch the tool joins the batch context and GRS reporting is suspended;
        // otherwise progress goes to a new ToolMonitor.
        if (batchContext != null)
        {
          loader.addTool(this, batchContext, context);
          loader.suspendGRSReporting();
        }
        else
        {
          loader.addTool(new ToolMonitor(null, this, batch));
        }
        // Depth -1 is passed for every item and batch refresh.
        loader.refresh(usable, -1);
      }
      else if (usable instanceof WebProject
          || usable instanceof WebSite)
      {
        WebSite site = null;
        // A project gets no site and depth -1, while a site uses its own loading depth.
        int depth = -1;
        if (usable instanceof WebSite)
        {
          site = (WebSite)usable;
          depth = site.getLoadingDepth();
        }
        WebSiteLoader loader = new WebSiteLoader(app, user, site, depth);
        loader.setLockName(getName());
        if (batchContext != null)
        {
          loader.addTool(this, batchContext, context);
          loader.suspendGRSReporting();
        }
        else
        {
          loader.addTool(new ToolMonitor(null, this, batch));
        }
        loader.refresh();
      }
    }
  }
}
