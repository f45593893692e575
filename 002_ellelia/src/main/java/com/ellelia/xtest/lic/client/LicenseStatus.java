package com.ellelia.xtest.lic.client;

/**
 * Whether a licence (or one of its features) is granted, with the reason when it is not. In
 * this build only refusing statuses can be made (see {@link #refused(String)}): there is no
 * licence server client that could grant one.
 */
public final class LicenseStatus
{
  private final boolean ok;
  private final String message;

  private LicenseStatus(boolean ok, String message)
  {
    this.ok = ok;
    this.message = message;
  }

  /** A status that refuses, with the reason (may be null). */
  public static LicenseStatus refused(String message)
  {
    return new LicenseStatus(false, message);
  }

  public boolean isOK()
  {
    return ok;
  }

  /** The reason, or null. */
  public String getMessage()
  {
    return message;
  }
}
