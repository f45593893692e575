/*
 * Represents a link error whose URL points at a host that could not be reached, and offers ways to
 * replace that URL. A fix can start from the popup menu or from dropping a static site item onto
 * the error, and each way opens an AutoFixDialog. createTextEdit then turns the chosen options
 * into an edit over the URL's span in the page. The url field is saved after the superclass state
 * behind a version byte, and readExternal accepts any version from 1 to VERSION.
 */
package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.DropSite;
import com.ellelia.textedit.PartialTextEdit;
import com.ellelia.textedit.TextEdit;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.WebtoolConstants;
import webtool.site.StaticItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

public class HostNotReached extends LinkError implements DropSite
{
  private static final String STR_CHANGE_URL =
          WebtoolConstants.get("change.url");
  private static final String STR_UNREACHABLE_HOSTS =
          WebtoolConstants.get("unreachable.hosts");

  /**
   * writeExternal always writes this version, and readExternal rejects anything outside
   * 1..VERSION.
   */
  private static final byte VERSION = 3;

  /**
   * The length of this text sets where the replaced span ends in createTextEdit.
   */
  protected String url;

  public HostNotReached()
  {
  }

  public HostNotReached(WebItemReference handle,
                        ErrorContextSourceRange range,
                        long stamp,
                        String url)
  {
    super(handle, range, stamp);
    this.url = url;
  }

  public String getPrimaryMessage()
  {
    return WebtoolConstants.get("host.could.not.compound", getURL());
  }

  public int getID()
  {
    return HOSTNOTREACHED_ID;
  }

  public String getURL()
  {
    return url;
  }

  /**
   * Errors of another kind are ordered by ID difference, and two HostNotReached errors are ordered
   * by URL string.
   */
  public int compareTo(ErrorContext e)
  {
    if (!(e instanceof HostNotReached)) {
      return getID() - e.getID();
    }
    return getURL().compareTo(((HostNotReached)e).getURL());
  }

  public String getHelp()
  {
    return "hosterr.htm";
  }

  /**
   * Menu items are added only when the error is neither obsolete nor fixable-blocked, and the
   * method returns true on every path.
   */
  public boolean addMenu(JPopupMenu menu)
  {
    super.addMenu(menu);
    if (!isObsolete() && isFixable()) {
      JMenuItem item = new JMenuItem(STR_CHANGE_URL);
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          new AutoFixDialog(HostNotReached.this, new AutoFixOptions(url));
        }
      });
      item.setEnabled(!App.isAppLocked());
      menu.add(item);
      Usable t = App.getApp().getSelectedUsable();
      if (t == null) {
        return true;
      }
      // A ToolUsable wrapper is unwrapped so a selected site item behind a tool still gets the
      // direct-link option.
      if (t instanceof ToolUsable) {
        Object o = ((ToolUsable)t).getSpecific();
        if (o instanceof Usable) {
          t = (Usable)o;
        }
      }

      if (t instanceof StaticItem && !(t instanceof WebDirectory)) {
        // t is reassigned above, so a final copy is needed for the anonymous listener to capture
        // it.
        final Object o = t;
        item = new JMenuItem(WebtoolConstants.get("change.to.compound",
                                                  ((StaticItem)o).getRelativePath()));
        item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            new AutoFixDialog(HostNotReached.this, new AutoFixOptions(o, true));
          }
        });
        item.setEnabled(!App.isAppLocked());
        menu.add(item);
      }
    }
    return true;
  }

  /**
   * Any StaticItem inside a ToolUsable qualifies here, including a WebDirectory, which the menu
   * path excludes.
   */
  public boolean acceptsDrop(Point p, Object obj)
  {
    if (obj instanceof ToolUsable) {
      Object t = ((ToolUsable)obj).getSpecific();
      if (t instanceof StaticItem) {
        return true;
      }
    }
    return false;
  }

  public void acceptDrop(Point p, Object obj)
  {
    if (obj instanceof ToolUsable) {
      Object t = ((ToolUsable)obj).getSpecific();
      if (t instanceof StaticItem) {
        // A drop is always accepted for such items, but the dialog opens only while the error is
        // fixable.
        if (isFixable()) {
          new AutoFixDialog(HostNotReached.this, new AutoFixOptions(t, true));
        }
      }
    }
  }

  public String getLabel()
  {
    return STR_UNREACHABLE_HOSTS;
  }

  public JRadioButton[] getSpecificSuppressions()
  {
    // Index 0 suppresses this URL only, and index 1 suppresses every error under this label.
    JRadioButton b[] = new JRadioButton[2];

    b[0] = new JRadioButton(WebtoolConstants.get("all.references.to.compound",
                                                 getURL()));
    b[0].setMnemonic('r');
    b[1] = new JRadioButton(WebtoolConstants.get("all.compound",
                                                 getLabel()));
    return b;
  }

  public Suppression createSuppression(int type)
  {
    return new HostNotReachedSuppression(this, type);
  }

  public TextEdit createTextEdit(AutoFixOptions obj)
  {
    String str = null;
    // The new text comes either from a URL typed into the dialog or from the dropped or selected
    // StaticItem.
    if (obj.askURL()) {
      str = obj.getNewURL();
    }
    else {
      StaticItem item = (StaticItem)obj.getFix();
      if (obj.isRelative()) {
        // If the page has no web item, the absolute URL is used.
        WebItem webItem = page.getWebItem();
        if (webItem != null) {
          StaticItem myPage = webItem.getItem();
          str = myPage.getRelativeLink(item);
        }
        // A null here means there was no web item or no relative link, so the absolute form is
        // used.
        if (str == null) {
          str = item.getURL(6);
        }
      }
      else {
        str = item.getURL(6);
      }
    }
    // The span runs from start+offset-1 for url.length() characters; for example, start 10, offset
    // 5 and a 20-character URL replace 14 through 34.
    return new PartialTextEdit((((getStart() + getOffset()) -
            1)),
            (((getStart() + getOffset()) + url.length()) -
            1), str);
  }

  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
          throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();
    if (!(version >= 1 && version <= VERSION)) {
      throw new UnsupportedVersion(version);
    }
    // Versions 1 and 2 were saved with the older superclass layout.
    if (version < 3) {
      super.oldReadExternal(loader, in);
    }
    else {
      super.readExternal(loader, in);
    }

    // Version 1 stored the URL as a named UTF field, and later versions read it through the loader
    // to match scw.write.
    switch (version) {
      case 1:
        url = FileUtil.readUTF(in, "url");
        break;
      case 2:
      case 3:
        url = loader.readUTF(in);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
          throws IOException
  {
    // The order of version, superclass state and then url must mirror readExternal.
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    scw.write(out, url);
  }

  public void copyFrom(ErrorContext error)
  {
    // Only url is copied, and an argument of another ErrorContext type throws ClassCastException.
    url = ((HostNotReached)error).url;
  }
}
