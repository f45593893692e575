package com.ellelia.gui;

import com.ellelia.tool.GenericToolUsable;
import com.ellelia.tool.Tool;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * A ResultWindow that shows lines of text, such as the output of a command line tool. A double
 * click on a line lets the tool pick values out of it, which the viewer tool is then run on.
 */
public class TextResultWindow extends ResultWindow {
  protected JTextArea text;
  protected JScrollPane component;
  protected Tool tool;
  protected Tool viewer;

  public TextResultWindow(String title) {
    super(title);
    text = new JTextArea();
    text.setEditable(false);
    component = new JScrollPane(text);
    text.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          doPopup(e);
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          doPopup(e);
        }
      }

      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          activateLine(text.viewToModel2D(e.getPoint()));
        }
      }
    });
  }

  public JComponent getComponent() {
    return component;
  }

  public JTextArea getTextArea() {
    return text;
  }

  /** The tool whose output this is, and the tool run on what a double click picks out. */
  public void setTools(Tool tool, Tool viewer) {
    this.tool = tool;
    this.viewer = viewer;
  }

  /** Adds text at the end, and scrolls to it. Can be called from any thread. */
  public void append(final String s) {
    if (SwingUtilities.isEventDispatchThread()) {
      text.append(s);
      text.setCaretPosition(text.getDocument().getLength());
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          append(s);
        }
      });
    }
  }

  public void setText(String s) {
    text.setText(s);
  }

  public String getText() {
    return text.getText();
  }

  public void clear() {
    text.setText("");
  }

  public void write(Writer out) throws IOException {
    out.write(text.getText());
    out.flush();
  }

  protected boolean supports(int format) {
    return format == TEXT || format == HTML;
  }

  /** Runs the viewer tool on the values picked out of a line. */
  public void view(GenericToolUsable box) {
    if (viewer != null) {
      BatchExecutor.doActionPerformed(viewer, this, box);
    }
  }

  /** Lets the tool pick values out of the line at the offset. */
  protected void activateLine(int offset) {
    if (tool == null || offset < 0) {
      return;
    }
    try {
      int line = text.getLineOfOffset(offset);
      int start = text.getLineStartOffset(line);
      int end = text.getLineEndOffset(line);
      String phrase = text.getText(start, end - start).trim();
      if (phrase.length() > 0) {
        tool.activateResults(this, phrase);
      }
    } catch (BadLocationException e) {
      // Outside the text: nothing to activate.
    }
  }

  protected void doPopup(MouseEvent e) {
    JPopupMenu menu = getPopupMenu(e);
    if (menu != null && menu.getComponentCount() > 0) {
      PopupUtil.show(menu, text, e.getX(), e.getY());
    }
  }
}
