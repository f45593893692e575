/*
 * Performs a paste: it replaces the component's selection with pasteString, inserting at the caret
 * when nothing is selected. Without focus, the paste waits for the next focus gain and then runs
 * once.
 */
package com.ellelia.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

class ClipboardUtil$4 implements ActionListener {
 private final JTextComponent text;
 private final String pasteString;

 ClipboardUtil$4(JTextComponent text, String pasteString) {
  this.text = text;
  this.pasteString = pasteString;
 }

 public void actionPerformed(ActionEvent ev) {
  if (text.hasFocus()) {
   text.replaceSelection(pasteString);
  } else {
   text.addFocusListener(new FocusListener() {
    public void focusGained(FocusEvent ev) {
     text.removeFocusListener(this);
     text.replaceSelection(pasteString);
    }

    public void focusLost(FocusEvent ev) {
    }
   });
  }
 }
}
