/*
 * Performs a delete: it replaces the selected text with an empty string, which changes nothing
 * when no text is selected. Without focus, it waits for the next focus gain and runs once.
 */
package com.ellelia.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

class ClipboardUtil$5 implements ActionListener {
 private final JTextComponent text;

 ClipboardUtil$5(JTextComponent text) {
  this.text = text;
 }

 public void actionPerformed(ActionEvent ev) {
  if (text.hasFocus()) {
   text.replaceSelection("");
  } else {
   text.addFocusListener(new FocusListener() {
    public void focusGained(FocusEvent ev) {
     text.removeFocusListener(this);
     text.replaceSelection("");
    }

    public void focusLost(FocusEvent ev) {
    }
   });
  }
 }
}
