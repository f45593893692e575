/*
 * Each public operation builds an address with url() and sends it through request(), which returns
 * the HTTP status and copies a successful body into a buffer. The operation then turns that status
 * into a result or a TeamClientException. Host, port, login and password are plain fields read on
 * every request, so a setter takes effect on the next call.
 */
package com.ellelia.xtest.tcm.client.driver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Client of the team (TCM) file server, which keeps shared files in folders. It speaks plain
 * HTTP to the server at host:port: a file is the resource /tcm/folder/name (GET reads it, PUT
 * writes it, DELETE removes it, HEAD tells whether it exists), and GET of a folder with
 * ?list=files or ?list=paths gives the names in it, one per line. A login, when set, is sent
 * with basic authentication.
 */
public class TeamClient
{
  private static final String NL_ROOT = "/tcm";
  private static final String NL_LIST = "?list=";
  private static final String NL_UTF8 = "UTF-8";
  private static final String NL_BAD_WHITESPACES = "Password cannot contains whitespaces!";
  private static final int DEFAULT_PORT = 18888;
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  private static final int TIMEOUT = 30000;

  private String host = "localhost";
  private int port = DEFAULT_PORT;
  private String login = null;
  private String password = null;

  public TeamClient()
  {
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public String getLogin()
  {
    return login;
  }

  public void setLogin(String login)
  {
    this.login = login;
  }

  public String getPassword()
  {
    return password;
  }

  /**
   * @throws TeamClientException when the password holds white space
   */
  public void setPassword(String password) throws TeamClientException
  {
    // A null password is accepted; request then sends an empty password along with the login.
    if (password != null)
    {
      for (int i = 0; i < password.length(); i++)
      {
        // Any white space character rejects the whole password and leaves the previous one in
        // place.
        if (Character.isWhitespace(password.charAt(i)))
          throw new TeamClientException(NL_BAD_WHITESPACES);
      }
    }
    this.password = password;
  }

  /**
   * Checks that the server answers.
   */
  public void checkConnection() throws TeamClientException
  {
    // HEAD on the bare /tcm root; any status below 400, redirects included, counts as answering.
    int code = request("HEAD", url(null, null, null), null, null);
    if (code >= 400)
      throw new TeamClientException(host + ":" + port + " " + code);
  }

  public void setFile(String path, String name, byte[] content) throws TeamClientException
  {
    int code = request("PUT", url(path, name, null), content, null);
    // Statuses from 300 up fail, so only a 2xx answer counts as written.
    if (code >= 300)
      throw new TeamClientException(path + "/" + name + " " + code);
  }

  public byte[] getFile(String path, String name) throws TeamClientException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // request copies the body only when the status is below 300, so on failure the buffer stays
    // empty and the exception is thrown.
    int code = request("GET", url(path, name, null), null, out);
    if (code >= 300)
      throw new TeamClientException(path + "/" + name + " " + code);
    return out.toByteArray();
  }

  public boolean isEntryExists(String path, String name) throws TeamClientException
  {
    int code = request("HEAD", url(path, name, null), null, null);
    // 404 means the entry is absent; any other status from 300 up is an error.
    if (code == HttpURLConnection.HTTP_NOT_FOUND)
      return false;
    if (code >= 300)
      throw new TeamClientException(path + "/" + name + " " + code);
    return true;
  }

  public void deleteEntry(String path, String name) throws TeamClientException
  {
    int code = request("DELETE", url(path, name, null), null, null);
    // A 404 is not an error, so deleting an entry that is already gone succeeds.
    if (code >= 300 && code != HttpURLConnection.HTTP_NOT_FOUND)
      throw new TeamClientException(path + "/" + name + " " + code);
  }

  public void deletePath(String path) throws TeamClientException
  {
    // The empty name adds a trailing slash, so path "a/b" targets /tcm/a/b/, the folder itself.
    int code = request("DELETE", url(path, "", null), null, null);
    if (code >= 300 && code != HttpURLConnection.HTTP_NOT_FOUND)
      throw new TeamClientException(path + " " + code);
  }

  /** The names of the folders in the folder. */
  public String[] listPaths(String path) throws TeamClientException
  {
    return list(path, "paths");
  }

  /** The names of the files in the folder. */
  public String[] listFiles(String path) throws TeamClientException
  {
    return list(path, "files");
  }

  private String[] list(String path, String what) throws TeamClientException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int code = request("GET", url(path, "", what), null, out);
    // A missing folder lists as empty rather than failing.
    if (code == HttpURLConnection.HTTP_NOT_FOUND)
      return new String[0];
    if (code >= 300)
      throw new TeamClientException(path + " " + code);
    List<String> names = new ArrayList<String>();
    // The body is decoded as UTF-8 and split on LF or CRLF, and each name is trimmed, with blank
    // lines dropped: "a\r\n\r\n b\n" gives ["a", "b"].
    for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\r?\n"))
    {
      if (line.trim().length() > 0)
        names.add(line.trim());
    }
    return names.toArray(new String[names.size()]);
  }

  private String url(String path, String name, String list) throws TeamClientException
  {
    StringBuilder sb = new StringBuilder("http://").append(host).append(':').append(port).append(NL_ROOT);
    try
    {
      if (path != null)
      {
        // Each segment is encoded on its own, so slashes stay separators. Empty segments from
        // leading, trailing or doubled slashes are skipped, so "/x//y/" gives /tcm/x/y.
        for (String part : path.split("/"))
        {
          // URLEncoder writes a space as "+", which is replaced by %20 for a path: "my file"
          // becomes "my%20file".
          if (part.length() > 0)
            sb.append('/').append(URLEncoder.encode(part, NL_UTF8).replace("+", "%20"));
        }
      }
      if (name != null)
        sb.append('/').append(URLEncoder.encode(name, NL_UTF8).replace("+", "%20"));
    }
    catch (IOException e)
    {
      // UTF-8 is always supported by Java, so the encoding exception this wraps is not expected.
      throw new TeamClientException(e.getMessage(), e);
    }
    if (list != null)
      sb.append(NL_LIST).append(list);
    return sb.toString();
  }

  private int request(String method, String address, byte[] body, OutputStream response) throws TeamClientException
  {
    HttpURLConnection c = null;
    try
    {
      c = (HttpURLConnection)new URL(address).openConnection();
      c.setRequestMethod(method);
      c.setConnectTimeout(TIMEOUT);
      c.setReadTimeout(TIMEOUT);
      // Credentials go only with a non-empty login, as "Basic " plus the Base64 of
      // "login:password" in UTF-8.
      if (login != null && login.length() > 0)
      {
        String auth = login + ":" + (password == null ? "" : password);
        c.setRequestProperty("Authorization",
            "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
      }
      if (body != null)
      {
        c.setDoOutput(true);
        // Fixed-length streaming sends the exact Content-Length rather than buffering the whole
        // body first.
        c.setFixedLengthStreamingMode(body.length);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
      }
      // Error statuses come back as the returned code for the callers to judge; connection and I/O
      // failures land in the catch below.
      int code = c.getResponseCode();
      if (response != null && code < 300)
      {
        InputStream in = c.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
          response.write(buf, 0, n);
        in.close();
      }
      return code;
    }
    catch (IOException e)
    {
      // Some IOExceptions carry no message, so toString is used to keep at least the exception's
      // class in the text.
      throw new TeamClientException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
    finally
    {
      // Runs whether the request returned or threw, so the connection is released on every path.
      if (c != null)
        c.disconnect();
    }
  }
}
