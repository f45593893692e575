/*
 * Wraps a BrowserItem as a clipboard entry with a single data flavor of its own class. Writing
 * saves the item through its own writeOn. Reading rebuilds the item against the project currently
 * open in the application.
 */
package webtool.path;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * A browser path (a BrowserItem with its children) on the clipboard. A pasted path is read back
 * into the open project.
 */
public class BrowserItemClipboardItem extends ClipboardItem
{
  private static final String STR_FLAVOR = WebtoolConstants.get("path.item2");

  /**
   * The no-argument form leaves contents null until readExternal fills it.
   */
  public BrowserItemClipboardItem()
  {
    this(null);
  }

  public BrowserItemClipboardItem(BrowserItem item)
  {
    contents = item;
    fillFlavors();
  }

  protected void fillFlavors()
  {
    // A single flavor whose representation class is this class, labelled with the localized name.
    flavors = new DataFlavor[1];
    flavors[0] = new DataFlavor(BrowserItemClipboardItem.class, STR_FLAVOR);
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // The item is read with the application's current project, not with the project it was copied
    // from.
    contents = BrowserItem.readFrom(in, WebtoolApp.getWebtoolApp().getProject());
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    ((BrowserItem) contents).writeOn(out);
  }
}
