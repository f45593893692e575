/*
 * Caches the local graphics environment's full font list on the first getFonts call and returns
 * that same array afterwards.
 */
package com.ellelia.fontchooser;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

class SystemFonts {

  private Font[] allFonts = null;

  Font[] getFonts() {
    if (allFonts == null) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      allFonts = ge.getAllFonts();
    }
    return allFonts;
  }

}
