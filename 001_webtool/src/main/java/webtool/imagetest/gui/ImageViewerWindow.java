/*
 * Shows image results as a vertical list of rows, each pairing a thumbnail with a caption and
 * optional details, and keeps a plain-text copy of those captions. The four-argument process
 * builds a row from the image bytes held in the criteria, while the three-argument process hands
 * the object to ImageAppender along with the shared images list. clear empties that list, the
 * rows, the text and any full-size dialog contents, and refresh rereads the thumbnail size and
 * schedules a repaint. The clear and close popup menu exists only after addMouseListener has been
 * called.
 */
package webtool.imagetest.gui;

import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import webtool.app.WebtoolConstants;
import webtool.imagetest.ImageAppender;
import webtool.imagetest.ImageCriteria;
import webtool.imagetest.ImageProcessor;
import webtool.imagetest.ViewImages;
import webtool.site.WebItem;
import webtool.util.AnimatedGifTest;

public class ImageViewerWindow extends ResultWindow implements ImageProcessor, DialogProvider {


  private static final String STR_ALT_TEXT = WebtoolConstants.get("alt.text");
  private static final String NL_NONE = "None";
  private static final String STR_CLEAR = WebtoolConstants.get("clear");
  private static final String STR_CLOSE = WebtoolConstants.get("close");
  private static final String NL_CENTER = "Center";
  private static final String NL_WEST = "West";

  /**
   * Dark top and left edges over light bottom and right edges give a sunken frame, with 5 pixels
   * of horizontal padding inside; both the thumbnail panel and the info panel share this one
   * instance.
   */
  Border border =
      new CompoundBorder(
          new CompoundBorder(
              new MatteBorder(1, 1, 0, 0, SystemColor.controlDkShadow),
              new MatteBorder(0, 0, 1, 1, SystemColor.controlLtHighlight)),
          new EmptyBorder(0, 5, 0, 5));
  int thumbnailSize;

  JPanel panel;
  JScrollPane scroll;
  ViewImages viewer;
  /**
   * Plain-text mirror of the captions, returned by getText and replaced by clear; the alt text
   * line is shown as a label but never appended here.
   */
  StringBuffer text = new StringBuffer();

  JDialog fullSizeImage = null;
  Vector images = new Vector();

  private final JPanel wrapper;

