/*
 * Performs a cut on a text component: it puts the given string on the given clipboard and deletes
 * the component's current selection. If the component does not have focus when the action fires,
 * the same work waits in a one-shot focus listener and runs on the next focus gain.
 */
package com.ellelia.swing;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

class ClipboardUtil$2 implements ActionListener {
 private final JTextComponent text;
 private final String str;
 private final Clipboard clipboard;

 ClipboardUtil$2(JTextComponent text, String str, Clipboard clipboard) {
  this.text = text;
  this.str = str;
  this.clipboard = clipboard;
 }

 public void actionPerformed(ActionEvent ev) {
  if (text.hasFocus()) {
   StringSelection selection = new StringSelection(str);
   clipboard.setContents(selection, null);
   text.replaceSelection("");
  } else {
   text.addFocusListener(new FocusListener() {
    public void focusGained(FocusEvent ev) {
     // Removing the listener first keeps the deferred cut from running again on later focus gains.
     text.removeFocusListener(this);
     StringSelection selection = new StringSelection(str);
     clipboard.setContents(selection, null);
     text.replaceSelection("");
    }

    public void focusLost(FocusEvent ev) {
    }
   });
  }
 }
}
