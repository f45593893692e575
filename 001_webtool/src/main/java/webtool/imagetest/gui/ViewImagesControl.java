/*
 * Adds settings rows for thumbnail size, showing image info and showing images from HTML to a
 * grid-bag tool panel, filled from the ViewImages tool. apply writes the three values back to the
 * tool, and setEnabled toggles the same components. Both use the fields created in addNewPanel.
 */
package webtool.imagetest.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import webtool.imagetest.ViewImages;

public class ViewImagesControl extends HelpfulToolControl {

  private static final String STR_THUMBNAIL_SIZE = WebtoolConstants.get("thumbnail.size");
  private static final String STR_SHOW_IMAGE_INFO = WebtoolConstants.get("show.image.info");
  private static final String STR_SHOW_IMAGES_FROM =
      WebtoolConstants.get("show.images.from.html");

  JTextField textField;
  JCheckBox showInfo;
  JCheckBox acceptsHTML;
  JLabel thumbNail;

  public ViewImagesControl(ViewImages aTool) {
    super(aTool, "viewimg.htm");
  }

  protected void addSubpanels() {
    super.addSubpanels();
    addNewPanel();
  }


  protected void addNewPanel() {
    ViewImages viewImages = (ViewImages) getTool();

    // Every row starts on the next grid row, anchored to the left without stretching.
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;


    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    thumbNail = new JLabel(STR_THUMBNAIL_SIZE + " ");
    bag.setConstraints(thumbNail, c);
    add(thumbNail);
    // The text field sits in column 1, beside the label in column 0, on the same row.
    c.gridx = 1;
    textField = new JTextField(8);
    ClipboardUtil.addMenu(textField);
    textField.setText(String.valueOf(viewImages.getThumbnailSize()));
    bag.setConstraints(textField, c);
    add(textField);

    c.gridx = 0;
    c.gridy++;
    // The checkboxes span both columns, each on its own row, and start from the tool's current
    // values.
    c.gridwidth = 2;
    showInfo = new JCheckBox(STR_SHOW_IMAGE_INFO, viewImages.getShowInfo());
    bag.setConstraints(showInfo, c);
    add(showInfo);

    c.gridy++;
    acceptsHTML = new JCheckBox(STR_SHOW_IMAGES_FROM, viewImages.getAcceptsHTML());
    bag.setConstraints(acceptsHTML, c);
    add(acceptsHTML);



  }

  public void apply() {
    super.apply();
    ViewImages viewImages = (ViewImages) getTool();

    // Non-numeric input such as "12a" shows a message and leaves the thumbnail size unchanged. The
    // checkbox values below are still applied because they lie outside the try.
    try {
      viewImages.setThumbnailSize(Integer.parseInt(textField.getText()));
    } catch (NumberFormatException ex) {
      AppLogger.showMessage(WebtoolConstants.get("cannot.convert.to.compound", ex.getMessage()));
    }
    viewImages.setShowInfo(showInfo.isSelected());
    viewImages.setAcceptsHTML(acceptsHTML.isSelected());
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    textField.setEnabled(enabled);
    showInfo.setEnabled(enabled);
    acceptsHTML.setEnabled(enabled);
    thumbNail.setEnabled(enabled);
  }
}
