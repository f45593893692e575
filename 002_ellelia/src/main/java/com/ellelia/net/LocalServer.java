/*
 * Serves static files from serverRoot in reply to raw HTTP request text, and passes servlet paths
 * and every POST to handleRequest. The three-argument process reads the method and path from the
 * request line. The five-argument process then reads If-Modified-Since, decodes and normalises the
 * path, resolves it under serverRoot and refuses anything outside it. sendStaticPage answers with
 * 404, 304, a default page, a directory listing, a 403 or the file bytes. The root, default page
 * names, browsing flag and servlet marker are also saved and restored in a versioned serialized
 * form.
 */
package com.ellelia.net;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A simple static file Web server.
 */
public abstract class LocalServer extends DefaultHttpServer {

  /**
   * Layout version written by writeExternal; readExternal rejects any higher version and still
   * reads version 1, which stored the default pages in a different place.
   */
  private static final int VERSION = 2;

  protected File serverRoot;
  protected Set<String> defaultPages;
  /**
   * When a directory has no default page, true produces a listing and false produces a forbidden
   * reply.
   */
  protected boolean allowDirBrowsing = true;
  /**
   * Path segment that marks servlet requests; isServlet looks for it followed by "/".
   */
  protected String servlet;

  public LocalServer() {
    this(new File("."));
  }

  public LocalServer(File root) {
    this(80, root);
  }

  public LocalServer(int port, File root) {
    super(port);
    serverRoot = root;
    // Which default page is served depends on the order listFiles returns the children, not on
    // this set's order.
    defaultPages = new HashSet<String>();
    defaultPages.add("index.html");
    defaultPages.add("index.htm");
    servlet = "servlet";
  }

  /**
   * Equal only when root (via FileUtil.equals), browsing flag, default pages, servlet marker and
   * superclass state all match.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LocalServer)) {
      return false;
    }
    LocalServer other = (LocalServer)obj;
    if (FileUtil.equals(this.serverRoot, other.serverRoot)
            && (this.allowDirBrowsing == other.allowDirBrowsing)
            && (this.defaultPages.equals(other.defaultPages))
            && Util.equals(this.servlet, other.servlet) && super.equals(obj)) {
      return true;
    }
    return false;
  }

  public File getServerRoot() {
    return serverRoot;
  }

  /**
   * Hashes only serverRoot; servers differing in other settings share a hash, but equals still
   * tells them apart.
   */
  @Override
  public int hashCode() {
    return serverRoot.hashCode();
  }

  public void setServerRoot(File root) {
    serverRoot = root;
  }

  /**
   * Returns the text after the first occurrence of servlet + "/", cut before any query, or null.
   * Example: "/app/servlet/Foo?x=1" gives "Foo". The match may occur anywhere, so "/myservlet/x"
   * also gives "x".
   */
  protected String isServlet(String url) {
    int idx = url.indexOf(servlet + "/");
    if (idx >= 0) {
      url = url.substring(idx + servlet.length() + 1);
      int q = url.indexOf('?');
      return q < 0 ? url : url.substring(0, q);
    } else {
      return null;
    }
  }

  /**
   * Returns false for an empty request and calls notImplemented for methods other than GET and
   * POST; startsWith is used, so a token such as "GETX" counts as GET.
   */
  @Override
  protected boolean process(String req, Socket socket, boolean addHeader)
          throws IOException {
    boolean isPost;
    StringTokenizer st = new StringTokenizer(req);
    String method = st.hasMoreTokens() ? st.nextToken() : null;
    if (method == null) {
      return false;
    }
    if (method.startsWith("POST")) {
      isPost = true;
    } else if (method.startsWith("GET")) {
      isPost = false;
    } else {
      return notImplemented(socket);
    }
    String file = st.hasMoreTokens() ? st.nextToken() : null;
    if (file == null) {
      throw new IOException();
    }
    // A second token starting with HTTP means the request line had no path, as in "GET HTTP/1.0",
    // so the root is served.
    if (file.startsWith("HTTP")) {
      file = "/";
    }
    return process(req, isPost, file, socket, addHeader);
  }

