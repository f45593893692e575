/*
 * Builds a Swing panel for picking a font by name, point size and bold/italic style, with a label
 * that previews the current choice. The constructor fills the name list from a SystemFonts source
 * and a fixed size list, lays out the controls on a grid, then selects the starting font's name
 * and size, which fires the list listeners. Each listener derives a new font into the shared
 * theFont field from the current name, size and style, then pushes it onto the preview through
 * setSelectedFont. Callers read the result with getSelectedFont.
 */
package com.ellelia.fontchooser;

import com.ellelia.gui.Console;
import com.ellelia.swing.ClipboardUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontChooser extends JPanel {

  /**
   * Current selection; every list and checkbox listener replaces it, and getSelectedFont returns
   * it.
   */
  Font theFont;
  Font[] allFonts;
  /**
   * Last chosen size and style mask, kept so that picking a new name reapplies them; style starts
   * at PLAIN to match the cleared checkboxes.
   */
  int size = 0, style = 0;
  DefaultListModel fontNames = new DefaultListModel(), fontSizes = new DefaultListModel();
  JList nameList = new JList(fontNames), sizeList = new JList(fontSizes);
  JLabel sample = new JLabel("AaBbYyZz  ÀàÁáÞýßÿ");
  JCheckBox bold, italic;
  JTextField sizeField = new JTextField(10);
  JPanel topPanel, bottomPanel;
  GridBagLayout bag;
  GridBagConstraints c;
  Console console;

  /**
   * Pushes theFont onto the preview label; every listener calls this after changing the font.
   */
  public void setSelectedFont () {
    sample.setFont(theFont);
    sample.updateUI(); // maybe not necessary
    sample.repaint();
  }

  public Font getSelectedFont () {
    return theFont;
  }

  public FontChooser (Font f, SystemFonts systemFonts) {

    ClipboardUtil.addMenu(sizeField);
    bold = new JCheckBox("Bold");
    italic = new JCheckBox("Italic");
    // With no font given, the panel's own font is the starting point; theFont must be set here
    // because size and the initial list selections read it.
    if (f!=null)
      theFont = f;
    else
      theFont = getFont();
    size = theFont.getSize();
    if (systemFonts == null)
      systemFonts = new SystemFonts();
    allFonts = systemFonts.getFonts();
    // Fills the lists and registers their listeners, so the two selections at the end of the
    // constructor already rebuild theFont and update the size field.
    initializeLists();
    setLayout(new BorderLayout());
    topPanel = new JPanel();
    topPanel.setLayout(new GridBagLayout());
    bag = (GridBagLayout) topPanel.getLayout();
    // One constraints object is reused for every cell, so any field an add method leaves unset
    // carries over from the one before; the size label and field inherit fill BOTH from addNames,
    // which makes the order of the add calls matter.
    c = new GridBagConstraints();
    c.insets.left = c.insets.right = c.insets.top = c.insets.bottom = 2;
    addNames();
    addSizes();
    addStyles();
    addSample();
    // Selecting the name fires the name listener, which derives the font with the current style
    // and size; a size outside 6 to 36 is not in the size list, so no size row is selected and the
    // field keeps the value set in addSizes.
    nameList.setSelectedValue(theFont.getFontName(), true);
    sizeList.setSelectedValue(String.valueOf(size), true);
    add(topPanel, BorderLayout.CENTER);
    add(bottomPanel, BorderLayout.SOUTH);
  }

  private void initializeLists() {

    for (int i = 0; i < allFonts.length; i++) {
      // The below is wrong for languages other than English
      String name = allFonts[i].getFontName();
      // index becomes the earliest position of "Bold" or "Italic" in the name, or -1 if neither
      // occurs; for "Sans Bold Italic" iBold is 5 and iItalic is 10, so index is 5.
      int iBold = name.indexOf("Bold");
      int iItalic = name.indexOf("Italic");
      int index;
      if (iBold > iItalic)
        index = iItalic == -1 ? iBold : iItalic;
      else
        index = iBold == -1 ? iItalic : iBold;
      int iDot = name.indexOf(".");
      // A name is added only if neither its text before the style word (trimmed, here "Sans") nor
      // its text before the first dot is already listed, so style variants that come after their
      // base name collapse into one entry.
      if (index == -1 || !fontNames.contains(name.substring(0, index).trim()))
        if (iDot == -1 || !fontNames.contains(name.substring(0, iDot)))
          fontNames.addElement(name);
    }
    // Guarantees the starting font's name is present so the constructor's selection can find it.
    if (!fontNames.contains(theFont.getFontName()))
      fontNames.addElement(theFont.getFontName());
    nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    nameList.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged (ListSelectionEvent event) {
        // Builds a font from the selected name, then reapplies the stored style and size, since
        // the decoded font does not take them from theFont.
        theFont = theFont.decode((String)nameList.getSelectedValue());
        theFont = theFont.deriveFont(style, size);
        setSelectedFont();
      }
    });

    // Sizes 6 to 36 are stored as strings, which is why the constructor selects with
    // String.valueOf and the listener parses with Integer.parseInt.
    for (int i = 6; i <= 36; i++)
      fontSizes.addElement(String.valueOf(i));
    sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    sizeList.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent event) {
        // The chosen size is remembered for later name changes, and the float deriveFont changes
        // only the size, keeping name and style.
        size = Integer.parseInt((String)sizeList.getSelectedValue());
        sizeField.setText(String.valueOf(size));
        theFont = theFont.deriveFont((float)size); // notice the typecast
        // require typecast because deriveFont() overloaded
        setSelectedFont();
      }
    });
  }

  private void addNames () {

    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.gridheight = 1;
    // Names span two columns with double the weightx, so the name list gets most of any extra
    // width.
    c.weightx = 2.;
    c.weighty = 1.;
    c.fill = GridBagConstraints.BOTH;
    JLabel label = new JLabel("Font:");
    label.setHorizontalAlignment(JLabel.LEFT);
    bag.setConstraints(label, c);
    topPanel.add(label);

    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 2;
    c.gridheight = 2;
    c.weightx = 2.;
    c.weighty = 8.;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane fontNamesPane =
        new JScrollPane(nameList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    bag.setConstraints(fontNamesPane, c);
    // Preferred size scales with the starting point size: at size 12 the pane asks for 216 by 180
    // pixels.
    fontNamesPane.setPreferredSize(new Dimension(size * 18, size * 15));
    topPanel.add(fontNamesPane);
  }

  private void addSizes () {

    c.gridx = 2;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.weightx = 1.;
    c.weighty = 1.;
    JLabel label = new JLabel("Size:");
    label.setHorizontalAlignment(JLabel.LEFT);
    bag.setConstraints(label, c);
    topPanel.add(label);

    c.gridx = 2;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.;
    c.weighty = 1.;
    sizeField.setText(String.valueOf(theFont.getSize()));
    // Disabled so it only displays the size picked in the list; the black disabled colour keeps it
    // readable.
    sizeField.setEnabled(false);
    sizeField.setDisabledTextColor(Color.black);
    bag.setConstraints(sizeField, c);
    topPanel.add(sizeField);

    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.;
    c.weighty = 7.;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane fontSizesPane =
        new JScrollPane(sizeList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    bag.setConstraints(fontSizesPane, c);
    topPanel.add(fontSizesPane);
  }

  private void addStyles () {

    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.;
    c.weighty = 1.;
    c.fill = GridBagConstraints.BOTH;
    JLabel label = new JLabel("Style:");
    label.setHorizontalAlignment(JLabel.LEFT);
    bag.setConstraints(label, c);
    topPanel.add(label);

    c.gridx = 3;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weighty = 1.;
    c.weighty = 1.;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Either checkbox recomputes the style from both boxes, so the order of toggling does not
    // matter.
    bold.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        setFontStyle();
        setSelectedFont();
      }
    });
    bag.setConstraints(bold, c);
    topPanel.add(bold);

    c.gridx = 3;
    c.gridy = 2;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.;
    c.weighty = 1.;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTH;
    italic.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        setFontStyle();
        setSelectedFont();
      }
    });
    bag.setConstraints(italic, c);
    topPanel.add(italic);
  }

  private void addSample () {

    bottomPanel = new JPanel(new BorderLayout());
    sample.setHorizontalAlignment(SwingConstants.CENTER);
    sample.setBorder(new TitledBorder(new LineBorder(Color.black), "Sample"));
    sample.setFont(theFont);
    // A zero preferred width leaves the width to the BorderLayout, while the preferred height is
    // 100 pixels.
    sample.setPreferredSize(new Dimension(0, 100));
    bottomPanel.add(sample, BorderLayout.CENTER);
  }

  private void setFontStyle () {

    // BOLD and ITALIC are separate bits, so their sum is the combined bold-italic style.
    if (bold.isSelected())
      if (italic.isSelected())
        style = Font.BOLD+Font.ITALIC; // bold and italic
      else
        style = Font.BOLD; // bold only
    else
      if (italic.isSelected())
        style = Font.ITALIC; // italic only
      else
        style = Font.PLAIN; // neither
    // The int deriveFont changes only the style, keeping name and size; the mask stays in style
    // for the name listener.
    theFont = theFont.deriveFont(style);
  }

}
