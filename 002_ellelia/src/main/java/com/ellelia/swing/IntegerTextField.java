/*
 * A text field that keeps its content to a non-negative integer or empty text. It checks the text
 * after each key release and either corrects it or restores the earlier text. getInt returns 0
 * when the text is empty or cannot be parsed.
 */
package com.ellelia.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class IntegerTextField extends JTextField {
  boolean allowsZero = false;

  public IntegerTextField() {
    addKeyListener();
  }

  public void setAllowsZero(boolean allows) {
    allowsZero = allows;
  }

  public void setText(int i) {
    setText(String.valueOf(i));
  }

  public int getInt() {
    try {
      return Integer.parseInt(getText());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private void addKeyListener() {
    addKeyListener(new KeyAdapter() {
      // text before the key press, restored when the new text is not a number
      String text = null;

      public void keyPressed(KeyEvent e) {
        // Takes the snapshot only on the first press before a release, so key repeats while a key
        // is held keep the earliest text.
        if (text == null) {
          text = getText();
        }
      }

      public void keyReleased(KeyEvent e) {
        try {
          String newText = getText();
          // Example: "-7" becomes "7", and "0" is cleared unless zero is allowed. Text such as
          // "12x" or a lone "-" fails parsing and the snapshot is restored.
          if (!newText.equals("")) {
            int i = Integer.parseInt(newText);
            if (i < 0) {
              setText(String.valueOf(-i));
            } else if (i == 0 && !allowsZero) {
              setText("");
            }
          }
        } catch (NumberFormatException nfe) {
          setText(text);
        }
        text = null;
      }
    });
  }
}
