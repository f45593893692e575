package webtool.path;

import FESI.Data.ESObject;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.util.MessageStrategy;

import java.net.URL;

import webtool.ecmascript.interpret.ECMAHandler;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.html.HTMLLinkReader;
import webtool.link.LinkType;

/**
 * The link reader of a loader that runs the pages' scripts (a load test session): while it reads
 * a page it is the interpreter's handler, and hands what the scripts do on to the loader. In a
 * static view the scripts' navigation is not followed; document rewrites are passed on only while
 * the page may be modified. Forcing JavaScript turns script loading on whatever was set.
 */
public class ContextLoaderLinkReader extends HTMLLinkReader implements ECMAHandler
{
  private ContextLoader contextLoader = null;
  private boolean modify = false;
  private boolean staticView = true;
  private boolean forceJavaScript = false;
  private boolean loadJavaScript = false;

  public ContextLoaderLinkReader(int selection, MessageStrategy ms)
  {
    super(selection, ms);
  }

  /** @param loader the loader told what the scripts do, or null for none */
  public void setContextLoader(ContextLoader loader)
  {
    this.contextLoader = loader;
  }

  public ContextLoader getContextLoader()
  {
    return contextLoader;
  }

  /** @param modify whether scripts may rewrite the document being read */
  public void setModify(boolean modify)
  {
    this.modify = modify;
  }

  public boolean getModify()
  {
    return modify;
  }

  /** @param staticView whether the scripts' changes of location are ignored */
  public void setStaticView(boolean staticView)
  {
    this.staticView = staticView;
  }

  public boolean getStaticView()
  {
    return staticView;
  }

  public void setForceJavaScript(boolean force)
  {
    this.forceJavaScript = force;
    super.setLoadJavaScript(loadJavaScript || force);
  }

  public boolean getForceJavaScript()
  {
    return forceJavaScript;
  }

  public void setLoadJavaScript(boolean load)
  {
    this.loadJavaScript = load;
    super.setLoadJavaScript(load || forceJavaScript);
  }

  /** @return whether scripts were asked to be loaded (forcing aside) */
  public boolean getLoadJavaScript()
  {
    return loadJavaScript;
  }

  // ------------------------------------------------------------------ ECMAHandler

  public void locationChanged(ECMAWindow window, String base, String url, byte[] post, LinkType type)
  {
    if (contextLoader != null && !staticView) {
      contextLoader.locationChanged(window, base, url, post, type);
    }
  }

  public void documentRewrite(ECMAWindow window, String base, String text)
  {
    if (contextLoader != null && modify) {
      contextLoader.documentRewrite(window, base, text);
    }
  }

  public void createFrame(ECMAWindow window)
  {
    if (contextLoader != null) {
      contextLoader.createFrame(window);
    }
  }

  public void addHTML(HTMLData data) throws InterruptedException
  {
    if (contextLoader != null) {
      contextLoader.addHTML(data);
    }
  }

  public void associate(BeginAnchor tag, ESObject object)
  {
    super.associate(tag, object);
    if (contextLoader != null) {
      contextLoader.associate(tag, object);
    }
  }

  public void nestedLoad(URL url)
  {
    if (contextLoader != null) {
      contextLoader.nestedLoad(url);
    }
  }
}
