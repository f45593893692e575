package webtool.locale;

import com.ellelia.app.App;
import com.ellelia.ispell.ISpell;
import com.ellelia.ispell.ISpellCombo;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.spellcheck.MasterDictionary;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * A locale of the web pages: its name (as sent in the Accept-Language header), the font that
 * shows its text, and the ordered list of the ispell dictionaries that check its spelling.
 */
public class WebLocale {

  private static final int VERSION = 1;
  private static final String NL_ACCEPT_LANGUAGE = "Accept-Language"; //$NON-NLS-1$

  private final WebLocaleManager manager;
  private String name = ""; //$NON-NLS-1$
  private Font font;
  /** dictionary file names, in the order they are consulted */
  private Vector<String> names = new Vector<String>();
  /** the dictionaries loaded from names; null until asked for */
  private transient MasterDictionary dictionary;

  public WebLocale(WebLocaleManager manager) {
    this.manager = manager;
  }

  public WebLocale(WebLocaleManager manager, String name) {
    this(manager);
    this.name = name;
  }

  public WebLocaleManager getManager() {
    return manager;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the font, or null if none was chosen
   */
  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  /**
   * @return the dictionary file names, in order
   */
  public Iterator getNames() {
    return names.iterator();
  }

  /**
   * Replaces the dictionary file names with the elements of the list, in order.
   */
  public void setNames(DefaultListModel model) {
    Vector<String> newNames = new Vector<String>();
    for (int i = 0; i < model.getSize(); i++) {
      newNames.add(String.valueOf(model.getElementAt(i)));
    }
    names = newNames;
    invalidateCache();
  }

  /**
   * @return a copy with the same name, font and dictionary names, of the same manager
   */
  public WebLocale getCopy() {
    WebLocale copy = new WebLocale(manager, name);
    copy.font = font;
    copy.names = new Vector<String>(names);
    return copy;
  }

  /**
   * @return the dictionaries of this locale, loaded once; null if none can be read
   */
  public synchronized MasterDictionary getDictionary() {
    if (dictionary == null && !names.isEmpty()) {
      ISpellCombo combo = new ISpellCombo();
      boolean any = false;
      for (String fileName : names) {
        File file = new File(fileName);
        if (!file.exists() && !file.isAbsolute()) {
          file = new File(App.getInstallRoot(), fileName);
        }
        try {
          combo.addDictionary(ISpell.getISpell(file));
          any = true;
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
      if (any) {
        dictionary = combo;
      }
    }
    return dictionary;
  }

  /**
   * Forgets the loaded dictionaries, so that they are read again when next asked for.
   */
  public synchronized void invalidateCache() {
    dictionary = null;
  }

  /**
   * Asks the server for pages in this locale.
   */
  public void setRequestProperty(URLConnectionHandle request) {
    if (name != null && name.length() > 0) {
      request.setRequestProperty(NL_ACCEPT_LANGUAGE, name);
    }
  }

  public String toString() {
    return name;
  }

  public static WebLocale readFrom(WebLocaleManager manager, SerializationInput in) throws IOException {
    WebLocale locale = new WebLocale(manager);
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        locale.name = in.readUTF("name"); //$NON-NLS-1$
        if (in.readBoolean("hasFont")) { //$NON-NLS-1$
          String fontName = in.readUTF("fontName"); //$NON-NLS-1$
          int style = in.readInt("fontStyle"); //$NON-NLS-1$
          int size = in.readInt("fontSize"); //$NON-NLS-1$
          locale.font = new Font(fontName, style, size);
        }
        int count = in.readInt("dictionaries"); //$NON-NLS-1$
        for (int i = 0; i < count; i++) {
          locale.names.add(in.readUTF("dictionary")); //$NON-NLS-1$
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    return locale;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(name, "name"); //$NON-NLS-1$
    out.writeBoolean(font != null, "hasFont"); //$NON-NLS-1$
    if (font != null) {
      out.writeUTF(font.getName(), "fontName"); //$NON-NLS-1$
      out.writeInt(font.getStyle(), "fontStyle"); //$NON-NLS-1$
      out.writeInt(font.getSize(), "fontSize"); //$NON-NLS-1$
    }
    out.writeInt(names.size(), "dictionaries"); //$NON-NLS-1$
    for (String dictionaryName : names) {
      out.writeUTF(dictionaryName, "dictionary"); //$NON-NLS-1$
    }
  }
}
