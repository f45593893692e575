package webtool.path;

import com.ellelia.html.TagHandler;

import java.net.MalformedURLException;

import webtool.html.LinkAction;
import webtool.html.LinkIdentifier;
import webtool.html.TagAction;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkType;
import webtool.project.WebProject;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * The link engine of a PathWalker: every link, frame and form found on a replayed page is handed
 * to the walker. Links to items of the project's sites go to logPath, others to logExternalPath,
 * mailto: links to logMailTo. While stealLinks is set, a link is only resolved (logPath2), not
 * logged.
 */
class PathFinder extends DefaultLinkEngine
{
  private static final String NL_MAILTO = "mailto:";

  final PathWalker walker;
  final SiteLookupResult slr;

  /** When set, links are resolved into the walker's evil fields instead of being logged. */
  boolean stealLinks = false;

  /** The browser item and page the links being processed belong to, when not the walker's. */
  private BrowserItem parent = null;

  PathFinder(PathWalker walker, WebProject project)
  {
    this.walker = walker;
    this.slr = new SiteLookupResult(project);

    // User links are held until the end of the link element, so that they are processed with the
    // identifier (text, image) known at that point.
    htmlReader.setLinkAction(new LinkAction(this) {
      String href;
      int actionIndex;
      LinkType type;

      protected void action(String s, LinkType type) throws InterruptedException
      {
        if (PathWalker.isUserLink(type)) {
          href = s;
          actionIndex = index;
          this.type = type;
        } else {
          super.action(s, type);
        }
      }

      protected void endLink() throws InterruptedException
      {
        if (href != null) {
          PathFinder.this.offset = actionIndex;
          PathFinder.this.processLink(href, type, getIdentifier());
          href = null;
          type = null;
        }
        super.endLink();
      }
    });

    htmlReader.setFormAction(new TagAction() {
      String tag;

      protected void check(StringBuffer sb, int offset, String match, LinkType type) throws InterruptedException
      {
        tag = sb.toString();
        super.check(sb, offset, match, type);
      }

      protected void check(String str, int offset, String match, LinkType type) throws InterruptedException
      {
        tag = str;
        super.check(str, offset, match, type);
      }

      protected void action(String s, LinkType type)
      {
        PathFinder.this.setOffset(index);
        PathFinder.this.walker.addFormTag(tag, fixedURL(s));
      }
    });

    htmlReader.setFramesAction(new TagHandler() {
      public void handleTag(String tag)
      {
        try {
          PathFinder.this.walker.useFrame(tag);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    });
    htmlReader.logTargets(true);
  }

  public boolean getForceJavaScript()
  {
    return forceJS;
  }

  public void setForceJavaScript(boolean force)
  {
    forceJS = force;
  }

  /** Forms are read through the form action set up in the constructor. */
  public void processForm(String form) throws InterruptedException
  {
    walker.addFormTag(form, null);
  }

  public void processLink(String url, LinkType type) throws InterruptedException
  {
    processLink(url, type, null);
  }

  /**
   * Processes a link found outside a page scan (a redirect, a script's location change) as a
   * link of the given page of a browser item.
   */
  public void processLink(BrowserItem bi, WebItem from, String url, LinkType type, LinkIdentifier identifier)
    throws InterruptedException
  {
    WebItem oldPage = page;
    StaticItem oldBase = base;
    String oldBaseString = baseString;
    BrowserItem oldParent = parent;
    page = from;
    base = (from == null) ? null : from.getItem();
    baseString = null;
    baseURL = null;
    parent = bi;
    try {
      processLink(url, type, identifier);
    } finally {
      page = oldPage;
      base = oldBase;
      baseString = oldBaseString;
      baseURL = null;
      parent = oldParent;
    }
  }

  public void processLink(String s, LinkType type, LinkIdentifier identifier) throws InterruptedException
  {
    s = s.trim();
    if (s.length() == 0) {
      return;
    }
    StringBuffer clean = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\n' || c == '\r') {
        continue;
      }
      if (Character.isISOControl(c)) {
        return;
      }
      clean.append(c);
    }
    s = clean.toString();

    BrowserItem bi = (parent != null) ? parent : walker.getCurrentBrowserItem();
    if (s.regionMatches(true, 0, NL_MAILTO, 0, NL_MAILTO.length())) {
      if (!stealLinks) {
        walker.logMailTo(bi, s);
      }
      return;
    }

    String referrer = null;
    if (page != null) {
      referrer = page.isRedirect() ? page.getReferrer() : page.getURL();
    }

    int query = findURLArguments(s);
    String basename = (query < 0) ? s : s.substring(0, query);
    String args = (query < 0) ? null : s.substring(query);
    StaticItem item;
    try {
      slr.lookup(page, base, basename);
      item = slr.getItem();
      if (item == null && slr.isOnProject()) {
        slr.createIfNecessary(page, base, basename, args != null);
        item = slr.getItem();
      }
    } catch (MalformedURLException e) {
      return;
    }

    if (stealLinks) {
      if (item != null) {
        walker.logPath2(bi, fixedURL(s), item, args, type, referrer, identifier);
      }
      return;
    }
    if (item != null) {
      walker.logPath(bi, item.getURL() + (args == null ? "" : args), item, args, type, referrer, identifier);
    } else {
      walker.logExternalPath(bi, fixedURL(s), type, referrer, identifier);
    }
  }
}
