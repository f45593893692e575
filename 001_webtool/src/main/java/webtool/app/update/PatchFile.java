package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import webtool.app.WebtoolApp;

public class PatchFile {
  // from is the path relative to the url
  protected String from;
  // to is the path relative to the product installation
  protected String to;

  public PatchFile(String from, String to) {
    this.from = from;
    this.to = to;
  }

  public String getFrom() {
    return this.from;
  }

  public String getTo() {
    return this.to;
  }

  /**
   * Downloads the file that we are describing here, and places it in the directory we are supposed to
   * 
   * @param baseURL
   *          the location that is supposed to hold the file that we hold a description for
   * @param connectTimeout
   *          connection timeout used when opening the stream.
   * @param readTimeout
   *          read timeout used when opening the stream.
   * @throws java.io.IOException
   */
  public synchronized void download(String baseURL, int connectTimeout, int readTimeout) throws IOException {
    String fullURL = null;

    // If from is an absolute URL, use it directly. Otherwise, it is baseURL/from.
    if (from.indexOf("://") > 0 && from.indexOf("://") < 10) {
      fullURL = from;
    } else {
      if (baseURL.endsWith(".xml")) {
        // have baseURL be the directory portion
        baseURL = baseURL.substring(0, baseURL.lastIndexOf('/') + 1);
      }
      fullURL = baseURL + from;
    }

    URL remoteURL = new URL(fullURL);
    if (WebtoolApp.getWebtoolAppPreferences() == null) {
      AppLogger.firewall("Failed to get WebtoolAppPreferences");
      return;
    }

    UpdatePreferences prefs = WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences();
    if (prefs == null) {
      AppLogger.firewall("No UpdatePreferences");
      return;
    }

    InputStream stream = UpdateUtil.openStream(remoteURL, prefs, connectTimeout, readTimeout);

    OutputStream fileOutputStream;
    boolean opened = false;
    try {
      File local = new File(App.getInstallRoot() + File.separator + to);
      checkInInstallRoot(local);

      // if the destination exists, back it up first.
      if (local.exists()) {
        File backup = new File(App.getInstallRoot() + File.separator + "update_backup");

        if (!backup.exists()) {
          backup.mkdir();
        }

        // copy to update_backup directory
        FileUtil.copy(local, new File(backup, local.getName()));
      }

      local.createNewFile();
      fileOutputStream = new FileOutputStream(local);
      opened = true;
    } finally {
      if (!opened) {
        stream.close();
      }
    }
    BufferedOutputStream bufferedFileOutputStream = new BufferedOutputStream(fileOutputStream);

    // Read-output stream
    byte[] buffer = new byte[1024];
    int bytesRead;
    try {
      while ((bytesRead = stream.read(buffer)) != -1) {
        bufferedFileOutputStream.write(buffer, 0, bytesRead);
      }
    } finally {
      try {
        bufferedFileOutputStream.close();
      } finally {
        fileOutputStream.close();
        stream.close();
      }
    }
  }

  /**
   * Deletes the installed file this PatchFile describes.
   * 
   * @throws java.io.IOException
   */
  public void delete() throws IOException {
    File file = new File(App.getInstallRoot() + "/" + to);
    checkInInstallRoot(file);
    file.delete();
  }

  private static void checkInInstallRoot(File file) throws IOException {
    String basePath = new File(App.getInstallRoot() + File.separator).getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath += File.separator;
    }
    if (!file.getCanonicalPath().startsWith(basePath)) {
      throw new IOException("Path is outside the installation directory: " + file.getPath());
    }
  }
}
