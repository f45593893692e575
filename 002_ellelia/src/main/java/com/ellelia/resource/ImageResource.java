package com.ellelia.resource;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * This class extends from ResourceBundle to allow automatic retrieval of images for SoatestApp.
 */
public class ImageResource
  extends ResourceBundle
{
  private static final String NL_UNKNOWN_GIF = "unknown.gif";//NON-NLS-1$
  private static final String NL_SLASH_IMAGES = "/images/";//NON-NLS-1$
  private static final String NL_SLASH = "/";//NON-NLS-1$
  private static final String NL_DOT_GIF = ".gif";//NON-NLS-1$
  private static final String NL_DOT_PNG = ".png";//NON-NLS-1$
  private static final String NL_IMAGES = "images";//NON-NLS-1$

  /**
   * Shared by every instance; when false, every lookup returns null, including the default icon.
   */
  public static boolean enabled = true;

  private App app;
  protected boolean provideDefault = true;
  protected String sharedPath = null;

  /**
   * Sets the App used to locate images.
   */
  public void setApp(App app)
  {
    this.app = app;
  }

  /**
   * Lookup order is app home .gif, app home .png, classpath .gif, classpath .png, then
   * unknown.gif. The first hit wins, so a home-folder file overrides a classpath image with the
   * same key.
   */
  public Object handleGetObject(String key)
  {
    if (!enabled)
      return null;

    // if no app available, fall back to App.getApp()
    if (app == null)
    {
      AppLogger.firewall("");
      // Cached in the field, so later lookups skip this fallback.
      app = App.getApp();
      if (app == null)
        return null;
    }
    ImageIcon icon = null;
    // first, look in the app home folder
    if ((icon = getResourceFile(key, NL_DOT_GIF)) != null)
      return icon;
    if ((icon = getResourceFile(key, NL_DOT_PNG)) != null)
      return icon;

    // next, look in the jar
    if ((icon = getResourceURL(key, NL_DOT_GIF)) != null)
      return icon;
    if ((icon = getResourceURL(key, NL_DOT_PNG)) != null)
      return icon;

    // default value
    if (provideDefault)
    {
      // With an empty key this resolves to unknown.gif in the home images folder. The classpath is
      // never searched for it.
      if ((icon = getResourceFile("", NL_UNKNOWN_GIF)) != null)
        return icon; //$NON-NLS-1$
    }
    return null;
  }

  private ImageIcon getResourceURL(String key, String imageType)
  {
    ImageIcon icon = null;
    URL url = this.getResourceURL(key + imageType);
    if (url != null)
    {
      icon = new ImageIcon(url);
    }
    return icon;
  }

  private ImageIcon getResourceFile(String key, String imageType)
  {
    ImageIcon icon = null;
    // The home path is joined without a separator, so app.getHome() must end with one. Example:
    // home "/opt/x/" and key "save" give "/opt/x/images/save.gif".
    File file = new File(app.getHome() + NL_IMAGES + File.separator + key + imageType);
    if (file.exists())
    {
      icon = new ImageIcon(file.getPath());
    }
    return icon;
  }

  /**
   * Keys cannot be listed: the enumeration is always empty, and nextElement always throws.
   */
  public Enumeration getKeys()
  {
    return new Enumeration()
    {
      public boolean hasMoreElements()
      {
        return false;
      }

      public Object nextElement()
      {
        throw new NoSuchElementException(ResourceConstants.get("enumeration"));
      }
    };
  }

  /**
   * @param b tells handleGetObject whether or not to return a default value if the
   *        requested image cannot be found.
   */
  public void setDefault(boolean b)
  {
    provideDefault = b;
  }

  /**
   * @param path a secondary location for searching for images, after ones in the jar's app package.
   */
  public void setSharedPath(String path)
  {
    sharedPath = path;
  }

  /**
   * Needs app set, which handleGetObject ensures. With no app package nothing is searched, not
   * even sharedPath. Example: package "foo" and "save.gif" give "/foo/images/save.gif", an
   * absolute classpath name.
   */
  public URL getResourceURL(String fileName)
  {
    if (app.getAppPackage() != null)
    {
      URL url = getClass().getResource(NL_SLASH + app.getAppPackage() + NL_SLASH_IMAGES + fileName);
      if (url != null)
        return url;
      if (sharedPath != null)
      {
        url = getClass().getResource(NL_SLASH + sharedPath + NL_SLASH + fileName);
        if (url != null)
          return url;
      }
    }
    return null;
  }

}
