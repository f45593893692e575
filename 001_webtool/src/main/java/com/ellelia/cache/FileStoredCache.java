package com.ellelia.cache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cache of contents (for instance of loaded pages) kept in files of a directory, so that it
 * does not hold them in memory. Each key is stored in a file named after a digest of the key.
 */
public class FileStoredCache {

  private static final String NL_DIGEST = "SHA-1"; //$NON-NLS-1$
  private static final String NL_SUFFIX = ".cache"; //$NON-NLS-1$

  private final File _dir;
  private boolean _closed = false;

  /**
   * @param dir the directory the contents are kept in; it is created if needed
   * @throws IOException if the directory cannot be created
   */
  public FileStoredCache(File dir) throws IOException {
    _dir = dir;
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException(dir.getAbsolutePath());
    }
  }

  /**
   * Stores the contents for the key, replacing what was stored.
   */
  public synchronized void put(String key, byte[] contents) throws IOException {
    checkOpen();
    Files.write(file(key).toPath(), contents);
  }

  /**
   * @return the contents stored for the key, or <code>null</code>
   */
  public synchronized byte[] get(String key) throws IOException {
    checkOpen();
    File f = file(key);
    return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
  }

  /**
   * Drops the contents stored for the key.
   */
  public synchronized void remove(String key) {
    file(key).delete();
  }

  /**
   * Drops all contents.
   */
  public synchronized void reset() {
    File[] files = _dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (f.getName().endsWith(NL_SUFFIX)) {
          f.delete();
        }
      }
    }
  }

  /**
   * Drops all contents and the directory; the cache cannot be used afterwards.
   */
  public synchronized void close() {
    reset();
    _dir.delete();
    _closed = true;
  }

  private void checkOpen() throws IOException {
    if (_closed) {
      throw new IOException(_dir.getAbsolutePath());
    }
  }

  private File file(String key) {
    try {
      byte[] d = MessageDigest.getInstance(NL_DIGEST).digest(key.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
      return new File(_dir, sb.append(NL_SUFFIX).toString());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
