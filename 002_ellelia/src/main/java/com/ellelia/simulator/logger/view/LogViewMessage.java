package com.ellelia.simulator.logger.view;

/**
 * What the log view tells its observers: a message type (such as
 * "SHOW_FIREWALL" or "HIDE_FIREWALL") and the message text, if any.
 */
public class LogViewMessage {

  private final String type;
  private final String content;

  public LogViewMessage(String type, String content) {
    this.type = type;
    this.content = content;
  }

  public String getType() {
    return type;
  }

  /**
   * Returns the message text, or null.
   */
  public String getContent() {
    return content;
  }
}
