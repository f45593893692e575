package com.ellelia.tool;

/**
 * A URL with the user name and password needed to load it (null if none).
 */
public class ProtectedURL {

  private final String url;
  private final String username;
  private final String password;

  public ProtectedURL(String url, String username, String password) {
    this.url = url;
    this.username = username;
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
