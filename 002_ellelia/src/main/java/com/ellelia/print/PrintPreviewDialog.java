/*
 * Shows a modal preview of a PrintUtil's pages, one at a time as images from getPageImage, with
 * buttons to page back and forward, print and close. The current index is the only state; every
 * button but close goes through showPage or doPrint. The constructor builds, sizes and shows the
 * dialog itself.
 */
package com.ellelia.print;

import com.ellelia.gui.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the pages of a PrintUtil one at a time, with buttons to page, print and close.
 */
public class PrintPreviewDialog extends JDialog {
  private final PrintUtil printUtil;
  private final JLabel page = new JLabel();
  private final JLabel pageNumber = new JLabel();
  /**
   * Index of the page on show; only showPage changes it, and only to an index within the page
   * count.
   */
  private int current = 0;

  public PrintPreviewDialog(Frame owner, PrintUtil printUtil) {
    // The third argument makes the dialog modal, titled with the print job's name.
    super(owner, printUtil.getName(), true);
    this.printUtil = printUtil;
    getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    JButton previous = new JButton(GuiConstants.get("back.arrow"));
    previous.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPage(current - 1);
      }
    });
    JButton next = new JButton(GuiConstants.get("next.arrow"));
    next.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showPage(current + 1);
      }
    });
    JButton print = new JButton(GuiConstants.get("print"));
    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The preview is closed before doPrint opens the printer dialog, so the two do not stay
        // open together.
        dispose();
        PrintPreviewDialog.this.printUtil.doPrint();
      }
    });
    JButton close = new JButton(GuiConstants.get("close"));
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttons.add(previous);
    buttons.add(pageNumber);
    buttons.add(next);
    buttons.add(print);
    buttons.add(close);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The first page is shown before pack() so the preferred size includes the page image.
    showPage(0);
    pack();
    // Keeps the packed size but caps it at 800 by 900; larger pages scroll inside the JScrollPane.
    setSize(Math.min(getWidth(), 800), Math.min(getHeight(), 900));
    setLocationRelativeTo(owner);
    // On this modal dialog setVisible(true) blocks, so the constructor returns only after the
    // dialog is closed.
    setVisible(true);
  }

  /**
   * Ignores indexes outside the page count, which turns back on the first page and next on the
   * last into no-ops; with 3 pages, index 2 shows the label "3 / 3".
   */
  private void showPage(int index) {
    // The first call may build the page layout, since PrintUtil.getNumberOfPages creates the book
    // when none exists.
    int count = printUtil.getNumberOfPages();
    if (index < 0 || index >= count) {
      return;
    }
    current = index;
    page.setIcon(new ImageIcon(printUtil.getPageImage(index)));
    pageNumber.setText((index + 1) + " / " + count);
  }
}
