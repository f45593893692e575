/*
 * Plug-in that holds a mail configuration and connects to a mailbox with it through MailUtil. The
 * constructor records the newest instance in a static field returned by getPlugIn and starts with
 * a fresh MailConfiguration, which readExternal replaces with the stored one. Saving writes a byte
 * version, then the superclass state, then the configuration; loading checks the version and reads
 * the same parts in the same order.
 */
package webtool.mail;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.plugin.PlugIn;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * Plugged in so that we can test mail for Webtool.
 */

public final class MailPlugIn extends PlugIn {
  private static final String STR_MAIL_TESTER = WebtoolConstants.get("mail.tester");

  // constants
  private static final int VERSION = 1;

  // the app we work for
  protected WebtoolApp wapp;

  // the single active mail plug-in
  private static MailPlugIn theMailPlugIn;

  MailConfiguration config;

  public MailPlugIn () {
    super();
    // Each new instance overwrites this, so getPlugIn returns the last one constructed, or null
    // before any.
    theMailPlugIn = this;
    config = new MailConfiguration();
  }

  public static MailPlugIn getPlugIn () {
    return theMailPlugIn;
  }

  public void startUp (App app, boolean firstTime) {
    // Throws ClassCastException if the app is not a WebtoolApp.
    wapp = (WebtoolApp) app;
    super.startUp(app,firstTime);
  }

  public void connect (Console console) {
     // Get the mailbox
    MailUtil.connect(config);
  }

  public void shutDown (boolean lastTime) { }

  public String getPrettyName () { return STR_MAIL_TESTER; }

  public int getVersion () { return VERSION; }

  public void configure () { }

  protected void readExternal (SerializationInput in) throws
     IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Only versions 1 to VERSION are accepted; a stored 2 with VERSION 1 fails here before any
    // further data is read.
    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion(version);
    super.readExternal(in);
    switch (version) {
    case 1:
      config = MailConfiguration.readFrom(in);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal (SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    config.writeOn(out);
  }
}
