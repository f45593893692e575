package com.ellelia.simulator.view.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * This class contains utilities that can be used to modify Swing UI components.
 * 
 */
public class UIUtil {
	
	/**
	 * Get one of the two arrow icons for use as a show/hide more options button. The icon is a small triangular
	 * arrow - either pointing up or down.
	 * @param expanded If <code>true</code>, the icon will point up; otherwise it points down.
	 * @return The needed icon.
	 */
	public static ImageIcon getMoreOptionsIcon(boolean expanded) {
		// An ARGB image starts fully transparent, so only the triangle is visible.
		int width = 10, height = 7;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.darkGray);
		// enable anti-aliasing
		Map hints = new Hashtable();
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.addRenderingHints(hints);
		// The triangle fills an 8 x 5 area shifted down 1 px. For an up arrow, the base runs from
		// (0,6) to (8,6) and the apex is at (4,1).
		int imgWidth = width - 2, imgHeight = height - 2;
		if (expanded) {
			// arrow point up
			g.fillPolygon(new int[] { 0, imgWidth, imgWidth / 2 }, new int[] { imgHeight + 1, imgHeight + 1, 1 }, 3);
		}
		else {
			// arrow point down
			g.fillPolygon(new int[] { 0, imgWidth, imgWidth / 2 }, new int[] { 1, 1, imgHeight + 1 }, 3);
		}
		return new ImageIcon(image);
	}
	
	
	/**
	 * Add an arrow icon and adjust the margin on the button so it appears like a drop down. There's no loss of control over buttons in the UI
	 * using this - the button can still be checked to see if it's selected, etc.
	 * @param button The button to adjust.
	 */
	public static void configDropDownButton(JButton button) {
		button.setIcon(getMoreOptionsIcon(false));
		// With the text to the left, the arrow ends up on the right, as on a drop-down.
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		// Only the right margin changes, to 4 px. The top, left and bottom margins keep the
		// button's current values.
		button.setMargin(new Insets(button.getMargin().top, button.getMargin().left, button.getMargin().bottom, 4));
		button.setIconTextGap(8);		
	}
	
}
