package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.resource.ImageResource;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * Helpers for images: icons from the application's images, and saving images and components
 * as image files (GIF unless the file name says PNG or JPG).
 */
public final class ImageUtil {
  // NON-NLS-START
  private static final String NL_GIF = "gif";
  private static final String NL_PNG = "png";
  private static final String NL_JPG = "jpg";
  private static final String NL_JPEG = "jpeg";
  private static final String NL_GIF_SUFFIX = ".gif";
  // NON-NLS-END

  private static ImageResource fallback;

  private ImageUtil() {
  }

  /** The images of the running application. */
  public static synchronized ImageResource getImageResource() {
    App app = App.getApp();
    if (app != null) {
      return app.getImageResource();
    }
    if (fallback == null) {
      fallback = new ImageResource();
    }
    return fallback;
  }

  /** The icon of the given name among the images, or null. */
  public static Icon getIcon(ImageResource images, String name) {
    Object obj = (images == null) ? null : images.handleGetObject(name);
    if (obj instanceof Icon) {
      return (Icon)obj;
    }
    if (obj instanceof Image) {
      return new ImageIcon((Image)obj);
    }
    return null;
  }

  /** Saves an image to the file, in the format its extension names. */
  public static void saveAs(File file, Image image) throws IOException {
    BufferedImage buffered;
    if (image instanceof BufferedImage) {
      buffered = (BufferedImage)image;
    } else {
      ImageIcon icon = new ImageIcon(image);
      buffered = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
          BufferedImage.TYPE_INT_RGB);
      Graphics2D g = buffered.createGraphics();
      g.drawImage(icon.getImage(), 0, 0, null);
      g.dispose();
    }
    saveAs(file, buffered);
  }

  public static void saveAs(File file, BufferedImage image) throws IOException {
    if (!ImageIO.write(image, getFormat(file), file)) {
      throw new IOException(file.getPath());
    }
  }

  /**
   * Saves a picture of the component to the file.
   *
   * @throws AWTException when the component has no size to draw
   */
  public static void saveAs(File file, Component component) throws AWTException, IOException {
    saveAs(file, createImage(component));
  }

  /** Asks for a file and saves a picture of the component to it as a GIF. */
  public static void saveGIF(Component component) throws AWTException, IOException {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showSaveDialog(component) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File file = chooser.getSelectedFile();
    if (file.getName().indexOf('.') < 0) {
      file = new File(file.getPath() + NL_GIF_SUFFIX);
    }
    saveAs(file, component);
  }

  /** Draws the component into a new image. */
  public static BufferedImage createImage(Component component) throws AWTException {
    int width = component.getWidth();
    int height = component.getHeight();
    if (width <= 0 || height <= 0) {
      java.awt.Dimension d = component.getPreferredSize();
      width = d.width;
      height = d.height;
      component.setSize(d);
      component.doLayout();
    }
    if (width <= 0 || height <= 0) {
      throw new AWTException(String.valueOf(component));
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    component.printAll(g);
    g.dispose();
    return image;
  }

  private static String getFormat(File file) {
    String name = file.getName().toLowerCase();
    if (name.endsWith("." + NL_PNG)) {
      return NL_PNG;
    }
    if (name.endsWith("." + NL_JPG) || name.endsWith("." + NL_JPEG)) {
      return NL_JPG;
    }
    return NL_GIF;
  }
}
