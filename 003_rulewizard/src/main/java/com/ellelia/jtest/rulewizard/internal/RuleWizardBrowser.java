package com.ellelia.jtest.rulewizard.internal;

import com.ellelia.app.App;
import com.ellelia.help.OnlineHelp;
import com.ellelia.help.WebBrowser;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class RuleWizardBrowser extends WebBrowser {
  /* Attributes ***********************************************************************/

  /** The version number of this class for serialization purposes. */
  private final static int VERSION = 1;

  /**
   * URLs starting with "http" are forwarded to the application's help;
   * all others are shown in this browser.
   */
  @Override
  public boolean show(final String url) {
    // The prefix also matches "https"; the method returns true for every URL.
    if (url.startsWith("http")) {
      final OnlineHelp help = App.getApp().getHelp();
      help.show(url);
    } else {
      super.show(url);
    }// end if
    return true;
  }// end show

  /**
   * @param out output destination.
   * @exception IOException on error.
   */
  @Override
  protected void writeExternal(final SerializationOutput out)
      throws IOException {
    // The version byte precedes the superclass state; readExternal reads in the same order.
    out.writeByteVersion(VERSION);

    super.writeExternal(out);
  }// end writeExternal

  /**
   * Reads this object from the serialization stream.
   * @param in input source.
   * @exception IOException on error.
   */
  @Override
  protected void readExternal(final SerializationInput in) throws IOException,
      ClassNotFoundException {
    /* read and verify version */
    byte version = in.readByteVersion();
    // Only versions 1 through VERSION are accepted.
    if ((version < 1) || (version > VERSION)) {
      throw new UnsupportedVersion(version);
    }// end if

    super.readExternal(in);

    // Version 1 has no fields beyond the superclass state; while VERSION is 1, the range check
    // above makes the default case unreachable.
    switch (version) {
    default:
      throw new UnsupportedVersion(version);
    case 1:
      break;
    }// end switch
  }// end readExternal

}// end RuleWizardBrowser
