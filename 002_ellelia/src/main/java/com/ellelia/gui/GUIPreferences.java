/*
 * Holds the GUI look settings for a Preferences parent, and writes them to or reads them from a
 * versioned serialized stream. Every field starts at a default. readFrom builds a new instance and
 * then calls initialize, which restores the default colour for any null and resets an orientation
 * outside HORIZONTAL to DIAGONAL to VERTICAL. Gradient trees take effect only while gradient
 * backgrounds are on. writeOn and readFrom must keep the same field order and field names.
 */
package com.ellelia.gui;

import com.ellelia.app.Preferences;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Color;
import java.io.IOException;

/**
 * The look of the GUI: gradient backgrounds and their colours and orientation, gradient and
 * coloured trees, and the background image of the console.
 */
public class GUIPreferences {
  /**
   * Written first by writeOn; readFrom rejects any version below 1 or above this one, so a reader
   * with a lower value refuses data written with a higher one.
   */
  private static final int VERSION = 1;

  /** Gradient orientations: start colour left, on top, on the right, or in the top left corner. */
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  public static final int REVERSE_HORIZONTAL = 2;
  public static final int DIAGONAL = 3;

  /**
   * These defaults are also what initialize puts back when a colour is null.
   */
  private static final Color DEFAULT_START = new Color(255, 255, 255);
  private static final Color DEFAULT_END = new Color(210, 222, 239);
  private static final Color DEFAULT_TEST_SUITE = new Color(0, 0, 128);

  private Preferences parent;
  private boolean gradientBackgrounds = true;
  private boolean gradientTrees = true;
  private boolean colorsTestTrees = true;
  private boolean backgroundImage = false;
  private int gradientOrientation = VERTICAL;
  private Color startColor = DEFAULT_START;
  private Color endColor = DEFAULT_END;
  private Color testSuiteColor = DEFAULT_TEST_SUITE;

  public GUIPreferences(Preferences parent) {
    this.parent = parent;
  }

  public Preferences getParent() {
    return parent;
  }

  /** Makes sure every setting has a value, after creation or reading. */
  public void initialize() {
    if (startColor == null) {
      startColor = DEFAULT_START;
    }
    if (endColor == null) {
      endColor = DEFAULT_END;
    }
    if (testSuiteColor == null) {
      testSuiteColor = DEFAULT_TEST_SUITE;
    }
    if (gradientOrientation < HORIZONTAL || gradientOrientation > DIAGONAL) {
      gradientOrientation = VERTICAL;
    }
  }

  public boolean useGradientBackgrounds() {
    return gradientBackgrounds;
  }

  public void setUseGradientBackgrounds(boolean use) {
    gradientBackgrounds = use;
  }

  public boolean useGradientTrees() {
    // With gradient backgrounds off this is false whatever gradientTrees holds; the stored flag
    // itself is kept and saved unchanged.
    return gradientBackgrounds && gradientTrees;
  }

  public void setUseGradientTrees(boolean use) {
    gradientTrees = use;
  }

  public boolean useColorsTestTrees() {
    return colorsTestTrees;
  }

  public void setUseColorsTestTrees(boolean use) {
    colorsTestTrees = use;
  }

  public boolean getUseBackgroundImage() {
    return backgroundImage;
  }

  public void setUseBackgroundImage(boolean use) {
    backgroundImage = use;
  }

  public int getGradientOrientation() {
    return gradientOrientation;
  }

  public void setGradientOrientation(int orientation) {
    // No range check is done here; an out-of-range value stays until initialize runs.
    gradientOrientation = orientation;
  }

  public Color getDarkGradientStartColor() {
    return startColor;
  }

  /**
   * writeOn calls getRGB on every colour, so a colour must not be null by then; initialize
   * replaces a null with the default.
   */
  public void setDarkGradientStartColor(Color color) {
    startColor = color;
  }

  public Color getDarkGradientEndColor() {
    return endColor;
  }

  public void setDarkGradientEndColor(Color color) {
    endColor = color;
  }

  public Color getTestSuiteColor() {
    return testSuiteColor;
  }

  public void setTestSuiteColor(Color color) {
    testSuiteColor = color;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeBoolean(gradientBackgrounds, "gradientBackgrounds");
    out.writeBoolean(gradientTrees, "gradientTrees");
    out.writeBoolean(colorsTestTrees, "colorsTestTrees");
    out.writeBoolean(backgroundImage, "backgroundImage");
    out.writeInt(gradientOrientation, "gradientOrientation");
    // Colours are stored as packed ARGB ints from getRGB, so the alpha is saved too.
    out.writeInt(startColor.getRGB(), "startColor");
    out.writeInt(endColor.getRGB(), "endColor");
    out.writeInt(testSuiteColor.getRGB(), "testSuiteColor");
  }

  public static GUIPreferences readFrom(SerializationInput in, Preferences parent) throws IOException {
    int version = in.readByteVersion();
    // Version 0, or any version newer than VERSION, throws UnsupportedVersion before a single
    // field is read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    GUIPreferences prefs = new GUIPreferences(parent);
    prefs.gradientBackgrounds = in.readBoolean("gradientBackgrounds");
    prefs.gradientTrees = in.readBoolean("gradientTrees");
    prefs.colorsTestTrees = in.readBoolean("colorsTestTrees");
    prefs.backgroundImage = in.readBoolean("backgroundImage");
    prefs.gradientOrientation = in.readInt("gradientOrientation");
    // The true flag keeps the alpha byte that was read, matching getRGB on write; for example,
    // opaque white is stored as 0xFFFFFFFF and reads back with alpha 255.
    prefs.startColor = new Color(in.readInt("startColor"), true);
    prefs.endColor = new Color(in.readInt("endColor"), true);
    prefs.testSuiteColor = new Color(in.readInt("testSuiteColor"), true);
    // Normalises what was read, so a stored orientation such as 7 comes back as VERTICAL.
    prefs.initialize();
    return prefs;
  }
}
