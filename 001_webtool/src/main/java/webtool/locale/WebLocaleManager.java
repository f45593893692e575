package webtool.locale;

import com.ellelia.preferences.WebLocalePreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import webtool.app.WebtoolPreferences;

/**
 * The web locales of a set of preferences. Locales are looked up by name, ignoring case. Where the
 * preferences have parent preferences (shared team settings), the parent's locales are inherited
 * unless a locale of the same name is defined here.
 */
public class WebLocaleManager implements WebLocalePreferenceProvider {

  private static final int VERSION = 1;

  private final WebtoolPreferences preferences;
  private Vector<WebLocale> locales = new Vector<WebLocale>();
  /** name of the default locale; null for none */
  private String defaultLocale;

  public WebLocaleManager(WebtoolPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * @return the locale manager of the parent preferences, or null
   */
  public WebLocaleManager getParent() {
    if (preferences != null && preferences.getParent() instanceof WebtoolPreferences) {
      return ((WebtoolPreferences) preferences.getParent()).getLocaleManager();
    }
    return null;
  }

  /**
   * @return the locale of that name defined by this manager itself, or null
   */
  public WebLocale containsImmediate(String name) {
    if (name != null) {
      for (WebLocale locale : locales) {
        if (name.equalsIgnoreCase(locale.getName())) {
          return locale;
        }
      }
    }
    return null;
  }

  /**
   * @return the locale of that name inherited from the parent managers, or null
   */
  public WebLocale containsInherited(String name) {
    WebLocaleManager parent = getParent();
    return parent == null ? null : parent.contains(name);
  }

  /**
   * @return the locale of that name, defined here or inherited, or null
   */
  public WebLocale contains(String name) {
    WebLocale ret = containsImmediate(name);
    return ret != null ? ret : containsInherited(name);
  }

  /**
   * @param inherited whether the parent managers are searched as well
   * @return the locale of that name, or null
   */
  public WebLocale lookup(String name, boolean inherited) {
    return inherited ? contains(name) : containsImmediate(name);
  }

  /**
   * @return the locales defined here, then the inherited ones that are not redefined here
   */
  public Vector getCompleteLocales() {
    Vector<WebLocale> ret = new Vector<WebLocale>(locales);
    WebLocaleManager parent = getParent();
    if (parent != null) {
      for (Object o : parent.getCompleteLocales()) {
        WebLocale locale = (WebLocale) o;
        if (containsImmediate(locale.getName()) == null) {
          ret.add(locale);
        }
      }
    }
    return ret;
  }

  /**
   * Replaces the locales defined here with those of the vector.
   */
  public void setCompleteLocales(Vector completeLocales) {
    clear();
    if (completeLocales != null) {
      for (Object o : completeLocales) {
        add((WebLocale) o);
      }
    }
  }

  public void clear() {
    locales.clear();
  }

  /**
   * Adds the locale, replacing one of the same name.
   */
  public void add(WebLocale locale) {
    WebLocale old = containsImmediate(locale.getName());
    if (old != null) {
      locales.remove(old);
    }
    locales.add(locale);
  }

  /**
   * @return the name of the default locale; inherited from the parent when none is set here
   */
  public String getDefaultLocale() {
    if (defaultLocale == null) {
      WebLocaleManager parent = getParent();
      if (parent != null) {
        return parent.getDefaultLocale();
      }
    }
    return defaultLocale;
  }

  public void setDefaultLocale(String defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public void setDefaultLocale(WebLocale locale) {
    setDefaultLocale(locale == null ? null : locale.getName());
  }

  public boolean isDefaultLocale(WebLocale locale) {
    String name = getDefaultLocale();
    return locale != null && name != null && name.equalsIgnoreCase(locale.getName());
  }

  /**
   * @return the default locale; the first known locale if the default is not known; null if
   * there are no locales
   */
  public WebLocale getDefaultLocaleInstance() {
    WebLocale ret = contains(getDefaultLocale());
    if (ret == null) {
      Vector complete = getCompleteLocales();
      if (!complete.isEmpty()) {
        ret = (WebLocale) complete.firstElement();
      }
    }
    return ret;
  }

  /**
   * Makes sure there is a default locale: when none is known, one of the given name (or, for
   * null, of the system's locale, such as "en-US") is created and made the default.
   */
  public void setupDefaultLocale(String name) {
    if (getDefaultLocaleInstance() != null) {
      return;
    }
    if (name == null || name.length() == 0) {
      name = Locale.getDefault().toLanguageTag();
    }
    WebLocale locale = containsImmediate(name);
    if (locale == null) {
      locale = new WebLocale(this, name);
      add(locale);
    }
    setDefaultLocale(locale);
  }

  /**
   * Forgets the dictionaries loaded by the locales.
   */
  public void invalidateCache() {
    for (WebLocale locale : locales) {
      locale.invalidateCache();
    }
  }

  public static WebLocaleManager readFrom(WebtoolPreferences preferences, SerializationInput in) throws IOException {
    WebLocaleManager manager = new WebLocaleManager(preferences);
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        if (in.readBoolean("hasDefault")) { //$NON-NLS-1$
          manager.defaultLocale = in.readUTF("defaultLocale"); //$NON-NLS-1$
        }
        int size = in.readInt("locales"); //$NON-NLS-1$
        for (int i = 0; i < size; i++) {
          manager.locales.add(WebLocale.readFrom(manager, in));
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    return manager;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeBoolean(defaultLocale != null, "hasDefault"); //$NON-NLS-1$
    if (defaultLocale != null) {
      out.writeUTF(defaultLocale, "defaultLocale"); //$NON-NLS-1$
    }
    out.writeInt(locales.size(), "locales"); //$NON-NLS-1$
    for (WebLocale locale : locales) {
      locale.writeOn(out);
    }
  }
}
