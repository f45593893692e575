package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.gui.DropSite;
import com.ellelia.textedit.PartialTextEdit;
import com.ellelia.textedit.TextEdit;
import com.ellelia.tool.ToolUsable;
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
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

/**
 * This class represents a Malformed URL.
 */
public class BadURL extends LinkError implements DropSite {
  private static final String STR_MALFORMED_URLS = WebtoolConstants.get("malformed.urls");
  private static final String STR_CHANGE_URL = WebtoolConstants.get("change.url");
  /**
   * Raise this when the written layout changes and add a matching case to readExternal. Readers
   * accept versions 1 through VERSION.
   */
  private static final byte VERSION = 3;

  /**
   * The URL which is malformed.
   */
  protected String url;

  public BadURL() {
  }

  public BadURL(WebItemReference handle, ErrorContextSourceRange range, long stamp, String url) {
    super(handle, range, stamp);
    this.url = url;
  }

  /**
   * @return the main error message for the ErrorContext. e.g.
   * for "No such page" the message is "No such page: [page name]".
   */
  public String getPrimaryMessage() {
    return WebtoolConstants.get("malformed.url2.compound", url);
  }

  /**
   * @see webtool.errview.ErrorContext#getID
   */
  public int getID() {
    return BADURL_ID;
  }

  public int compareTo(ErrorContext e) {
    if (!(e instanceof BadURL)) {
      // Different error types are ordered by ID; two BadURLs are ordered by their url text.
      return getID() - e.getID();
    }
    else {
      return url.compareTo(((BadURL) e).url);
    }
  }

  /**
   * @see webtool.errview.ErrorContext#getHelp
   */
  public String getHelp() {
    return "malfurl.htm";
  }

  /**
   * This method gets a string that is used as a title for a series of
   * ErrorContexts of the same type. That is, it is used on collection-level messages.
   * The string for this label is taken from WebtoolConstants.
   */
  public String getLabel() {
    return STR_MALFORMED_URLS;
  }

  /**
   * @return an array of JRadioButtons used to change the
   * AutoSuppress options with respect to this specific ErrorContext
   * Useful if the error can be combined across AutoSuppress sites
   */
  public JRadioButton[] getSpecificSuppressions() {
    // Button 0 covers errors involving this url; button 1 covers every error with this label.
    JRadioButton b[] = new JRadioButton[2];

    b[0] = new JRadioButton(WebtoolConstants.get("all.errors.involving.compound", url));
    b[0].setMnemonic('U');
    b[1] = new JRadioButton(WebtoolConstants.get("all.compound", getLabel()));
    return b;
  }

  /**
   * @return an AutoSuppress option to suppress errors of a specific type
   */
  public Suppression createSuppression(int type) {
    return new BadURLSuppression(this, type);
  }

  /**
   * @return the TextEdit implementing the fix
   * specified by the AutoFixOptions.
   * Only efficacious if isFixable() returns true.
   */
  public TextEdit createTextEdit(AutoFixOptions obj) {
    String str = null;

    if (obj.askURL()) {
      str = obj.getNewURL();
    }
    else {
      // Without a user URL the fix target must be a StaticItem. A relative link from the referring
      // page is tried first when requested. The absolute URL is the fallback when the page does
      // not resolve or no relative link results.
      StaticItem item = (StaticItem) obj.getFix();

      if (obj.isRelative()) {
        // fix with url
        WebItem wi = page.getWebItem();

        if (wi != null) {
          StaticItem thisPage = wi.getItem();
          str = thisPage.getRelativeLink(item);
        }
      }
      if (str == null) {
        str = item.getURL(6);
      }
    }
    // The replaced range starts one before start plus offset and spans url.length() characters.
    // For example, start 40, offset 3 and an 8-character url give 42 to 50.
    return new PartialTextEdit(getStart() + getOffset() - 1, getStart() + getOffset() + url.length() - 1, str);
  }

  /**
   * Does this DropSite accept the object being dropped.
   *
   * @param p   The point where the object was dropped, in this
   *            DropSite's coordinates.
   * @param obj The object being dropped.
   * @return boolean True if the object can be accepted by the DropSite.
   */
  public boolean acceptsDrop(Point p, Object obj) {
    if (obj instanceof ToolUsable) {
      if (((ToolUsable) obj).getSpecific() instanceof StaticItem) {
        // is a WebItem
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts a drop of obj.
   * Called if accept returned true.
   *
   * @param p the point where obj was dropped, in this
   * DropSite's coordinates.
   */
  public void acceptDrop(Point p, Object obj) {
    if (obj instanceof ToolUsable) {
      Object item = ((ToolUsable) obj).getSpecific();
      // acceptsDrop does not check isFixable, so an accepted drop on an error that cannot be fixed
      // does nothing.
      if (item instanceof StaticItem && isFixable()) {
        new AutoFixDialog(this, new AutoFixOptions(item, true));
      }
    }
  }

  /**
   * Adds appropriate menu items to the error menu.
   *
   * @return false if this error does not support menus.
   */
  public boolean addMenu(JPopupMenu menu) {
    super.addMenu(menu);
    if (!isObsolete()) {
      if (isFixable()) {
        // add a change URL menu item
        JMenuItem item = new JMenuItem(STR_CHANGE_URL);
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            new AutoFixDialog(BadURL.this, new AutoFixOptions(url));
          }
        });
        // The item stays in the menu but is disabled while the application is locked.
        item.setEnabled(!App.isAppLocked());
        menu.add(item);
      }
    }
    // This always reports menu support, even for errors that are obsolete or cannot be fixed.
    return true;
  }

  // serialization interface
  /**
   * Read this object from the specified SerializationInput stream.
   */
  protected void readExternal(ErrorContextLoader loader, SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();

    if (version >= 1 && version <= VERSION) {
      if (version < 3) {
        // Versions prior to 3 read their parents differently.
        super.oldReadExternal(loader, in);
      }
      else {
        super.readExternal(loader, in);
      }

      switch (version) {
      case 1:
        // Version 1 may store a null url. It becomes empty so compareTo and createTextEdit can use
        // it.
        url = FileUtil.readUTF(in, "url");
        if (url == null) {
          url = "";
        }
        break;
      case 2:
      case 3:
        // Versions 2 and 3 read url through the loader, matching the StrCacheWriter used in
        // writeExternal.
        url = loader.readUTF(in);
        break;
      default:
        throw new UnsupportedVersion(version);
      }
    }
    else {
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write this object to the specified SerializationOutput stream.
   */
  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException {
    // The version byte comes first and parent data before url, in the order readExternal expects
    // for version 3.
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    scw.write(out, url);
  }

  /**
   * Copies all data from specified ErrorContext.
   *
   * @see ErrorContext#copyFrom
   */
  public void copyFrom(ErrorContext error) {
    // Copy our unique data.
    this.url = ((BadURL) error).url;
  }
}
