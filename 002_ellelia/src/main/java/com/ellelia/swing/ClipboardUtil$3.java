/*
 * Performs a copy: it places the given string on the given clipboard and leaves the text component
 * unchanged. Without focus, the copy waits until the component next gains focus.
 */
package com.ellelia.swing;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

class ClipboardUtil$3 implements ActionListener {
 private final JTextComponent text;
 private final String str;
 private final Clipboard clipboard;

 ClipboardUtil$3(JTextComponent text, String str, Clipboard clipboard) {
  this.text = text;
  this.str = str;
  this.clipboard = clipboard;
 }

 public void actionPerformed(ActionEvent ev) {
  if (text.hasFocus()) {
   StringSelection selection = new StringSelection(str);
   clipboard.setContents(selection, null);
  } else {
   text.addFocusListener(new FocusListener() {
    public void focusGained(FocusEvent ev) {
     // The listener removes itself, so one action gives at most one deferred copy.
     text.removeFocusListener(this);
     StringSelection selection = new StringSelection(str);
     clipboard.setContents(selection, null);
    }

    public void focusLost(FocusEvent ev) {
    }
   });
  }
 }
}
