package webtool.linktool;

import com.ellelia.net.URLConnectionHandle;

import java.io.IOException;
import java.net.URL;

import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.tool.URLConnectionDataProvider;
import webtool.tool.URLDataProvider;

/**
 * Meta refresh url and data holder.
 */
class MetaRefreshInfo
{
  /**
   * Exactly one of item and provider is set, depending on which constructor was used.
   */
  WebItem item;
  URLDataProvider provider;

  /**
   * Use refresh URL for info.
   * @param handle HTTP connection with data
   */
  MetaRefreshInfo(URLConnectionHandle handle)
  {
    URL url = handle.getURL();
    provider = new URLConnectionDataProvider(url, handle);
  }

  /**
   * Use data from web item for info.
   * @param item WebItem
   */
  MetaRefreshInfo(WebItem item)
  {
    this.item = item;
  }

  /**
   * Scan info.
   * For an item a connection is opened to its URL; otherwise the provider
   * is scanned.
   * @param checker Checker to defer result for
   */
  void scan(LinkChecker checker)
      throws InterruptedException, IOException
  {
    URLDataProvider urlDataProvider = null;

    if (item != null)
    {
      URL url = new URL(item.getURL());

      URLConnectionHandle handle;
      synchronized (Thread.currentThread())
      {
        handle = checker.openConnection(url);
      }

      int code = handle.getResponseCode();
      // A status of 400 or higher is reported with its code, and the refresh target is not
      // scanned.
      if (code >= 400)
      {
        checker.report(url.toString(), code);
        return;
      }

      // The scan uses the URL taken from the handle, which can differ from the item's URL.
      url = handle.getURL();
      urlDataProvider = new URLConnectionDataProvider(url, handle);
    }
    else
    {
      urlDataProvider = provider;
    }

    // Use data from URLDataProvider to scan
    checker.scan(urlDataProvider);
  }

  /**
   * Get the reference to use for report to indicate the refresh URL
   * @return WebItemReference to use
   */
  WebItemReference createReference()
  {
    if (item != null)
    {
      return WebItemHandle.create(item);
    }
    else
    {
      // The reference uses the provider's real URL rather than the URL the connection was opened
      // with.
      return new URLReference(provider.getRealURL());
    }
  }
}