  protected boolean process(String req, boolean isPost, String file,
          Socket socket, boolean addHeader) throws IOException {
    // Servlet URLs and all POSTs skip the static file path entirely.
    if (isServlet(file) != null) {
      return handleRequest(req, isPost, file, socket, addHeader);
    } else if (isPost) {
      return handleRequest(req, isPost, file, socket, addHeader);
    }
    // Stays 0 when the header is absent or unparsable, which turns off the 304 check in
    // sendStaticPage.
    long lastAccess = 0;
    String token;
    StringTokenizer st = new StringTokenizer(req, "\r\n");
    while (st.hasMoreTokens()) {
      token = st.nextToken();
      if (token.startsWith("If-Modified-Since: ")) {
        try {
          // Skips the 18 characters of "If-Modified-Since:", trims the rest and parses it into
          // epoch milliseconds.
          lastAccess = Date.parse(token.substring(18).trim());
        } catch (Exception ignored) {
          lastAccess = 0;
        }
        break;
      }
    }
    // Decoding happens before resolution, so an encoded ".." becomes a real parent step that
    // isUnderServerRoot then checks.
    file = URLDecoder.decode(file);
    if (file.startsWith("http://")) {
      int idx = file.indexOf("/", 7);
      file = idx < 0 ? "/" : file.substring(idx);
    }
    File resolved = resolveURL(file);
    if (!isUnderServerRoot(resolved)) {
      return forbidden(socket);
    }
    return sendStaticPage(resolved, lastAccess, socket);
  }

  /**
   * Compares canonical paths; the separator is appended so root "/srv/www" does not accept
   * "/srv/www2/x".
   */
  private boolean isUnderServerRoot(File file) throws IOException {
    String root = serverRoot.getCanonicalPath();
    String path = file.getCanonicalPath();
    if (path.equals(root)) {
      return true;
    }
    String prefix = root.endsWith(File.separator) ? root : root + File.separator;
    return path.startsWith(prefix);
  }

  /**
   * The URL path is taken as a child of serverRoot; subclasses may override.
   */
  protected File resolveURL(String url) {
    return new File(serverRoot, url);
  }

