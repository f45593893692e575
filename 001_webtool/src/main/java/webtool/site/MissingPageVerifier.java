/*
 * Checks whether a URL referenced from a page exists, and records it in the site model. verify
 * splits off any URL arguments and gets or creates the static item through the lookup result; for
 * a URL with arguments it also gets or creates a script item under that item. openConnection then
 * tests the target. When the page is a path item it first walks the page's browser path, and in
 * either case it ends by scanning over HTTP or opening a plain stream. Items created for a target
 * that fails are removed again, and the fields ok and code carry results out of callbacks and
 * scans.
 */
package webtool.site;

import com.ellelia.app.App;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.path.BrowserItem;
import webtool.path.ErrorReportingPathWalker;
import webtool.path.PathAction;
import webtool.path.PathItem;
import webtool.path.PathWalker;
import webtool.tool.ErrorOutputBatchContext;

public class MissingPageVerifier
{
	private static final String NL_REFERER = "Referer"; //$NON-NLS-1$

	Location source;
	StaticItem base;
	WebItem page;
	HttpCache cache;
	boolean leavePageCache;
	/**
	 * Status code the loader reported in the last scan, returned by getCode; it stays 0 if no scan
	 * ran.
	 */
	int code;

	/**
	 * Holds the result of the connection made inside the path action callback, because that
	 * callback cannot assign a local variable of openConnection.
	 */
	boolean ok;

	public MissingPageVerifier(WebItem page, StaticItem base, Location source, HttpCache cache, boolean leavePageCache)
	{
		this.page = page;
		this.base = base;
		this.source = source;
		this.cache = cache;
		this.leavePageCache = leavePageCache;
	}

	/**
	 * @param slr SiteLookupResult instance -which will hold the result or the
	 * 		created item or <code>null</code> if nothing was found/created
	 *
	 * @return <code>true</code> if the page existed
	 */
	public boolean verify(String url, final ErrorOutputBatchContext batchContext, SiteLookupResult slr) throws InterruptedException
	{
		StaticItem item = null;
		WebItem wi = null;

		// The tail from the returned index becomes the argument string, and only the head is
		// looked up as an item; -1 means there are no arguments.
		int idx = SiteUtil.findURLArguments(base, url);
		String arg = idx == -1 ? null : url.substring(idx);
		url = idx == -1 ? url : url.substring(0, idx);

		try
		{
			slr.createIfNecessary(page, base, url, arg != null);
			item = slr.getItem();

			if (item == null)
				return false;

			// Without arguments, the static item is both the item tested and the item removed on
			// failure.
			if (arg == null)
				return openConnection(item, item, url, batchContext);

			// Script items are tested only over HTTP, so an argument URL on a source without an
			// HTTP connection counts as missing.
			if (!source.hasHTTPConnection())
				return false;

			wi = item.lookupScript(arg);
			if (wi == null)
			{
				wi = new ScriptItem(item, arg);
				item.addScriptItem((ScriptItem)wi);
			}
			// A script item that has already been tested is reported as existing without a new
			// connection.
			if (wi.isUntested())
				if (!openConnection(wi, item, url, batchContext))
					return false;
			return true;
		}
		catch (FileNotFoundException fnfe)
		{
			// A missing file is an expected outcome, so unlike other IO errors it is not logged.
			return false;
		}
		catch (IOException ioe)
		{
			AppLogger.logException(ioe);
			return false;
		}
	}

	private void createWebOther(StaticItem item, final String url)
	{
		if (item instanceof WebOther)
		{
			MIMEManager manager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
			MIMEType type = manager.getType(url, true);
			((WebOther)item).setMIMEType(type);
		}
		else
			AppLogger.firewall("!"); //$NON-NLS-1$
	}

	private boolean doScan(WebItem wi) throws InterruptedException
	{
		final String NL_HTTPS = "https";//$NON-NLS-1$
		final String NL_HTTP = "http";//$NON-NLS-1$

		// The loader refuses any URL whose protocol is neither http nor https, and it clears its
		// cache unless the caller asked to keep the page cache.
		WebItemLoader loader = new WebItemLoader(wi.getScanningEngineUser())
		{
			@Override
			public boolean isRestricted(URL url)
			{
				return	!url.getProtocol().equals(NL_HTTPS) &&
						!url.getProtocol().equals(NL_HTTP);
			}

			@Override
			protected boolean shouldClearCache() { return !leavePageCache; }
		};
		loader.setCache(cache);
		try
		{
			Hashtable props = new Hashtable();
			// When a referring page is known, its URL goes out as the Referer header.
			if (page != null)
				props.put(NL_REFERER, page.getURL());

			loader.scan(wi, props);

			// A loader error counts as a missing page, so the item created for it is removed.
			if (loader.getError() != null)
			{
				removeCreatedPage(wi);
				return false;
			}
		}
		catch (IOException ioe)
		{
			removeCreatedPage(wi);
			return false;
		}
		finally
		{
			// Kept in finally so that code reflects the loader even when the scan threw.
			code = loader.getCode();
		}
		return true;
	}

	private boolean openConnection(final WebItem wi,
			final StaticItem item,
			final String url,
			final ErrorOutputBatchContext batchContext)
	throws IOException, InterruptedException
	{
		// Reset first, so a path walk that never reaches endAction gives false.
		ok = false;
		if (page instanceof PathItem)
		{
			final BrowserItem bi = ((PathItem)page).getBrowserItem();
			if (bi == null)
			{
				AppLogger.firewall(""); //$NON-NLS-1$
				return false;
			}

			// The walker's finish runs endAction on the pending action, which makes the
			// connection, and it clears the action even if that throws.
			PathWalker pw = new ErrorReportingPathWalker(bi.getProject(), App.getAppContext(), batchContext)
			{
				@Override
				public void finish(boolean b) throws InterruptedException
				{
					bi.getProject().markTemps(false);
					try
					{
						if(action != null)
						{
							action.endAction(true);
						}
					}
					finally
					{
						action = null;
					}
				}
			};

			pw.setUseLock(false);
			pw.visitPath(bi, new PathAction()
			{
				public void everyPageAction()
				{
				}

				public void endAction(boolean success)
				{
					try
					{
						// An IOException or InterruptedException here becomes a false result
						// instead of leaving this method.
						ok = _openConnection(wi, item, url);
					}
					catch (IOException ioe)
					{
						ok = false;
					}
					catch (InterruptedException ie)
					{
						ok = false;
					}
				}
			});

			return ok;
		}
		else
			return _openConnection(wi, item, url);
	}

	private boolean _openConnection(WebItem wi, StaticItem item, String url)
	throws IOException, InterruptedException
	{
		if (source.hasHTTPConnection())
		{
			if (!doScan(wi))
				return false;
		}
		else
		{
			// Without HTTP the item is only opened as a stream: success sets the MIME type from
			// the URL and closes the stream, while a null stream removes the static item.
			InputStreamConnection isc = wi.open();
			if (isc != null)
			{
				createWebOther(item, url);
				isc.close();
			}
			else
			{
				removeCreatedPage(item);
				return false;
			}
		}
		return true;
	}

	private void removeCreatedPage(WebItem wi)
	{
		// Script items are detached from their parent item, static items destroy themselves, and
		// other item types are left in place.
		if (wi instanceof ScriptItem)
			wi.getItem().removeScriptItem((ScriptItem)wi);
		else if (wi instanceof StaticItem)
			((StaticItem)wi).selfDestruct();
	}

	public int getCode() { return code; }
}
