package webtool.path;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.site.AuxData;

/**
 * The window layout a browser item's page left in the browser: the signature of each window and
 * frame, in the order of the context. Kept on the item (as "frames") for the run only.
 */
public class BrowserSnapshot implements AuxData
{
  private final Vector<String> signatures = new Vector<String>();

  public BrowserSnapshot(BrowserContext context)
  {
    for (Enumeration<BrowserContainer> e = context.getContainers(); e.hasMoreElements(); ) {
      signatures.add(e.nextElement().signature());
    }
  }

  /** @return the signatures of the windows and frames */
  public Vector<String> getSignatures()
  {
    return signatures;
  }

  /** @return the number of windows and frames */
  public int size()
  {
    return signatures.size();
  }

  /** @return true if the context has the same windows and frames */
  public boolean matches(BrowserContext context)
  {
    return signatures.equals(new BrowserSnapshot(context).signatures);
  }

  public void writeExternal(SerializationOutput out, boolean cache) throws IOException
  {
    // Transient: never written.
  }

  public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    return 0;
  }

  public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
  {
    return null;
  }

  public boolean isTransient()
  {
    return true;
  }
}
