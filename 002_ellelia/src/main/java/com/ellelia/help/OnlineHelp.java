package com.ellelia.help;

import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * The application's online help: ties components to help topics and shows the topics.
 */
public interface OnlineHelp
{
  /**
   * Associates the component with a help ID, shown when the user presses F1 in it.
   */
  void setHelp(JComponent c, String id);

  /**
   * Associates the component with a callback that names the help ID when F1 is pressed.
   */
  void setHelp(JComponent c, HelpCallback help);

  /**
   * Associates the button with a help ID, shown when the button is pressed.
   */
  void setButtonHelp(AbstractButton b, String id);

  /**
   * Shows or hides the help viewer.
   */
  void setVisible(boolean visible);

  /**
   * Displays the help topic with the given ID.
   */
  void show(String id);

  /**
   * Returns true when the help is ready to be shown.
   */
  boolean isLoaded();

  /**
   * The URL of the help page with the given ID, or null.
   */
  URL getFileURL(String id);
}
