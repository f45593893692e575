package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A small picture of a graph of series of GraphPoints, from x 0 to maxX, with a title; for
 * showing in labels and saving as an image file.
 */
public class GraphThumbnail extends JPanel {
  private static final int WIDTH = 260;
  private static final int HEIGHT = 150;

  private final ProgressGraph graph;
  private BufferedImage image;

  public GraphThumbnail(Vector[] data, int maxX, String title) {
    graph = new ProgressGraph(data);
    graph.setDrawDots(false);
    graph.setFillGraphAreas(true);
    graph.setTitle(title);
    graph.adjustLimits();
    graph.setLimits(0, 0, Math.max(1, maxX), graph.getMaxY());
    graph.setSize(new Dimension(WIDTH, HEIGHT));
    setPreferredSize(new Dimension(WIDTH, HEIGHT));
  }

  /** The picture of the graph. */
  public synchronized Image getImage() {
    if (image == null) {
      image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g = image.createGraphics();
      graph.doLayout();
      graph.printAll(g);
      g.dispose();
    }
    return image;
  }

  /**
   * Saves the picture in the directory under the given name.
   *
   * @return the file, or null when it could not be written
   */
  public File save(File dir, String name) {
    File file = new File(dir, name);
    try {
      ImageUtil.saveAs(file, (BufferedImage)getImage());
      return file;
    } catch (IOException e) {
      AppLogger.logException(e);
      return null;
    }
  }

  protected void paintComponent(java.awt.Graphics g) {
    super.paintComponent(g);
    g.drawImage(getImage(), 0, 0, this);
  }
}