  public ImageViewerWindow(ViewImages viewImages, String name) {
    super(name);
    viewer = viewImages;
    thumbnailSize = viewer.getThumbnailSize();

    // Panel collection
    panel = new JPanel();
    BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(layout);
    // A left-aligned FlowLayout keeps the column at its preferred width in the top-left corner
    // instead of stretching it across the viewport.
    wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT));
    wrapper.setBorder(null);
    wrapper.add(panel);

    scroll = new JScrollPane(wrapper);
    // One arrow step scrolls one thumbnail and one page scrolls three; with a size of 100 that is
    // 100 and 300 pixels. These values are set only here, so later size changes do not update
    // them.
    scroll.getVerticalScrollBar().setUnitIncrement(thumbnailSize);
    scroll.getVerticalScrollBar().setBlockIncrement(3 * thumbnailSize);
  }

  public void process(Object obj, String altText, ImageCriteria criteria) {
    ImageAppender.append(this, images, obj, altText, criteria);
  }

  public void process(Object obj, String contentType, String altText, ImageCriteria criteria) {
    byte[] imageData = criteria.getImageData();
    // Reread on every call so a size changed in the viewer applies to the next thumbnail.
    thumbnailSize = viewer.getThumbnailSize();
    Thumbnail thumbnail = new Thumbnail(imageData, obj, thumbnailSize, this);
    int width = thumbnail.getThumbnailWidth();
    int height = thumbnail.getThumbnailHeight();
    // A negative width or height drops the image entirely: no row is added and nothing is written
    // to text.
    if (width >= 0 && height >= 0) {
      JPanel infoPanel = new JPanel();
      infoPanel.setBorder(border);

      BoxLayout infoLayout = new BoxLayout(infoPanel, BoxLayout.Y_AXIS);
      infoPanel.setLayout(infoLayout);
      String caption = null;
      if (obj instanceof WebItem) {
        caption = ((WebItem) obj).getRelativePath();
      } else if (obj instanceof URL) {
        caption = obj.toString();
      } else if (obj instanceof File) {
        caption = ((File) obj).getAbsolutePath();
      } else if (obj instanceof String) {
        caption = (String) obj;
      }
      // Long captions are cut to 77 characters plus "...", exactly 80; a 100-character path keeps
      // its first 77.
      if (caption.length() > 80) {
        // Replace with ellipsis to ensure we get caption text in
        caption = caption.substring(0, 77) + "...";
      }
      infoPanel.add(new JLabel(caption));
      text.append(caption + "\n");
      if (viewer.getShowInfo() == true) {
        caption = WebtoolConstants.get("size.compound", Integer.toString(width),
            Integer.toString(height));
        infoPanel.add(new JLabel(caption));
        text.append(caption + "\n");

        caption = WebtoolConstants.get("mime.type.compound", contentType);
        infoPanel.add(new JLabel(caption));
        text.append(caption + "\n");
        try {
          // Frames are counted from a fresh stream over the same bytes; on IOException no frame
          // line is added, and a single-frame image gets none either.
          int frames = AnimatedGifTest.getFrameCount(new ByteArrayInputStream(imageData));
          if (frames > 1) {
            caption = WebtoolConstants.get("animated.frames.compound", Integer.toString(frames));
            infoPanel.add(new JLabel(caption));
            text.append(caption + "\n");
          }
        } catch (IOException ioe) {
          // dont do anything
        }
        caption = WebtoolConstants.get("file.size.bytes.compound", Long.toString(imageData.length));
        infoPanel.add(new JLabel(caption));
        text.append(caption + "\n");
        caption = STR_ALT_TEXT + " ";
        if (altText == null) {
          caption += NL_NONE;
        } else {
          caption += altText;
        }
        infoPanel.add(new JLabel(caption));
      }
      // A blank line separates entries in the text copy.
      text.append("\n");
      JPanel rowPanel = new JPanel(new BorderLayout());
      rowPanel.add(NL_CENTER, infoPanel);
      JPanel imagePanel = new JPanel();
      imagePanel.add(thumbnail);

      imagePanel.setBorder(border);
      rowPanel.add(NL_WEST, imagePanel);
      // Subclasses receive the info panel, not the list panel, after the row is built but before
      // it is shown.
      addExtraComponent(obj, infoPanel, criteria);
      panel.add(rowPanel);
      // Refreshes after each row, so rows appear as they arrive.
      refresh();
    }
  }

  /**
   * Empty hook for subclasses to add components below an image's details.
   */
  protected void addExtraComponent(Object obj, JPanel panel, ImageCriteria criteria) {}

  public JComponent getComponent() {
    return scroll;
  }

  /** Returns the component showing the images, for embedding in a dialog. */
  public JComponent createControl() {
    return getComponent();
  }

  public void clear() {
    images.clear();
    panel.removeAll();
    text = new StringBuffer();
    // The dialog itself is kept for reuse; only its contents are removed.
    if (fullSizeImage != null) {
      fullSizeImage.getContentPane().removeAll();
    }
    refresh();
  }

  public void refresh() {
    thumbnailSize = viewer.getThumbnailSize();
    // updateUI is passed to SwingUtil.invokeSoonest rather than called inline.
    SwingUtil.invokeSoonest(
        new Runnable() {
          public void run() {
            scroll.updateUI();
          }
        });
  }

  public void write(Writer out) throws IOException {}

  public String getText() {
    return text.toString();
  }

  public JDialog getDialog() {
    return fullSizeImage;
  }

  public void setDialog(JDialog dialog) {
    fullSizeImage = dialog;
  }

  public boolean isThreaded() {
    return true;
  }


  /**
   * Both press and release are checked because platforms differ on which of them is the popup
   * trigger.
   */
  public void addMouseListener() {
    wrapper.addMouseListener(
        new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
              PopupUtil.show(getWrapperPopupMenu(e), wrapper, e.getX(), e.getY());
            }
          }

          public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
              PopupUtil.show(getWrapperPopupMenu(e), wrapper, e.getX(), e.getY());
            }
          }
        });
  }

  /**
   * Builds a new menu on every trigger; Clear calls clear and Close calls close on this window.
   */
  JPopupMenu getWrapperPopupMenu(MouseEvent e) {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem item;
    item = new JMenuItem(STR_CLEAR);
    item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            clear();
          }
        });
    menu.add(item);
    item = new JMenuItem(STR_CLOSE);
    item.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            close();
          }
        });
    menu.add(item);
    return menu;
  }
}
