package webtool.messaging.wadl;

import com.ellelia.ws.wadl.WADLWrapper;

import java.io.IOException;

/**
 * Supplies WADL wrappers per url. getCachedWadlWrapper never downloads, while refreshWadl and a
 * forced getWadlWrapper reload and may be interrupted while doing so.
 */
public interface WadlManager {

  /**
   * Reload the wadl from the given url.
   * 
   * @param url
   * @throws InterruptedException
   * @throws IOException
   */
  public abstract void refreshWadl(String url) throws InterruptedException, IOException;

  /**
   * Get a wadl wrapper for the given wadl. If requested, force the manager to refresh the wadl. Then return a wadl
   * wrapper.
   * 
   * @param url
   * @param forceDownload
   * @return datatype WadlWrapper.
   * @throws InterruptedException
   * @throws IOException
   */
  public abstract WADLWrapper getWadlWrapper(String url, boolean forceDownload)
      throws InterruptedException, IOException;
  
  /**
   * Get the cached wadl wrapper, without redownloading the file.
   *  
   * @param url
   * @return datatype WADLWrapper.
   */
  public abstract WADLWrapper getCachedWadlWrapper(String url);

}
