package com.ellelia.jtest.rulewizard.internal;

import com.ellelia.help.HelpCallback;
import com.ellelia.help.OnlineHelp;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * RuleWizardHelp does not provide any features, but instead forwards
 * show(...) requests to an external help viewer (attached to "this._port").
 */
public class RuleWizardHelp implements OnlineHelp {
  /**
   * Attributes
   */
  private final int _port;

  /**
   * Creates a help forwarder for the given port.
   */
  public RuleWizardHelp(final int port) {
    this._port = port;
  }// end constructor

  /*
   * doc inherited from superclass
   */
  public boolean isLoaded() {
    // Always false, since this class only forwards requests and loads no help content.
    return false;
  }// end isLoaded

  /*
   * doc inherited from superclass
   */
  public void setButtonHelp(final AbstractButton b, final String label) {
  }// end setButtonHelp

  /*
   * doc inherited from superclass
   */
  public void setHelp(final JComponent c, final String s) {
  }// end setHelp

  /*
   * doc inherited from superclass
   */
  public void setHelp(final JComponent c, final HelpCallback cb) {
  }// end setHelp

  /*
   * doc inherited from superclass
   */
  public void setVisible(final boolean visible) {
  }// end setVisible

  /*
   * doc inherited from superclass
   */
  public void show(final String ref) {
    // A port of zero or below, such as the -1 default, makes show() do nothing.
    if (this._port > 0) {
      Socket socket = null;
      PrintWriter out = null;
      try {
        // A null host connects to the loopback address; the reference is sent as a single line.
        socket = new Socket((String) null, this._port);
        out = new PrintWriter(socket.getOutputStream());
        out.println(ref);
        out.close();
        socket.close();
      } catch (final IOException ioe) {
        // Connection failures are logged, not thrown, so a failed help request never reaches the
        // caller.
        Logger.getLogger().error(ioe);
      } finally {
        // On the error path the try block stopped before its own close calls, so the resources are
        // closed here.
        try {
          if (socket != null) {
            socket.close();
          }// end if
        } catch (final IOException err) {
          Logger.getLogger().warn(err);
        }// end try
        if (out != null) {
          out.close();
        }// end if
      }// end try
    }// end if
  }// end show

  /* (non-Javadoc)
   * @see com.ellelia.help.OnlineHelp#getFileURL(java.lang.String)
   */
  @Override
  public URL getFileURL(String id) {
    Logger.getLogger().warn("Unimplemented method");
    // Always returns null, so callers must handle a null URL.
    return null;
  }
}// end RuleWizardHelp
