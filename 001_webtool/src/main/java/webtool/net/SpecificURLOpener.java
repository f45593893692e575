/*
 * Declares a pluggable way to open URL connections for a tool: canOpen reports whether an
 * implementation handles a URL, and the two open methods return a URLConnectionHandle for a plain
 * or a posting request, given headers and batch and decode contexts.
 */
package webtool.net;

import com.ellelia.api.Context;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

public interface SpecificURLOpener {

  public URLConnectionHandle openConnection(ToolUsable toolUsable, URL url, Hashtable<?, ?> _Headers,
      String postMethod, BatchContext batchContext, Context decodeContext)
      throws IOException, InterruptedException;

  /**
   * Takes the post body both as a String and as raw bytes.
   */
  public URLConnectionHandle openPostConnection(ToolUsable toolUsable, URL url, Hashtable<?, ?> _Headers, String content,
      byte[] dataSend, BatchContext batchContext, Context decodeContext)
      throws IOException, InterruptedException;

  public boolean canOpen(ToolUsable toolUsable, URL url);

}