  protected boolean sendStaticPage(File file, long lastAccess, Socket socket)
          throws IOException {
    if (!file.exists()) {
      return notFound(socket);
    }

    long lastModified = file.lastModified();
    // A directory is served through its first regular child whose name is in defaultPages, by
    // recursing on that file.
    if (file.isDirectory()) {
      if (defaultPages != null) {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
          if (files[i].isDirectory()) {
            continue;
          }
          if (defaultPages.contains(files[i].getName())) {
            return sendStaticPage(files[i], lastAccess, socket);
          }
        }
      }
      if (allowDirBrowsing) {
        return listDirectory(file, socket);
      } else {
        return forbidden(socket);
      }
    } else {
      // Times are compared in whole seconds because HTTP dates carry no milliseconds: 5999 ms and
      // 5000 ms both give 5, so the reply is 304.
      if (lastAccess > 0 && lastModified / 1000 <= lastAccess / 1000) {
        return send("HTTP/1.0 304 Not Modified\r\n\r\n", socket);
      }
      StringBuilder res = new StringBuilder();
      // Content type and length come from a file: URL connection rather than from the File itself.
      URLConnectionHandle conn = URLUtil.openConnection(new URL("file", null,
              file.getAbsolutePath()));
      String contentType = conn.getContentType();
      int contentLength = conn.getContentLength();
      res.append(okHeader(lastModified));
      res.append(new StringBuilder("Content-Type: ").append(contentType)
              .append("\r\n").toString());
      res.append(new StringBuilder("Content-Length: ").append(contentLength)
              .append("\r\n").toString());
      // The blank line ends the header block; the body bytes follow directly.
      res.append("\r\n");
      log(res.toString());
      OutputStream lout = null;
      InputStream in = null;
      try {
        lout = new BufferedOutputStream(socket.getOutputStream());
        // Header first, then a byte-by-byte copy; closing lout in finally flushes it and also
        // closes the socket's output stream.
        lout.write(res.toString().getBytes());
        in = new BufferedInputStream(conn.getInputStream());
        int b;
        while ((b = in.read()) != -1) {
          lout.write(b);
        }
        return true;
      } finally {
        try {
          if (in != null) {
            in.close();
          }
        } catch (IOException e1) {
          AppLogger.logException(e1);
        }

        try {
          if (lout != null) {
            lout.close();
          }
        } catch (IOException e1) {
          AppLogger.logException(e1);
        }
      }
    }
  }

  /**
   * Builds an HTML page with fixed-width columns: an optional parent link, then subdirectories,
   * then files with sizes.
   */
  protected boolean listDirectory(File file, Socket socket) throws IOException {
    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    StringBuilder list = new StringBuilder();
    list.append(okHeader(file.lastModified()));
    list.append("Content-Type: text/html\r\n\r\n");
    String root = serverRoot.getCanonicalPath();
    String path = file.getCanonicalPath();
    // Shown path is relative to the root, with backslashes turned into slashes; the root itself
    // shows as "/".
    if (path.startsWith(root)) {
      path = path.substring(root.length()).replace('\\', '/');
      if (path.length() == 0) {
        path = "/";
      }
    } else {
      path = file.getName();
    }
    list.append("<html>\n");
    list.append("<head>\n");
    list.append(new StringBuilder("<title>Index of ").append(path)
            .append("</title>\n").toString());
    list.append("</head>\n");
    list.append("<body>\n");
    list.append(new StringBuilder("<h2>Index of: ").append(path)
            .append("</h2><pre>\n").toString());
    list.append("Name                                Last Modified")
            .append(
                    "             Size<hr>\n");
    File[] files = file.listFiles();
    // No parent link is written when listing the root itself.
    if (!root.equals(FileUtil.attemptCanonicalPath(file))) {
      list.append("<a href=../><b>../</b></a>");
      list.append(new StringBuilder("                                 ")
              .append(
                      format.format(new Date(new File(file, "..")
                              .lastModified()))).toString());
      list.append("            -\n");
    }
    for (int i = 0; i < files.length; i++) {
      if (!files[i].isDirectory()) {
        continue;
      }
      String name = files[i].getName();
      String title = name;
      // Directory names over 33 characters become 30 plus "..."; they are padded to 35 columns,
      // one less than files, because of the trailing "/".
      if (title.length() > 33) {
        title = new StringBuilder(String.valueOf(title.substring(0, 30)))
                .append("...").toString();
      }
      list.append(new StringBuilder("<a href=").append(name).append("/><b>")
              .append(
                      title).append("/</b></a>").toString());
      for (int j = title.length(); j < 35; j++) {
        list.append(" ");
      }
      list.append(format.format(new Date(files[i].lastModified())));
      list.append("            -\n");
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        continue;
      }
      String name = files[i].getName();
      String title = name;
      // File names over 34 characters become 31 plus "..." and are padded to 36 columns.
      if (title.length() > 34) {
        title = new StringBuilder(String.valueOf(title.substring(0, 31)))
                .append("...").toString();
      }
      list.append(new StringBuilder("<a href=").append(name).append(">")
              .append(title)
              .append("</a>").toString());
      for (int j = title.length(); j < 36; j++) {
        list.append(" ");
      }
      list.append(format.format(new Date(files[i].lastModified())));
      String sz = String.valueOf(files[i].length());
      // Right-aligns sizes in 12 columns: "1024" gets 8 spaces before the separating space.
      for (int j = sz.length(); j < 12; j++) {
        list.append(" ");
      }
      list.append(new StringBuilder(" ").append(sz).append(" bytes\n")
              .toString());
    }
    list.append("</pre><hr>\n");
    // Footer shows the runtime class name, the local host name and the port.
    list.append(new StringBuilder("<i>").append(getClass().getName())
            .append(" at ")
            .append(InetAddress.getLocalHost().getHostName()).append(" Port ")
            .append(
                    port).append("</i>\n").toString());
    list.append("</body>\n");
    list.append("</html>\n");
    return send(list.toString(), socket);
  }

  // serialization
  /*
   * (non-Javadoc)
   * @see
   * com.ellelia.net.DefaultHttpServer#readExternal(com.ellelia.util.
   * SerializationInput)
   */
  @Override
  protected void readExternal(SerializationInput in) throws IOException,
          ClassNotFoundException {
    // The version byte is checked before any superclass state is read; the read order must mirror
    // writeExternal.
    byte version = in.readByteVersion();
    if (version > VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
    case 1:
      break;
    case 2:
      // In version 2 the default pages follow the superclass state directly.
      FileUtil.readUTF(in, "defaultPage", defaultPages);
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    serverRoot = new File(FileUtil.readUTF(in, "serverRoot"));
    allowDirBrowsing = in.readBoolean("allowDirBrowsing", true);
    // Version 1 stored a count and then that many page names after the browsing flag.
    if (version < 2) {
      int size = in.readInt("defaultPagesSize", 0);
      for (int i = 0; i < size; i++) {
        defaultPages.add(FileUtil.readUTF(in, "defaultPage"));
      }
    }
    servlet = FileUtil.readUTF(in, "servlet");
  }

  /*
   * (non-Javadoc)
   * @see
   * com.ellelia.net.DefaultHttpServer#writeExternal(com.ellelia.util.
   * SerializationOutput)
   */
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // Always writes the version 2 layout: version, superclass state, default pages, absolute root
    // path, browsing flag, servlet marker.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    FileUtil.writeUTF(out, defaultPages, "defaultPage");
    FileUtil.writeUTF(out, serverRoot.getAbsolutePath(), "serverRoot");
    out.writeBoolean(allowDirBrowsing, "allowDirBrowsing", true);
    FileUtil.writeUTF(out, servlet, "servlet");
  }
}
