/*
 * A label shows image bytes scaled down to fit a square of the given size, and a double-click
 * opens the image at full size. The full-size dialog is fetched from and stored into a
 * DialogProvider, so every thumbnail of one provider shares it. The reported width and height are
 * the original image dimensions and are negative when the data could not be decoded; callers use
 * them to decide whether to show the label.
 */
package webtool.imagetest.gui;

import com.ellelia.app.App;
import com.ellelia.gui.Console;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import webtool.site.WebItem;

public class Thumbnail extends JLabel {
  int thumbWidth;
  int thumbHeight;
  DialogProvider dialogProvider;

  public Thumbnail(final byte[] imageData, final Object obj, int thumbnailSize,
      DialogProvider dialogProvider) {
    this.dialogProvider = dialogProvider;

    ImageIcon icon = new ImageIcon(imageData);
    setPreferredSize(new Dimension(thumbnailSize, thumbnailSize));
    setMinimumSize(new Dimension(thumbnailSize, thumbnailSize));
    setMaximumSize(new Dimension(thumbnailSize, thumbnailSize));
    setHorizontalAlignment(SwingConstants.CENTER);
    setVerticalAlignment(SwingConstants.CENTER);
    thumbWidth = icon.getIconWidth();
    thumbHeight = icon.getIconHeight();
    // Scaling happens only when both sides are positive and one exceeds the size. The longer side
    // becomes thumbnailSize and the other keeps the proportion: size 100 and a 400x200 image give
    // 100x50.
    if (thumbWidth > 0 && thumbHeight > 0 && (thumbWidth > thumbnailSize || thumbHeight > thumbnailSize)) {
      int scaledWidth = 0;
      int scaledHeight = 0;
      if (thumbWidth > thumbHeight) {
        scaledWidth = thumbnailSize;
        scaledHeight = (thumbnailSize * thumbHeight) / thumbWidth;
        // Integer division gives zero for very thin images, e.g. 1000x5 at size 100 gives 0, so
        // the original short side (5) is kept instead.
        if (scaledHeight == 0) {
          scaledHeight = thumbHeight;
        }
      } else {
        scaledHeight = thumbnailSize;
        scaledWidth = (thumbnailSize * thumbWidth) / thumbHeight;
        if (scaledWidth == 0) {
          scaledWidth = thumbWidth;
        }
      }
      Image image = icon.getImage().getScaledInstance(scaledWidth, scaledHeight,
          Image.SCALE_DEFAULT);
      icon.setImage(image);
    } else if (thumbWidth < 0 || thumbHeight < 0) {
      // having trouble reading the ImageIcon dimensions.
      return;
    }
    addMouseListener(new MouseAdapter() {
      byte[] data;
      {
        data = imageData;
      }

      // Only a double-click opens the full view. The title comes from the object as in the window
      // captions, and a String object is used as the title directly; objects of other types open
      // nothing.
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          if (obj instanceof WebItem) {
            showFullSize(data, ((WebItem) obj).getRelativePath());
          } else if (obj instanceof URL) {
            showFullSize(data, obj.toString());
          } else if (obj instanceof File) {
            showFullSize(data, ((File) obj).getAbsolutePath());
          } else if (obj instanceof String) {
            showFullSize(data, (String) obj);
          }
        }
      }
    });
    setIcon(icon);
  }


  /**
   * Returns the thumbnail's width
   */
  public int getThumbnailWidth() {
    // Holds the original image width, not the width of the scaled icon.
    return thumbWidth;
  }

  /**
   * Returns the thumbnail's height
   */
  public int getThumbnailHeight() {
    return thumbHeight;
  }

  /**
   * Creates the dialog, owned by the app console, only when the provider has none and stores it
   * back with setDialog. Later clicks replace its content and re-pack it to fit the new image. It
   * is centred only when first created, so later opens keep the position the user chose.
   */
  private void showFullSize(byte[] imageData, String name) {
    JDialog fullSizeImage = dialogProvider.getDialog();
    Console console = App.getAppConsole();
    boolean firstTime = false;
    if (fullSizeImage == null) {
      fullSizeImage = new JDialog(console);
      dialogProvider.setDialog(fullSizeImage);
      firstTime = true;
    }
    fullSizeImage.setTitle(name);
    fullSizeImage.getContentPane().removeAll();
    fullSizeImage
        .getContentPane()
        .add(new JLabel(new ImageIcon(imageData)));
    fullSizeImage.pack();
    if (firstTime) {
      App.centerDialog(fullSizeImage);
    }
    fullSizeImage.show();
  }



}
