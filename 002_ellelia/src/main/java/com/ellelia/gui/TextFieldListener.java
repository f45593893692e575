package com.ellelia.gui;

import java.util.EventListener;

/**
 * Notified when the text of a TextFieldPanel changes.
 */
public interface TextFieldListener extends EventListener {
  void textChanged();
}
