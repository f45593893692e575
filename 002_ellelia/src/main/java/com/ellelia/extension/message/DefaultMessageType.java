/*
 * Holds a message type ID and label, both set once in the constructor; getName returns the label.
 */
package com.ellelia.extension.message;

import com.ellelia.api.message.IMessageType;

public class DefaultMessageType implements IMessageType {
  private String _id;
  private String _label;

  public DefaultMessageType(String id, String label) {
    _id = id;
    _label = label;
  }

  public String getName() {
    return _label;
  }

  public String getId() {
    return _id;
  }
}
